/*
 * Holds one constant, the package-qualified permission name C2D_MESSAGE, in a nested permission
 * class.
 */
package whc.synnwang.com;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "whc.synnwang.com.permission.C2D_MESSAGE";
    }
}

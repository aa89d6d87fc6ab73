package whc.synnwang.com;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;

/**
 * Stand-in for the device: the README's start command runs this in Robolectric. It starts the
 * replacement server, grants location as the user would, launches MainActivity, lets the
 * first-start download finish and prints what the home screen shows.
 */
public class AppHost extends AppTestBase {

    @Test
    public void launch() {
        MainActivity main = startMain();
        System.out.println("== " + main.getString(R.string.app_name) + " home screen ==");
        print(main.findViewById(android.R.id.content));
        System.out.println("Sites in list: " + count("SELECT count(*) FROM list"));
    }

    private static void print(View view) {
        if (view instanceof Button) {
            System.out.println("[ " + ((Button) view).getText() + " ]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view.getId() == R.id.iv_wall) {
            System.out.println("(wallpaper shown: " + (((android.widget.ImageView) view).getDrawable() != null) + ")");
        }
    }
}

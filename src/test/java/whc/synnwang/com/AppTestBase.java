package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the replacement server (stubs/server) once per JVM, grants location as the user would,
 * and drives the app's screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Starts the replacement server in a process of its own, as a server stands apart from the
     * device (inside this JVM its https would meet the Conscrypt provider that Robolectric
     * installs); it ends with this JVM and writes to target/replacement-server.log. A server
     * already answering is used as it is.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        if (serverAnswers()) {
            return;
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "stubs.server.ReplacementServer")
                .redirectErrorStream(true).redirectOutput(new File("target/replacement-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 300 && !serverAnswers(); i++) {
            Thread.sleep(100);
        }
    }

    static boolean serverAnswers() {
        try (Socket socket = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Before
    public void grantLocation() {
        dalvik.system.CloseGuard.setEnabled(false); // the app leaves cursors open: keep the output readable
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SQLiteDatabase db() {
        return app().openOrCreateDatabase("w.db", 0, null);
    }

    static int count(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the latest dialog (a task's progress dialog) has been dismissed. */
    static void waitForTask() {
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The app as a user first starts it: MainActivity downloads the site list. */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForTask();
        return main;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the activity that the given one started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    static Intent site(String heritage) {
        Cursor c = db().rawQuery("SELECT states FROM list where name=?", new String[]{heritage});
        c.moveToFirst();
        Intent intent = new Intent(app(), ListActivity.class).putExtra("heritage", heritage).putExtra("country", c.getString(0));
        c.close();
        return intent;
    }

    static void clickRow(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The marker rows that the map stand-in shows in the fragment with this id. */
    static ViewGroup markers(FragmentActivity activity, int fragmentId) {
        waitUntil(() -> true);
        ViewGroup scroll = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(fragmentId).getView();
        return (ViewGroup) scroll.getChildAt(0);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}

/*
 * Checks the main screen: the first download of the site list, the update that sends queued
 * counters, behaviour without a network and the update prompt after repeated launches, the
 * wallpaper, About, Quit and the connectivity toasts. press finds a view by its exact text with
 * the depth-first find and clicks it. network swaps the active network info and returns the old
 * one, so a test can restore it. launch builds a fresh MainActivity, and title reads the latest
 * alert dialog's title.
 */
package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    /** Taps the view that shows this text, as the user taps a button. */
    static void press(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
    }

    static View find(View v, String text) {
        // Depth-first, this returns the first TextView whose text matches exactly, or null when
        // nothing matches, which press turns into a failed assertion naming the text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Sets the active network (null: none) and returns the one before. */
    static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        // A null info makes the shadow report no active network.
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void firstStartDownloadsTheSiteList() {
        startMain();
        // The first start fills the list table with at least 55 sites.
        assertTrue(count("SELECT count(*) FROM list") >= 55);
        // Areas arrive in Chinese and are rewritten to English outside a Chinese locale.
        assertEquals(0, count("SELECT count(*) FROM list where area not like '%-%' or area like '%洲%'"));
    }

    @Test
    public void updateSendsThePendingCountersAndEmptiesTheQueues() {
        MainActivity main = startMain();
        String site = "FROM list where id=1432";
        int views = count("SELECT view " + site), visits = count("SELECT visit " + site);
        // Queues two views and one visit for site 1432.
        db().execSQL("INSERT INTO update_view (site_id,views) values (1432,1),(1432,1)");
        db().execSQL("INSERT INTO update_history (site_id,visit) values (1432,1)");
        press(main, "Update");
        waitForTask();
        // One update empties both queues.
        assertEquals(0, count("SELECT count(*) FROM update_view") + count("SELECT count(*) FROM update_history"));
        press(main, "Update"); // the list is downloaded before the counters go: the next update shows them
        waitForTask();
        // Only the second update shows the queued two views and one visit.
        assertEquals(views + 2, count("SELECT view " + site));
        assertEquals(visits + 1, count("SELECT visit " + site));
    }

    @Test
    public void withoutNetworkNothingIsDownloadedAndTheHundredthLaunchAsksForAnUpdate() {
        String unavailable = app().getString(R.string.Network_unavailable_title);
        // The current network is kept, so it can be restored before the download.
        NetworkInfo up = network(null);
        press(launch(), "Update");
        assertEquals(unavailable, title());
        // Without a network nothing reaches the list table.
        assertEquals(0, count("SELECT count(*) FROM list"));
        // With hit at 99, the next launch raises it to 100 without a prompt, and the launch after
        // that asks for an update.
        db().execSQL("Update db_time set hit = 99");
        launch();
        assertEquals(unavailable, title()); // counted up to 100, no prompt yet
        launch();
        assertEquals("Database update required", title());
        network(up);
        // Accepting the prompt downloads the list and resets hit to 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTask();
        assertTrue(count("SELECT count(*) FROM list") > 0);
        assertEquals(0, count("SELECT max(hit) FROM db_time"));
    }

    @Test
    public void eachResumeShowsOneOfTheWallpapers() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitForTask();
        Set<Integer> shown = new HashSet<>();
        // Thirty pause and resume cycles collect the wallpaper resource ids. Each must be named
        // main_wall_0 to main_wall_10, and at least two must differ.
        for (int i = 0; i < 30; i++, c.pause().resume()) {
            shown.add(shadowOf(((ImageView) c.get().findViewById(R.id.iv_wall)).getDrawable()).getCreatedFromResId());
        }
        for (int id : shown) assertTrue(app().getResources().getResourceEntryName(id).matches("main_wall_([0-9]|10)"));
        assertTrue(shown.size() > 1);
    }

    @Test
    public void aboutOpensTheAboutScreen() {
        MainActivity main = startMain();
        press(main, "About");
        assertNotNull(find(next(main, AboutActivity.class).getWindow().getDecorView(), app().getString(R.string.about_version)));
    }

    @Test
    public void quitEndsTheProcess() {
        MainActivity main = startMain();
        int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() { // stops System.exit short of ending the test JVM
            // The empty check lets installing and removing this manager, and every other check,
            // pass.
            @Override public void checkPermission(Permission p) { }
            // Records the exit status and throws, so System.exit never completes.
            @Override public void checkExit(int status) { exit[0] = status; throw new SecurityException(); }
        });
        try {
            press(main, "Quit");
        } catch (RuntimeException stopped) {
        } finally {
            System.setSecurityManager(null);
        }
        // Quit must ask for exit status 0.
        assertEquals(0, exit[0]);
    }

    @Test
    public void connectivityChangeToastsInternetOrNot() {
        // With the default network up, the broadcast produces the Internet toast.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> true);
        assertEquals("Internet", ShadowToast.getTextOfLatestToast());
        network(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> true);
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
    }
}

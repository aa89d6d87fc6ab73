/*
 * Checks the all-sites map: one marker per site, type boxes that hide markers, a box unticked
 * before the map loads, running without location permission, and the Chinese locale. go finds a
 * marker by title, taps it, stores the dialog text in message, presses the negative button and
 * returns the ListActivity that the map started. toggledBeforeMapLoads builds the next map
 * activity by hand, so a box can change state between create and start.
 */
package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class LocationActivityTest extends AppTestBase {

    static LocationActivity openMap() {
        MainActivity main = startMain();
        main.gmap(null);
        return next(main, LocationActivity.class);
    }

    /**
     * Set by go to the message of the last marker dialog; it is static, so it outlives a single
     * test.
     */
    static String message;

    /** Clicks the marker with this title, presses GO (the map closes) and builds the site screen it opens. */
    static ListActivity go(FragmentActivity map, String title) {
        ViewGroup rows = markers(map, R.id.ggmap);
        // Every marker with a matching title is clicked; if titles repeat, the dialog read
        // afterwards belongs to the last one.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(title)) {
                rows.getChildAt(i).performClick();
            }
        }
        message = shadowOf((AlertDialog) latestDialog()).getMessage().toString();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // GO closes the map, so the site screen is read only once the map is finishing.
        waitUntil(map::isFinishing);
        return next(map, ListActivity.class);
    }

    @Test
    public void allSitesMapGoOpensSite() {
        LocationActivity map = openMap();
        assertEquals(count("SELECT count(*) FROM list"), markers(map, R.id.ggmap).getChildCount());
        ListActivity site = go(map, "Stonehenge, Avebury and Associated Sites");
        assertEquals("United Kingdom of Great Britain and Northern Ireland", site.getIntent().getStringExtra("country"));
        assertEquals("Stonehenge, Avebury and Associated Sites", site.getIntent().getStringExtra("heritage"));
    }

    /** Builds the map activity that from started last, unchecking the box with this id before the map has loaded. */
    static <T extends FragmentActivity> T toggledBeforeMapLoads(Activity from, Class<T> cls, int box) {
        // Only create runs before the click, so the box changes state before start and resume load
        // the map.
        ActivityController<T> controller = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).create();
        ((CheckBox) controller.get().findViewById(box)).performClick();
        return controller.start().resume().visible().get();
    }

    @Test
    public void typeBoxesRedraw() {
        LocationActivity map = openMap();
        int[] ids = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3};
        // Unticking box i hides sites of type types[i], so the expected markers are the sites
        // whose cshort differs.
        String[] types = {"N", "C", "C/N"};
        for (int i = 0; i < 3; i++) {
            ((CheckBox) map.findViewById(ids[i])).performClick();
            assertEquals(count("SELECT count(*) FROM list where cshort<>?", types[i]), markers(map, R.id.ggmap).getChildCount());
            ((CheckBox) map.findViewById(ids[i])).performClick();
        }
    }

    @Test
    public void boxUncheckedBeforeLoadAndNoLocationPermission() {
        MainActivity main = startMain();
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main.gmap(null);
        LocationActivity map = toggledBeforeMapLoads(main, LocationActivity.class, R.id.checkBox1);
        assertEquals(count("SELECT count(*) FROM list where cshort<>?", "N"), markers(map, R.id.ggmap).getChildCount());
        assertEquals("China", go(map, "The Great Wall").getIntent().getStringExtra("country"));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void chineseTitlesStillOpenTheEnglishSite() {
        // Under zh-rTW the marker carries the Chinese title, yet the intent still names the
        // English site and country.
        ListActivity site = go(openMap(), "長城");
        assertEquals("The Great Wall", site.getIntent().getStringExtra("heritage"));
        assertEquals("China", site.getIntent().getStringExtra("country"));
    }
}

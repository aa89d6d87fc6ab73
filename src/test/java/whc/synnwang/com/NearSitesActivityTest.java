/*
 * Drives NearSitesActivity from a site's page and checks what its map shows. open starts
 * ListActivity for a named site, calls its description handler, takes the activity that handler
 * starts and waits for its work. check then reads the marker rows, opens one marker's dialog and
 * switches the map type with the two radio buttons. Denying location permission must not change
 * any of these results.
 */
package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class NearSitesActivityTest extends AppTestBase {

    static NearSitesActivity open(String heritage) {
        ListActivity site = start(ListActivity.class, site(heritage));
        site.description_click(null);
        NearSitesActivity n = next(site, NearSitesActivity.class);
        waitForTask();
        return n;
    }

    static String title(ViewGroup markers, int i) {
        // Each marker is one TextView row holding the marker's title, in the order the markers
        // were added, so index i is the i-th marker.
        return ((TextView) markers.getChildAt(i)).getText().toString();
    }

    @Test
    public void componentSitesAreMarkedAndTheMapTypeSwitches() {
        startMain();
        check(open("The Great Wall"));
    }

    @Test
    public void componentSitesWithoutLocationPermission() {
        startMain();
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        check(open("The Great Wall"));
    }

    static void check(NearSitesActivity n) {
        ViewGroup m = markers(n, R.id.ggmap);
        assertEquals(4, m.getChildCount());
        assertEquals("Badaling Jiayuguan", title(m, 0) + " " + title(m, 3));
        // Clicking a row calls the map's marker listener with that marker; for the first marker,
        // the expected result is a dialog titled with its name.
        m.getChildAt(0).performClick();
        assertEquals("Badaling", shadowOf((AlertDialog) latestDialog()).getTitle().toString());
        n.findViewById(R.id.rb_satellite).performClick();
        // mapType is a private field of GoogleMap, so it is read by reflection; hybrid is 4 and
        // normal is 1.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, (int) ReflectionHelpers.getField(n.map, "mapType"));
        n.findViewById(R.id.rb_standard).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, (int) ReflectionHelpers.getField(n.map, "mapType"));
    }

    @Test
    public void aSiteWithoutComponentsShowsTheNoticeAndItself() {
        startMain();
        NearSitesActivity n = open("Taj Mahal");
        assertEquals(n.getString(R.string.in_trial), ShadowToast.getTextOfLatestToast());
        ViewGroup m = markers(n, R.id.ggmap);
        assertEquals(1, m.getChildCount());
        assertEquals("Taj Mahal", title(m, 0));
    }
}

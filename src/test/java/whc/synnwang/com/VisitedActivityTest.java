/*
 * Checks the visit summary screen and its map, starting from a database seeded with three visits
 * to two sites and one favourite. The first test reads the list, opens a site from a row, and
 * follows the share and cloud buttons. The others open FootActivity from the list and check its
 * markers, a site's dialog and the path to that site's page, once with location permission denied.
 */
package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

public class VisitedActivityTest extends AppTestBase {

    static MainActivity mainWithVisits() {
        MainActivity main = startMain();
        // Two visits share a site and one does not, so the title counts two sites while the list
        // has three rows.
        db().execSQL("INSERT INTO history (site_id,been_date,note) Values (438,'2012-03-04','wall one')");
        db().execSQL("INSERT INTO history (site_id,been_date,note) Values (252,'2013-06-07','taj')");
        db().execSQL("INSERT INTO history (site_id,been_date,note) Values (438,'2010-01-02','wall two')");
        db().execSQL("INSERT INTO favorite (site_id,favdate) Values (252,'2013-06-07')");
        return main;
    }

    @Test
    public void recordsFromMainButtonNewestFirst() {
        MainActivity main = mainWithVisits();
        main.foot(null);
        VisitedActivity visited = next(main, VisitedActivity.class);
        assertEquals("My Records： 2 site(s)", visited.getActionBar().getTitle().toString());
        ListView list = visited.findViewById(R.id.listView1);
        // Rows are expected newest visit first, one row per visit, so the same site can appear
        // twice.
        String[] names = {"Taj Mahal", "The Great Wall", "The Great Wall"};
        String[] notes = {"taj", "wall one", "wall two"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(row(list, i), R.id.list_name));
            assertEquals(notes[i], text(row(list, i), R.id.textView1));
        }
        // The third row is the oldest visit; the page it opens must get the site's country as an
        // extra.
        clickRow(list, 2);
        ListActivity site = next(visited, ListActivity.class);
        assertEquals("China", site.getIntent().getStringExtra("country"));

        visited.on_sentback(null);
        Intent chooser = shadowOf(visited).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text travels inside the chooser's EXTRA_INTENT. It must contain a numbered
        // entry per site with that site's latest visit date, newest first, with entries separated
        // by a blank line.
        assertTrue(body, body.contains("1  2013-06-07 India：Taj Mahal\n\n2  2012-03-04 China：The Great Wall"));

        visited.on_cloud(null);
        next(visited, GoogleLoginActivity.class);
    }

    @Test
    public void footMapShowsVisitHistoryAndGoOpensSite() {
        MainActivity main = mainWithVisits();
        main.foot(null);
        VisitedActivity visited = next(main, VisitedActivity.class);
        visited.map(null);
        FootActivity foot = next(visited, FootActivity.class);
        // Three visits to two sites give two markers, so markers are one per site, not one per
        // visit.
        assertEquals(2, markers(foot, R.id.ggmap).getChildCount());
        ListActivity site = LocationActivityTest.go(foot, "The Great Wall");
        assertEquals("China", site.getIntent().getStringExtra("country"));
        assertEquals("The Great Wall", site.getIntent().getStringExtra("heritage"));
        // The dialog lists the site's visits, oldest first, with their notes.
        assertEquals("2010-01-02     wall two\n2012-03-04     wall one\n", LocationActivityTest.message);
    }

    @Test
    public void footMapBoxUncheckedBeforeLoadAndNoLocationPermission() {
        MainActivity main = mainWithVisits();
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main.foot(null);
        VisitedActivity visited = next(main, VisitedActivity.class);
        visited.map(null);
        // checkBox1 is toggled before the map is ready; even then, and with permissions denied,
        // both sites must be marked.
        FootActivity foot = LocationActivityTest.toggledBeforeMapLoads(visited, FootActivity.class, R.id.checkBox1);
        assertEquals(2, markers(foot, R.id.ggmap).getChildCount());
        assertEquals("India", LocationActivityTest.go(foot, "Taj Mahal").getIntent().getStringExtra("country"));
    }
}

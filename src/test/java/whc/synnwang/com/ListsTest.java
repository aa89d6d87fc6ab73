/*
 * Checks the list screens reached from the main screen: the ranking with its measure spinner, text
 * search, sites by inscription year with type filters and a year map, and sites nearest to a GPS
 * fix or a home point. col gathers one text column from every row of a list, select switches the
 * ranking measure, and search runs a query and reads the names. assertOpens checks that the next
 * started activity is a ListActivity for the expected site, with the same country extra that site
 * would give.
 */
package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Ranking, search, by year and nearby. */
public class ListsTest extends AppTestBase {

    /**
     * Loops over adapter positions 0 to getCount-1 and reads view id from each row, in list order.
     */
    static List<String> col(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(text(row(list, i), id));
        }
        return out;
    }

    /**
     * The expected country is taken from the intent that site builds for the same name.
     */
    static void assertOpens(android.app.Activity from, String heritage) {
        waitUntil(() -> true);
        Intent i = next(from, ListActivity.class).getIntent();
        assertEquals(heritage, i.getStringExtra("heritage"));
        assertEquals(site(heritage).getStringExtra("country"), i.getStringExtra("country"));
    }

    /**
     * Changing the spinner selection reloads the list, so the ListView is read only after the
     * wait.
     */
    static ListView select(ViewsActivity v, int position) {
        ((Spinner) v.findViewById(R.id.spinner1)).setSelection(position);
        waitUntil(() -> true);
        return v.findViewById(R.id.listView1);
    }

    @Test
    public void rankingByEachMeasureOpensTheSite() {
        MainActivity main = startMain();
        // Taj Mahal is opened once and Petra twice, which gives the personal ranking a known
        // order: Petra 2, Taj Mahal 1.
        start(ListActivity.class, site("Taj Mahal"));
        start(ListActivity.class, site("Petra"));
        start(ListActivity.class, site("Petra"));
        main.views(null);
        ViewsActivity v = next(main, ViewsActivity.class);
        Spinner s = v.findViewById(R.id.spinner1);
        // Three global measures plus the personal ranking.
        assertEquals(4, s.getCount());
        String[] cols = {"view", "visit", "favs"};
        for (int p = 0; p < 3; p++) {
            ListView list = select(v, p);
            // Global lists leave out sites with 0 for the measure and stop at 50 rows: with 70
            // nonzero sites the list holds 50, with 12 it holds 12.
            assertEquals(Math.min(50, count("SELECT count(*) FROM list where " + cols[p] + "<>0")), list.getAdapter().getCount());
            List<String> counts = col(list, R.id.list_visited);
            // Row 0 shows the highest value, and the loop below checks that no later row shows
            // more than the one before it.
            assertEquals(count("SELECT max(" + cols[p] + ") FROM list"), Integer.parseInt(counts.get(0)));
            for (int i = 1; i < counts.size(); i++) {
                assertTrue(Integer.parseInt(counts.get(i - 1)) >= Integer.parseInt(counts.get(i)));
            }
        }
        ListView mine = select(v, 3);
        assertEquals(List.of("Petra", "Taj Mahal"), col(mine, R.id.list_name));
        assertEquals(List.of("2", "1"), col(mine, R.id.list_visited));
        // Row 1 of the personal ranking is Taj Mahal.
        clickRow(mine, 1);
        assertOpens(v, "Taj Mahal");
    }

    static List<String> search(SearchActivity s, String q) {
        ((EditText) s.findViewById(R.id.editText1)).setText(q);
        s.search(null);
        ListView list = s.findViewById(R.id.listView1);
        // A null adapter means no result list was set; it is read as no results.
        return list.getAdapter() == null ? List.of() : col(list, R.id.list_name);
    }

    @Test
    public void searchFindsNamesCountriesAndDescriptions() {
        MainActivity main = startMain();
        main.search(null);
        SearchActivity s = next(main, SearchActivity.class);
        // japan matches by country, giving three names in alphabetical order.
        assertEquals(List.of("Fujisan, sacred place and source of artistic inspiration", "Himeji-jo",
                "Historic Monuments of Ancient Kyoto (Kyoto, Uji and Otsu Cities)"), search(s, "japan"));
        clickRow(s.findViewById(R.id.listView1), 1);
        assertOpens(s, "Himeji-jo");
        // Chinese names are searched too, and descriptions: caravan finds only Petra.
        assertTrue(search(s, "長城").contains("The Great Wall"));
        assertEquals(List.of("Petra"), search(s, "caravan"));
    }

    @Test
    public void searchKeepsThirtyRowsByNameAndIgnoresAnEmptyQuery() {
        MainActivity main = startMain();
        main.search(null);
        SearchActivity s = next(main, SearchActivity.class);
        // An empty query on a fresh screen sets no list.
        assertTrue(search(s, "").isEmpty());
        assertTrue(count("SELECT count(*) FROM list where name like '%a%'") > 30);
        // More than 30 names contain a, and the result is cut to 30 in natural String order.
        List<String> names = search(s, "a");
        assertEquals(30, names.size());
        List<String> sorted = new ArrayList<>(names);
        sorted.sort(null);
        assertEquals(sorted, names);
        // An empty query afterwards leaves the previous results in place.
        assertEquals(names, search(s, ""));
        assertTrue(search(s, "zzqx").isEmpty());
    }

    @Test
    public void yearsListTheirSitesAndMapOpensOne() {
        MainActivity main = startMain();
        main.byyear(null);
        YearActivity y = next(main, YearActivity.class);
        ListView years = y.findViewById(R.id.listView1);
        List<String> list = col(years, R.id.tv_year);
        // Years are listed newest first.
        assertEquals("2014", list.get(0));
        int pos = list.indexOf("1987");
        // The 1987 row shows 0/10; the detail screen confirms that 1987 has 10 sites.
        assertEquals("0/10", text(row(years, pos), R.id.tv_total));
        clickRow(years, pos);
        YearDetailedActivity d = next(y, YearDetailedActivity.class);
        assertEquals("1987 : Total 10 site(s)", text(d.getWindow().getDecorView(), R.id.textView1));
        clickRow(d.findViewById(R.id.listView1), 0);
        assertOpens(d, "Venice and its Lagoon");
        d.map(null);
        YearMapActivity m = next(d, YearMapActivity.class);
        // One marker per 1987 site; unticking the first type box leaves 8.
        assertEquals(10, markers(m, R.id.ggmap).getChildCount());
        ((CheckBox) m.findViewById(R.id.checkBox1)).performClick();
        assertEquals(8, markers(m, R.id.ggmap).getChildCount());
        markers(m, R.id.ggmap).getChildAt(0).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertOpens(m, "The Great Wall");
    }

    @Test
    public void yearMapWorksWithoutLocationPermission() {
        startMain();
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The year extra is passed as a String.
        YearMapActivity m = start(YearMapActivity.class, new Intent(app(), YearMapActivity.class).putExtra("year", "1987"));
        assertEquals(10, markers(m, R.id.ggmap).getChildCount());
        ((CheckBox) m.findViewById(R.id.checkBox1)).performClick();
        markers(m, R.id.ggmap).getChildAt(0).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertOpens(m, "The Great Wall");
    }

    @Test
    public void yearTypeBoxesRestartWithTheFilter() {
        startMain();
        // All three type flags are set, so the first screen lists every 1987 site.
        Intent i = new Intent(app(), YearDetailedActivity.class).putExtra("year", "1987")
                .putExtra("Natural", 1).putExtra("Cultural", 1).putExtra("Mixed", 1);
        YearDetailedActivity d = start(YearDetailedActivity.class, i);
        ((CheckBox) d.findViewById(R.id.checkBox2)).performClick();
        assertTrue(d.isFinishing());
        d = next(d, YearDetailedActivity.class);
        // Without the second type, 4 sites remain. Removing the first type leaves the 2 mixed
        // sites, and removing the third leaves none and no adapter.
        assertEquals("1987 : Total 4 site(s)", text(d.getWindow().getDecorView(), R.id.textView1));
        assertFalse(((CheckBox) d.findViewById(R.id.checkBox2)).isChecked());
        ((CheckBox) d.findViewById(R.id.checkBox1)).performClick();
        d = next(d, YearDetailedActivity.class);
        assertEquals(List.of("Mount Taishan", "Uluru-Kata Tjuta National Park"), col(d.findViewById(R.id.listView1), R.id.list_name));
        ((CheckBox) d.findViewById(R.id.checkBox3)).performClick();
        d = next(d, YearDetailedActivity.class);
        assertEquals("1987 : Total 0 site(s)", text(d.getWindow().getDecorView(), R.id.textView1));
        assertEquals(null, ((ListView) d.findViewById(R.id.listView1)).getAdapter());
    }

    @Test
    public void nearbyListsFiftyNearestFirstFromTheHomePoint() {
        MainActivity main = startMain();
        main.near(null);
        NearActivity n = next(main, NearActivity.class);
        ListView list = n.findViewById(R.id.listView1);
        // Only the 50 nearest sites are listed.
        assertEquals(50, list.getAdapter().getCount());
        List<String> km = col(list, R.id.list_year);
        for (int i = 1; i < 50; i++) {
            // Rows show text like 1317 km; the number before the space is compared, so distances
            // never decrease down the list.
            assertTrue(Integer.parseInt(km.get(i - 1).split(" ")[0]) <= Integer.parseInt(km.get(i).split(" ")[0]));
        }
        // From the default home point, Mount Taishan is nearest at 1317 km.
        assertEquals("Mount Taishan", text(row(list, 0), R.id.list_name));
        assertEquals("1317 km", km.get(0));
        clickRow(list, 1);
        assertOpens(n, text(row(list, 1), R.id.list_name));
    }

    @Test
    public void nearbyUsesTheFixUnlessGpsIsOff() {
        startMain();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(44.46);
        l.setLongitude(-110.83);
        // A last known fix in Yellowstone puts that park first at 0 km while GPS is on.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        ListView list = start(NearActivity.class, new Intent()).findViewById(R.id.listView1);
        assertEquals("Yellowstone National Park", text(row(list, 0), R.id.list_name));
        assertEquals("0 km", text(row(list, 0), R.id.list_year));
        // With GPS off, the home point near Stonehenge decides the order instead of the fix.
        app().getSharedPreferences("WHC_PREF", 0).edit().putBoolean("GPS", false)
                .putString("Home_Latitude", "51.18").putString("Home_Longitude", "-1.83").commit();
        list = start(NearActivity.class, new Intent()).findViewById(R.id.listView1);
        assertEquals("Stonehenge, Avebury and Associated Sites", text(row(list, 0), R.id.list_name));
        // GPS on but no location permission: the fix is not read, the home point lists.
        app().getSharedPreferences("WHC_PREF", 0).edit().putBoolean("GPS", true).commit();
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        list = start(NearActivity.class, new Intent()).findViewById(R.id.listView1);
        assertEquals("Stonehenge, Avebury and Associated Sites", text(row(list, 0), R.id.list_name));
    }
}

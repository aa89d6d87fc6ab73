/*
 * Reaches each map screen the way a user does and checks its markers against counts taken straight
 * from the list table, so the expected numbers follow the seeded data. walk taps rows down the
 * area screens, sites builds a count, and check runs the same box sequence and GO tap on any map.
 * Further runs cover the Traditional Chinese locale and maps opened with location permission
 * denied.
 */
package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static whc.synnwang.com.AreasTest.list;
import static whc.synnwang.com.AreasTest.press;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The maps of a continent, an area and a country, reached by their `map` buttons. */
public class AreaMapsTest extends AppTestBase {

    /** Main → Areas, then taps these rows: Asia → East Asia → China is {0, 1, 0}. */
    static Activity walk(int... rows) {
        MainActivity main = startMain();
        press(main, "Areas");
        Activity a = next(main, AreaActivity.class);
        // chain[i] is the screen expected after the i-th tap, so at most three rows can be given;
        // {0, 1} ends on AreaCountryActivity.
        Class<?>[] chain = {LargeAreaActivity.class, AreaCountryActivity.class, CountryListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            clickRow(list(a), rows[i]);
            a = next(a, chain[i].asSubclass(Activity.class));
        }
        return a;
    }

    /**
     * type is appended as is, so it starts with " and" when not empty: sites("area='Asia-East
     * Asia'", " and cshort='N'") counts where area='Asia-East Asia' and cshort='N'.
     */
    static int sites(String where, String type) {
        return count("SELECT count(*) FROM list where " + where + type);
    }

    /** Markers per type follow the check boxes; a marker's GO opens its site. */
    static void check(FragmentActivity map, String where) {
        // All boxes start ticked, so every site has a marker; unticking box 1 leaves the
        // cshort!='N' ones, and unticking boxes 2 and 3 as well leaves none.
        assertEquals(sites(where, ""), markers(map, R.id.ggmap).getChildCount());
        map.findViewById(R.id.checkBox1).performClick();
        assertEquals(sites(where, " and cshort!='N'"), markers(map, R.id.ggmap).getChildCount());
        map.findViewById(R.id.checkBox2).performClick();
        map.findViewById(R.id.checkBox3).performClick();
        assertEquals(0, markers(map, R.id.ggmap).getChildCount());
        // Ticking box 1 again brings back just the cshort='N' markers, the complement of the
        // earlier count.
        map.findViewById(R.id.checkBox1).performClick();
        ViewGroup rows = markers(map, R.id.ggmap);
        assertEquals(sites(where, " and cshort='N'"), rows.getChildCount());
        TextView marker = (TextView) rows.getChildAt(0);
        marker.performClick();
        AlertDialog d = (AlertDialog) latestDialog();
        assertEquals(marker.getText(), shadowOf(d).getTitle());
        // The negative button is the dialog's GO; running the looper once lets work posted by the
        // click run before the started activity is read.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> true);
        Intent go = next(map, ListActivity.class).getIntent();
        assertEquals(marker.getText(), go.getStringExtra("heritage"));
        // The country extra must match the states value that site() reads for the same name.
        assertEquals(site(marker.getText().toString()).getStringExtra("country"), go.getStringExtra("country"));
    }

    @Test
    public void continentMap() {
        Activity large = walk(0);
        press(large, "Map");
        check(next(large, AreaMapActivity.class), "area like '%Asia%'");
    }

    @Test
    public void areaMap() {
        Activity countries = walk(0, 1);
        press(countries, "Map");
        check(next(countries, AreaCountryMapActivity.class), "area='Asia-East Asia'");
    }

    /** Chinese: areas keep their Chinese names, markers show name_tw, GO still sends the English name. */
    @Test
    @Config(qualifiers = "zh-rTW")
    public void areaMapInChinese() {
        // In this locale the area named 東亞 is the third row, not the second as in the English
        // runs.
        Activity countries = walk(0, 2);
        assertEquals("東亞", countries.getActionBar().getTitle());
        press(countries, "Map");
        AreaCountryMapActivity map = next(countries, AreaCountryMapActivity.class);
        TextView marker = (TextView) markers(map, R.id.ggmap).getChildAt(0);
        marker.performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> true);
        String heritage = next(map, ListActivity.class).getIntent().getStringExtra("heritage");
        // The heritage extra must be the English name whose name_tw equals the marker's Chinese
        // text.
        assertEquals(1, count("SELECT count(*) FROM list where name=? and name_tw=?", heritage, marker.getText().toString()));
    }

    @Test
    public void countryMap() {
        Activity china = walk(0, 1, 0);
        press(china, "Map");
        CountryMapActivity map = next(china, CountryMapActivity.class);
        check(map, "states like '%China%'");
        assertEquals(25.040155, (double) ReflectionHelpers.getField(map.gp, "latitude"), 1e-6);
    }

    /** No location permission: the maps still draw and open sites; a box unticked before the map is ready counts. */
    @Test
    public void mapsWithoutLocationPermission() {
        startMain();
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Only create() runs, so box 1 is unticked before start and resume set up the map;
        // startMain above has already loaded the list table.
        ActivityController<AreaMapActivity> asia = Robolectric.buildActivity(AreaMapActivity.class, new Intent(app(), AreaMapActivity.class).putExtra("area", "Asia")).create();
        asia.get().findViewById(R.id.checkBox1).performClick();
        ViewGroup rows = markers(asia.start().resume().visible().get(), R.id.ggmap);
        assertEquals(sites("area like '%Asia%'", " and cshort!='N'"), rows.getChildCount());
        rows.getChildAt(0).performClick();
        assertEquals(((TextView) rows.getChildAt(0)).getText(), shadowOf((AlertDialog) latestDialog()).getTitle());
        // The other two maps are started straight from intents carrying the area or country extra.
        FragmentActivity east = start(AreaCountryMapActivity.class, new Intent(app(), AreaCountryMapActivity.class).putExtra("area", "Asia-East Asia"));
        check(east, "area='Asia-East Asia'");
        FragmentActivity china = start(CountryMapActivity.class, new Intent(app(), CountryMapActivity.class).putExtra("country", "China"));
        check(china, "states like '%China%'");
    }
}

package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static whc.synnwang.com.AreasTest.list;
import static whc.synnwang.com.AreasTest.press;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 4: the maps of a continent, an area and a country, reached by their `map` buttons. */
public class AreaMapsTest extends AppTestBase {

    /** Main → Areas, then taps these rows: Asia → East Asia → China is {0, 1, 0}. */
    static Activity walk(int... rows) {
        MainActivity main = startMain();
        press(main, "Areas");
        Activity a = next(main, AreaActivity.class);
        Class<?>[] chain = {LargeAreaActivity.class, AreaCountryActivity.class, CountryListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            clickRow(list(a), rows[i]);
            a = next(a, chain[i].asSubclass(Activity.class));
        }
        return a;
    }

    static int sites(String where, String type) {
        return count("SELECT count(*) FROM list where " + where + type);
    }

    /** Markers per type follow the check boxes; a marker's GO opens its site. */
    static void check(FragmentActivity map, String where) {
        assertEquals(sites(where, ""), markers(map, R.id.ggmap).getChildCount());
        map.findViewById(R.id.checkBox1).performClick();
        assertEquals(sites(where, " and cshort!='N'"), markers(map, R.id.ggmap).getChildCount());
        map.findViewById(R.id.checkBox2).performClick();
        map.findViewById(R.id.checkBox3).performClick();
        assertEquals(0, markers(map, R.id.ggmap).getChildCount());
        map.findViewById(R.id.checkBox1).performClick();
        ViewGroup rows = markers(map, R.id.ggmap);
        assertEquals(sites(where, " and cshort='N'"), rows.getChildCount());
        TextView marker = (TextView) rows.getChildAt(0);
        marker.performClick();
        AlertDialog d = (AlertDialog) latestDialog();
        assertEquals(marker.getText(), shadowOf(d).getTitle());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> true);
        Intent go = next(map, ListActivity.class).getIntent();
        assertEquals(marker.getText(), go.getStringExtra("heritage"));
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
        Activity countries = walk(0, 2);
        assertEquals("東亞", countries.getActionBar().getTitle());
        press(countries, "Map");
        AreaCountryMapActivity map = next(countries, AreaCountryMapActivity.class);
        TextView marker = (TextView) markers(map, R.id.ggmap).getChildAt(0);
        marker.performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> true);
        String heritage = next(map, ListActivity.class).getIntent().getStringExtra("heritage");
        assertEquals(1, count("SELECT count(*) FROM list where name=? and name_tw=?", heritage, marker.getText().toString()));
    }

    @Test
    public void countryMap() {
        Activity china = walk(0, 1, 0);
        press(china, "Map");
        check(next(china, CountryMapActivity.class), "states like '%China%'");
    }
}

/*
 * Drives the area screens with one visit to site 438 recorded and checks each level's
 * visited/total counters, either against counts from the list table or against fixed numbers of
 * the seeded data. press finds a button by its shown label anywhere in the window, so tests tap
 * what the user reads. The second test climbs back with buttons named after the current continent
 * and area, and checks that Home clears the screens above MainActivity.
 */
package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;

/** Continents → areas → countries → a country's sites → ListActivity, and the way back. */
public class AreasTest extends AppTestBase {

    /** Presses the button showing this label, as the user taps it. */
    static void press(Activity a, String label) {
        View b = find(a.getWindow().getDecorView(), label);
        assertTrue("no button " + label, b != null);
        b.performClick();
    }

    /**
     * Depth-first over the view tree: the first matching Button in child order wins, and null
     * means no match, which press turns into a failed assertion.
     */
    private static View find(View v, String label) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.listView1);
    }

    /** Main → Asia → East Asia → China, with a visit to The Great Wall (438, C) recorded. */
    static CountryListActivity china() {
        MainActivity main = startMain();
        // Inserted after startMain has loaded the site list and before AreaActivity opens, so its
        // counts include the visit.
        db().execSQL("INSERT INTO history (site_id,been_date,note) values (438,'2014-05-01','n')");
        press(main, "Areas");
        AreaActivity area = next(main, AreaActivity.class);
        assertEquals("You have travelled to 1/" + count("SELECT count(*) FROM list") + " Sites", area.getActionBar().getTitle());
        View asia = row(list(area), 0);
        assertEquals("Asia", text(asia, R.id.tv_year));
        // Counters read visited/total: one visit in Asia over all Asian sites, whose areas are
        // named "Asia-" plus the area.
        assertEquals("1/" + count("SELECT count(*) FROM list where area like 'Asia-%'"), text(asia, R.id.tv_total));
        assertEquals("1", text(asia, R.id.tv_cul_been));
        assertEquals("" + count("SELECT count(*) FROM list where area like 'Asia-%' and cshort='N'"), text(asia, R.id.tv_nat));
        clickRow(list(area), 0);
        LargeAreaActivity large = next(area, LargeAreaActivity.class);
        View east = row(list(large), 1);
        assertEquals("East Asia", text(east, R.id.tv_year));
        // Fixed numbers of the seeded data: East Asia has eight sites and China four, one of them
        // visited.
        assertEquals("1/8", text(east, R.id.tv_total));
        clickRow(list(large), 1);
        AreaCountryActivity countries = next(large, AreaCountryActivity.class);
        View cn = row(list(countries), 0);
        assertEquals("China", text(cn, R.id.tv_year));
        assertEquals("1/4", text(cn, R.id.tv_total));
        assertEquals("2", text(cn, R.id.tv_cul));
        clickRow(list(countries), 0);
        return next(countries, CountryListActivity.class);
    }

    @Test
    public void areasChainCountsTheVisitAndOpensTheSite() {
        CountryListActivity cl = china();
        ListView sites = list(cl);
        assertEquals(4, sites.getAdapter().getCount());
        int pos = 0;
        // Rows are searched by name rather than assumed in order; a missing name would run past
        // the last row and fail.
        while (!text(row(sites, pos), R.id.list_name).equals("The Great Wall")) {
            pos++;
        }
        assertEquals("2014-05-01", text(row(sites, pos), R.id.list_visited));
        // (pos + 1) % 4 picks another of the four rows, wrapping from 3 to 0; it has no visit, so
        // it shows the future text.
        assertEquals(cl.getString(R.string.future), text(row(sites, (pos + 1) % 4), R.id.list_visited));
        clickRow(sites, pos);
        ListActivity site = next(cl, ListActivity.class);
        assertEquals("The Great Wall", site.getIntent().getStringExtra("heritage"));
        assertEquals("China", site.getIntent().getStringExtra("country"));
    }

    /** Presses the button and checks which screen it starts. */
    static Intent opens(Activity a, String label, Class<?> cls) {
        // Unlike next, this only checks the started intent's class and does not start the screen,
        // so the same activity can be pressed again.
        press(a, label);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void navigationButtonsOpenTheScreensTheyName() {
        CountryListActivity cl = china();
        press(cl, "East Asia");
        AreaCountryActivity countries = next(cl, AreaCountryActivity.class);
        assertEquals(3, list(countries).getAdapter().getCount());
        press(countries, "Asia");
        LargeAreaActivity large = next(countries, LargeAreaActivity.class);
        assertEquals(5, list(large).getAdapter().getCount());
        // The country list's Asia button reaches the same five areas as the one on the countries
        // screen.
        press(cl, "Asia");
        assertEquals(5, list(next(cl, LargeAreaActivity.class)).getAdapter().getCount());
        opens(cl, "Continents", AreaActivity.class);
        opens(countries, "Continents", AreaActivity.class);
        press(large, "Continents");
        Activity area = next(large, AreaActivity.class);
        for (Activity a : new Activity[] {cl, countries, large, area}) {
            // FLAG_ACTIVITY_CLEAR_TOP makes the return to MainActivity finish the screens stacked
            // above it.
            assertTrue((opens(a, "Home", MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}

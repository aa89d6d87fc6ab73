/*
 * Checks the favourites screen reached from Main. A site favourited from its own screen or
 * inserted into favorite shows with its visit date or the future text, newest favdate first, and
 * its row, share, cloud and map buttons start the expected screens. The map tests count markers
 * per type box, with one run that denies location and unticks a box before the map is ready.
 */
package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;

public class FavoriteActivityTest extends AppTestBase {

    @Test
    public void favouritesFromMainButton() {
        MainActivity main = startMain();
        ((CheckBox) start(ListActivity.class, site("Taj Mahal")).findViewById(R.id.checkBox2)).performClick();
        // Click handlers are called directly with a null view.
        main.favorite(null);
        FavoriteActivity fav = next(main, FavoriteActivity.class);
        ListView list = fav.findViewById(R.id.listView1);
        assertEquals("Taj Mahal", text(row(list, 0), R.id.list_name));
        assertEquals(fav.getString(R.string.future), text(row(list, 0), R.id.list_visited));
        clickRow(list, 0);
        assertEquals("India", shadowOf(fav).getNextStartedActivity().getStringExtra("country"));

        // Sharing starts a chooser that wraps the real intent; its EXTRA_TEXT holds the count and
        // one numbered line per favourite, country then site.
        fav.on_sentback(null);
        Intent chooser = shadowOf(fav).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("( 1 sites): \n\n1  ") && body.endsWith(" India：Taj Mahal\n\n"));

        fav.on_cloud(null);
        next(fav, GoogleLoginActivity.class);
    }

    @Test
    public void newestFirstAndVisitDateShown() {
        MainActivity main = startMain();
        db().execSQL("INSERT INTO favorite (site_id,favdate) Values (438,'2014-01-01')");
        // Yellowstone's later favdate puts it above The Great Wall, which also gets a history row
        // to show its visit date.
        db().execSQL("INSERT INTO favorite (site_id,favdate) Values (28,'2015-01-01')");
        db().execSQL("INSERT INTO history (site_id,been_date,note) Values (438,'2013-05-05','x')");
        main.favorite(null);
        ListView list = next(main, FavoriteActivity.class).findViewById(R.id.listView1);
        assertEquals("Yellowstone National Park", text(row(list, 0), R.id.list_name));
        assertEquals("The Great Wall", text(row(list, 1), R.id.list_name));
        assertEquals("2013-05-05", text(row(list, 1), R.id.list_visited));
    }

    @Test
    public void mapShowsFavouritesByTypeAndGoOpensSite() {
        MainActivity main = startMain();
        db().execSQL("INSERT INTO favorite (site_id,favdate) Values (438,'2014-01-01')");
        db().execSQL("INSERT INTO favorite (site_id,favdate) Values (373,'2014-01-02')");
        db().execSQL("INSERT INTO favorite (site_id,favdate) Values (28,'2014-01-03')");
        main.favorite(null);
        FavoriteActivity fav = next(main, FavoriteActivity.class);
        fav.map(null);
        FavoriteMapsActivity map = next(fav, FavoriteMapsActivity.class);
        // Three favourites of mixed types: unticking checkBox2 leaves one marker, and ticking it
        // again restores all three before GO is tried.
        assertEquals(3, markers(map, R.id.ggmap).getChildCount());
        ((CheckBox) map.findViewById(R.id.checkBox2)).performClick();
        assertEquals(1, markers(map, R.id.ggmap).getChildCount());
        ((CheckBox) map.findViewById(R.id.checkBox2)).performClick();
        // go picks the marker with this name and returns the ListActivity it opened.
        ListActivity site = LocationActivityTest.go(map, "Stonehenge, Avebury and Associated Sites");
        assertEquals("United Kingdom of Great Britain and Northern Ireland", site.getIntent().getStringExtra("country"));
        assertEquals("Stonehenge, Avebury and Associated Sites", site.getIntent().getStringExtra("heritage"));
    }

    @Test
    public void favouritesMapBoxUncheckedBeforeLoadAndNoLocationPermission() {
        MainActivity main = startMain();
        db().execSQL("INSERT INTO favorite (site_id,favdate) Values (438,'2014-01-01')");
        db().execSQL("INSERT INTO favorite (site_id,favdate) Values (28,'2014-01-03')");
        // Denied after startMain, so only the maps run without location.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main.favorite(null);
        FavoriteActivity fav = next(main, FavoriteActivity.class);
        fav.map(null);
        // checkBox2 is unticked before the map loads; the one marker left must be Yellowstone,
        // which GO still opens.
        FavoriteMapsActivity map = LocationActivityTest.toggledBeforeMapLoads(fav, FavoriteMapsActivity.class, R.id.checkBox2);
        assertEquals(1, markers(map, R.id.ggmap).getChildCount());
        assertEquals("United States of America", LocationActivityTest.go(map, "Yellowstone National Park").getIntent().getStringExtra("country"));
    }
}

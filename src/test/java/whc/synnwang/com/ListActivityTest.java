/*
 * Drives the single-site screen ListActivity under Robolectric and checks what it shows and
 * stores: the header texts, the view and favourite counters in the local database, the photo
 * strip, the weather, description and nearby-site dialogs, the buttons that open related lists,
 * and the distance line under different GPS settings and permissions. Each test calls startMain
 * first, then opens a site with start and an intent from site. The helpers t, photo and await read
 * views and wait for dialogs. Some counters are read before the screen opens, so the assertions
 * check the change rather than a fixed total.
 */
package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

public class ListActivityTest extends AppTestBase {

    /**
     * Passes the activity window's decor view to text, so the lookup starts at the top of the
     * whole view tree.
     */
    static String t(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Same lookup inside a dialog's own window, whose views are not part of the activity's tree.
     */
    static String t(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    /**
     * Returns the Bitmap rather than the drawable, so a shown photo can be compared by identity
     * with an entry of flickr_m.
     */
    static Object photo(ListActivity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView2)).getDrawable()).getBitmap();
    }

    /**
     * A ProgressDialog is excluded, so the spinner shown while a request runs is not taken for the
     * result dialog.
     */
    static void await() {
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing() && !(latestDialog() instanceof ProgressDialog));
    }

    @Test
    public void detailShowsSiteCountsViewAndLoadsPhotos() {
        startMain();
        // The stored view counter of site 438 is read before opening; the checks below expect
        // exactly one more.
        int views = count("SELECT view FROM list where id=438");
        ListActivity a = start(ListActivity.class, site("The Great Wall"));
        assertEquals("The Great Wall", a.getActionBar().getTitle());
        assertEquals("長城", a.getActionBar().getSubtitle());
        // Year, category, country and area are joined into one string, so a single failure message
        // shows all four.
        assertEquals("1987 Cultural China East Asia", t(a, R.id.tv_year) + " " + t(a, R.id.tv_cate) + " "
                + t(a, R.id.button1) + " " + t(a, R.id.button2));
        // The first counter must end in 1 and the second in the earlier stored total plus one, so
        // this opening moved each by one.
        assertTrue(t(a, R.id.textpview).endsWith(" 1"));
        assertTrue(t(a, R.id.texttview).endsWith(" " + (views + 1)));
        assertEquals(views + 1, count("SELECT view FROM list where id=438"));
        // Only the format is checked, a whole number of kilometres, because the value depends on
        // location settings that are tested further down.
        assertTrue(t(a, R.id.textdistance).matches(".* \\d+ km"));
        ViewGroup m = markers(a, R.id.gmap);
        // Child 0 is the user's position marker and child 1 is the site's marker, compared by
        // title.
        assertEquals("You are here! The Great Wall", ((TextView) m.getChildAt(0)).getText() + " " + ((TextView) m.getChildAt(1)).getText());
        // Photo strip: thumbnails arrive, a tap loads the large photo, reload shows it again.
        waitForTask();
        // The thumbnail in imageButton10 holding a bitmap is taken as the sign that the strip has
        // been filled.
        waitUntil(() -> ((ImageView) a.findViewById(R.id.imageButton10)).getDrawable() instanceof BitmapDrawable);
        a.findViewById(R.id.imageButton1).performClick();
        waitForTask();
        // Tapping the first thumbnail downloads the large photo into flickr_m[0] and shows it.
        assertNotNull(a.flickr_m[0]);
        assertEquals(a.flickr_m[0], photo(a));
        ((ImageView) a.findViewById(R.id.imageView2)).setImageResource(R.drawable.unescoimage_en);
        // The image was replaced with a resource just before, so this check passes only if reload
        // puts the cached photo back.
        a.findViewById(R.id.reload).performClick();
        assertEquals(a.flickr_m[0], photo(a));
        // From index 0, previous wraps round to index 11 and shows that slot's photo.
        a.findViewById(R.id.previous).performClick();
        waitForTask();
        assertEquals(11, a.index);
        assertEquals(a.flickr_m[11], photo(a));
    }

    @Test
    public void emptyPhotoSlotsNeitherCrashNorHang() {
        startMain();
        long now = System.currentTimeMillis();
        // count reads Petra's id here, not a number of rows.
        int petra = count("SELECT id FROM list where name='Petra'");
        // Site 438 gets a cached list with a single photo entry and Petra gets an empty list, both
        // stamped with the current time.
        db().execSQL("INSERT INTO URLs_table (site_id,picture_url,update_time) VALUES (438,?,?)",
                new Object[]{"[{\"id\":\"43801\",\"server\":\"1\",\"farm\":\"1\",\"secret\":\"0\"}]", now});
        db().execSQL("INSERT INTO URLs_table (site_id,picture_url,update_time) VALUES (?,'[]',?)", new Object[]{petra, now});
        // One cached photo: a tap two slots past it ends its download task.
        ListActivity a = start(ListActivity.class, site("The Great Wall"));
        // imageButton3 is two slots past the only cached photo.
        a.findViewById(R.id.imageButton3).performClick();
        waitForTask();
        // The large view must still show the default resource, so no photo replaced it and the
        // task ended.
        assertEquals(R.drawable.unescoimage_en, shadowOf(((ImageView) a.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
        // No photos: previous reopens the site for a new lookup.
        ListActivity b = start(ListActivity.class, site("Petra"));
        // With no photos, previous starts a new ListActivity for the same site.
        b.findViewById(R.id.previous).performClick();
        assertEquals("Petra", next(b, ListActivity.class).getActionBar().getTitle());
    }

    @Test
    public void reopeningCountsOneViewMoreAndKeepsTheFavourite() {
        startMain();
        ListActivity a = start(ListActivity.class, site("Taj Mahal"));
        waitForTask();
        ((CheckBox) a.findViewById(R.id.checkBox2)).performClick();
        ListActivity b = start(ListActivity.class, site("Taj Mahal"));
        // The photo list cached by the first opening fills the strip without a new search.
        waitUntil(() -> ((ImageView) b.findViewById(R.id.imageButton10)).getDrawable() instanceof BitmapDrawable);
        // PENDING shows the screen's task was never executed on this second opening.
        assertEquals(AsyncTask.Status.PENDING, b.task.getStatus());
        assertTrue(t(b, R.id.textpview).endsWith(" 2"));
        // After two openings, both the view table and the update_view queue report 2 views for
        // site 252.
        assertEquals(2, count("SELECT views FROM view where site_id=252"));
        assertEquals(2, count("SELECT views FROM update_view where site_id=252"));
        CheckBox fav = b.findViewById(R.id.checkBox2);
        // The favourite survives reopening: the box is ticked, its label is switched, and there is
        // one row in favorite and one in the update_favorite queue.
        assertTrue(fav.isChecked());
        assertEquals(b.getString(R.string.List_Favorite), fav.getText().toString());
        assertEquals(1, count("SELECT count(*) FROM favorite where site_id=252"));
        assertEquals(1, count("SELECT count(*) FROM update_favorite where site_id=252"));
        // Unticking deletes the favorite row and queues a -1 entry. Ordering by index_id desc
        // reads the newest queue row, so the earlier +1 entry cannot hide it.
        fav.performClick();
        assertEquals(0, count("SELECT count(*) FROM favorite where site_id=252"));
        assertEquals(-1, count("SELECT favs FROM update_favorite where site_id=252 order by index_id desc"));
        assertEquals(b.getString(R.string.List_Add_Favorite), fav.getText().toString());
    }

    /**
     * Returns the server's favourite total for a site from the first object of its JSON reply. The
     * \A delimiter makes Scanner return the whole stream as one token, and try-with-resources
     * closes the stream.
     */
    static int favs(int id) throws Exception {
        try (Scanner s = new Scanner(new URL("http://localhost/whc_vv.php?index=" + id).openStream(), "UTF-8")) {
            return new JSONArray(s.useDelimiter("\\A").next()).getJSONObject(0).getInt("favs");
        }
    }

    @Test
    public void favouriteIsSentByTheNextUpdate() throws Exception {
        MainActivity main = startMain();
        ListActivity a = start(ListActivity.class, site("Fortress of Suomenlinna"));
        ((CheckBox) a.findViewById(R.id.checkBox2)).performClick();
        // Read before the update, so the check is relative to whatever total the server already
        // holds.
        int before = favs(583);
        // The update sends the queued favourite; afterwards the update_favorite queue must be
        // empty.
        main.update(null);
        waitForTask();
        assertEquals(before + 1, favs(583));
        assertEquals(0, count("SELECT count(*) FROM update_favorite"));
    }

    @Test
    public void nearestSitesWeatherAndDescriptionDialogs() {
        startMain();
        ListActivity a = start(ListActivity.class, site("The Great Wall"));
        waitForTask();
        // Called with a null view, as a button's onClick handler would be.
        a.weather(null);
        await();
        AlertDialog d = (AlertDialog) latestDialog();
        for (int id : new int[]{R.id.Date1, R.id.Date5}) {
            // The first and fifth forecast days must show dates in the form yyyy-mm-dd.
            assertTrue(t(d, id).matches("\\d{4}-\\d\\d-\\d\\d"));
        }
        assertTrue(t(d, R.id.TextView5).startsWith("Min temp."));
        assertNotNull(((ImageView) d.findViewById(R.id.Image5)).getDrawable());
        d.dismiss();
        a.weather(null); // the kept forecast, without a new request
        // This must be a new dialog, showing, and carrying the same first date as the dismissed
        // one.
        assertTrue(latestDialog() != d && latestDialog().isShowing() && t(latestDialog(), R.id.Date1).equals(t(d, R.id.Date1)));
        shadowOf(a).clickMenuItem(R.id.action_search);
        String desc = shadowOf((AlertDialog) latestDialog()).getMessage().toString();
        // A length above 20 with no <p> means the description arrived and its HTML paragraph tags
        // were removed.
        assertTrue(desc.length() > 20 && !desc.contains("<p>"));
        a.official(null);
        ListView l = latestDialog().findViewById(R.id.listView1);
        // official lists the eight sites nearest to this one; row 0 is the closest.
        assertEquals(8, l.getAdapter().getCount());
        String nearest = text(row(l, 0), R.id.list_name);
        // No site has a picture asset: the row shows the launcher icon instead.
        assertTrue(((ImageView) row(l, 0).findViewById(R.id.list_img)).getDrawable() instanceof BitmapDrawable);
        assertTrue(nearest.startsWith("Imperial Palaces"));
        clickRow(l, 0);
        // Tapping a row opens a ListActivity titled with that row's site name.
        assertEquals(nearest, next(a, ListActivity.class).getActionBar().getTitle());
    }

    @Test
    public void yearTypeCountryAndAreaButtonsOpenTheirLists() {
        startMain();
        ListActivity a = start(ListActivity.class, site("Mount Taishan"));
        a.findViewById(R.id.tv_year).performClick();
        Intent i = next(a, YearDetailedActivity.class).getIntent();
        // The year button passes the year and three type flags, here all 1 for Mount Taishan's
        // year.
        assertEquals("1987 1 1 1", i.getStringExtra("year") + " " + i.getIntExtra("Natural", 0) + " "
                + i.getIntExtra("Cultural", 0) + " " + i.getIntExtra("Mixed", 0));
        a.findViewById(R.id.tv_cate).performClick();
        i = next(a, YearDetailedActivity.class).getIntent();
        // The category button sets only the site's own type flag, here Mixed.
        assertEquals("0 0 1", i.getIntExtra("Natural", 0) + " " + i.getIntExtra("Cultural", 0) + " " + i.getIntExtra("Mixed", 0));
        a.findViewById(R.id.button1).performClick();
        assertEquals("China", next(a, CountryListActivity.class).getIntent().getStringExtra("country"));
        a.findViewById(R.id.button2).performClick();
        // The area extra joins region and subregion with a hyphen.
        assertEquals("Asia-East Asia", next(a, AreaCountryActivity.class).getIntent().getStringExtra("area"));
        // After launching these lists the site screen is finishing.
        assertTrue(a.isFinishing());
    }

    @Test
    public void distanceUsesTheHomePointWithoutGpsAndTheFixWithIt() {
        startMain();
        SharedPreferences p = app().getSharedPreferences("WHC_PREF", 0);
        // GPS off, with a home point at which The Great Wall lies within half a kilometre, so the
        // distance shows 0 km.
        p.edit().putBoolean("GPS", false).putString("Home_Latitude", "40.4319").putString("Home_Longitude", "116.5704").commit();
        Location taipei = new Location(LocationManager.GPS_PROVIDER);
        taipei.setLatitude(25.04);
        taipei.setLongitude(121.51);
        ShadowLocationManager gps = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        // A simulated fix at Taipei is ignored while GPS is off, before and after the screen
        // opens.
        gps.simulateLocation(taipei);
        ListActivity a = start(ListActivity.class, site("The Great Wall"));
        assertTrue(t(a, R.id.textdistance).endsWith(" 0 km"));
        gps.simulateLocation(taipei);
        waitUntil(() -> true);
        assertTrue(t(a, R.id.textdistance).endsWith(" 0 km"));
        // Once GPS is on, the next fix is used: Taipei to The Great Wall gives 1773 km.
        p.edit().putBoolean("GPS", true).commit();
        gps.simulateLocation(taipei);
        waitUntil(() -> true);
        assertTrue(t(a, R.id.textdistance).endsWith("1773 km"));
    }

    @Test
    public void gpsListenersEndWithTheScreenAndNoLocationStillCountsAndMaps() {
        startMain();
        ShadowLocationManager gps = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        // GPS requests already held before the site screen opens, so the checks below are
        // relative.
        int main = gps.getLocationRequests(LocationManager.GPS_PROVIDER).size();
        ActivityController<ListActivity> c = Robolectric.buildActivity(ListActivity.class, site("The Great Wall")).setup();
        markers(c.get(), R.id.gmap);
        // Once the map markers have been read, the screen holds two more GPS requests than before.
        assertEquals(main + 2, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        c.destroy();
        // Destroying the screen removes both of its requests.
        assertEquals(main, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // No location permission: no GPS requests, and the view is still counted and mapped.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ListActivity a = start(ListActivity.class, site("The Great Wall"));
        assertTrue(t(a, R.id.textpview).endsWith(" 2"));
        assertEquals(2, markers(a, R.id.gmap).getChildCount());
        assertEquals(main, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertTrue(t(a, R.id.textdistance).matches(".* \\d+ km"));
    }
}

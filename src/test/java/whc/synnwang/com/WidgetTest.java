/*
 * Checks the home-screen widget. A widget is created through Robolectric's AppWidgetManager
 * shadow, update waits until the widget's picture is no longer drawn from R.drawable.unesco, and
 * shown matches the widget's two texts against the site list. The tests cover the picture size,
 * the locale-specific columns and an empty list.
 */
package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class WidgetTest extends AppTestBase {

    /** An app-widget update as the home screen asks for one; the widget's view once its picture is in. */
    static View update() {
        startMain();
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        int id = shadowOf(manager).createWidget(Widget.class, R.layout.widgetmain);
        // The third test shows the layout starts with R.drawable.unesco, so a different source
        // resource means a site picture has been set.
        waitUntil(() -> shadowOf(((ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.widgetImage)).getDrawable())
                .getCreatedFromResId() != R.drawable.unesco);
        return shadowOf(manager).getViewFor(id);
    }

    /** How many sites have the widget's "country : name" and description. */
    static int shown(View widget, String nameColumn, String descriptionColumn) {
        // Column names are spliced into the SQL while the two texts are bound as arguments. A row
        // matches when its states, then " : ", then its name equal the top text.
        return count("SELECT count(*) FROM list where states || ' : ' || " + nameColumn + " = ? and " + descriptionColumn + " = ?",
                text(widget, R.id.now), text(widget, R.id.descript));
    }

    @Test
    public void anUpdateShowsARandomSiteWithItsPicture() {
        View widget = update();
        // Exactly one site must match, so both texts come from a single row of the list.
        assertEquals(1, shown(widget, "name", "description"));
        Bitmap picture = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.widgetImage)).getDrawable()).getBitmap();
        assertEquals(400, picture.getWidth()); // the size of whc.unesco.org/uploads/sites/site_<id>.jpg
        assertEquals(300, picture.getHeight());
    }

    @Config(qualifiers = "zh-rTW")
    @Test
    public void aChineseLocaleShowsTheChineseNameAndDescription() {
        // Under the zh-rTW qualifier, the texts must come from the name_tw and description_tw
        // columns.
        assertEquals(1, shown(update(), "name_tw", "description_tw"));
    }

    @Test
    public void anUpdateBeforeTheListIsDownloadedKeepsTheLayout() {
        MainActivityTest.network(null);
        MainActivityTest.launch(); // no network: the tables are made, the list stays empty
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        int id = shadowOf(manager).createWidget(Widget.class, R.layout.widgetmain);
        // With no sites in the list, the picture stays the layout's unesco drawable.
        assertEquals(R.drawable.unesco, shadowOf(((ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.widgetImage)).getDrawable()).getCreatedFromResId());
    }
}

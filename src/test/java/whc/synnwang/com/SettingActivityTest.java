/*
 * Checks that the settings screen turns a typed address into a home location. search opens
 * settings from the main menu, types the address, presses the search button and waits. The Back
 * button then writes the result to the WHC_PREF preferences. An empty address must raise a notice
 * and leave those preferences untouched.
 */
package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static whc.synnwang.com.MainActivityTest.press;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTestBase {

    static SettingActivity search(String address) {
        MainActivity main = startMain();
        press(main, app().getString(R.string.menu_settings));
        SettingActivity setting = next(main, SettingActivity.class);
        waitUntil(() -> true);
        ((EditText) setting.findViewById(R.id.editText1)).setText(address);
        press(setting, app().getString(R.string.Home_Search));
        waitForTask();
        return setting;
    }

    static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app().getSharedPreferences("WHC_PREF", 0);
    }

    @Test
    public void aSearchedAddressBecomesTheHomeOnBack() {
        SettingActivity setting = search("Taj Mahal");
        ViewGroup markers = markers(setting, R.id.ggmap);
        assertEquals(1, markers.getChildCount());
        assertEquals("Home", ((TextView) markers.getChildAt(0)).getText().toString());
        press(setting, app().getString(R.string.Back));
        // Coordinates are kept as strings. The "0" default would fail these checks if Back saved
        // nothing, and the 1e-6 delta allows for rounding in the parsed doubles.
        assertEquals(27.175, Double.parseDouble(prefs().getString("Home_Latitude", "0")), 1e-6);
        assertEquals(78.0421, Double.parseDouble(prefs().getString("Home_Longitude", "0")), 1e-6);
        assertEquals("Taj Mahal", prefs().getString("Home_Address", ""));
        // Saving a searched home must also store GPS as false; because the default is true, an
        // absent key fails this check.
        assertFalse(prefs().getBoolean("GPS", true));
    }

    @Test
    public void anEmptyAddressIsRefusedAndNothingSaved() {
        SettingActivity setting = search("");
        assertEquals(app().getString(R.string.nolocation), ShadowToast.getTextOfLatestToast());
        press(setting, app().getString(R.string.Back));
        assertFalse(prefs().contains("Home_Latitude") || prefs().contains("GPS"));
    }
}

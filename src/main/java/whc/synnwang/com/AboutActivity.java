package whc.synnwang.com;

import android.app.Activity;
import android.os.Bundle;

/**
 * Static screen with the app's name and version, all from the activity_about layout.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}

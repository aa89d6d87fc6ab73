/*
 * Loads into its WebView the page whose address arrives in the "url" extra, which the news list
 * supplies.
 */
package whc.synnwang.com;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class OfficialWebViewsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_web_views);
        ((WebView) findViewById(R.id.webView1)).loadUrl(getIntent().getExtras().getString("url"));
    }

}

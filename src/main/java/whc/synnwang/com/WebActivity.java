/*
 * Loads the page first, then, for a blog post only, ties the check box to the private w.db
 * database. The box's first state comes from favorite_blog, and each later toggle edits
 * favorite_blog before appending one counter row to update_blog.
 */
package whc.synnwang.com;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Shows the page of the "url" extra. For a blog post of a site ("unesco" given) the check box
 * keeps the post in favorite_blog and queues +1 or -1 in update_blog for the next upload.
 */
public class WebActivity extends Activity {

    private static final String DATABASE_NAME = "w.db";
    private SQLiteDatabase mSQLiteDatabase = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        final Bundle bundle = getIntent().getExtras();
        final String url = bundle.getString("url");
        final String unesco = bundle.getString("unesco");
        getActionBar().setTitle(bundle.getString("title"));
        WebView webView = (WebView) findViewById(R.id.webView1);
        // With a WebViewClient set, links tapped in the page load in this WebView instead of
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        CheckBox favblog = (CheckBox) findViewById(R.id.checkBox1);
        // Without a site id the box is hidden and no database is opened, so mSQLiteDatabase stays
        // null.
        if (unesco == null) {
            favblog.setVisibility(View.GONE);
            return;
        }
        mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
        Cursor cursor = mSQLiteDatabase.rawQuery("SELECT * FROM favorite_blog where URL=?", new String[]{url});
        // The box is set before the listener is attached, so showing a stored favourite does not
        // queue a counter row.
        favblog.setChecked(cursor.getCount() > 0);
        cursor.close();
        favblog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSQLiteDatabase.execSQL("INSERT INTO favorite_blog (site_id,title,description,URL,pubdate) values (?,?,?,?,?)",
                            new Object[]{unesco, bundle.getString("title"), bundle.getString("description"), url, bundle.getString("pubdate")});
                } else {
                    mSQLiteDatabase.execSQL("DELETE FROM favorite_blog where URL=?", new Object[]{url});
                }
                // Runs for both directions, so summing blogs per site_id nets the toggles: tick
                // then untick gives 1 + -1 = 0.
                mSQLiteDatabase.execSQL("INSERT INTO update_blog (site_id,blogs) values (?,?)", new Object[]{unesco, isChecked ? 1 : -1});
            }
        });
    }
}

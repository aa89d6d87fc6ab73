/*
 * Lists official news items. NewsTask shows a progress dialog, creates OfficalRSS in the
 * background, and on the UI thread passes getResults to showlist. showlist parses the RSS with SAX
 * through XMLHandler, whose static data holds parallel title, link, description and pubdate lists,
 * and turns them into rows. Tapping a row opens its link in OfficialWebViewsActivity.
 */
package whc.synnwang.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class OfficialNewsActivity extends Activity {

    private static final String DATABASE_NAME = "w.db";

    Cursor cursor;
    Context mcontext;
    String locale = "";
    String str = new String("");
    String keywords = new String("");
    String unesco = "";
    int synn_blog_length = 0;
    String search_url = new String("");
    private SQLiteDatabase mSQLiteDatabase = null;
    public String[][] synn_blog = new String[2][3];
    int timeout = 1, initialize = 0, from;
    CheckBox favblog;
    String results = new String("");
    ListView news_list;
    int current_size = 0;
    int start=0;
    String str_date;
    TextView tv;
    /**
     * Each row map holds pic, food, rating and date for display, plus url for the click handler.
     */
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    XMLGettersSetters data;
    String[] news,news_string;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_news);
        mcontext = this;
        news_list = (ListView) findViewById(R.id.listView1);

        NewsTask newstask = new NewsTask();
        Button btn = (Button)findViewById(R.id.button2);
        btn.setText(this.getString(R.string.Back));
        newstask.execute();
    }

    class NewsTask extends AsyncTask<String, Void, String>
    {
        ProgressDialog dialog;
        String result_s = new String("");
        OfficalRSS official_rss = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(OfficialNewsActivity.this);
            dialog.setCancelable(false);
            dialog = ProgressDialog.show(OfficialNewsActivity.this ,"資料下載中"
                    ,"正在從網路上下載資料中，請稍候！");
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            };
        }
        @Override
        protected String doInBackground(String... params)
        {
            // Constructing OfficalRSS starts its own download, so this task only creates the
            // object.
            official_rss = new OfficalRSS();
            return null;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            timeout = 0;
            dialog.dismiss();
            // getResults waits on the UI thread until the feed download finishes, and its text
            // then goes to showlist.
            showlist(official_rss.getResults());
        }
    }

    /**
     * If parsing throws, the method returns early and no adapter is set, so the list stays empty.
     */
    public void showlist(String result)
    {
        // Parse the downloaded RSS feed
        try{
            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            XMLReader myXMLReader = mySAXParser.getXMLReader();
            XMLHandler myXMLHandler = new XMLHandler();
            myXMLReader.setContentHandler(myXMLHandler);
            InputSource myInputSource = new InputSource(new StringReader(result));
            myXMLReader.parse(myInputSource);

        } catch (Exception e) { return; }
        // XMLHandler.data is static and filled by the parse above, so it must be read only after
        // parse has returned.
        data = XMLHandler.data;
        // Titles and links are offset by two, descriptions by one, and pubdates not at all. For
        // example, 12 titles give 10 rows, and row 0 uses title 2, link 2, description 1 and
        // pubdate 0.
        for (int j=0; j<(data.getTitle()).size()-2;j++)
        {
            HashMap<String, Object> item = new HashMap<>();
            String url = data.getLink().get(j+2);
            item.put("pic", R.drawable.unesco);
            // Strips bold tags and decodes five entities in a fixed order. Because &amp; is
            // handled before &lt;, "&amp;lt;" ends up as "<".
            item.put("food", (data.getTitle().get(j+2).replace("<b>","").replace("</b>","")
                    .replace("&#39;","'").replace("&amp;", "&").replace("&quot;","\"")
                    .replace("&lt;","<").replace("&gt;", ">")));
            // The description also has its em tags removed and always ends with "...".
            item.put("rating", (data.getDescription().get(j+1).replace("<b>","").replace("</b>","")
                    .replace("<em>","").replace("</em>","").replace("&#39;","'")
                    .replace("&amp;", "&").replace("&quot;","\"")
                    .replace("&lt;","<").replace("&gt;", ">") + "..."));
            item.put("url", url);
            item.put("date",data.getPubdate().get(j));
            list.add(item);
        }
        ListView lv = (ListView) findViewById(R.id.listView1);
        SimpleAdapter mSimpleAdapter = new SimpleAdapter(mcontext, list, R.layout.bloglistview,
                new String[] { "pic", "food", "rating", "date" }, new int[] {
                R.id.img_cul, R.id.textView1, R.id.text_promote, R.id.text_date });
        lv.setAdapter(mSimpleAdapter);
        // Clicking a certain news item
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
                // Put the news link into the bundle
                HashMap<String, Object> item = list.get(i);
                Bundle bundle = new Bundle();
                bundle.putString("url",(String)item.get("url"));
                // Go to the web view page
                Intent intent = new Intent(OfficialNewsActivity.this,OfficialWebViewsActivity.class);
                intent.putExtras(bundle);
                // Opens the page with request code 0.
                OfficialNewsActivity.this.startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * CLEAR_TOP brings back an existing MainActivity and removes the activities above it, then
     * this activity finishes.
     */
    public void backhome(View v)
    {
        Intent intent;
        intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    public void map(View v)
    {
        timeout = 0;
        // When from is 2, YearActivity is opened before finishing. Any other value just finishes.
        if (from == 2)
        {
            Intent intent = new Intent();
            intent.setClass(OfficialNewsActivity.this, YearActivity.class);
            startActivity(intent);
            finish();
        }
        else
            finish();
    }
}

/*
 * Works as the app's start screen. It keeps a local SQLite store of sites and locally gathered
 * counters, shows a random wallpaper, and starts other screens from handler methods. onCreate
 * calls init, which creates the tables, starts update when the list table holds fewer than 1092
 * rows, and counts launches in db_time to decide whether to ask for a refresh. update starts
 * UpdateTask, which reports the queued view, visit, favourite and blog counts to the server,
 * empties those queues, and rebuilds list, danger_table and active_table from the downloaded JSON
 * array. All steps share the mSQLiteDatabase handle opened in init and the locale string, which
 * picks Chinese or English text and endpoints.
 */
package whc.synnwang.com;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Private database file that init opens or creates; every query in this class, including those
     * on UpdateTask's background thread, goes through the one handle opened on it.
     */
    private final static String DATABASE_NAME = "w.db";
    /**
     * Stays null until init opens it, so nothing that queries the database may run before init.
     */
    private SQLiteDatabase mSQLiteDatabase = null;
    /**
     * Collects the downloaded response body; doInBackground resets it before each download and
     * parses it as a JSON array afterward.
     */
    String jsonText = " ";
    JSONArray result = null;
    /**
     * Display name of the device locale, set in init. A check for the substring 中文 picks Chinese
     * dialogs, Chinese progress text and the whc_tw endpoint; a device set to English gives a name
     * such as English (United States), so the English branches run.
     */
    String locale = "";
    Context context;
    Random ran;
    /**
     * Read from the preference file in init, with a default of 0 when no entry exists.
     */
    int version;
    ImageView iv_wall;
    /**
     * Two preference files: settings is WHC_PREF, read in onCreate, and setting is preference,
     * read in init.
     */
    SharedPreferences setting, settings;
    /**
     * Plain view created in init so update can be called with a View argument when no click has
     * happened.
     */
    View rootView;
    double latitude, longitude;
    String email = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getActionBar();
        context = this;
        ran = new Random();
        iv_wall = (ImageView) findViewById(R.id.iv_wall);
        settings = getSharedPreferences("WHC_PREF", MODE_PRIVATE);
        settings.getBoolean("GPS", true);
        // init runs on the main thread, so table creation, the one-second pause and the counter
        // check all finish before onCreate returns.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Eleven wallpaper drawables, held at indexes 0 to 10.
        int[] walls = {R.drawable.main_wall_0, R.drawable.main_wall_1, R.drawable.main_wall_2, R.drawable.main_wall_3, R.drawable.main_wall_4, R.drawable.main_wall_5, R.drawable.main_wall_6, R.drawable.main_wall_7, R.drawable.main_wall_8, R.drawable.main_wall_9, R.drawable.main_wall_10};
        // nextInt(11) returns 0 to 10 inclusive, so every index is valid; a new wallpaper is
        // picked on each resume, including returns from the screens this activity starts.
        int rnd = new Random().nextInt(walls.length);
        iv_wall.setImageResource(walls[rnd]);
    }

    public void init() {
        locale = context.getResources().getConfiguration().locale.getDisplayName();
        // Opens the existing file or creates an empty one, in private mode.
        mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
        // IF NOT EXISTS turns these statements into no-ops after the first launch, so init can run
        // on every start without touching existing data.
        mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS list (index_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, " +
                "uniquenumber INTEGER, name TEXT, description TEXT, inscribed TEXT,  criteria TEXT, keyword TEXT ,latitude INTEGER," +
                "longitude INTEGER, category TEXT, cshort TEXT, states TEXT, area TEXT, iso TEXT, udnp TEXT, name_tw TEXT, " +
                "keywords_tw TEXT, description_tw TEXT, view INTEGER, visit INTEGER, favs INTEGER, blogs INTEGER)");

        mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS history (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, been_date TEXT, note TEXT)");
        mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS view (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, views INTEGER)");

        mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS favorite (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER,favdate TEXT)");
        mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS blog (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, blogdate TEXT)");
        mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS db_time (index_id INTEGER PRIMARY KEY AUTOINCREMENT, hit INTEGER)");

        mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS danger_table (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER)");
        mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS URLs_table (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, picture_url TEXT, update_time TEXT)");
        mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS active_table (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, active_value INTEGER )");

        // Runs on every launch and adds one more db_time row holding 0; the check below reads only
        // the first row, and the UPDATE without WHERE writes the same value to every row.
        mSQLiteDatabase.execSQL("Insert into db_time (hit) values (0)");

        // These update_* tables queue local counts. UpdateTask sums them per site, sends them to
        // the server, then drops them and recreates them empty.
        mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS update_history (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, visit INTEGER)");
        mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS update_view (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, views INTEGER)");

        mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS update_favorite (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER,favs INTEGER)");
        mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS update_blog (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, blogs INTEGER)");
        mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS favorite_blog (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, title TEXT, description TEXT, URL TEXT, pubdate TEXT)");

        // A history table made earlier with only index_id, site_id and been_date reports three
        // columns; adding note with a default brings it to the current schema, and once note
        // exists the count is four, so the ALTER never runs twice.
        if (mSQLiteDatabase.rawQuery("select * from history where 1", null).getColumnCount() == 3) {
            mSQLiteDatabase.execSQL("ALTER TABLE history ADD COLUMN note TEXT DEFAULT 'Note Here'");
        }
        // Counts the site rows already stored; only getCount is used from this cursor before it is
        // replaced.
        Cursor c = mSQLiteDatabase.rawQuery("SELECT * FROM list where 1", null);

        setting = getSharedPreferences("preference", MODE_PRIVATE);
        version = setting.getInt("version", 0);

        c.moveToFirst();

        rootView = new View(this);

        // Fewer than 1092 rows counts as an incomplete site list, so the empty table of a first
        // launch starts a download at once.
        if (c.getCount() < 1092) {
            int duration = 1000;
            try {
                // Holds the main thread for one second before the update starts.
                Thread.sleep(duration);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // update returns right after starting the task, so the rest of init runs while the
            // download is still in progress.
            update(rootView);
        }

        // Reuses c for the counter; column 1 is hit, because column 0 is index_id.
        c = mSQLiteDatabase.rawQuery("SELECT * FROM db_time where 1", null);
        c.moveToFirst();
        // This is a launch counter. Below 100 it is increased by one. At 100 or more the user is
        // asked to update. For example, hit 99 becomes 100, and the following launch shows the
        // prompt. Only an UpdateTask that rebuilt the list sets it back to 0.
        if (c.getInt(1) >= 100) {
            // Picks the dialog language from the locale display name; both branches offer the same
            // two choices.
            if (locale.contains("中文")) {
                new AlertDialog.Builder(MainActivity.this).setTitle("手機資料庫未更新").setMessage("您已經許久未更新資料庫，請更新資料庫以取得最新資訊！").setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        update(rootView);
                    }
                }).setNegativeButton("稍後", new DialogInterface.OnClickListener() {
                    // Choosing later leaves hit at 100 or more, so the prompt returns on every
                    // launch until a sync rebuilds the list.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
            } else {
                new AlertDialog.Builder(MainActivity.this).setTitle("Database update required").setMessage("The database in this device has not been updated for a long time. Please update the database.").setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        update(rootView);
                    }
                }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
            }
        } else {
            // Builds the SQL by joining the new value onto the text, e.g. a stored 42 becomes
            // 'Update db_time set hit =43'.
            mSQLiteDatabase.execSQL("Update db_time set hit =" + Integer.toString(c.getInt(1) + 1));
        }


        // 確認當前權限狀況
        LocationManager locationManager;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Both checks test the same condition, so the request runs whenever neither fine nor
        // coarse location is granted; init then returns, and the listener below is registered only
        // on a later call of init that finds a permission granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Asks for fine location only, with request code 200.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
            }
            return;
        }
        // 如果有權限則註冊GPS事件監聽
        locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // GPS updates come at most once per 60000 ms (one minute) and only after a move of 10
        // metres or more; every callback in this listener is empty.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        });
    }

    public void onLowmemory() {
        // Asks the runtime for a garbage collection; the call is only a hint to the VM.
        Runtime.getRuntime().gc();
    }

    /**
     * Builds a new UpdateTask on each call, since an AsyncTask instance can be executed only once;
     * without a connection it shows a dialog and writes nothing.
     */
    public void update(View v) {
        Boolean isInternetPresent;
        UpdateTask updateTask = new UpdateTask();
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        // The task is started only when isConnectingToInternet returns true.
        isInternetPresent = cd.isConnectingToInternet();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());

        if (isInternetPresent) {
            updateTask.execute();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.Network_unavailable_title)).setMessage(getString(R.string.Network_unavailable_detail)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
        }
    }

    /**
     * Like the other handlers below that take a View, it starts one screen with a plain Intent and
     * never reads the View.
     */
    public void choose(View v) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, AreaActivity.class);
        startActivity(intent);
    }

    public void views(View v) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, ViewsActivity.class);
        startActivity(intent);
    }

    /**
     * Needs a connection before opening anything; on failure it shows the same network dialog as
     * update.
     */
    public void news(View v) {
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            Bundle bundle = new Bundle();
            // Extras for the news screen: keywords from the WorldHeritage string, unesco '0' and
            // from 0.
            bundle.putString("keywords", getString(R.string.WorldHeritage));
            bundle.putString("unesco", "0");
            bundle.putInt("from", 0);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // Only a Chinese locale starts BlogsActivity; for other locales the intent targets
            // BlogsEnActivity but only a toast is shown and no screen starts.
            if (locale.contains("中文")) {
                intent.setClass(MainActivity.this, BlogsActivity.class);
                startActivity(intent);
            } else {
                intent.setClass(MainActivity.this, BlogsEnActivity.class);
                Toast.makeText(getApplicationContext(), "This function is under construction.", Toast.LENGTH_LONG).show();
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.Network_unavailable_title)).setMessage(getString(R.string.Network_unavailable_detail)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
        }
    }

    public void search(View v) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, SearchActivity.class);
        startActivity(intent);
    }

    public void byyear(View v) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, YearActivity.class);
        startActivity(intent);
    }

    public void favorite(View v) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, FavoriteActivity.class);
        startActivity(intent);
    }

    /**
     * Sets all three category flags to '1' for LocationActivity.
     */
    public void gmap(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("nature", "1");
        bundle.putString("culture", "1");
        bundle.putString("mixed", "1");

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(MainActivity.this, LocationActivity.class);
        startActivity(intent);
    }

    public void near(View v) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, NearActivity.class);
        startActivity(intent);
    }

    public void settings(View v) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, SettingActivity.class);
        startActivity(intent);
    }

    public void about(View v) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    public void foot(View v) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, VisitedActivity.class);
        startActivity(intent);
    }

    public void officialnews(View v) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, OfficialNewsActivity.class);
        startActivity(intent);
    }

    public void quit(View v) {
        // Ends the whole process with status 0, so a running UpdateTask and every open screen stop
        // with it.
        System.exit(0);
    }

    /**
     * Runs the sync off the main thread. It takes no parameters and returns null, and only its
     * progress dialog touches the UI.
     */
    class UpdateTask extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setCancelable(false);
            // The dialog shown is the one ProgressDialog.show returns, titled by locale;
            // onPostExecute dismisses it when the background work ends.
            if (locale.contains("中文")) {
                dialog = ProgressDialog.show(MainActivity.this, "連線至世界遺產網站更新資料", "資料下載中，請稍候！");
            } else {
                dialog = ProgressDialog.show(MainActivity.this, "Downloading Data...", "Please Wait!");
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String insert_sql = "";
            // Each update reads its own download, not one appended to an earlier update's text.
            jsonText = " ";

            // One client serves the download and every report request that follows.
            HttpClient httpclient = new DefaultHttpClient();
            // Sends the device's http.agent system property as the user agent.
            String useragent = System.getProperty("http.agent"); //Get the Device information
            httpclient.getParams().setParameter("http.useragent", useragent);
            // update_view rows are read one by one without grouping, so each stored row becomes a
            // request of its own.
            Cursor c = mSQLiteDatabase.rawQuery("SELECT * FROM update_view where 1", null);
            c.moveToFirst();
            String serverUrlBackup;
            // Picks the Chinese or English data endpoint by locale; both append the same query
            // string.
            if (locale.contains("中文")) {
                serverUrlBackup = getString(R.string.homeurl) + "whc_tw.php" + "?password=PASSWORD_PLACEHOLDER";
            } else {
                serverUrlBackup = getString(R.string.homeurl) + "whc_en.php" + "?password=PASSWORD_PLACEHOLDER";
            }

            // 不記錄密碼參數
            Log.d("serverUrlBackup:", serverUrlBackup.substring(0, serverUrlBackup.indexOf('?')));
            //加入資料到後台
            try {
                HttpGet get = new HttpGet(serverUrlBackup);
                // An IOException here goes straight to the outer catch and skips the reports, the
                // queue reset and the rebuild, so queued counts stay for the next attempt.
                HttpResponse httpResponse = httpclient.execute(get);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entityResponse = httpResponse.getEntity();
                    InputStreamReader ins = new InputStreamReader(entityResponse.getContent());
                    BufferedReader reader = new BufferedReader(ins);
                    String currentLine = reader.readLine();

                    // Lines are joined with no separator; JSON treats newlines only as whitespace,
                    // so parsing is unaffected.
                    while (currentLine != null) {
                        jsonText = jsonText + currentLine;
                        currentLine = reader.readLine();
                    }
                }
                Log.d("str:", jsonText);
                while (!c.isAfterLast()) {
                    // Column 1 is site_id and column 2 is views; a row (7, 12, 3) sends
                    // site_id=12&view=3.
                    String addview_url = getString(R.string.homeurl) + "whc_addview.php" + "?site_id=" + c.getString(1) + "&view=" + c.getString(2);
                    try {
                        get = new HttpGet(addview_url);
                        httpclient.execute(get);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    c.moveToNext();
                }
                // Sums per site, so rows (12, 1) and (12, 1) become one request with visit=2.
                Cursor c2 = mSQLiteDatabase.rawQuery("SELECT site_id, sum(visit) FROM update_history where 1 group by site_id", null);
                c2.moveToFirst();

                while (!c2.isAfterLast()) {
                    serverUrlBackup = getString(R.string.homeurl) + "whc_addvisit.php" + "?site_id=" + c2.getString(0) + "&visit=" + c2.getString(1);
                    Log.d("UPDATE", serverUrlBackup);
                    try {
                        get = new HttpGet(serverUrlBackup);
                        httpclient.execute(get);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    c2.moveToNext();
                }

                // Same per-site summing as visits, sent as favs.
                c2 = mSQLiteDatabase.rawQuery("SELECT site_id, sum(favs) FROM update_favorite where 1 group by site_id", null);
                c2.moveToFirst();
                while (!c2.isAfterLast()) {
                    serverUrlBackup = getString(R.string.homeurl) + "whc_addfavs.php" + "?site_id=" + c2.getString(0) + "&favs=" + c2.getString(1);
                    try {
                        get = new HttpGet(serverUrlBackup);
                        httpclient.execute(get);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    c2.moveToNext();
                }

                // Same per-site summing again, sent as blogs.
                c2 = mSQLiteDatabase.rawQuery("SELECT site_id, sum(blogs) FROM update_blog where 1 group by site_id", null);
                c2.moveToFirst();
                while (!c2.isAfterLast()) {
                    serverUrlBackup = getString(R.string.homeurl) + "whc_addblogs.php" + "?site_id=" + c2.getString(0) + "&blogs=" + c2.getString(1);
                    try {
                        get = new HttpGet(serverUrlBackup);
                        httpclient.execute(get);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    c2.moveToNext();
                }
                // Dropping and recreating empties the queues before the parse below, whatever its
                // outcome, so counts already sent are not sent twice.
                mSQLiteDatabase.execSQL("Drop TABLE update_history");
                mSQLiteDatabase.execSQL("Drop TABLE update_view");
                mSQLiteDatabase.execSQL("Drop TABLE update_favorite");
                mSQLiteDatabase.execSQL("Drop TABLE update_blog");

                // Removes every URLs_table row on each download that did not throw.
                mSQLiteDatabase.execSQL("Delete from URLs_table Where 1");

                mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS update_history (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, visit INTEGER)");
                mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS update_view (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, views INTEGER)");

                mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS update_favorite (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER,favs INTEGER)");
                mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS update_blog (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, blogs INTEGER)");

                try {
                    // The download is parsed before anything is dropped, so a malformed or partial
                    // body throws here and leaves list, danger_table and active_table as they
                    // were. A non-200 status never appends to jsonText, so it ends up here too.
                    JSONArray jArray = new JSONArray(jsonText);

                    // Dropped only after the parse above has worked; recreating them at once with
                    // the schema init uses leaves the three tables empty for the loop below.
                    mSQLiteDatabase.execSQL("Drop TABLE list");
                    mSQLiteDatabase.execSQL("Drop TABLE danger_table");
                    mSQLiteDatabase.execSQL("Drop TABLE active_table");

                    mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS list (index_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, uniquenumber INTEGER, name TEXT, description TEXT, inscribed TEXT,  criteria TEXT, keyword TEXT ,latitude INTEGER,longitude INTEGER, category TEXT, cshort TEXT, states TEXT, area TEXT, iso TEXT, udnp TEXT, name_tw TEXT, keywords_tw TEXT, description_tw TEXT,view INTEGER, visit INTEGER, favs INTEGER, blogs INTEGER)");
                    mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS danger_table (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER)");
                    mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS active_table (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, active_value INTEGER )");
                    // Each array element becomes one list row; a failure on one element is caught
                    // inside the loop, so the remaining elements still load.
                    for (int i = 0; i < jArray.length(); i++) {
                        try {
                            JSONObject json_data = jArray.getJSONObject(i);
                            try {
                                // 欄位以參數綁定寫入
                                insert_sql = "INSERT INTO list (uniquenumber,id,name,description,inscribed,longitude,latitude,cshort,states,area,keyword,name_tw,keywords_tw, description_tw,view,visit, favs, blogs) " + "Values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                                // Values follow the column order in insert_sql. unique_number goes to
                                // uniquenumber, id_no to id, and longitude comes before latitude.
                                // Apostrophes are removed from the four English text fields only.
                                Object[] args = {json_data.getString("unique_number"), json_data.getString("id_no"), json_data.getString("name_en").replace("'", ""), json_data.getString("short_description_en").replace("'", ""), json_data.getString("date_inscribed"), json_data.getString("longitude"), json_data.getString("latitude"), json_data.getString("category_short"), json_data.getString("states_name_en").replace("'", ""), json_data.getString("area_en").replace("'", ""), json_data.getString("keywords"), json_data.getString("name_tw"), json_data.getString("keywords_tw"), json_data.getString("description_tw"), json_data.getString("view"), json_data.getString("visit"), json_data.getString("favs"), json_data.getString("blogs")};

                                Log.d("SQL", insert_sql);
                                // Values are bound, not joined into the SQL, so quotes in the
                                // Chinese fields cannot break the statement; category and criteria
                                // are not in the column list, so they are NULL in rebuilt rows.
                                mSQLiteDatabase.execSQL(insert_sql, args);
                            } catch (JSONException e) {
                                // getString throws when a key is absent, so an element missing any
                                // of the eighteen keys is skipped as a whole.
                                e.printStackTrace();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Resetting the counter stops the update prompt in init until 100 more
                    // launches have been counted; only a rebuilt list resets it.
                    mSQLiteDatabase.execSQL("Update db_time set hit = 0 where 1");
                } catch (JSONException e) {
                    // Reached when jsonText is not a JSON array, such as the single space left by
                    // a non-200 response; hit keeps its value and the three tables are not
                    // touched.
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Leaves jsonText as an empty JSON array after a network failure.
                jsonText = "[]";
            }

            // Runs after every attempt, failed ones included. For a locale without the chinese
            // string it rewrites the fixed Chinese region names in list to English; areas with any
            // other text stay as they are.
            if (!locale.contains(getString(R.string.chinese))) {
                // Each statement maps one exact region string, e.g. a row with area 亞洲-東亞 becomes
                // Asia-East Asia.
                mSQLiteDatabase.execSQL("Update list set area = 'Asia-East Asia' where area='亞洲-東亞'");
                mSQLiteDatabase.execSQL("Update list set area = 'Asia-West Asia' where area='亞洲-西亞'");
                mSQLiteDatabase.execSQL("Update list set area = 'Asia-South Asia' where area='亞洲-南亞'");
                mSQLiteDatabase.execSQL("Update list set area = 'Asia-Southeast Asia' where area='亞洲-東南亞'");
                mSQLiteDatabase.execSQL("Update list set area = 'Asia-Central Asia' where area='亞洲-中亞'");

                mSQLiteDatabase.execSQL("Update list set area = 'Europe-East Europe' where area='歐洲-東歐'");
                mSQLiteDatabase.execSQL("Update list set area = 'Europe-West Europe' where area='歐洲-西歐'");
                mSQLiteDatabase.execSQL("Update list set area = 'Europe-North Europe' where area='歐洲-北歐'");
                mSQLiteDatabase.execSQL("Update list set area = 'Europe-South Europe' where area='歐洲-南歐'");
                mSQLiteDatabase.execSQL("Update list set area = 'Europe-Central Europe' where area='歐洲-中歐'");

                mSQLiteDatabase.execSQL("Update list set area = 'America-North America' where area='美洲-北美洲'");
                mSQLiteDatabase.execSQL("Update list set area = 'America-Central America' where area='美洲-中美洲'");
                mSQLiteDatabase.execSQL("Update list set area = 'America-South America' where area='美洲-南美洲'");
                mSQLiteDatabase.execSQL("Update list set area = 'America-Caribbean' where area='美洲-加勒比海'");

                mSQLiteDatabase.execSQL("Update list set area = 'Oceania-Australia&NZ' where area='大洋洲-紐澳'");
                mSQLiteDatabase.execSQL("Update list set area = 'Oceania-Pacific Islands' where area='大洋洲-太平洋島國'");

                mSQLiteDatabase.execSQL("Update list set area = 'Africa-North Africa' where area='非洲-北非'");
                mSQLiteDatabase.execSQL("Update list set area = 'Africa-East Africa' where area='非洲-東非'");
                mSQLiteDatabase.execSQL("Update list set area = 'Africa-West Africa' where area='非洲-西非'");
                mSQLiteDatabase.execSQL("Update list set area = 'Africa-Central Africa' where area='非洲-中非洲'");
                mSQLiteDatabase.execSQL("Update list set area = 'Africa-South Africa' where area='非洲-南非洲'");
            }
            // The result is unused; onPostExecute only closes the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed on the main thread once doInBackground returns, whether or not the list
            // was rebuilt.
            dialog.dismiss();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu has no entries.
        return true;
    }

    /**
     * Reads an asset line by line and joins the lines without separators, so lines '[1,' and '2]'
     * give '[1,2]'. On any failure, a missing file included, it returns '[]', dropping any text
     * already read, so a caller parsing JSON gets an empty array.
     */
    public String getFromAssets(String fileName) {
        String lines = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources()
                    .getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                lines += line;
        } catch (Exception e) {
            lines = "[]";
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * Every callback is empty, so a registration using this listener receives location events
     * without acting on them.
     */
    public class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hands every item to the default Activity handling.
        return super.onOptionsItemSelected(item);
    }
}

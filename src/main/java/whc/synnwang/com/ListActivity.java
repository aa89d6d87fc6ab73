/*
 * Shows the detail screen for one heritage site, found in the local SQLite database by the name
 * passed in the launching intent. onCreate loads the site's row into fields, fills the labels,
 * adds one to the site's view counters, and restores the favorite checkbox. It then starts the
 * photo loader, which uses the photo list cached in URLs_table, or searches photos again when that
 * cache is missing or older than 30 days. The map is requested asynchronously; its callback reads
 * the coordinate strings that onCreate set, places markers for the user and the site, and shows
 * the distance between them. Button handlers open other screens, usually finishing this one, or
 * show dialogs for nearby sites, weather and the description.
 */
package whc.synnwang.com;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in shared fields written by onCreate and read later by click handlers, the map
 * callback and the AsyncTasks. doInBackground methods write flickr_m, flickr_m_url and num_result
 * from a worker thread, while the handlers read them on the main thread.
 */
public class ListActivity extends FragmentActivity implements OnMapReadyCallback {
    private static final String DATABASE_NAME = "w.db"; // 建立或開啟資料庫名稱
	private SQLiteDatabase mSQLiteDatabase = null; // 資料庫物件
	Cursor cursor;
	Bitmap bitmap;
	Button bt_region, // 次級行政單位按鈕
			bt_country, // 國家按鈕
			bt_inscription, bt_map;
	ImageView image; // 大圖片
	ImageButton largeimage; // 顯示大圖片的按鈕
	ImageButton bt_next, bt_previous; // 下一張與前一章圖片的按鈕
	TextView title, title_en, tv_country, tv_location, tv_description,
			tv_inscription, tv_region, been, tv_distance, tv_pview, tv_tview, tv_tvisit; // 文字介面
	/**
	 * These hold column text from the list row. latitude and longitude stay strings and are parsed
	 * into doubles wherever a number is needed.
	 */
	String heritagename, country, area, locale, imgurl, country_in, latitude,
			longitude, name, description, name_tw, keywords, keywords_tw,
			description_tw, inscribe, criterion, id, category,total_views,total_visits,distance; // 大部分的資料資訊
	/**
	 * view_count is the stored total plus one for this open. visit_count is the list column plus
	 * the sum of update_history visits for the site.
	 */
	int view_count, visit_count; // 總瀏覽次數與造訪次數
	SharedPreferences settings; // 偏好設定物件
	private GoogleMap map; // 地圖
	String[] areas; // 附近訪點的顯示字串
	CheckBox favorite; // 我的最愛的checkbox
	/**
	 * Site coordinates scaled by 1,000,000, the unit GetDistance expects; for example 25.04
	 * degrees is stored as 25,040,000.
	 */
	double latit_view, longi_view; // 經緯度
	Bundle outbundle; // 準備傳遞到上一層的bundle
	/**
	 * Parallel to refined_country: entry i here is replaced by entry i there, so both arrays must
	 * keep the same order and length.
	 */
	String[] original_country = { "Bolivia (Plurinational State of)",
			"Democratic Republic of the Congo", "Iran (Islamic Republic of)",
			"Jerusalem (Site proposed by Jordan)",
			"Democratic Peoples Republic of  Korea", "Republic of Korea",
			"Lao Peoples Democratic Republic",
			"The Former Yugoslav Republic of Macedonia",
			"United Kingdom of Great Britain and Northern Ireland",
			"Venezuela (Bolivarian Republic of)",
			"United States of America" }; // 國家名稱
	/**
	 * Short labels used only on the country button; the intent value itself is passed on unchanged
	 * through country_in.
	 */
	String[] refined_country = { "Bolivia", "Congo", "Iran", "Jerusalem",
			"North Korea", "South Korea", "Laos", "Macedonia",
			"Great Britain", "Venezuela", "USA" }; // 修正後的國家名稱
	/**
	 * Full-size photos cached by result slot; null means the slot has not been downloaded yet. The
	 * size of 100 matches the per_page value of the photo search.
	 */
	Bitmap[] flickr_m = new Bitmap[100]; // 取得的圖片
	String temp_string = new String(""); // 暫時存取到
	/**
	 * An empty string marks a slot without a photo. onCreate fills every slot with "" so later
	 * replace and equals calls never see null.
	 */
	String[] flickr_m_url = new String[100]; // 圖片網址
	ImageButton[] small_button = new ImageButton[10]; // 小圖片的按鈕
	/**
	 * index is the photo slot currently shown. fromSmallButton, previous, reload and
	 * ShowLargeImageTask all share it; num_result is the number of photos in the current result
	 * list.
	 */
	int index = 0, num_result = 0; // 序號計算與圖片總數量
	String visit_date = new String("0000-00-00"); // 日期
	String weather_string = new String(""); // 取得天氣資訊的字串
	/**
	 * initialize stays 0 until onCreate has restored the favorite checkbox; fav_listener writes
	 * nothing while it is 0.
	 */
	int initialize=0,check=0; // 初始變數
	String date_string=new String(""),show=new String("");
	/**
	 * Exactly one of C, N, M is set to 1 in onCreate, and onCate passes them on as category
	 * filters. timeout is 1 while the large photo downloads and 0 after.
	 */
	int C=0,N=0,M=0,timeout=1; // 主題類別的判斷與判斷活動是否繼續執行
	final int num_near=8; // 附近訪點的數量
	/**
	 * Row layout for each of the eight nearby slots: 0 English name, 1 Chinese name, 2 country
	 * (states), 3 site id, 4 category letter. official never writes column 5; sort only swaps it.
	 */
	String[][] near_heritage=new String[num_near][6]; // 附近訪點的資訊
	/**
	 * Parallel to near_heritage. official resets every entry to 20000, and that value marks a slot
	 * that has not been filled.
	 */
	double[] distance_array=new double[num_near]; // 附近訪點的距離
	String url_string=new String(""); // 資料庫中儲存的圖片資料
	/**
	 * database_time is the update_time saved with the cached photo list; show_image compares it
	 * with current_time to decide whether to search again.
	 */
	long current_time=0,database_time=0; // 現在時間與圖片資料的更新時間
	/**
	 * With max_position, this tracks the farthest of the eight kept slots, which is the slot a
	 * closer site replaces.
	 */
	double max_distance=20000; // 附近訪點中的最大距離
	int max_position=0; // 最大距離所在的位置
	/**
	 * One task instance per activity. An AsyncTask can run only once, so show_image can start a
	 * search only once here; the navigation handlers cancel it before leaving.
	 */
	final ShowImageTask task=new ShowImageTask();
	MyLocationListener myloc, map_listener; // GPS監聽器, removed in onDestroy
	/**
	 * Each toggle adds or deletes the favorite row and appends a +1 or -1 row to update_favorite,
	 * so that table holds a log of changes rather than a current flag.
	 */
	private CompoundButton.OnCheckedChangeListener fav_listener = new CompoundButton.OnCheckedChangeListener() { // checkbox的監聽器
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE,null);// 建立或開啟資料庫
			if (favorite.isChecked() && initialize != 0) { // 加入我的最愛
				// The date is saved as a four-digit year and two-digit month and day joined by
				// hyphens.
				String favdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
				mSQLiteDatabase.execSQL("INSERT INTO favorite (site_id,favdate) Values ("+id+",'"+favdate+"')");
				mSQLiteDatabase.execSQL("INSERT INTO update_favorite (site_id,favs) Values ("+id+",1)");
				favorite.setText(getString(R.string.List_Favorite));
			} else if (initialize != 0) { // 從我的最愛移除
				mSQLiteDatabase.execSQL("DELETE FROM favorite where site_id="+id);
				mSQLiteDatabase.execSQL("INSERT INTO update_favorite (site_id,favs) Values ("+id+",-1)");
				favorite.setText(getString(R.string.List_Add_Favorite));
			}
		}
	};

    /**
     * Setup happens in a fixed order. Views are found first, then the site row is read and the
     * labels are filled. The favorite state is restored before initialize is set, the photos are
     * started, the action bar and buttons are set, the location listener is registered, the
     * counters are updated, and the map is requested last.
     */
    @SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) { // 當活動建立時所呼叫的函式
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list); // 設定畫面
		// The same preferences hold the GPS flag and the Home_Latitude/Home_Longitude strings that
		// showmap and MyLocationListener read.
		settings = getSharedPreferences("WHC_PREF", MODE_PRIVATE);//取得偏好設定物件資訊
		// The returned value is discarded; the flag is read again wherever it matters.
		settings.getBoolean("GPS", true);//取得偏好設定
		image = (ImageView) findViewById(R.id.img_cul); // 找到物件
		Locale current = getResources().getConfiguration().locale; // 取得現在的語系
		locale = current.getDisplayName(); // 取得語系名稱
		// Runs before any task can read or replace a URL slot.
		for (int i = 0; i < 100; i++)//初始化圖片網址
			flickr_m_url[i] = "";
		current_time=System.currentTimeMillis();//取得現在時間
        been=(TextView) findViewById(R.id.tv_been);//找到物件
		favorite = (CheckBox) findViewById(R.id.checkBox2);// 找到CheckBox著你
		checkboxlistener(); // 設定checkbox的監聽器
		Bundle bundle = getIntent().getExtras();
		// outbundle keeps the original extras so add_records can forward them unchanged to
		// RecordsActivity.
		outbundle=getIntent().getExtras();//接收到bundle
		heritagename = bundle.getString("heritage");//接收到世界遺產名稱
		country = bundle.getString("country");//接收到國家名稱
		country_in = bundle.getString("country");//接收到相同的國家名稱物件
		largeimage = (ImageButton) findViewById(R.id.imageView2);//找到物件
		largeimage.setDrawingCacheEnabled(false);//設定關閉cache
		bt_previous = (ImageButton) findViewById(R.id.previous);
		bt_next = (ImageButton) findViewById(R.id.reload);
		small_button[0] = (ImageButton) findViewById(R.id.imageButton1);//找到小按鈕物件
		small_button[1] = (ImageButton) findViewById(R.id.imageButton2);//找到小按鈕物件
		small_button[2] = (ImageButton) findViewById(R.id.imageButton3);//找到小按鈕物件
		small_button[3] = (ImageButton) findViewById(R.id.imageButton4);//找到小按鈕物件
		small_button[4] = (ImageButton) findViewById(R.id.imageButton5);//找到小按鈕物件
		small_button[5] = (ImageButton) findViewById(R.id.imageButton6);//找到小按鈕物件
		small_button[6] = (ImageButton) findViewById(R.id.imageButton7);//找到小按鈕物件
		small_button[7] = (ImageButton) findViewById(R.id.imageButton8);//找到小按鈕物件
		small_button[8] = (ImageButton) findViewById(R.id.imageButton9);//找到小按鈕物件
		small_button[9] = (ImageButton) findViewById(R.id.imageButton10);//找到小按鈕物件			
		mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE,null);// 建立或開啟資料庫
		// The name is used as a LIKE pattern, which SQLite matches without regard to ASCII case.
		// The reads below assume at least one row matched.
		cursor = mSQLiteDatabase.rawQuery("SELECT * FROM list where  name like ?", new String[]{ heritagename }); // 開始查詢
		cursor.moveToFirst(); // 將資料指標移動至第一筆資料
		
		// Column numbers follow the column order of table list, because the query selects every
		// column. Here 1 is the id, 3 the English name, 4 the description, 5 the year, 6 the
		// criterion, 7 the keywords, 8 and 9 the coordinates, 11 the category letter, 13 the area,
		// 16 to 18 the Chinese texts, and 19 and 20 the view and visit totals.
		id=cursor.getString(1);
		name = cursor.getString(3); // 取得世界遺產英文名稱
		description = cursor.getString(4); // 取得大綱描述
		inscribe = cursor.getString(5); // 取得列入世界遺產年
		criterion = cursor.getString(6); // 取得世界遺產準則
	    area=cursor.getString(13);
	    keywords=cursor.getString(7);
	    name_tw= cursor.getString(16);
	    keywords_tw=cursor.getString(17);
	    description_tw=cursor.getString(18);
	    total_views=cursor.getString(19);
	    // Adding one counts this open; the result is written back to list.view further down.
	    view_count=cursor.getInt(19)+1;
	    total_visits=cursor.getString(20);
	    visit_count=cursor.getInt(20);
	    latitude=cursor.getString(8); 
        latit_view=cursor.getDouble(8)*1000000;
	    longitude=cursor.getString(9);
	    longi_view=cursor.getDouble(9)*1000000;
	    // The asset site_<id>.jpg becomes the action bar logo. It is also passed to show_image,
	    // but ShowImageTask reads only its second parameter.
	    imgurl="site_"+id+".jpg";
        // With no cached row, url_string stays "" and database_time stays 0, and either one makes
        // show_image search again.
        Cursor url_cursor=mSQLiteDatabase.rawQuery("SELECT picture_url,update_time FROM URLs_table where site_id = "+id, null);
        url_cursor.moveToFirst();
        if(url_cursor.getCount()>0)
        {
        	url_string=url_cursor.getString(0);
        	database_time=url_cursor.getLong(1);
        }
        url_cursor.close();
        // sum() always returns a single row; it is NULL when the site has no update_history rows.
        Cursor visit_cursor=mSQLiteDatabase.rawQuery("SELECT sum(visit) FROM update_history where site_id = "+id, null);
  	    visit_cursor.moveToFirst();
  	    visit_count=visit_count+visit_cursor.getInt(0);
  	    visit_cursor.close();
		Button tv_year = (Button) findViewById(R.id.tv_year);//找到物件
		Button tv_cate = (Button) findViewById(R.id.tv_cate);//找到物件
        tv_distance=(TextView) findViewById(R.id.textdistance);
	    tv_pview=(TextView) findViewById(R.id.textpview);
        tv_tview=(TextView) findViewById(R.id.texttview);
        tv_tvisit=(TextView) findViewById(R.id.texttvisit);		
		ActionBar actionbar = getActionBar();
		String tv_category="";
        // The letter is compared without regard to case: N means natural, C cultural, and any
        // other value is treated as mixed.
        if(cursor.getString(11).equalsIgnoreCase("N"))
        {
        	tv_category=getString(R.string.Natural);
        	category="N";
        	N=1;
        }
        else
        {
        if(cursor.getString(11).equalsIgnoreCase("C"))
    	{
    		tv_category=getString(R.string.Cultural);
    		category="C";
    		C=1;
    	}
    	else{
    		tv_category=getString(R.string.Mixed);
    		M=1;
    		category="M";
    	}
        }	    
		// Column 5 is the inscription year, which is also kept in inscribe for onYear and onCate.
		tv_year.setText(cursor.getString(5)); // 在文字介面上放上年份
		tv_cate.setText(tv_category);
        
		// The locale test used throughout this class: the locale's display name is searched for
		// the text of the chinese string resource, and a match selects the Chinese texts and
		// images.
		if (locale.contains(getString(R.string.chinese))) { // 判斷語系
			largeimage.setImageResource(R.drawable.unescoimage); // 圖片
		} else {
			largeimage.setImageResource(R.drawable.unescoimage_en); // 圖片
		}

		cursor.close();
        // Each history row is one visit record. The label keeps its layout text when there are
        // none.
        cursor=mSQLiteDatabase.rawQuery("SELECT * FROM history where  site_id = "+id, null); // 開始查詢
		cursor.moveToFirst();
		if(cursor.getCount()!=0)
		{
			been.setText(getString(R.string.num_records)+Integer.toString(cursor.getCount()));
		}
		cursor.close();
		cursor=mSQLiteDatabase.rawQuery("SELECT * FROM favorite where  site_id = "+id, null); // 開始查詢
		cursor.moveToFirst();
		if(cursor.getCount()!=0)
		{
			favorite.setText(getString(R.string.List_Favorite));
			favorite.setChecked(true);
		}
		cursor.close();
		// initialize must be set only after the favorite checkbox is restored above.
		// setChecked(true) fires fav_listener, and while initialize is 0 the listener writes nothing.
		// So reopening a favorite site adds no second favorite row and no extra +1 in
		// update_favorite.
		initialize=1;
		check=1;
        // Must run after the fields above are loaded, because show_image reads url_string,
        // database_time and keywords.
        show_image(imgurl);
		try {
			// The logo is scaled to 300 by 300 pixels. A missing asset falls into the empty catch
			// and leaves the action bar without a logo.
			Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open(imgurl));
			bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true);
            BitmapDrawable bmd = new BitmapDrawable(bitmap);
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayUseLogoEnabled(true); // 設定標題圖示
		    actionbar.setLogo(bmd);
		    
		} catch (IOException e1) {
		}
		// The title uses the name in the current language, and the subtitle shows the other name.
		if (locale.contains(getString(R.string.chinese))) { // 判斷語系
			actionbar.setTitle(name_tw); // 更改文字
			actionbar.setSubtitle(name);
		} else {
			actionbar.setTitle(name); // 更改文字
			actionbar.setSubtitle(name_tw); // 更改文字
		}
		bt_region = (Button) findViewById(R.id.button2);//找到按鈕
		bt_country = (Button) findViewById(R.id.button1);//找到按鈕
		// area must contain a hyphen; for example "Asia-Japan" puts "Japan" on the button.
		String[] region_split = area.split("-");//取得區域資訊
		bt_region.setText(region_split[1]);//更改按鈕名稱
        String replace_country=country;
		// Each full name is replaced by its short form in turn, so a country string that holds one
		// of the full names shows the short one.
		for (int i = 0; i < original_country.length; i++)
			replace_country = replace_country.replace(original_country[i],refined_country[i]);
		bt_country.setText(replace_country);//更改按鈕名稱
		// 取得定位管理員
        LocationManager locMgr=(LocationManager)this.getSystemService(LOCATION_SERVICE);//取得定位服務物件
        // Kept in a field so onDestroy can unregister it.
        myloc = new MyLocationListener();//新建監聽器
        // Without either location permission no updates are requested, and the view counters and
        // the map below still run.
		// 透過GPS來定位
        if (ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,0, myloc); //更新座標時的條件設定
        // Two tables count views of the site: update_view is handled first, then view. Each one
        // gets a new row with 1 on the first open, or its column 2 plus one after that. The number
        // shown is the count from view; for example, a stored 4 becomes 5 on screen.
        cursor = mSQLiteDatabase.rawQuery("SELECT * FROM view where site_id = "+id, null);//開始資料庫的查詢
		Cursor site_view=mSQLiteDatabase.rawQuery("SELECT * FROM update_view where site_id = "+id, null);//開始資料庫的查詢
		site_view.moveToFirst();
		int site_count=0;
		if(site_view.getCount()==0)
		{
			mSQLiteDatabase.execSQL("INSERT INTO `update_view` (site_id, views) VALUES('"+ id+ "', 1)");//更新資料
			site_count=1;
		}
		else
		{
	    site_count=site_view.getInt(2)+1;//取得瀏覽記錄
	    mSQLiteDatabase.execSQL("Update `update_view` set views='"+ Integer.toString(site_count)+"' where site_id="+id);
		}
		site_view.close();
		// list.view receives view_count, the value read in onCreate plus one.
		mSQLiteDatabase.execSQL("Update `list` set `view`='"+Integer.toString(view_count)+"' where id="+id);
		
		cursor.moveToFirst();//將資料指標移動至第一筆資料
		if (cursor.getCount() == 0)//查看游標的長度是否為0
		{
			mSQLiteDatabase.execSQL("INSERT INTO `view` (site_id, views) VALUES('"+ id+ "', 1)");//更新資料
			site_count = 1;//設定瀏覽數量為1
		} else {
			site_count = cursor.getInt(2)+1;//取得瀏覽記錄
			mSQLiteDatabase.execSQL("Update `view` set views='"+ Integer.toString(site_count)+"' where site_id="+id);
		}
		tv_pview.setText(" "+getString(R.string.List_Views)+" "+Integer.toString(site_count));
		tv_tview.setText(" "+getString(R.string.List_Total_Views)+" "+Integer.toString(view_count));
		tv_tvisit.setText(" "+getString(R.string.List_Visits)+" "+Integer.toString(visit_count));
	    // Writes the combined count read above, list.visit plus the update_history sum, back to
	    // list.visit.
	    mSQLiteDatabase.execSQL("Update `list` set `visit`='"+Integer.toString(visit_count)+"' where id="+id);
		cursor.close();//關閉資料指標
		//地圖物件
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.gmap);
        // onMapReady runs later on the main thread; showmap needs the fields set above.
        mapFragment.getMapAsync(this);
	}	
	@Override
	protected void onStop() { // 在活動的等待資源,停止被執行
		super.onStop(); 
		// Asks the VM for a collection each time the screen stops.
		System.gc();
	}
	@Override
	protected void onDestroy() { // 移除定位監聽器
		super.onDestroy();
		LocationManager locMgr=(LocationManager)this.getSystemService(LOCATION_SERVICE);
		// map_listener is set only in showmap, which runs only after the map is ready, so either
		// listener can still be null here.
		if (myloc != null) locMgr.removeUpdates(myloc);
		if (map_listener != null) locMgr.removeUpdates(map_listener);
	}
	private void checkboxlistener()// 要求建立CheckBox監聽器
	{
		// Attached before onCreate restores the checkbox, so the restoring setChecked call reaches
		// fav_listener, where the initialize guard blocks it.
		favorite.setOnCheckedChangeListener(fav_listener);
	}
	@Override
	public void onMapReady(GoogleMap googleMap) {//地圖準備好時的callback函式
	    // Stored before showmap runs, since showmap adds markers and moves the camera through this
	    // field.
	    map = googleMap;
	    showmap();
	}

	/**
	 * Places a marker for the user and a marker for the site, registers map_listener, shows the
	 * rounded distance, and centers the camera on the site.
	 */
	public void showmap(){ // 套入地圖的地方
		// The site's coordinate fields are parsed here, before the locals declared a few lines
		// down hide them; the degrees are not scaled.
		double longi_view = Double.valueOf(longitude).doubleValue(); //取得經度
		double lati_view = Double.valueOf(latitude).doubleValue(); //取得緯度
		LocationManager locMgr=(LocationManager)this.getSystemService(LOCATION_SERVICE);//取得定位服務物件
		boolean location_allowed=ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		Location location=location_allowed?locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER):null;//取得位置
		// From here to the end of the method, latitude and longitude mean the user's position, not
		// the site's.
		double latitude=0,longitude=0;
		// The last GPS fix is used only when location is granted, one exists and the "GPS"
		// preference is on. Otherwise the saved home coordinates are used, with built-in defaults
		// when none are saved.
		if (location != null && settings.getBoolean("GPS", true)) {
		    longitude=location.getLongitude();//取得經度
		    latitude=location.getLatitude();//取得緯度
		} else {
			// Home coordinates are stored as strings, and the defaults given here apply when none
			// are saved.
			latitude = Double.valueOf(settings.getString("Home_Latitude", "25.040155")).doubleValue();  
			longitude= Double.valueOf(settings.getString("Home_Longitude", "121.511961")).doubleValue(); 
		}
		LatLng home = new LatLng(latitude, longitude) ; //設定緯度與經度(home)
		if (locale.contains(getString(R.string.chinese))) { // 判斷語系
            map.addMarker(new MarkerOptions().position(home).title("你在這裡").snippet("你的位置在此").icon(BitmapDescriptorFactory.fromResource(R.drawable.smile)));//加入標記訊息
		} else {
			map.addMarker(new MarkerOptions().position(home).title("You are here!").snippet("You are here now.").icon(BitmapDescriptorFactory.fromResource(R.drawable.smile)));//加入標記訊息
		}
		LocationManager location_Mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE); // 取得系統定位服務
		// A second listener, next to myloc; both update tv_distance while GPS updates arrive.
		map_listener = new MyLocationListener();//新建監聽器
		if (location_allowed) location_Mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,0,map_listener);
        // Degrees are scaled by 1,000,000 because GetDistance divides by that factor. The cast
        // drops the decimal, so 12.7 km shows as 12.
        int distance=(int)GetDistance(latitude*1000000, longitude*1000000, lati_view*1000000, longi_view*1000000);
        tv_distance.setText(" "+getString(R.string.List_Diatance)+" "+Integer.toString(distance)+" km");
		LatLng site_position = new LatLng(lati_view,longi_view) ; //設定緯度與經度(world)
		if (locale.contains(getString(R.string.chinese))) { // 判斷語系
			map.addMarker(new MarkerOptions().position(site_position).title(name_tw).snippet(name).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_yellow_32)));//加入標記訊息
		} else {
			map.addMarker(new MarkerOptions().position(site_position).title(name).snippet(name_tw).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_yellow_32)));//加入標記訊息
		}
        // The camera centers on the site at zoom level 6, not on the user.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(site_position, 6));//更改縮放的等級
	}
	/**
	 * Converts degrees to radians; for example, 180 becomes pi.
	 */
	private static double rad(double d) { //角度轉換成度量單位
		   return d * Math.PI / 180.0;
	}
 
	/**
	 * Great-circle distance in km between two points given in millionths of a degree, on a sphere
	 * of radius 6378.137 km, rounded to 0.1 km. For (0,0) to (0,1000000), a is 0 and b is about
	 * 0.0174533 rad, so s equals b, and 0.0174533 times 6378.137 gives 111.3.
	 */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2){//算出兩客點之間的距離
		   double radLat1 = rad(lat1/1000000);
		   double radLat2 = rad(lat2/1000000);
		   double a = radLat1 - radLat2;
		   double b = rad(lng1/1000000) - rad(lng2/1000000);
		   // The haversine formula: s is the central angle in radians, built from the differences
		   // in latitude (a) and longitude (b).
		   double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
		   s = s*6378.137;// 取WGS84標準參考橢球中的地球赤道半徑,化為千米 
		   // Rounds to one decimal: 111.319 times 10 is 1113.19, which rounds to 1113 and then
		   // divides back to 111.3.
		   s = Math.round(s * 10)/10.0;// 取到小數點後一位
		return s;
	}
	
	/**
	 * Forwards the extras this screen was opened with to RecordsActivity, then finishes this
	 * screen.
	 */
	public void add_records(View v)//新增流覽記錄
	{
		Intent intent=new Intent();//新增意圖
		intent.putExtras(outbundle);//將參數透過意圖放入
		intent.setClass(getApplicationContext(),RecordsActivity.class);//開啟目錄活動
		startActivity(intent);//啟動目錄活動
		finish();//停止此意圖
	}

	/**
	 * With no network, only an alert appears. Online, it runs ShowImageTask when the cache is
	 * empty or older than 30 days; otherwise it shuffles the cached list and starts the ten
	 * thumbnail downloads here. The day count uses long division: 30.5 days gives 30, which is not
	 * above 30, so the cache is kept, while 31 days starts a new search.
	 */
	public void show_image(String image){//顯示圖片
		ConnectionDetector cd=new ConnectionDetector(getApplicationContext());//建立連線
		Boolean isInternetPresent=cd.isConnectingToInternet();//確認連線狀況
		// check for Internet connection
		if(isInternetPresent){
			if(url_string.equals("") || (current_time-database_time)/DateUtils.DAY_IN_MILLIS>30){
              // Parameter 0 is the asset name; the task uses only parameter 1, the site keywords,
              // as its search text.
              task.execute(image,keywords);//執行背景任務
			}
			else
			{
				// The placeholder stays until a thumbnail is tapped, because no full-size photo is
				// downloaded on this path.
				if(locale.contains(getString(R.string.chinese))){ //判斷語系
    				largeimage.setImageResource(R.drawable.unescoimage); //設定狀態代替圖片
    			}
    			else{
    				largeimage.setImageResource(R.drawable.unescoimage_en); //設定狀態代替圖片
    			}
				JSONArray jsontemp=null;
				try { jsontemp=new JSONArray(url_string);
				} catch (JSONException e) { e.printStackTrace(); }
				// url_string is the photo array text that ShowImageTask.onPostExecute stored.
				num_result = jsontemp.length();//取得JSONArray的長度
				// Draws distinct random indices so that the result slots become a shuffled order
				// of the cached photos. Size 100 covers the largest page the search returns.
				int[] random = new int[100]; //用來記錄是否有相同的圖片
				boolean repetition=false;
				for(int j=0;j<num_result;j++){
					// A new generator, seeded from the millisecond clock, is made for each slot.
					// Repeated values are rejected and drawn again from the same generator, so the
					// loop moves on.
					Random generator = new Random(System.currentTimeMillis());
					do {  
						int temp=generator.nextInt(jsontemp.length());
						repetition=false;
			            for(int i=0;i<j;i++){
			            	if(temp==random[i]){
			            		repetition=true;
			            	}
			            }
			            if(repetition==false)
			            	random[j] = temp;
			          } while(repetition);
					try {
						JSONObject record = jsontemp.getJSONObject(random[j]);
						String temp=record.getString("farm");
						String image_loc="https://";
						image_loc+="farm"+temp+".static.flickr.com/"+record.getString("server")+"/"+record.getString("id");
						image_loc+="_"+record.getString("secret")+".jpg";
						flickr_m_url[j]=image_loc;
		            } catch (JSONException e1) {
					e1.printStackTrace();
					// A record missing one of these fields leaves its slot empty, which previous
					// and reload treat as a reason to reload the screen.
					flickr_m_url[j]="";
				}
				}
				// Always starts ten downloads and adds "_s" before ".jpg" to ask for the small
				// size. A slot with no photo has an empty URL, so its download fails and the
				// button gets a null bitmap.
				for(int j=0;j<10;j++){
					new DownloadImageTask(small_button[j]).execute(flickr_m_url[j].replace(".jpg","_s.jpg"));
	            } 
			}
		}else{
			new AlertDialog.Builder(ListActivity.this).setTitle(getString(R.string.Network_unavailable_title)).setMessage(getString(R.string.Network_unavailable_detail)).setPositiveButton("OK",
	                new DialogInterface.OnClickListener() { // 設定取消鈕
	                    public void onClick(DialogInterface dialog, int whichButton) { // 確認後要去執行的動作
	                            dialog.cancel();
	                    }
	                }).show();
		}
	}

	/**
	 * Loads one thumbnail into its button. The button cannot be clicked while the download runs
	 * and can be clicked again afterwards, even when the download failed.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageButton bmImage;

	    public DownloadImageTask(ImageButton bmImage) {
	        this.bmImage = bmImage;
	        this.bmImage.setClickable(false);
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap mIcon11 = null;
	        try {
	            // Any failure, including an empty or malformed URL, is caught, so the result stays
	            // null.
	            InputStream in = new java.net.URL(urldisplay).openStream();
	            mIcon11 = BitmapFactory.decodeStream(in);
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return mIcon11;
	    }

	    protected void onPostExecute(Bitmap result) {
	        bmImage.setImageBitmap(result);
	        bmImage.setClickable(true);
	    }
	}

	/**
	 * Stops the photo search and opens the country list for this site's country, passing the
	 * country name as received and not the shortened label.
	 */
	public void choose_country(View v) { // 點選上方國家button後
		Bundle bundle = new Bundle(); // 新增Bundle物件
		task.cancel(true);//取消背景程序
		timeout=0;
		bundle.putString("country", country_in);//將參數透過意圖放入
		bundle.putString("area", area);//將參數透過意圖放入
		Intent intent = new Intent(); // 打算去做一些事情（Intent）
		intent.setClass(ListActivity.this, CountryListActivity.class);//開啟國家列表
		intent.putExtras(bundle); // 匯入 Bundle
		startActivity(intent); // 載入
		finish(); // 暫停此活動
	}

	/**
	 * Stops the photo search and opens the list for this site's area string.
	 */
	public void choose_area(View v) { // 點選上方次級行政單位的button後
		task.cancel(true);//取消背景程序
		timeout=0;
		Bundle bundle = new Bundle(); // 新增打包物件
		bundle.putString("area", area);//將參數透過意圖放入
		Intent intent = new Intent(); //添加意圖
		intent.setClass(this, AreaCountryActivity.class); //前去區域列表
		intent.putExtras(bundle); // 目錄
		startActivity(intent);
		finish();
	}

	/**
	 * Opens NearSitesActivity with the site's coordinates parsed to doubles. This screen is not
	 * finished, so Back returns here.
	 */
	public void description_click(View v){//將資料傳遞至附件訪點
	        Intent intent=new Intent();//新增意圖
			intent.setClass(getApplicationContext(),NearSitesActivity.class);//前去附近訪點
			Bundle bundle=new Bundle();	//新增打包物
			bundle.putDouble("latitude", Double.valueOf(latitude).doubleValue()); // 緯度
	        bundle.putDouble("longitude", Double.valueOf(longitude).doubleValue()); // 經度
            bundle.putString("name_tw",name_tw);//傳入中文名稱
            bundle.putString("name_en",name);//傳入英文名稱
            bundle.putString("description_tw",description_tw);//傳入中文描述
            bundle.putString("description_en",description);//傳入英文描述
            bundle.putString("site_id",id);//傳入ID
            bundle.putString("category", category);//世界遺產主題類別
			intent.putExtras(bundle);//匯入打包物件
			startActivity(intent);//啟動intent
	}
	/**
	 * CLEAR_TOP brings an existing MainActivity to the top and removes the screens above it.
	 */
	public void backhome(View v) { // 回到首頁
		task.cancel(true);//取消背景程序
		timeout=0;
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);//建立新意圖
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//在清單上清除
		startActivity(intent);//開始意圖
		finish();//停止此意圖
	}

	/**
	 * Maps thumbnail button 1 to 10 onto slots 0 to 9. It then shows the cached full-size photo,
	 * or downloads it.
	 */
	public void fromSmallButton(View v) {//點選小圖片
		switch(v.getId()){//點選圖片
		case R.id.imageButton1:
				index=0;
				break;
		case R.id.imageButton2:
			    index=1;
			    break;
		case R.id.imageButton3:
			    index=2;
			    break;
		case R.id.imageButton4:
			    index=3;
			    break;
		case R.id.imageButton5:
			    index=4;
			    break;
		case R.id.imageButton6:
			    index=5;
			    break;
		case R.id.imageButton7:
			    index=6;
			    break;
		case R.id.imageButton8:
			    index=7;
			    break;
		case R.id.imageButton9:
			    index=8;
			    break;
		case R.id.imageButton10:
			    index=9;
			    break;    
			default:
				break;
		}
        // Only an exact match wraps: with 3 results, tapping the fourth button (index 3) shows
        // slot 0, while the sixth (index 5) keeps index 5.
        if(index==num_result)
        		index=0;
		// Downloaded photos stay in flickr_m, so showing a slot again needs no network.
		if(flickr_m[index]!=null)
			largeimage.setImageBitmap(flickr_m[index]);
 		else
 			show_large_image();
       System.gc();
	}
	@Override
	protected void finalize(){
		// Logs the current slot when this object is collected.
		Log.v("destructor", "destructor "+Integer.toString(index));
	}
	/**
	 * Steps back one photo; an empty slot restarts this screen with the same site, which runs the
	 * whole load again.
	 */
	public void previous(View v) {//上一張圖片
		--index;
		// Stepping back from the first photo wraps to the last result; with no results it stays
		// on the empty first slot.
		if(index==-1)//圖示超出邊境
			index=Math.max(num_result-1,0);
		// The new activity gets only heritage and country, the two extras onCreate reads to find
		// the site.
		if(flickr_m_url[index].equalsIgnoreCase("")){
			Bundle bundle = new Bundle(); // 新增打包物件
			bundle.putString("heritage", heritagename);//將參數透過意圖放入
			bundle.putString("country", country);//將參數透過意圖放入
			Intent intent = new Intent(); //添加意圖
			intent.putExtras(bundle); // 目錄
			intent.setClass(this, ListActivity.class); //前去目錄
			startActivity(intent);
			finish();
		}
		else{
			if(flickr_m[index]!=null)
				largeimage.setImageBitmap(flickr_m[index]);
     		else
     			show_large_image();
		   }
	}

	/**
	 * Each call builds a new task because an AsyncTask can run only once. It downloads the photo
	 * for the current index, or shows an alert when offline.
	 */
	public void show_large_image(){//大圖片的執行緒函式
		ShowLargeImageTask task=new ShowLargeImageTask();
		ConnectionDetector cd=new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent=cd.isConnectingToInternet();
		// check for Internet connection
		if(isInternetPresent){
			task.execute(flickr_m_url[index]);
		}else{
			new AlertDialog.Builder(ListActivity.this).setTitle(getString(R.string.Network_unavailable_title)).setMessage(getString(R.string.Network_unavailable_detail)).setPositiveButton("OK",
	                new DialogInterface.OnClickListener() { // 設定取消鈕
	                    public void onClick(DialogInterface dialog, int whichButton) { // 確認後要去執行的動作
	                            dialog.cancel();
	                    }
	                }).show();
		}
	}
	
	/**
	 * Reloads the keywords from the database and passes the ones in the current language. In a
	 * Chinese locale it opens BlogsActivity when online; otherwise it only shows a toast.
	 */
	public void blogsearch(View v)//搜尋世界遺產的部落格的連結函式
	{
		Bundle bundle=new Bundle();
		mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE,null);// 建立或開啟資料庫
		cursor = mSQLiteDatabase.rawQuery("SELECT * FROM list where  name like ?", new String[]{ heritagename }); // 開始查詢
		cursor.moveToFirst(); // 將資料指標移動至第一筆資料
	    keywords=cursor.getString(7);
	    keywords_tw=cursor.getString(17);
	    cursor.close();
	    Locale current = getResources().getConfiguration().locale;//判斷語系
		String locale_name = current.getDisplayName(); // 套入語系名稱
		if (locale_name.contains(getString(R.string.chinese))) {
			bundle.putString("keywords", keywords_tw );//將參數透過意圖放入
        } else {
        	bundle.putString("keywords", keywords);//將參數透過意圖放入
        }
        // "unesco" carries the site id, and "from" is set to 1 for the blogs screen.
        bundle.putString("unesco", id);//將參數透過意圖放入
        bundle.putInt("from", 1);//將參數透過意圖放入
        Intent intent = new Intent();
        intent.putExtras(bundle);
        if(locale_name.contains(getString(R.string.chinese))){
            intent.setClass(this, BlogsActivity.class);
            ConnectionDetector cd=new ConnectionDetector(getApplicationContext());
    		Boolean isInternetPresent=cd.isConnectingToInternet();
    		// check for Internet connection
    		if(isInternetPresent){
    			startActivity(intent);
    		}else{
    			new AlertDialog.Builder(ListActivity.this).setTitle(getString(R.string.Network_unavailable_title)).setMessage(getString(R.string.Network_unavailable_detail)).setPositiveButton("OK",
    	                new DialogInterface.OnClickListener() { // 設定取消鈕
    	                    public void onClick(DialogInterface dialog, int whichButton) { // 確認後要去執行的動作
    	                            dialog.cancel();//取消
    	                    }
    	                }).show();
    		}
        }else{
        	intent.setClass(this, BlogsEnActivity.class);
            Toast.makeText(getApplicationContext(), "This function is under construction.", Toast.LENGTH_LONG).show();
        }

	}
	
	/**
	 * Finds the eight sites nearest to this one and shows them in a dialog list. Each scanned site
	 * whose distance is below max_distance is written into slot max_position, and find_max then
	 * picks the new farthest slot. For example, with every slot at 20000 and max_position 0, a
	 * site at 300 km fills slot 0 and find_max moves to slot 1. The slots are then sorted from
	 * nearest to farthest.
	 */
	public void official(View v){//官方訪點的函式
		LayoutInflater factory = LayoutInflater.from(ListActivity.this); // 打气筒, 建立LayoutInflater物件
		final View textEntryView = factory //
				.inflate(R.layout.near, (ViewGroup) findViewById(R.id.root));
		AlertDialog.Builder options = new AlertDialog.Builder(this);//新增對話框
		for(int j=0;j<num_near;j++)
			distance_array[j]=20000;
		ListView list_view = (ListView) textEntryView.findViewById(R.id.listView1);
		mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE,null);// 建立或開啟資料庫
		// Selected columns: 0 name, 1 name_tw, 2 longitude, 3 latitude, 4 states, 5 id, 6 cshort.
		// The current site is left out.
		cursor = mSQLiteDatabase.rawQuery("SELECT name,name_tw,longitude,latitude,states,id,cshort FROM list where id<>"+id, null); //開始資料庫的查詢
		cursor.moveToFirst();//將資料指標移動至第一筆資料
		while (cursor.isAfterLast() == false)//指標沒到最後一筆資料
		{
			// Scaled the same way as latit_view and longi_view so GetDistance gets matching units.
			double longi_point=cursor.getDouble(2)*1000000;//取得經度
			double lati_point=cursor.getDouble(3)*1000000;//取得緯度
			// Distances are measured from this site, not from the user.
			double distance=GetDistance(latit_view,longi_view,lati_point,longi_point);//取得距離
			if(max_distance>distance){//判斷是否大於最大距離
				// Copies columns 0 and 1, the English and Chinese names, into the same slot
				// columns.
				for(int j=0;j<2;j++)
					near_heritage[max_position][j]=cursor.getString(j);//更新被歷名稱
	            near_heritage[max_position][2]=cursor.getString(4);//存入國家
	            near_heritage[max_position][3]=cursor.getString(5);//存入編號
	            near_heritage[max_position][4]=cursor.getString(6);//存入主題類別
	            distance_array[max_position]=distance;//更新此位置的距離
			}
			find_max();//找到最大距離
			cursor.moveToNext();//將資料指標移動下一筆
		}
		cursor.close();
		sort();//進行附近訪點的距離從近到遠排列
		String temp_string=new String("");//地名暫時字串用處
		String name1=new String("");//名稱暫時字串用處
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(); //建立Item項目的元件內容
		items.clear();
		for(int i=0;i<num_near;i++){//依序為項目套入資訊
			Map<String, Object> item = new HashMap<String, Object>();
			Locale current = getResources().getConfiguration().locale;
			String locale_name = current.getDisplayName(); // 套入語系名稱
			if (locale_name.contains(getString(R.string.chinese))) {
				// temp_string collects entries like "（123 km）name;" with the distance truncated to
				// whole km, and later becomes areas.
				temp_string+="（"+Integer.toString((int)distance_array[i])+" km"+"）"+near_heritage[i][1]+";";
	            item.put("year",Integer.toString((int)distance_array[i])+" km");
	            item.put("name",near_heritage[i][1]);
			}
			else{
				temp_string+="（"+Integer.toString((int)distance_array[i])+" km"+"）"+near_heritage[i][0]+";";	
				item.put("year",Integer.toString((int)distance_array[i])+" km");
	            item.put("name",near_heritage[i][0]);
                }
			// name1 is built in the same loop order as items, so near_names[position] in the click
			// handler is the English name of the tapped row.
			name1+=near_heritage[i][0]+";";
			try {
				// The row image is the asset site_<id>.jpg; when that asset is missing, the
				// launcher icon is used.
				item.put("pic",BitmapFactory.decodeStream(getAssets().open("site_"+near_heritage[i][3]+".jpg")));
			} catch (IOException e) {
				e.printStackTrace();
				item.put("pic",BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
			}
			// The category icon depends on both the locale and the letter: C cultural, N natural,
			// anything else mixed.
			if (locale_name.contains(getString(R.string.chinese))) {
				if(near_heritage[i][4].equals("C"))
					item.put("type",R.drawable.cultural_c);
				else
					if(near_heritage[i][4].equals("N"))
						item.put("type",R.drawable.natural_c);
					else
						item.put("type",R.drawable.mixed_c);
			}
			else{
				if(near_heritage[i][4].equals("C"))
					item.put("type",R.drawable.cultural_e);
				else
					if(near_heritage[i][4].equals("N"))
						item.put("type",R.drawable.natural_e);
					else
						item.put("type",R.drawable.mixed_e);
				}
			// The key "been" actually carries the country from the states column, shown in
			// list_visited.
			item.put("been", near_heritage[i][2]);
			// Shows a full heart when the nearby site has a favorite row, and an empty heart
			// otherwise.
			Cursor fav_cursor = mSQLiteDatabase.rawQuery("SELECT * FROM favorite where site_id="+near_heritage[i][3], null); // 開始查詢
			fav_cursor.moveToFirst(); // 將資料指標移動至第一筆資料
	        if(fav_cursor.getCount()==0){//沒有查詢到資料
	        	item.put("fav",R.drawable.empty_heart);
	        }else{
	        	item.put("fav",R.drawable.full_heart);
	        }
	        fav_cursor.close();
		items.add(item);
		}
		areas=temp_string.split(";");
		final String[] near_names=name1.split(";");
		
		// Each key in the String array binds to the view id at the same position in the int array.
		SimpleAdapter adapter = new SimpleAdapter//新增一個簡單的適配器，bean為SimpleAdapter.ViewBinder
		(
		    this,//context上下文
		    items,//item項目物件
		    R.layout.near_list_item,//項目所存放的layout
		    new String[]{"pic", "name", "year", "type", "been", "fav"},//items MAP中的Key名稱
		    new int[]{R.id.list_img, R.id.list_name, R.id.list_year, R.id.list_type, R.id.list_visited, R.id.list_fav}//Layout中View的ID
		);
		 
		//建立一個匹配方式，該方法只用來判斷傳進來的數據用哪種方式顯示，若View和data相匹配返回true，否則返回false，由程式來處理。
		SimpleAdapter.ViewBinder binder = new SimpleAdapter.ViewBinder() {
			 
		    @Override
		    public boolean setViewValue(View view, Object data, String textRepresentation) {
		    // Only the bitmap column is handled here. Returning false leaves SimpleAdapter's
		    // default binding for the text fields and for the integer drawable ids on image views.
		    if(view.getId() == R.id.list_img){
			    Bitmap b =(Bitmap) data;
			    ImageView image = (ImageView) view;
			    image.setImageBitmap(b);
			    return true;
		    }
		    return false;
		    }
		};
		//給adapter設置該方法
		adapter.setViewBinder(binder);
		 
		//將item元件設置到ListView中
		list_view.setAdapter(adapter);
		// Tapping a row restarts this screen for that site. The English name becomes "heritage",
		// and the country is looked up by exact name match.
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Bundle bundle = new Bundle(); // 新增打包物件
				bundle.putString("heritage", near_names[position]); // 套入直為所需要的資訊
				mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE,
						null);// 建立或開啟資料庫
			    cursor = mSQLiteDatabase.rawQuery("SELECT states, area FROM list where name = ?", new String[]{ near_names[position] }); // 開始查詢
				cursor.moveToFirst(); // 將資料指標移動至第一筆資料
				bundle.putString("country", cursor.getString(0));//從資料庫取得國家
				cursor.close();//關閉資料庫物件
				Intent intent = new Intent();//新增意圖
				intent.setClass(ListActivity.this, ListActivity.class);
				intent.putExtras(bundle);//匯入打包物件
				startActivity(intent);//開始活動
				finish();//停止此意圖
		        }
		});
	    options.setView(textEntryView);//新增視窗物件
        options.show();//顯示視窗
	
	}
	/**
	 * Turns the areas strings into text rows with alternating colors. A row gets a visited
	 * background when its site has history rows. Rows are looked up by position in near_heritage,
	 * so areas must keep the sorted slot order.
	 */
	private class MyAdapter extends BaseAdapter{ //客製化的適配器類別	
		@Override
		public int getCount() { //取得總數量
			return (areas.length);
		}
		@Override
		public Object getItem(int position ) { //取得項目
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView spinnerNew = new TextView(getApplicationContext());//建立新的物件
			// Even positions (0, 2, 4...) use listitem1, and odd positions use listitem2.
			if (position % 2 == 0) {//奇偶變換不同顏色
				spinnerNew.setTextColor(getResources().getColor(R.color.listitem1));
            }
            else {
            	spinnerNew.setTextColor(getResources().getColor(R.color.listitem2));
            }
			mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE,null);// 建立或開啟資料庫
			cursor = mSQLiteDatabase.rawQuery("SELECT * FROM history where  site_id = "+near_heritage[position][3], null); // 開始查詢
			if(cursor.getCount()!=0) spinnerNew.setBackgroundResource(R.color.Visited);
			cursor.close();
			// The database is closed after each row; every other user here reopens it with
			// openOrCreateDatabase before querying.
			mSQLiteDatabase.close();
			spinnerNew.setText(areas[position]);//放上訪點的資訊
			spinnerNew.setTextSize(14);//文字大小
			spinnerNew.setHeight(100);//介面高度
			spinnerNew.setSingleLine(false);//設定非單行
			spinnerNew.setGravity(Gravity.CENTER_VERTICAL);
			return  spinnerNew;
	    }
	}
	
	/**
	 * Selection sort on the eight slots in ascending distance. All six columns are swapped with
	 * the distance so each row stays aligned. For example, [900, 300, 20000...] picks 300 at k=1
	 * for i=0 and becomes [300, 900, 20000...]. Because Min starts at 20000 and the test is
	 * strict, unfilled slots stay where they are.
	 */
	public void sort()//排序距離由近至遠
	{
		  for (int i = 0; i < num_near; i++) {  
		     double Min = 20000;  
		     int k=i;  
		     for (int j = k; j< num_near; j++) {  
		      if (distance_array[j] < Min) {  
		       Min = distance_array[j];  
		       k = j;  
		      }  
		     }             
		     double t=distance_array[i];  
		     distance_array[i]=distance_array[k];  
		     distance_array[k]=t; 
		     String s = near_heritage[i][0];// heritagename
			 near_heritage[i][0]=near_heritage[k][0];
			 near_heritage[k][0]=s;
		     s = near_heritage[i][1];
			 near_heritage[i][1]=near_heritage[k][1];
			 near_heritage[k][1]=s;	 
			 s = near_heritage[i][2];
			 near_heritage[i][2]=near_heritage[k][2];
			 near_heritage[k][2]=s;	 
			 s = near_heritage[i][3];
			 near_heritage[i][3]=near_heritage[k][3];
			 near_heritage[k][3]=s;	
			 s = near_heritage[i][4];
			 near_heritage[i][4]=near_heritage[k][4];
			 near_heritage[k][4]=s;	
			 s = near_heritage[i][5];
			 near_heritage[i][5]=near_heritage[k][5];
			 near_heritage[k][5]=s;	
		  }                
	}
	/**
	 * Scans all eight slots. The strict test keeps the first of equal maximums, so with several
	 * slots at 20000 the lowest index wins.
	 */
	public void find_max()//找到數列中存在的最大位置與值
	{
		max_distance=0;
		max_position=0;
		for(int i=0;i<num_near;i++){
			if(max_distance<distance_array[i]){
				max_distance=distance_array[i];
			    max_position=i;
			}			
		}
	}
/**
 * Like previous but without moving. An empty slot restarts the screen; otherwise it enables both
 * arrows and shows the current photo.
 */
public void reload(View v){// 重新讀取圖片
		
	if(flickr_m_url[index].equalsIgnoreCase("")){
		Bundle bundle = new Bundle(); // 新增打包物件
		bundle.putString("heritage", heritagename);//將參數透過意圖放入
		bundle.putString("country", country);//將參數透過意圖放入
		Intent intent = new Intent(); //添加意圖
		intent.putExtras(bundle); // 目錄
		intent.setClass(this, ListActivity.class); //前去目錄
		startActivity(intent);
		finish();
	}
	else{
	    bt_previous.setEnabled(true);
	    bt_next.setEnabled(true);
		if(flickr_m[index]!=null)
			largeimage.setImageBitmap(flickr_m[index]);
 		else
 			show_large_image();
	}
}
	/**
	 * Downloads one full-size photo into flickr_m[index] behind a progress dialog, then shows it,
	 * or the placeholder when the download failed.
	 */
	class ShowLargeImageTask extends AsyncTask<String, Void, String> {//大圖片的背景執行緒
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This dialog object is replaced by the one ProgressDialog.show returns below; the
			// shown one is dismissed in onPostExecute.
			dialog = new ProgressDialog(ListActivity.this);
		    timeout=1;
			dialog.setCancelable(true);
			if(locale.contains(getString(R.string.chinese))){ //判斷語系
	        	dialog = ProgressDialog.show(ListActivity.this, name_tw,"圖片取得中，請稍候！");
			}else{
				dialog = ProgressDialog.show(ListActivity.this, name,"Downloading image, please wait！");
			}
		}
		@Override
		protected String doInBackground(String... params) {
			URL url; // url based on the input text
			try {
				url = new URL(params[0]);
			} catch (MalformedURLException e1) {
				// A malformed URL, such as an empty slot, finishes the activity.
				ListActivity.this.finish();
				e1.printStackTrace();
				return null;
			}
			try {
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				// The read times out after 7000 ms, and the timeout is caught as an IOException.
				connection.setReadTimeout(7000);
				connection.connect();
				InputStream input = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(input);
				// A failed decode leaves the slot null, so the next tap on it tries the download
				// again.
				if (bitmap != null){
				   flickr_m[index]=bitmap;	
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			timeout=0;
			if(flickr_m[index]!=null)
				largeimage.setImageBitmap(flickr_m[index]);
			else
			{ 
					if(locale.contains(getString(R.string.chinese))){ //判斷語系
		    				largeimage.setImageResource(R.drawable.unescoimage); //設定狀態代替圖片
		    			}
		    			else{
		    				largeimage.setImageResource(R.drawable.unescoimage_en); //設定狀態代替圖片
		    		}
			}   
			dialog.dismiss();
		}

	}
	
	/**
	 * Opens YearDetailedActivity for this site's year with all three categories selected.
	 */
	public void onYear(View v){ //點選年份後
		Bundle bundle = new Bundle(); // 新增Bundle
		bundle.putString("year", inscribe);//將參數透過意圖放入
		bundle.putInt("Natural", 1);//將參數透過意圖放入
		bundle.putInt("Cultural", 1);//將參數透過意圖放入
		bundle.putInt("Mixed", 1);//將參數透過意圖放入
		Intent intent = new Intent();//新增意圖
		intent.putExtras(bundle); // 載入Bundle
		intent.setClass(ListActivity.this, YearDetailedActivity.class);//開始搜尋年份的詳細資料
		startActivity(intent); //開始活動
		finish(); //停止此意圖
	}
	
	/**
	 * Same target as onYear, but only this site's category flag is set.
	 */
	public void onCate(View v){//點選世界遺產主題類別後
		Bundle bundle = new Bundle(); // 新增Bundle
		bundle.putString("year", inscribe);//將參數透過意圖放入
		bundle.putInt("Natural", N);//將參數透過意圖放入
		bundle.putInt("Cultural", C);//將參數透過意圖放入
		bundle.putInt("Mixed", M);//將參數透過意圖放入
		Intent intent = new Intent();//新增意圖
		intent.putExtras(bundle); // 載入Bundle
		intent.setClass(ListActivity.this, YearDetailedActivity.class);//開始查詢該類別的詳細資料
		startActivity(intent); // 開始活動
		finish(); // 停止此意圖

	}
	/**
	 * Searches photos for the site's keywords and shuffles the results into flickr_m_url. It saves
	 * the raw photo array in URLs_table and starts the thumbnail downloads. JArray holds that
	 * array text between the background step and onPostExecute.
	 */
	class ShowImageTask extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;
		String JArray="";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The old cache row is removed before the search, and onPostExecute inserts exactly
			// one new row, so a site keeps at most one cached list.
			mSQLiteDatabase.execSQL("Delete FROM URLs_table where site_id="+id);
			dialog = new ProgressDialog(ListActivity.this);
			dialog.setCancelable(true);
			if(locale.contains(getString(R.string.chinese))){ //判斷語系
	        	dialog = ProgressDialog.show(ListActivity.this, name_tw,"資料下載中，請稍候！");
			}else{
				dialog = ProgressDialog.show(ListActivity.this, name,"Data downloading，please wait！");
			}
			Handler handler = new Handler();  
		    Runnable runnable = new Runnable(){  
		        @Override  
		        public void run() {  
                      dialog.dismiss();
		        }  
		    };
		}

		@Override
		protected String doInBackground(String... params) { 
			HttpClient httpClient=new DefaultHttpClient();//取得連線物件
			// The keyword value "empty" means there is no search text. Then no request is sent,
			// JArray stays "", and onPostExecute shows the "not ready" alert.
			if(!keywords.equalsIgnoreCase("empty"))
			{
				String requestURL="";//設定連接字串
				try {
					// The keywords are URL-encoded and each hyphen is replaced by "+", so hyphens
					// act as word breaks. For example, "Old-Town Hall" becomes "Old-Town+Hall" and
					// then "Old+Town+Hall".
					requestURL = "https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&text="+URLEncoder.encode(params[1], "UTF-8").replace("-","+")+"&sort=relevance&per_page=100&page=1&format=json&nojsoncallback=1";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}// 存取網頁的網址
		        String content =new String("");
		        HttpResponse response;//設定回應
		        String lineInfos;
			    try{
			    response = httpClient.execute(new HttpGet(requestURL));
			    int statusCode = response.getStatusLine().getStatusCode();//回傳讀檢狀況
			    // A status other than 200 leaves content as "", so the JSONObject parse below
			    // fails and JArray becomes "[]".
			    if (statusCode == HttpStatus.SC_OK) {//讀取完成
				   InputStreamReader stream = new InputStreamReader(response.getEntity().getContent());
				   BufferedReader reader = new BufferedReader(stream);// 讀取JSON的字串
				   while ((lineInfos = reader.readLine()) != null) {
					   content=content+lineInfos;	
				   }
			    }
			    } catch (IOException e) {
				e.printStackTrace();
				// After a network failure, "[]" skips the parse, JArray stays "", and the array
				// parse below falls back to an empty list.
				content="[]";
			    }
			try {
				if(!content.equalsIgnoreCase("[]")){
				 
				 // The reply is expected to look like {"photos":{"photo":[...]}}; JArray keeps the
				 // inner array as text.
				 String jstring=new JSONObject(content).getString("photos");//將內容轉換成JSONObject
				 JArray=new JSONObject(jstring).getString("photo");//將位址轉換成JSONObject
				}
			} catch (JSONException e) {
				e.printStackTrace();
				JArray="[]";
			}
			JSONArray jsontemp=null;
			try {
				jsontemp=new JSONArray(JArray);
			} catch (JSONException e) {
				e.printStackTrace();
				jsontemp=new JSONArray(); // a failed request leaves JArray empty: no photos
			}
			// Written from the worker thread; the photo handlers read it later on the main thread.
			num_result = jsontemp.length();//取得JSONArray的長度
			int[] random = new int[100]; //用來記錄是否有相同的圖片
			boolean repetition=false;
			// The same distinct-random shuffle as in show_image, so slots 0 to num_result-1 hold
			// the photos in random order.
			for(int j=0;j<num_result;j++){
				Random generator = new Random(System.currentTimeMillis());
				do {  
					int temp=generator.nextInt(jsontemp.length());
					repetition=false;
		            for(int i=0;i<j;i++){
		            	if(temp==random[i]){
		            		repetition=true;
		            	}
		            }
		            if(repetition==false)
		            	random[j] = temp;
		          } while(repetition);
				try {
					JSONObject record = jsontemp.getJSONObject(random[j]);
					
					String temp=record.getString("farm");
					String image_loc="https://";
					image_loc+="farm"+temp+".static.flickr.com/"+record.getString("server")+"/"+record.getString("id");
					image_loc+="_"+record.getString("secret")+".jpg";
                    flickr_m_url[j]=image_loc;
	            } catch (JSONException e1) {
				e1.printStackTrace();
				flickr_m_url[j]="";
			}
			}
		}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			timeout=0;
			// Saves the photo array with this open's time as update_time. Single quotes are
			// stripped so the text can sit inside the SQL literal. When the keywords were "empty",
			// an empty string is saved, so the next open searches again.
			mSQLiteDatabase.execSQL("INSERT INTO URLs_table (site_id,picture_url,update_time) VALUES ("+id+",'"+JArray.replace("'","")+"','"+Long.toString(current_time)+"')");
			// The same ten-thumbnail step as the cached path in show_image.
			for(int j=0;j<10;j++){
				new DownloadImageTask(small_button[j]).execute(flickr_m_url[j].replace(".jpg","_s.jpg"));
            }	
			if(!keywords.equalsIgnoreCase("empty")){
			 timeout=0;
	         if(flickr_m[0]!=null){
	        	 largeimage.setImageBitmap(flickr_m[0]);
	         }
	         else
	         {
	        	 if(locale.contains(getString(R.string.chinese))){ //判斷語系
	     			largeimage.setImageResource(R.drawable.unescoimage); //設定狀態代替圖片
	     			}
	     			else{
	     			largeimage.setImageResource(R.drawable.unescoimage_en); //設定狀態代替圖片
	     			}
		 		}
		    }
			else{
				new AlertDialog.Builder(ListActivity.this).setTitle("資料建置中").setMessage("此景點相片資料尚在建置中！").setPositiveButton("OK",
		                new DialogInterface.OnClickListener() { // 設定取消鈕
		                    public void onClick(DialogInterface dialog, int whichButton) { // 確認後要去執行的動作
		                            dialog.cancel();
		                    }
		                }).show();
				
			}
			dialog.dismiss();
		}
	}
	  /**
	   * The first tap downloads the forecast through WeatherTask, which shows it. After that,
	   * weather_string is not empty, so later taps parse the saved text without the network. The
	   * text is expected to look like {"data":{"weather":[...]}}, with at least five days.
	   */
	  public void weather(View v)//開始網路搜尋該景點的天氣
	{
	    if(weather_string.equals("")){
		ConnectionDetector cd=new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent=cd.isConnectingToInternet();
		if(isInternetPresent){
		WeatherTask task=new WeatherTask();
		task.execute();
		}else{
			new AlertDialog.Builder(ListActivity.this).setTitle(getString(R.string.Network_unavailable_title)).setMessage(getString(R.string.Network_unavailable_detail)).setPositiveButton("OK",
	                new DialogInterface.OnClickListener() { // 設定取消鈕
	                    public void onClick(DialogInterface dialog, int whichButton) { // 確認後要去執行的動作
	                            dialog.cancel();
	                    }
	                }).show();
		}
	    }else{
	    	JSONObject myjson;//新建JSONObject
			try {
				myjson = new JSONObject(weather_string);
				String jstring=myjson.getString("data");//將內容轉換成JSONObject
			    jstring=new JSONObject(jstring).getString("weather");//將位址轉換成JSONObject
				JSONArray weatherjson = new JSONArray(jstring);
				LayoutInflater factory = LayoutInflater.from(ListActivity.this); // 打气筒, 建立LayoutInflater物件
				final View textEntryView = factory //
						.inflate(R.layout.weather, (ViewGroup) findViewById(R.id.root));
				AlertDialog.Builder options = new AlertDialog.Builder(this);//新增對話框
				//找到textview的物件介面
		        TextView[] textview=new TextView[5];
		        ImageView[] imageview=new ImageView[5];
		        TextView[] datetext=new TextView[5];
		        textview[0]=(TextView)textEntryView.findViewById(R.id.TextView1);
		        textview[1]=(TextView)textEntryView.findViewById(R.id.TextView2);
		        textview[2]=(TextView)textEntryView.findViewById(R.id.TextView3);
		        textview[3]=(TextView)textEntryView.findViewById(R.id.TextView4);
		        textview[4]=(TextView)textEntryView.findViewById(R.id.TextView5);
		        imageview[0]=(ImageView)textEntryView.findViewById(R.id.Image1);
		        imageview[1]=(ImageView)textEntryView.findViewById(R.id.Image2);
		        imageview[2]=(ImageView)textEntryView.findViewById(R.id.Image3);
		        imageview[3]=(ImageView)textEntryView.findViewById(R.id.Image4);
		        imageview[4]=(ImageView)textEntryView.findViewById(R.id.Image5);
		        datetext[0]=(TextView)textEntryView.findViewById(R.id.Date1);
		        datetext[1]=(TextView)textEntryView.findViewById(R.id.Date2);
		        datetext[2]=(TextView)textEntryView.findViewById(R.id.Date3);
		        datetext[3]=(TextView)textEntryView.findViewById(R.id.Date4);
		        datetext[4]=(TextView)textEntryView.findViewById(R.id.Date5);
		        // Each day's weatherCode selects a matching w<code> drawable. A code not listed
		        // here leaves the layout's default image.
		        for(int i=0;i<5;i++)
		        {
		        	JSONObject datatemp=weatherjson.getJSONObject(i);//取得JSON的物件
		        	String wCode=datatemp.getString("weatherCode");//取得氣候編號
		        	if(wCode.equalsIgnoreCase("113"))
		        		imageview[i].setImageResource(R.drawable.w113);
					if(wCode.equalsIgnoreCase("116"))
						imageview[i].setImageResource(R.drawable.w116);
					if(wCode.equalsIgnoreCase("119"))
						imageview[i].setImageResource(R.drawable.w119);
					if(wCode.equalsIgnoreCase("122"))
						imageview[i].setImageResource(R.drawable.w122);
					if(wCode.equalsIgnoreCase("143"))
						imageview[i].setImageResource(R.drawable.w143);
					if(wCode.equalsIgnoreCase("176"))
						imageview[i].setImageResource(R.drawable.w176);
					if(wCode.equalsIgnoreCase("179"))
						imageview[i].setImageResource(R.drawable.w179);
					if(wCode.equalsIgnoreCase("182"))
						imageview[i].setImageResource(R.drawable.w182);
					if(wCode.equalsIgnoreCase("185"))
						imageview[i].setImageResource(R.drawable.w185);
					if(wCode.equalsIgnoreCase("200"))
						imageview[i].setImageResource(R.drawable.w200);
					if(wCode.equalsIgnoreCase("227"))
						imageview[i].setImageResource(R.drawable.w227);
					if(wCode.equalsIgnoreCase("230"))
						imageview[i].setImageResource(R.drawable.w230);
					if(wCode.equalsIgnoreCase("248"))
						imageview[i].setImageResource(R.drawable.w248);
					if(wCode.equalsIgnoreCase("260"))
						imageview[i].setImageResource(R.drawable.w260);
					if(wCode.equalsIgnoreCase("263"))
						imageview[i].setImageResource(R.drawable.w263);
					if(wCode.equalsIgnoreCase("266"))
						imageview[i].setImageResource(R.drawable.w266);
					if(wCode.equalsIgnoreCase("281"))
						imageview[i].setImageResource(R.drawable.w281);
					if(wCode.equalsIgnoreCase("284"))
						imageview[i].setImageResource(R.drawable.w284);
					if(wCode.equalsIgnoreCase("293"))
						imageview[i].setImageResource(R.drawable.w293);
					if(wCode.equalsIgnoreCase("296"))
						imageview[i].setImageResource(R.drawable.w296);
					if(wCode.equalsIgnoreCase("299"))
						imageview[i].setImageResource(R.drawable.w299);
					if(wCode.equalsIgnoreCase("302"))
						imageview[i].setImageResource(R.drawable.w302);
					if(wCode.equalsIgnoreCase("305"))
						imageview[i].setImageResource(R.drawable.w305);
					if(wCode.equalsIgnoreCase("308"))
						imageview[i].setImageResource(R.drawable.w308);
					if(wCode.equalsIgnoreCase("311"))
						imageview[i].setImageResource(R.drawable.w311);
					if(wCode.equalsIgnoreCase("314"))
						imageview[i].setImageResource(R.drawable.w314);
					if(wCode.equalsIgnoreCase("317"))
						imageview[i].setImageResource(R.drawable.w317);
					if(wCode.equalsIgnoreCase("320"))
						imageview[i].setImageResource(R.drawable.w320);
					if(wCode.equalsIgnoreCase("323"))
						imageview[i].setImageResource(R.drawable.w323);
					if(wCode.equalsIgnoreCase("326"))
						imageview[i].setImageResource(R.drawable.w326);
					if(wCode.equalsIgnoreCase("329"))
						imageview[i].setImageResource(R.drawable.w329);
					if(wCode.equalsIgnoreCase("332"))
						imageview[i].setImageResource(R.drawable.w332);
					if(wCode.equalsIgnoreCase("335"))
						imageview[i].setImageResource(R.drawable.w335);
					if(wCode.equalsIgnoreCase("338"))
						imageview[i].setImageResource(R.drawable.w338);
					if(wCode.equalsIgnoreCase("350"))
						imageview[i].setImageResource(R.drawable.w350);
					if(wCode.equalsIgnoreCase("353"))
						imageview[i].setImageResource(R.drawable.w353);
					if(wCode.equalsIgnoreCase("356"))
						imageview[i].setImageResource(R.drawable.w356);
					if(wCode.equalsIgnoreCase("359"))
						imageview[i].setImageResource(R.drawable.w359);
					if(wCode.equalsIgnoreCase("362"))
						imageview[i].setImageResource(R.drawable.w362);
					if(wCode.equalsIgnoreCase("365"))
						imageview[i].setImageResource(R.drawable.w365);
					if(wCode.equalsIgnoreCase("368"))
						imageview[i].setImageResource(R.drawable.w368);
					if(wCode.equalsIgnoreCase("371"))
						imageview[i].setImageResource(R.drawable.w371);
					if(wCode.equalsIgnoreCase("377"))
						imageview[i].setImageResource(R.drawable.w377);
					if(wCode.equalsIgnoreCase("386"))
						imageview[i].setImageResource(R.drawable.w386);
					if(wCode.equalsIgnoreCase("389"))
						imageview[i].setImageResource(R.drawable.w389);
					if(wCode.equalsIgnoreCase("392"))
						imageview[i].setImageResource(R.drawable.w392);
					if(wCode.equalsIgnoreCase("395"))
						imageview[i].setImageResource(R.drawable.w395);
		        	// Each day shows its date, its minimum and maximum from tempMinC and tempMaxC,
		        	// and the first weatherDesc value, labeled in the current language.
		        	datetext[i].setText(datatemp.getString("date"));//放入日期資訊
		        	JSONArray weatherdesc=new JSONArray(datatemp.getString("weatherDesc"));//取得天氣描述
		        	JSONObject desc=weatherdesc.getJSONObject(0);
		        	if (locale.contains(getString(R.string.chinese))) { // 判斷語系
		        		textview[i].setText("最低溫度： "+datatemp.getString("tempMinC")+" \u00b0\uff23\n"+"最高溫度： "+datatemp.getString("tempMaxC")+" \u00b0\uff23\n"+"天氣描述：\n"+desc.getString("value"));//放入天氣資訊
					} else {
						textview[i].setText("Min temp.： "+datatemp.getString("tempMinC")+" \u00b0\uff23\n"+"Max temp.： "+datatemp.getString("tempMaxC")+" \u00b0\uff23\n"+"Description：\n"+desc.getString("value"));//放入天氣資訊
					}	
		        	
		        }
		        options.setView(textEntryView);//新增視窗物件
		        options.show();//顯示視窗
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	}
	
	  /**
	   * Fetches a five-day forecast for the site's coordinates into weather_string and then shows
	   * the same dialog as weather.
	   */
	  class WeatherTask extends AsyncTask<String, Void, String> { // 取得天氣資訊的背景任務
			ProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(ListActivity.this);
				dialog.setCancelable(true);
				if(locale.contains(getString(R.string.chinese))){ //判斷語系
		        	dialog = ProgressDialog.show(ListActivity.this, name_tw,"資料下載中，請稍候！");
				}else{
					dialog = ProgressDialog.show(ListActivity.this, name,"Data downloading，please wait！");
				}
				Handler handler = new Handler();  
			    Runnable runnable = new Runnable(){  
			        @Override  
			        public void run() {  
	                    dialog.dismiss();
			        }  
			    };
			}

			@Override
			protected String doInBackground(String... params) {
				HttpClient httpClient=new DefaultHttpClient();
				String requestURL=new String("");// 存取網頁的網址
				// Uses the site's coordinate strings, not the user's position.
				requestURL="http://api.worldweatheronline.com/free/v1/weather.ashx?q="+latitude+","+longitude+"&format=json&num_of_days=5&key=YOUR_WEATHER_API_KEY";
				HttpResponse response;
				String lineInfos;
		        try {
		            response = httpClient.execute(new HttpGet(requestURL));
		            int statusCode = response.getStatusLine().getStatusCode();
		            if (statusCode == HttpStatus.SC_OK) {
		               InputStreamReader stream = new InputStreamReader(response.getEntity().getContent());
		               BufferedReader reader = new BufferedReader(stream);// 讀取變數

		               while ((lineInfos = reader.readLine()) != null) {
		            	   // Lines are appended to the field itself. A status other than 200
		            	   // leaves it empty, so the next tap tries again.
		            	   weather_string=weather_string+lineInfos;	
		               	}
		             }
		            } catch (IOException e) {
			       e.printStackTrace();
			       // "[]" fails the JSONObject parse in onPostExecute, so no dialog appears. Later
			       // taps go to the cached branch of weather and fail the same way without a new
			       // request.
			       weather_string="[]";
		         }
		        return null;
		      }

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The progress dialog closes before parsing, so it also closes when the parse
				// fails.
				dialog.dismiss();
			        	JSONObject myjson;//新建JSONObject
						try {
							myjson = new JSONObject(weather_string);
							String jstring=myjson.getString("data");//將內容轉換成JSONObject
						    jstring=new JSONObject(jstring).getString("weather");//將位址轉換成JSONObject
							JSONArray weatherjson = new JSONArray(jstring);
							LayoutInflater factory = LayoutInflater.from(ListActivity.this); // 打气筒, 建立LayoutInflater物件
							final View textEntryView = factory //
									.inflate(R.layout.weather, (ViewGroup) findViewById(R.id.root));
							AlertDialog.Builder options = new AlertDialog.Builder(ListActivity.this);//新增對話框
							//找到textview的物件介面
					        TextView[] textview=new TextView[5];
					        ImageView[] imageview=new ImageView[5];
					        TextView[] datetext=new TextView[5];
					        textview[0]=(TextView)textEntryView.findViewById(R.id.TextView1);
					        textview[1]=(TextView)textEntryView.findViewById(R.id.TextView2);
					        textview[2]=(TextView)textEntryView.findViewById(R.id.TextView3);
					        textview[3]=(TextView)textEntryView.findViewById(R.id.TextView4);
					        textview[4]=(TextView)textEntryView.findViewById(R.id.TextView5);
					        imageview[0]=(ImageView)textEntryView.findViewById(R.id.Image1);
					        imageview[1]=(ImageView)textEntryView.findViewById(R.id.Image2);
					        imageview[2]=(ImageView)textEntryView.findViewById(R.id.Image3);
					        imageview[3]=(ImageView)textEntryView.findViewById(R.id.Image4);
					        imageview[4]=(ImageView)textEntryView.findViewById(R.id.Image5);
					        datetext[0]=(TextView)textEntryView.findViewById(R.id.Date1);
					        datetext[1]=(TextView)textEntryView.findViewById(R.id.Date2);
					        datetext[2]=(TextView)textEntryView.findViewById(R.id.Date3);
					        datetext[3]=(TextView)textEntryView.findViewById(R.id.Date4);
					        datetext[4]=(TextView)textEntryView.findViewById(R.id.Date5);
					        for(int i=0;i<5;i++)
					        {
					        	JSONObject datatemp=weatherjson.getJSONObject(i);//取得JSON的物件
					        	String wCode=datatemp.getString("weatherCode");//取得氣候編號
					        	if(wCode.equalsIgnoreCase("113"))
					        		imageview[i].setImageResource(R.drawable.w113);
								if(wCode.equalsIgnoreCase("116"))
									imageview[i].setImageResource(R.drawable.w116);
								if(wCode.equalsIgnoreCase("119"))
									imageview[i].setImageResource(R.drawable.w119);
								if(wCode.equalsIgnoreCase("122"))
									imageview[i].setImageResource(R.drawable.w122);
								if(wCode.equalsIgnoreCase("143"))
									imageview[i].setImageResource(R.drawable.w143);
								if(wCode.equalsIgnoreCase("176"))
									imageview[i].setImageResource(R.drawable.w176);
								if(wCode.equalsIgnoreCase("179"))
									imageview[i].setImageResource(R.drawable.w179);
								if(wCode.equalsIgnoreCase("182"))
									imageview[i].setImageResource(R.drawable.w182);
								if(wCode.equalsIgnoreCase("185"))
									imageview[i].setImageResource(R.drawable.w185);
								if(wCode.equalsIgnoreCase("200"))
									imageview[i].setImageResource(R.drawable.w200);
								if(wCode.equalsIgnoreCase("227"))
									imageview[i].setImageResource(R.drawable.w227);
								if(wCode.equalsIgnoreCase("230"))
									imageview[i].setImageResource(R.drawable.w230);
								if(wCode.equalsIgnoreCase("248"))
									imageview[i].setImageResource(R.drawable.w248);
								if(wCode.equalsIgnoreCase("260"))
									imageview[i].setImageResource(R.drawable.w260);
								if(wCode.equalsIgnoreCase("263"))
									imageview[i].setImageResource(R.drawable.w263);
								if(wCode.equalsIgnoreCase("266"))
									imageview[i].setImageResource(R.drawable.w266);
								if(wCode.equalsIgnoreCase("281"))
									imageview[i].setImageResource(R.drawable.w281);
								if(wCode.equalsIgnoreCase("284"))
									imageview[i].setImageResource(R.drawable.w284);
								if(wCode.equalsIgnoreCase("293"))
									imageview[i].setImageResource(R.drawable.w293);
								if(wCode.equalsIgnoreCase("296"))
									imageview[i].setImageResource(R.drawable.w296);
								if(wCode.equalsIgnoreCase("299"))
									imageview[i].setImageResource(R.drawable.w299);
								if(wCode.equalsIgnoreCase("302"))
									imageview[i].setImageResource(R.drawable.w302);
								if(wCode.equalsIgnoreCase("305"))
									imageview[i].setImageResource(R.drawable.w305);
								if(wCode.equalsIgnoreCase("308"))
									imageview[i].setImageResource(R.drawable.w308);
								if(wCode.equalsIgnoreCase("311"))
									imageview[i].setImageResource(R.drawable.w311);
								if(wCode.equalsIgnoreCase("314"))
									imageview[i].setImageResource(R.drawable.w314);
								if(wCode.equalsIgnoreCase("317"))
									imageview[i].setImageResource(R.drawable.w317);
								if(wCode.equalsIgnoreCase("320"))
									imageview[i].setImageResource(R.drawable.w320);
								if(wCode.equalsIgnoreCase("323"))
									imageview[i].setImageResource(R.drawable.w323);
								if(wCode.equalsIgnoreCase("326"))
									imageview[i].setImageResource(R.drawable.w326);
								if(wCode.equalsIgnoreCase("329"))
									imageview[i].setImageResource(R.drawable.w329);
								if(wCode.equalsIgnoreCase("332"))
									imageview[i].setImageResource(R.drawable.w332);
								if(wCode.equalsIgnoreCase("335"))
									imageview[i].setImageResource(R.drawable.w335);
								if(wCode.equalsIgnoreCase("338"))
									imageview[i].setImageResource(R.drawable.w338);
								if(wCode.equalsIgnoreCase("350"))
									imageview[i].setImageResource(R.drawable.w350);
								if(wCode.equalsIgnoreCase("353"))
									imageview[i].setImageResource(R.drawable.w353);
								if(wCode.equalsIgnoreCase("356"))
									imageview[i].setImageResource(R.drawable.w356);
								if(wCode.equalsIgnoreCase("359"))
									imageview[i].setImageResource(R.drawable.w359);
								if(wCode.equalsIgnoreCase("362"))
									imageview[i].setImageResource(R.drawable.w362);
								if(wCode.equalsIgnoreCase("365"))
									imageview[i].setImageResource(R.drawable.w365);
								if(wCode.equalsIgnoreCase("368"))
									imageview[i].setImageResource(R.drawable.w368);
								if(wCode.equalsIgnoreCase("371"))
									imageview[i].setImageResource(R.drawable.w371);
								if(wCode.equalsIgnoreCase("377"))
									imageview[i].setImageResource(R.drawable.w377);
								if(wCode.equalsIgnoreCase("386"))
									imageview[i].setImageResource(R.drawable.w386);
								if(wCode.equalsIgnoreCase("389"))
									imageview[i].setImageResource(R.drawable.w389);
								if(wCode.equalsIgnoreCase("392"))
									imageview[i].setImageResource(R.drawable.w392);
								if(wCode.equalsIgnoreCase("395"))
									imageview[i].setImageResource(R.drawable.w395);
					        	datetext[i].setText(datatemp.getString("date"));//放入日期資訊
					        	JSONArray weatherdesc=new JSONArray(datatemp.getString("weatherDesc"));//取得天氣描述
					        	JSONObject desc=weatherdesc.getJSONObject(0);
					        	if (locale.contains(getString(R.string.chinese))) { // 判斷語系
					        		textview[i].setText("最低溫度： "+datatemp.getString("tempMinC")+" \u00b0\uff23\n"+"最高溫度： "+datatemp.getString("tempMaxC")+" \u00b0\uff23\n"+"天氣描述：\n"+desc.getString("value"));//放入天氣資訊
								} else {
									textview[i].setText("Min temp.： "+datatemp.getString("tempMinC")+" \u00b0\uff23\n"+"Max temp.： "+datatemp.getString("tempMaxC")+" \u00b0\uff23\n"+"Description：\n"+desc.getString("value"));//放入天氣資訊
								}
					        }
					        options.setView(textEntryView);//新增視窗物件
					        options.show();//顯示視窗
						} catch (JSONException e) {
							e.printStackTrace();
					}
			}
		}
@Override
public boolean onCreateOptionsMenu(Menu menu) { //新增選單物件
	getMenuInflater().inflate(R.menu.actionbar_menu, menu);//放入文字物件
	return super.onCreateOptionsMenu(menu);
	}
@Override
public boolean onOptionsItemSelected(MenuItem item) {//點選AP選單項目
	if(item.getItemId()==R.id.action_search){
	AlertDialog.Builder ad = new AlertDialog.Builder(this);//新增對話框
	if(locale.contains(getString(R.string.chinese))){ //判斷語系
        ad.setTitle(name_tw); // 對話框標題
		ad.setMessage(description_tw);	//取得中文描述				
	}else{
		ad.setTitle(name); // 對話框標題
	    String d_string=description.replace("<p>", "");
	    d_string=d_string.replace("</p>", "");
		ad.setMessage(d_string);	//顯示詳細資訊				  	
	}
	ad.setNegativeButton("OK",
            new DialogInterface.OnClickListener() { // 設定取消鈕
                public void onClick(DialogInterface dialog, int whichButton) { // 確認後要去執行的動作
                }
            });
	ad.show(); // 顯示出對話視窗
	return true;
	}
	return super.onOptionsItemSelected(item);
}

/**
 * Both registered instances, myloc and map_listener, recompute the user-to-site distance on every
 * GPS fix. They do this only while the GPS preference is on.
 */
public class MyLocationListener implements LocationListener{//自訂位置監聽器類別
	@Override
	public void onLocationChanged(Location location) { //當地點改變時
		if(settings.getBoolean("GPS", true)){
	    double longi_point=location.getLongitude()*1000000;//取得經度
	    double lati_point=location.getLatitude()*1000000;//取得緯度
	    // Inside this inner class, the names refer to the activity's site coordinate strings,
	    // which are parsed and scaled by 1,000,000 for GetDistance.
	    double longi_view=Double.valueOf(longitude).doubleValue()*1000000;//取得經度
	    double lati_view=Double.valueOf(latitude).doubleValue()*1000000;//取得緯度
        // Truncated to whole km, as in showmap.
        int distance=(int)GetDistance(lati_point,longi_point,lati_view,longi_view);
        tv_distance.setText(" "+getString(R.string.List_Diatance)+Integer.toString(distance)+" km");
		}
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

}

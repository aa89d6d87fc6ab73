/*
 * Shows a list of blog posts for one site, a country or all sites, and lets radio buttons switch
 * between the online list, favorites saved in the local w.db database, or both combined. onCreate
 * reads the extras keywords, unesco and from, prepares the favorite query, wires the three radio
 * buttons and starts NewsTask. NewsTask downloads the post list as JSON into result_s, then
 * uploads pending local counters and refreshes the site's stats row. onPostExecute passes result_s
 * to showlist, which fills list and binds it to the ListView. Tapping a row in any mode opens
 * WebActivity with that post's fields.
 */
package whc.synnwang.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogsActivity extends Activity{
	/**
	 * Extra from the caller; -1 picks the subsite endpoint in NewsTask and 2 makes map() open
	 * YearActivity.
	 */
	int from;
	ListView news_list;
	String news_string[];
	Context mcontext;
	String news[];
	double latitude;
	double longitude;
	LocationManager mlocManager;
	String text = new String("");
	String keywords = new String("");
	/**
	 * Site id from the extras, compared as text: "0" means no site filter and "-1" a country
	 * query, in sql_fav, favArgs and the endpoint choice.
	 */
	String unesco = "";
	int synn_blog_length = 0;
	String search_url = new String("");
	private SQLiteDatabase mSQLiteDatabase = null ; 
	public String synn_blog[][] =new String[2][3];
	String str_date;
	int timeout=1 ;
	AssetManager mgr;
	String blog_result=""; 
	boolean finish = false;
	int initialize=0;
	int add=1;
	String results=new String("");
	
	String locale = new String("");
	int current_size=0;
	boolean isTaiwan = true;
	int start =0;
	int count_post = 1;
	Cursor cursor;
	String email ="";
	/**
	 * Online posts built by showlist. It is appended to and not cleared in the shown code, and it
	 * backs both the rb_google view and the tail of mixed_list.
	 */
	ArrayList<HashMap<String, Object>> list =new ArrayList<HashMap<String, Object>>(); 
	/**
	 * Rebuilt from favorite_blog each time the favorite button is checked.
	 */
	ArrayList<HashMap<String, Object>> fav_list =new ArrayList<HashMap<String, Object>>(); 
	/**
	 * Favorites followed by the online posts, rebuilt each time the mixed button is checked.
	 */
	ArrayList<HashMap<String, Object>> mixed_list =new ArrayList<HashMap<String, Object>>(); 
	
	/**
	 * Each callback has an empty body, so location updates delivered here change nothing.
	 */
	public class MyLocationListener implements LocationListener
	{

		@Override
		public void onLocationChanged(Location location)
		{
			
		}
		
		@Override
		public void onProviderDisabled(String provider)
		{
			
		}
		@Override
		public void onProviderEnabled(String provider)
		{
			
		}	
		 
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			
		}
		
		
	}
	SharedPreferences settings;
	/**
	 * Query for favorite rows, chosen in onCreate so that it matches the argument array returned
	 * by favArgs.
	 */
	String sql_fav=new String("");
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blogs);
        Bundle bundle = this.getIntent().getExtras();
		// The extras must hold keywords, unesco and from, because unesco.equals is called on the
		// value without a null check.
		keywords = bundle.getString("keywords");

		
        getActionBar().setTitle(getString(R.string.Home_Blogs));

        
		mgr = getAssets();
		unesco = bundle.getString("unesco");
        mcontext = BlogsActivity.this; 
        from = bundle.getInt("from");
        news_list= (ListView) findViewById(R.id.listView1);
        // With no site filter the query has no placeholder, so favArgs must return null for
        // exactly the same "0" case.
        if(unesco.equals("0"))
        	sql_fav = "select * from favorite_blog where 1";
        else
        	sql_fav = "select * from favorite_blog where site_id=?";
       
		  
		long currentTimeMillis = System.currentTimeMillis();  
		Date d = new Date(currentTimeMillis);  
		 // Day text in year-month-day form; NewsTask compares it against fixed days to decide
		 // whether to skip syncing.
		 SimpleDateFormat date_now = new SimpleDateFormat("yyyy-MM-dd");  
		 str_date = date_now.format(d);

       
	 
        // Opens the app's private database; this handle is replaced by the one opened in NewsTask,
        // and later listener code uses whichever the field holds.
        mSQLiteDatabase =  openOrCreateDatabase("w.db", Context.MODE_PRIVATE, null);
		

	    Cursor cursor;
		cursor = mSQLiteDatabase.rawQuery("SELECT * FROM blog where site_id=?", new String[]{unesco});

		cursor.moveToFirst();
		cursor.close();
		initialize =1 ; 
		
		
		
        String url = new String("");
        // Language and country joined by a dash, for example "en-US", used for the hl and lr
        // parameters below.
        locale = getResources().getConfiguration().locale.getLanguage() + "-" + getResources().getConfiguration().locale.getCountry();
        try {
				// Keywords are URL-encoded as UTF-8; the assembled URL is kept in search_url at
				// the end of onCreate.
				url =  "http://www.google.com/search?hl="+locale+"&tbs=sbd:1,qdr:y&start=5&q="+ URLEncoder.encode(keywords, "utf8")+"+Pixnet+Blogspot+Xuite&output=rss&lr="+"lang_"+locale;
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
        rb_google= (RadioButton) this.findViewById(R.id.radio0); 
        rb_favorite= (RadioButton) this.findViewById(R.id.radio1); 
		// The label shows how many favorite rows match, for example "(4)" after the text when four
		// rows are returned.
		Cursor fav_count = mSQLiteDatabase.rawQuery(sql_fav , favArgs());
		fav_count.moveToFirst();
		rb_favorite.setText(getString(R.string.Blog_Favorite)+"("+ Integer.toString(fav_count.getCount())+")");
		fav_count.close();
	
        rb_mixed= (RadioButton) this.findViewById(R.id.radio2); 
       
        // Each button listener acts only when its button becomes checked and rebuilds the adapter
        // from its own list.
        rb_mixed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){

					// The favorite count is refreshed first so the label reflects favorites added
					// from WebActivity since the last check.
					Cursor fav_count = mSQLiteDatabase.rawQuery(sql_fav , favArgs());
					fav_count.moveToFirst();
					rb_favorite.setText(getString(R.string.Blog_Favorite)+"("+ Integer.toString(fav_count.getCount())+")");
					fav_count.close();
					// Both lists are cleared so repeated checks do not stack duplicate rows.
					fav_list.clear();
					mixed_list.clear();
					Cursor cursor_fav =mSQLiteDatabase.rawQuery(sql_fav, favArgs());
					cursor_fav.moveToFirst();
					String filter = new String("");
					while(!cursor_fav.isAfterLast()){	
					HashMap<String, Object> map_fav = new HashMap<String, Object>(); 
					
					// Column 4 holds the post URL, which getLogo uses to choose the icon; column 1
					// is the site id.
					filter = cursor_fav.getString(4);
					String filename = getLogo(filter,cursor_fav.getString(1));
			        try
			    	{	
						
						// If the asset cannot be opened the exception is printed and the row
						// simply has no "pic" entry.
						map_fav.put("pic",BitmapFactory.decodeStream(getAssets().open(filename)));
			    	}
			    	catch (IOException e)
			    	{		          		
			    		e.printStackTrace();
			    	}
					
					map_fav.put("unesco",cursor_fav.getString(1));
					map_fav.put("food", cursor_fav.getString(2));
					map_fav.put("rating",cursor_fav.getString(3));
					map_fav.put("url", cursor_fav.getString(4));
					map_fav.put("date", cursor_fav.getString(5));
					

	
					mixed_list.add(map_fav);
					cursor_fav.moveToNext();}
					cursor_fav.close();
					
					// Online posts follow the favorites, so with 2 favorites and 3 posts,
					// positions 0 and 1 open favorites and positions 2 to 4 open posts.
					mixed_list.addAll(list);
					
					
					
					//取得ListView
					ListView listView = (ListView) findViewById(R.id.listView1);
		   
			    	//建立Adapter物件
			    	
					SimpleAdapter adapter = new SimpleAdapter(mcontext, mixed_list, R.layout.bloglistview, new String[]{"pic","food","rating","date"}, new int[]{R.id.img_cul,R.id.textView1,R.id.text_promote,R.id.text_date});
					// Binds the Bitmap under "pic" to the ImageView; returning false for other
					// views lets SimpleAdapter set their text itself.
					adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					    public boolean setViewValue(View view, Object data, String textRepresentation) {
					        if((view instanceof ImageView) ) {
					            Bitmap image = (Bitmap) data;
					            ImageView iv = (ImageView) view;
					            iv.setImageBitmap(image);
					            return true;
					        }
					        return false;
					    }
					});
			        listView.setAdapter(adapter);
			
			         listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			        	    public void onItemClick(
			        	    	    AdapterView<?> parent, View view,int position,long id){
			
			        	         // The click position indexes mixed_list directly, which holds
			        	         // because the adapter was built on that same list.
			        	         HashMap<String, Object> ht = mixed_list.get(position);
					   			
					   			Bundle ex= new Bundle ();
					   			ex.putString("url",(String)ht.get("url") );
					   			ex.putString("title",(String)ht.get("food"));
					   			ex.putString("unesco", (String)ht.get("unesco"));
					   			
	   							// Date and description come from the "date" and "rating" keys; no
	   							// blog_id is passed from this view.
	   							ex.putString("pubdate",(String) ht.get("date"));
	   							ex.putString("description",(String) ht.get("rating"));
					   			Intent intent = new Intent(BlogsActivity.this, WebActivity.class);
					   			intent.putExtras(ex);
					   			startActivityForResult(intent,0);
								
			
			        	    }});
			        
				}
				
			}
        	
        });
        
        // Shows only saved favorites, read fresh from favorite_blog with the same query and
        // arguments as the count.
        rb_favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					Cursor fav_count = mSQLiteDatabase.rawQuery(sql_fav , favArgs());
					fav_count.moveToFirst();
					rb_favorite.setText(getString(R.string.Blog_Favorite)+"("+ Integer.toString(fav_count.getCount())+")");
					fav_count.close();
					// Cleared before refilling so each check shows the table's current rows once.
					fav_list.clear();
					Cursor cursor_fav =mSQLiteDatabase.rawQuery(sql_fav, favArgs());
					cursor_fav.moveToFirst();
					String filter = new String("");
					while(!cursor_fav.isAfterLast()){	
					HashMap<String, Object> map_fav = new HashMap<String, Object>(); 
					
					filter = cursor_fav.getString(4);
					String filename = getLogo(filter,cursor_fav.getString(1));
			        try
			    	{	
						
						map_fav.put("pic",BitmapFactory.decodeStream(getAssets().open(filename)));
			    	}
			    	catch (IOException e)
			    	{		          		
			    		e.printStackTrace();
			    	}
					
					map_fav.put("unesco",cursor_fav.getString(1));
					map_fav.put("food", cursor_fav.getString(2));
					map_fav.put("rating",cursor_fav.getString(3));
					map_fav.put("url", cursor_fav.getString(4));
					map_fav.put("date", cursor_fav.getString(5));
					
					
					
					fav_list.add(map_fav);
					cursor_fav.moveToNext();}
					cursor_fav.close();
					
					
					
					//取得ListView
					ListView listView = (ListView) findViewById(R.id.listView1);
		   
			    	//建立Adapter物件
			    	
					SimpleAdapter adapter = new SimpleAdapter(mcontext, fav_list, R.layout.bloglistview, new String[]{"pic","food","rating","date"}, new int[]{R.id.img_cul,R.id.textView1,R.id.text_promote,R.id.text_date});
					adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					    public boolean setViewValue(View view, Object data, String textRepresentation) {
					        if((view instanceof ImageView) ) {
					            Bitmap image = (Bitmap) data;
					            ImageView iv = (ImageView) view;
					            iv.setImageBitmap(image);
					            return true;
					        }
					        return false;
					    }
					});
			        listView.setAdapter(adapter);
			
			         listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			        	    public void onItemClick(
			        	    	    AdapterView<?> parent, View view,int position,long id){
			
			        	         HashMap<String, Object> ht = fav_list.get(position);
					   			
					   			Bundle ex= new Bundle ();
					   			ex.putString("url",(String)ht.get("url") );
					   			ex.putString("title",(String)ht.get("food"));
					   			ex.putString("unesco", (String)ht.get("unesco"));
					   			
	   							ex.putString("pubdate",(String) ht.get("date"));
	   							ex.putString("description",(String) ht.get("rating"));
					   			Intent intent = new Intent(BlogsActivity.this, WebActivity.class);
					   			intent.putExtras(ex);
					   			startActivityForResult(intent,0);
								
			
			        	    }});
			        
				}
				
			}
        	
        });
        
       
        
      
        
        // Shows the already downloaded list again without any network request, after refreshing
        // the favorite count label.
        rb_google.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){

					Cursor fav_count = mSQLiteDatabase.rawQuery(sql_fav , favArgs());
					fav_count.moveToFirst();
					rb_favorite.setText(getString(R.string.Blog_Favorite) +"("+ Integer.toString(fav_count.getCount())+")");
					fav_count.close();
					//取得ListView
					
					
					ListView listView = (ListView) findViewById(R.id.listView1);
		   
			    	//建立Adapter物件
					SimpleAdapter adapter = new SimpleAdapter(mcontext, list, R.layout.bloglistview, new String[]{"pic","food","rating","date"}, new int[]{R.id.img_cul,R.id.textView1,R.id.text_promote,R.id.text_date});
					adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					    public boolean setViewValue(View view, Object data, String textRepresentation) {
					        if((view instanceof ImageView) ) {
					            Bitmap image = (Bitmap) data;
					            ImageView iv = (ImageView) view;
					            iv.setImageBitmap(image);
					            return true;
					        }
					        return false;
					    }
					});
					
				
			        listView.setAdapter(adapter);
			
			         listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				    
			        	    public void onItemClick(
			        	    	    AdapterView<?> parent, View view,int position,long id){
			
			        	         // Rows here come from list, so position maps to the same entry
			        	         // showlist added.
			        	         HashMap<String, Object> ht = list.get(position);
					   			
					   			Bundle ex= new Bundle ();
					   			ex.putString("url",(String)ht.get("url") );
					   			ex.putString("title",(String)ht.get("food"));
					   			ex.putString("unesco", (String)ht.get("unesco"));
					   			
	   							ex.putString("pubdate",(String) ht.get("date"));
	   							ex.putString("description",(String) ht.get("rating"));
					   			Intent intent = new Intent(BlogsActivity.this, WebActivity.class);
					   			intent.putExtras(ex);
					   			startActivityForResult(intent,0);
								
			
			        	    }});
			        
			         
			        
					
					
				}
				
			}
		});
        
     
        search_url= url;	
        // The task runs once per onCreate; its onPostExecute fills list and sets the first
        // adapter.
        NewsTask news = new NewsTask();
        ((Button)findViewById(R.id.button2)).setText("回上一頁");  
                       
    	news.execute();           
       
      
    }
 
    RadioButton rb_google; 
    RadioButton rb_favorite; 
    RadioButton rb_mixed;
    
    CheckBox favblog;
    TextView tv;
    
    
    /**
     * Runs the download and server sync off the UI thread; results reach the UI through the
     * result_s field instead of the return value.
     */
    class NewsTask extends AsyncTask<String,Void,String>{

    	ProgressDialog dialog = null;
    	int maintain = 0;
		protected void onPreExecute(){
		//將執行緒放在前頭的工作
			super.onPreExecute();
			 	
			dialog = new ProgressDialog(BlogsActivity.this);
			dialog.setCancelable(false); 
			// The dialog created by show is the one onPostExecute dismisses, and this
			// three-argument form cannot be cancelled by the user.
			dialog = ProgressDialog.show(BlogsActivity.this, "資料下載中", "正在從網路上下載資料中，請稍候！");
			Handler mHandler = new Handler();
	         Runnable runnable = new Runnable(){
	             public void run() {
	                 
	                dialog.dismiss();
	             }
	         };
			
		}
		/**
		 * Raw response body of the post list; it stays empty when the request fails, and showlist
		 * then finds no entries.
		 */
		String result_s = new String(""); 
		@Override
		protected String doInBackground(String... params) {
			settings = getSharedPreferences("WHC_PREF", MODE_PRIVATE);
			settings.getBoolean("GPS", true);

        	
            String blog_api_url = "";
			HttpClient httpclient = new DefaultHttpClient();
			
        	// Sends the platform's own http.agent property as the User-Agent for every request on
        	// this client.
        	httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,  System.getProperty("http.agent")); ;

			// Endpoint choice: "0" lists all posts, "-1" queries by country using keywords,
			// otherwise from == -1 queries a subsite by keywords and any other value queries the
			// site id.
			if(unesco.equals("0")){
				blog_api_url ="http://www.aiphonebot.com/synnblog/whc_post.php";
			}else if(unesco.equals("-1")){
				blog_api_url ="http://www.aiphonebot.com/synnblog/whc_country_post.php?country="+URLEncoder.encode(keywords);		
			}else{
				if(from ==-1){

					blog_api_url ="http://www.aiphonebot.com/synnblog/whc_blog_subsite.php?subsite="+URLEncoder.encode(keywords);
				}else{
					blog_api_url ="http://www.aiphonebot.com/synnblog/whc_blog_site.php?site="+unesco;
				}
				
			}
			
			HttpGet request = new HttpGet(blog_api_url);
    		
    		try {
				HttpResponse response = httpclient.execute(request);
			  
				  // The body is read whatever the status code, so an error page also ends up in
				  // result_s and fails JSON parsing later.
				  result_s = EntityUtils.toString(response.getEntity());
	
			} catch (IOException e2) {
				e2.printStackTrace();
			}

	        // The background thread opens "w.db" again, the same file as in onCreate, since
	        // DATABASE_NAME holds that name; the handle from onCreate is closed first.
	        mSQLiteDatabase.close();
	        mSQLiteDatabase =  openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		    
		    // On either listed day maintain is set and all uploads and the stats refresh are
		    // skipped.
		    if(str_date.equalsIgnoreCase("2013-01-26")||str_date.equalsIgnoreCase("2013-01-27")){
		    	maintain =1;

		    }else{
		    	Cursor cursor_up; 
		    	// Cleared by any failed upload, which keeps the pending tables for the next run.
		    	boolean sent = true;
				
			    // update_view is sent one request per row, reading site_id from column 1 and the
			    // count from column 2, without grouping.
			    cursor_up = mSQLiteDatabase.rawQuery("SELECT * FROM update_view where 1", null);
			    cursor_up.moveToFirst();
				while(!cursor_up.isAfterLast()){
					
					String url = getString(R.string.homeurl)+"whc_addview.php?"+"site_id="+cursor_up.getString(1)+"&view="+cursor_up.getString(2);
			   
			         	HttpGet request_t = new HttpGet(url);
						
						try {
							 
							 // A failed send is logged and clears sent, and the loop goes on with
							 // the next row.
							 httpclient.execute(request_t);

						} catch (IOException e2) {
							e2.printStackTrace();
							sent = false;
						} 
					
					cursor_up.moveToNext();
				}
				cursor_up.close();
				  
			    // Visits are summed per site, so rows (5,1), (5,2) and (7,1) send two requests:
			    // site 5 with visit 3 and site 7 with visit 1.
			    cursor_up = mSQLiteDatabase.rawQuery("SELECT site_id, sum(visit) FROM update_history where 1 group by site_id", null);
			    cursor_up.moveToFirst();
				while(!cursor_up.isAfterLast()){
					
					String url = getString(R.string.homeurl)+"whc_addvisit.php?"+"site_id="+cursor_up.getString(0)+"&visit="+cursor_up.getString(1);
			        	
			         	HttpGet request_t = new HttpGet(url);
							
							try {
								
								 httpclient.execute(request_t);

							} catch (IOException e2) {
								e2.printStackTrace();
								sent = false;
							} 
					
					cursor_up.moveToNext();
				}
				cursor_up.close();
				  
			    // Favorite deltas are grouped and summed per site in the same way as visits.
			    cursor_up = mSQLiteDatabase.rawQuery("SELECT site_id, sum(favs) FROM update_favorite where 1 group by site_id", null);
			    cursor_up.moveToFirst();
				while(!cursor_up.isAfterLast()){
					
					String url = getString(R.string.homeurl)+"whc_addfavs.php?"+"site_id="+cursor_up.getString(0)+"&favs="+cursor_up.getString(1);
			         	HttpGet request_t = new HttpGet(url);
							
							try {
								
								 httpclient.execute(request_t);
								 
							} catch (IOException e2) {
								e2.printStackTrace();
								sent = false;
							} 
					
					cursor_up.moveToNext();
				}
				cursor_up.close();
							
				
				// Blog counts are grouped and summed per site like the other tables.
				cursor_up = mSQLiteDatabase.rawQuery("SELECT site_id, sum(blogs) FROM update_blog where 1 group by site_id", null);
			    cursor_up.moveToFirst();
				while(!cursor_up.isAfterLast()){
					
					String url = getString(R.string.homeurl)+"whc_addblogs.php?"+"site_id="+cursor_up.getString(0)+"&blogs="+cursor_up.getString(1);
			         	HttpGet request_t = new HttpGet(url);
							
							try {
								
								 httpclient.execute(request_t);

							} catch (IOException e2) {
								e2.printStackTrace();
								sent = false;
							} 
					
					cursor_up.moveToNext();
				}
				cursor_up.close();
	
			    
				// This runs after all four upload loops, and the tables are emptied only when every
				// request went through.
				if(sent){
					mSQLiteDatabase.execSQL("Drop TABLE update_history");
					mSQLiteDatabase.execSQL("Drop TABLE update_view");
					mSQLiteDatabase.execSQL("Drop TABLE update_favorite");
					mSQLiteDatabase.execSQL("Drop TABLE update_blog");
				}
				
				// Recreating with IF NOT EXISTS leaves kept tables untouched and restores the
				// dropped ones empty, so the tables exist again for the next run.
				mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS update_history (index_id INTEGER PRIMARY KEY AUTOINCREMENT, "+ "site_id INTEGER, visit INTEGER)");
				mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS update_view (index_id INTEGER PRIMARY KEY AUTOINCREMENT, "+ "site_id INTEGER, views INTEGER)");
				mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS update_favorite (index_id INTEGER PRIMARY KEY AUTOINCREMENT, "+ "site_id INTEGER,favs INTEGER)");
				mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS update_blog (index_id INTEGER PRIMARY KEY AUTOINCREMENT, "+ "site_id INTEGER, blogs INTEGER)");
				
				

                    //For update visit, blog...

				String result = new String("");
				JSONArray jArray=null;
				// The stats refresh runs for every unesco value except "-1"; "0" is sent as the
				// index too.
				if(!unesco.equalsIgnoreCase("-1")){
					String url_vv = getString(R.string.homeurl)+"whc_vv.php?index="+unesco;
	
			       	HttpGet request_vv = new HttpGet(url_vv);
						
						HttpResponse response_vv;
						try {
							
							 response_vv = httpclient.execute(request_vv);
							 // For a status other than 200 result stays empty, which is not "[]",
							 // so parsing it throws, jArray stays null and no update happens.
							 if(response_vv.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
							        
									// Inputstream 轉 String
									BufferedReader reader_vv = new BufferedReader(new InputStreamReader(response_vv.getEntity().getContent()));
									String line_vv;	

						
									 // Lines are joined without separators, which JSON parsing
									 // tolerates.
									 for (line_vv = reader_vv.readLine(); line_vv != null; line_vv = reader_vv.readLine()){
										
										result+=line_vv;
							        	
									    }
                                    
							 }
						} catch (IOException e2) {
							e2.printStackTrace();
							// A network failure is turned into "[]" so the branch below skips
							// parsing.
							result = "[]";
						} 
						if(result.equalsIgnoreCase("[]")){

						}else{
							// JSON Response Read JSON Code
					         try
					         {

					        	 jArray = new JSONArray(result);
					         }
					         catch (JSONException e)
					         {
					        	 e.printStackTrace();
					         }
					 		try
					 		{
					 			
					 			if(result.equalsIgnoreCase("[]") || jArray == null){
					 
					 			}else{

						        	 JSONObject jData;
						        	 // Only the first object in the array is used; a missing key
						        	 // throws and skips the UPDATE.
						        	 jData = jArray.getJSONObject(0);
						        	 try{
						        		 String query ="UPDATE list set view=?, visit=?,favs=?, blogs=?, keyword=?,keywords_tw=? where id=?";
						        		 // The seven values bind in order to the placeholders,
						        		 // with unesco as the id of the list row to update.
						        		 mSQLiteDatabase.execSQL(query, new Object[]{jData.getString("view"), jData.getString("visit"), jData.getString("favs"), jData.getString("blogs"), jData.getString("keywords"), jData.getString("keywords_tw"), unesco});
						        	 }catch(JSONException e)
						        	 {
						        		 e.printStackTrace();
						        	 }
					        	 
					 			}
					 		}
					 		catch(JSONException e)
					 		{
					 			e.printStackTrace();		
					        		   
					 		 }
							
							  
						}
					}
 
				
		      
		    }
            
		
			// The returned value is unused because onPostExecute reads result_s.
			return null;
			
		}
				
		protected void onPostExecute(String result){
			
			//如何將執行完畢的內容輸出
			
			super.onPostExecute(result);
			
			 timeout=0;
			 // A screen the user left meanwhile has taken its views and the dialog's window with
			 // it.
			 if(isFinishing()) return;
			 
			 // showlist must run before the dialog is dismissed so the list is in place when the
			 // dialog closes.
			 showlist(result_s);
			 
			 
			 
			 dialog.dismiss();
		}
    }
    
private static final String DATABASE_NAME = "w.db";

/**
 * Returns no arguments when sql_fav has no placeholder and one argument, the site id, when it has
 * one.
 */
private String[] favArgs(){
    return unesco.equals("0") ? null : new String[]{unesco};
}

    
/**
 * Picks an asset file name for a row icon: a URL containing "synnwang" gives "synnwang.png", any
 * other URL with whc_id "12" gives "site_12.jpg".
 */
public String getLogo(String filter, String whc_id){
    String filename ="";
    if(filter.contains("synnwang")){
    	filename = "synnwang.png"; 
    } else{
		
		filename = "site_"+whc_id+".jpg";
	}
    
    return filename;
}
   
	
    /**
     * Parses result as a JSON array of posts, appends one map per post to list, then binds list to
     * the ListView and its click handler.
     */
    public void showlist(String result){
    					
    			// JSON Response Read JSON Code
   		        JSONArray jArray =null;
		         try
		         {

		        	 // Invalid or empty text leaves jArray null; the loop guard then skips it and
		        	 // the adapter shows whatever list already holds.
		        	 jArray = new JSONArray(result);
		         }
		         catch (JSONException e)
		         {
		        	 e.printStackTrace();
		         }
		 		try
		 		{
		 			String filter = new String("");
					HashMap<String, Object> map = new HashMap<String, Object>(); 
		        	// A JSONException for any entry ends the loop, and entries added before it
		        	// stay in list.
		        	for (int i=0; jArray != null && i < jArray.length(); i++) 
		        	{
		        		 JSONObject jData = jArray.getJSONObject(i);
		        		 map = new HashMap<String, Object>(); 
		        		 String filename ="";
		        		 filter = jData.getString("blog_url");
		        		 
		        		 filename = getLogo(filter,jData.getString("whc_id"));
		        		 
		        	map.put("unesco",jData.getString("whc_id"));
				    try
				    {	
							
					map.put("pic",BitmapFactory.decodeStream(getAssets().open(filename)));
					    
				    }
				    	    catch (IOException e)
				    	    {		          		
				    	        e.printStackTrace();
				    	    }
					
				    map.put("food", jData.getString("blog_title"));
				    // All spaces are removed from the description, so "a b c" is stored as "abc".
				    map.put("rating",jData.getString("blog_description").replace(" ", ""));
				    map.put("url", jData.getString("blog_url"));
				    map.put("date", jData.getString("blog_date"));
				    // Only rows built here carry blog_id, which the click handler below forwards.
				    map.put("blog_id", jData.getString("blog_id"));
				
	
					// list is appended to rather than replaced, so each call adds its entries
					// after the earlier ones.
					list.add(map);

		 		}
		        }catch(JSONException e)
		        {
		        	e.printStackTrace();		
		           		
		         }
		 		
 
		    
		ListView listView = (ListView) findViewById(R.id.listView1);
		    	   
		    	//建立Adapter物件
		   
		SimpleAdapter adapter = new SimpleAdapter(mcontext, list, R.layout.bloglistview, new String[]{"pic","food","rating","date"}, new int[]{R.id.img_cul,R.id.textView1,R.id.text_promote,R.id.text_date});
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
		    public boolean setViewValue(View view, Object data, String textRepresentation) {
		        if((view instanceof ImageView) ) {
		            Bitmap image = (Bitmap) data;
		            ImageView iv = (ImageView) view;
		            iv.setImageBitmap(image);
		            return true;
		        }
		        return false;
		    }
		});
   		        listView.setAdapter(adapter);
		
		         listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			    
		        	    public void onItemClick(
		        	    	    AdapterView<?> parent, View view,int position,long id){
		
		        	         // This handler alone among the four passes blog_id, because only the
		        	         // maps built here carry it.
		        	         HashMap<String, Object> ht = list.get(position);
				   			
				   			Bundle ex= new Bundle ();
				   			ex.putString("url",(String)ht.get("url") );
				   			ex.putString("title",(String)ht.get("food"));
				   			ex.putString("unesco", (String)ht.get("unesco"));
				   			
   							ex.putString("pubdate",(String) ht.get("date"));
   							ex.putString("description",(String) ht.get("rating"));
   							ex.putString("blog_id",(String) ht.get("blog_id"));
				   			Intent intent = new Intent(BlogsActivity.this, WebActivity.class);
				   			intent.putExtras(ex);
				   			startActivityForResult(intent,0);
							
		        	    }});

	}
    
    /**
     * Returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and
     * removes activities stacked above it, then this activity finishes.
     */
    public void backhome(View view)
	    {	 
	    	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	    	
	    	
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	    	
	    	finish();
	    }
    public void map(View view)
    {
    	timeout=0;
    	// When opened with from == 2 it moves to YearActivity before finishing; any other value
    	// just closes this screen.
    	if(from==2){

			Intent intent = new Intent();
			intent.setClass(BlogsActivity.this, YearActivity.class);
	    	startActivity(intent);
			finish();
    	}else
    		finish();
    }
}

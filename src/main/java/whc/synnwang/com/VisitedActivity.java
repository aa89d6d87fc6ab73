/*
 * Lists the sites recorded in the history table, newest visit first, with a title that counts the
 * distinct visited sites. The list is rebuilt on every onResume, so changes made in other screens
 * show on return. Each history row becomes a map with a thumbnail, a localized name, the country,
 * a type icon, the visit date, a favorite heart and the note. The same pass collects text lines in
 * areas for the email export in on_sentback, and English names in area_string for the click
 * lookup. Great-circle distance helpers and a selection sort over parallel distance and name
 * arrays sit alongside, and other buttons open the footprint map or cloud login.
 */
package whc.synnwang.com;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class VisitedActivity extends Activity {

	private static final String DATABASE_NAME = "w.db";
	String[] areas;
	ListView area_list;
	TextView tv;
	String[] area_string;
	String[][] near_heritage = new String[20][3];
	double[] distance_array = new double[20];
	double max_distance = 20000;
	int max_position = 0;
	/**
	 * Shared cursor: holds the history query in onResume and is reassigned by the click listener.
	 */
	Cursor cursor;
	private SQLiteDatabase mSQLiteDatabase = null;
	String locale;

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_visited);
	}
	
	/**
	 * The list is built here rather than in onCreate, so that returning to the screen rereads the
	 * database.
	 */
	protected void onResume(){
		super.onResume();
		Locale phone_locale = getResources().getConfiguration().locale;
	    locale = phone_locale.getDisplayName();
	    
	    for(int i = 0; i <20; i++) distance_array[i] = 20000;
	    area_list = (ListView) findViewById(R.id.listView1); 
	    ActionBar actionBar = getActionBar();
	    if (mSQLiteDatabase != null) mSQLiteDatabase.close(); // the previous resume's handle
	    mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE,null); 
	     // The join yields one row per history entry, so a site with two history rows is listed
	     // twice.
	     cursor = mSQLiteDatabase.rawQuery("SELECT name,name_tw,longitude,latitude,states, been_date,cshort,id,note FROM list,history where list.id=history.site_id ORDER By been_date DESC", null);    
	    // DISTINCT counts sites, not visits. Three history rows for two sites give a title of 2
	    // while the list shows 3, and "where 1" matches every row.
	    Cursor cursor2 = mSQLiteDatabase.rawQuery("select Distinct site_id from history where 1", null);
	    int number = cursor2.getCount();
	    cursor2.close();
	    if(locale.contains(getString(R.string.chinese)))
	    actionBar.setTitle("我的足跡：共造訪 " + Integer.toString(number) + " 項世界遺產");
	    else
	    actionBar.setTitle("My Records： " + Integer.toString(number) + " site(s)");
		    cursor.moveToFirst();
		    String visits_text = new String(""); 
		    String names_text = new String(""); 
		    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		    list.clear();
		    while(!cursor.isAfterLast()) {
	            Map<String, Object> map = new HashMap<String, Object>();
	            map.put("note", cursor.getString(8));
	            if(locale.contains(getString(R.string.chinese))) {
	            if(cursor.getString(6).equals("C"))map.put("type", R.drawable.cultural_c);
	            else if(cursor.getString(6).equals("N"))map.put("type", R.drawable.natural_c);
	            else map.put("type", R.drawable.mixed_c);
	            // Each text line reads "date country：name", using name_tw for Chinese locales.
	            visits_text+=cursor.getString(5)+" "+cursor.getString(4)+"："+cursor.getString(1)+";";
	            map.put("been", cursor.getString(5));
	            map.put("country", cursor.getString(4));
	            map.put("name", cursor.getString(1));
	            }
	            else{
	            if(cursor.getString(6).equals("C"))map.put("type", R.drawable.cultural_e);
	            else if(cursor.getString(6).equals("N"))map.put("type", R.drawable.natural_e);
	            else map.put("type", R.drawable.mixed_e);
	            visits_text+=cursor.getString(5)+" "+cursor.getString(4)+"："+cursor.getString(0)+";";
	            map.put("been", cursor.getString(5));
	            map.put("country", cursor.getString(4));
	            map.put("name", cursor.getString(0));
	            }
	            // The English name is kept for the click lookup on list.name, whatever the locale.
	            names_text+=cursor.getString(0)+";";
	    	 
	    	 // Any favorite row for the site gives a full heart, and none gives an empty one.
	    	 Cursor cursor3 = mSQLiteDatabase.rawQuery("SELECT * FROM favorite where site_id="+cursor.getString(7), null);        
	      	 cursor3.moveToFirst();
	      	 if(cursor3.getCount()==0)
	      	map.put("fav", R.drawable.empty_heart);
	      	 else
	      	map.put("fav", R.drawable.full_heart);
	      	 cursor3.close();
	    	 
	            // If the site's asset image is missing, the exception is logged and the row has no
	            // "pic" entry.
	            try {
	           	 map.put("pic",
	                BitmapFactory.decodeStream(getAssets()  
	                        .open("site_"+cursor.getString(7)+".jpg")));
	                     } catch (IOException e) {  
	                    e.printStackTrace();  
	                    }
	            list.add(map); 
	          cursor.moveToNext();
	       	 }
	       	 cursor.close();
	    	
	  	     // areas feeds on_sentback and MyAdapter. With no history rows, "".split gives one
	  	     // empty string, not an empty array.
	  	     areas = visits_text.split(";");
	  	   area_string = names_text.split(";");
	  	     
	         // Keys and view ids pair by index, so "been" goes to list_visited and "note" to
	         // textView1.
	         SimpleAdapter adapter = new SimpleAdapter(VisitedActivity.this, list, 
	        		 R.layout.visited_item, 
	        		 new String[]{"pic", "name", "country", "type","been","fav","note"}, 
	        		 new int[]{R.id.list_img, R.id.list_name, R.id.list_year, R.id.list_type, R.id.list_visited, R.id.list_fav, R.id.textView1});  
	 
	         // Thumbnails are Bitmaps, which SimpleAdapter cannot bind by itself
	         adapter.setViewBinder(new ViewBinder() {  
	             // Only the thumbnail needs a manual bind. Returning false leaves other views to
	             // SimpleAdapter.
	             public boolean setViewValue(View view, Object data,  
	                     String textRepresentation) {  
	                 if(view.getId() == R.id.list_img) {  
	                     Bitmap bmp = (Bitmap) data;  
	                     ImageView imageView = (ImageView) view;  
	                     imageView.setImageBitmap(bmp);  
	                     return true;  
	                 }  
	                 return false;  
	             }  
	         });
 	         area_list.setAdapter(adapter);
	 		area_list.setOnItemClickListener(new OnItemClickListener() { 
				  @Override 
				  public void onItemClick(AdapterView<?> adapter, View view, int position, 
				    long id) { 
					  Bundle bundle=new Bundle(); 
					  bundle.putString("heritage", area_string[position]); 
	                  // The position indexes area_string because rows keep cursor order. The first
	                  // matching row's states is sent as "country".
	                  cursor = mSQLiteDatabase.rawQuery("SELECT states, area FROM list where name = ?", new String[]{area_string[position]});        
	             	 cursor.moveToFirst();
	                  bundle.putString("country", cursor.getString(0)); 
	                  cursor.close();
					  Intent intent=new Intent(); 
					  intent.setClass(VisitedActivity.this, ListActivity.class);
					  intent.putExtras(bundle); 
					  startActivity(intent);  
				  }
 			 });
	}
	
	/**
	 * Selection sort, ascending, over all 20 slots. The three strings of near_heritage are swapped
	 * in step so each row stays with its distance. Because min starts at 20000, slots holding
	 * 20000 are never picked and min_pos stays i, for example [5, 3, 20000…] becomes [3, 5,
	 * 20000…].
	 */
	public void sort(){
		double min; int min_pos;
		for(int i = 0; i <20; i++){
			min = 20000; min_pos = i;
			for(int j = i; j <20; j++){
				if(distance_array[j]<min)
				{min_pos=j; min = distance_array[j];}
				}
			double temp = distance_array[i];
			distance_array[i] = distance_array[min_pos];
			distance_array[min_pos] = temp;
			String st1 = near_heritage[i][0];
			near_heritage[i][0] = near_heritage[min_pos][0];
			near_heritage[min_pos][0] = st1;
			String st2 = near_heritage[i][1];
			near_heritage[i][1] = near_heritage[min_pos][1];
			near_heritage[min_pos][1] = st2;
			String st3 = near_heritage[i][2];
			near_heritage[i][2] = near_heritage[min_pos][2];
			near_heritage[min_pos][2] = st3;
		}
		}//sort

	
	/**
	 * Finds the largest distance and its index. The strict comparison keeps the first of equal
	 * maxima, so twenty slots of 20000 give position 0.
	 */
	public void find_max(){
		max_distance = 0;
		max_position = 0;
		for(int i=0;i<20;i++){
			if(max_distance<distance_array[i])
			{max_distance = distance_array[i];max_position = i;}
		}
		return;
	}

	// Great-circle distance in km between coordinates given in microdegrees, rounded to 0.1 km
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2)
	{
	    // Inputs are divided by 1000000 to get degrees, then converted to radians.
	    double radLat1 = rad(lat1/1000000);
	    double radLat2 = rad(lat2/1000000);
	    double a = radLat1 - radLat2;
	    double b = rad(lng1/1000000) - rad(lng2/1000000);
	    // Haversine central angle, multiplied by an Earth radius of 6378.137 km. From (25000000,
	    // 121000000) to (26000000, 121000000) the angle is 1°, or 0.0174533 rad, which gives about
	    // 111.319 km.
	    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
	    Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
	    s = s * 6378.137 ;
	    // Rounds to one decimal: 111.319 becomes 1113.19, then 1113, then 111.3.
	    s = Math.round(s * 10) ;
	    s = s / 10;
	    return s;
	}
	public void backhome(View v){
		Intent intent = new Intent(getApplicationContext(),MainActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    finish();	    
    }
	
	public void map(View v){
		Bundle bundle=new Bundle();
			   	// All three type flags are set to "1" for FootActivity.
			   	bundle.putString("nature", "1");
			bundle.putString("culture", "1");		
			bundle.putString("mixed", "1");	
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(VisitedActivity.this, FootActivity.class);
		startActivity(intent);
	}

	 public void on_sentback(View v){

		    String BodyText = "";
		         // The header count is areas.length, and each line gets a 1-based number. With no
		         // history it reads "1 sites" above one blank entry.
		         BodyText = getString(R.string.Home_Foot)+"( "+Integer.toString(areas.length)+" sites): \n\n";
		         for(int i = 0; i < areas.length; i++)
		           {
		         BodyText = BodyText + Integer.toString(i+1)+"  "+areas[i]+"\n\n";
		           }
		         
		         // The notes text is placed before the list.
		         BodyText = getString(R.string.Email_Notes) + "\n\n\n" + BodyText;
			
			final Intent mail = new Intent(android.content.Intent.ACTION_SEND);     
	 	     mail.putExtra(Intent.EXTRA_EMAIL, new String[]{""});     
	          SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	          // The subject timestamp is always formatted in GMT+8, not in the device time zone.
	          formater.setTimeZone(TimeZone.getTimeZone("GMT+8"));
	         String datetime = formater.format(new Date());
	          mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Home_Foot)+" on "+datetime);     
	 	     mail.putExtra(Intent.EXTRA_TEXT, BodyText);
	 	     // The message/rfc822 type makes the chooser offer mail apps, and EXTRA_EMAIL carries
	 	     // a single empty recipient.
	 	     mail.setType("message/rfc822"); 
	 	    startActivity(Intent.createChooser(mail, "Choose Email Client"));
	 		 }
	 
	 public void on_cloud(View v){ 

	     startActivity(new Intent(this, GoogleLoginActivity.class));
		}
	
	
    /**
     * Converts degrees to radians.
     */
    private static double rad(double d)
    { return d * Math.PI / 180.0;}
 
     /**
      * Builds one fresh TextView per entry of areas, coloring even rows listitem1 and odd rows
      * listitem2, on one line and ellipsized at the end.
      */
     private class MyAdapter extends BaseAdapter{
    
      public int getCount() {
      return areas.length;
      }
    
      public Object getItem(int position) {
      return position;
      }
    
      public long getItemId(int position) {
      return position;
      }
    
      public View getView(int position, View convertView, ViewGroup parent) {
      TextView tv=new TextView(getApplicationContext());
      if(position%2==0)
    	  tv.setTextColor(getResources().getColor(R.color.listitem1));
      else tv.setTextColor(getResources().getColor(R.color.listitem2));
      tv.setSingleLine(true);
      tv.setEllipsize(TruncateAt.END);
      tv.setText(areas[position]);
      tv.setTextSize(18);
      tv.setSingleLine(true);
      tv.setGravity(Gravity.CENTER_VERTICAL);
      return tv;
      }
     }

}

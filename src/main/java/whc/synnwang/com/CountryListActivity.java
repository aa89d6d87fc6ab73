/*
 * Shows the heritage sites of one country as a list and links to site details, the map, blogs and
 * the area screens above it. onCreate reads the country and area extras and queries the local
 * SQLite list table for matching rows, ordered by inscription year. For each row it looks up the
 * history and favorite tables by site id and loads a picture from the assets, building one map per
 * row. A SimpleAdapter with a custom ViewBinder shows those maps, and a tap opens ListActivity for
 * that row. The database is opened and closed inside onCreate, so the click handler and button
 * methods rely only on fields and the captured list.
 */
package whc.synnwang.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List activity
 * 
 * A list activity which is created to show the wh sites information of a country
 */
public class CountryListActivity extends Activity {
	
	TextView tv;

    String[] countries;
    /**
     * Display name of the current locale; it is matched by substring to choose Chinese or English
     * names, icons and screens.
     */
    String locale="";
    ListView area_list;
    Button areabtn;
    /**
     * Whole "area" extra, expected in the form "first-second"; the full string is sent back
     * unchanged by areadetail_select.
     */
    String areaname;
    /**
     * Part of the area extra before the first hyphen, used by area_select to return to
     * LargeAreaActivity.
     */
    String back_name;
    
    /**
     * English names of the listed sites in query order, split from the semicolon-joined string
     * built in the row loop.
     */
    String[] forbundle;
    int unesco_no=5000;
    String[] id_array;
    TextView tv_region;
    TextView tv_location;
    TextView tv_country;
    
    TextView tv_description;
    TextView tv_inscription;
    
    String countryname;
    
    private static final String DATABASE_NAME= "w.db";
    
  //declare the variables
    private SQLiteDatabase mSQLiteDatabase = null;

	/**
	 * Every query result and lookup below runs during creation, so the list reflects the history
	 * and favorite tables only as they were when the screen opened.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_list);
		
		//get current locale
        locale = getResources().getConfiguration().locale.getDisplayName();
        
        area_list =(ListView)findViewById(R.id.listView1);
        areabtn =(Button) findViewById(R.id.area);
		
		// The extras must carry both "country" and "area"; getExtras returns null for an intent
		// with no extras, and the getString calls would then throw.
		Bundle bundle = this.getIntent().getExtras();
	      	countryname =bundle.getString("country"); 
	      	areaname =bundle.getString("area");
	      	
	      	// For "East-North" the area button shows "East" and the detail button shows "North";
	      	// an area with no hyphen leaves temp with one element, and reading temp[1] throws
	      	// ArrayIndexOutOfBoundsException.
	      	String[] temp=areaname.split("-");
	      	((Button) findViewById(R.id.area)).setText(temp[0]);
	      	((Button) findViewById(R.id.area_detail)).setText(temp[1]);
	      	this.getActionBar().setTitle(countryname);
	      	
	      	this.back_name=temp[0];
	      	
	      	//construct or open a database
	        mSQLiteDatabase = this.openOrCreateDatabase(
	                        DATABASE_NAME, 
	                        MODE_PRIVATE,
	                        null); 
	        // The two queries differ only in the pattern. The two listed names are bound without
	        // wildcards, so LIKE matches them whole. Any other name is wrapped in % and matches
	        // wherever it appears in the states column.
	        Cursor cursor;
	        
	        //these country names are contained in other names, so they are matched exactly
	        if(countryname.equalsIgnoreCase("俄羅斯")||countryname.equalsIgnoreCase("幾內亞"))
	        	cursor = mSQLiteDatabase.rawQuery(
	                " SELECT " + //select key word
	                " name, name_tw, " + 
	                "longitude, latitude,id,inscribed,description_tw,cshort" + " " + //group3
	                "FROM " + //from key word
	                " list " +
	                "where states like ? order by inscribed ASC", new String[] {countryname}); 
	        else
	        	cursor = mSQLiteDatabase.rawQuery(
	                " SELECT " + //select key word
	                " name, name_tw," + 
	                "longitude, latitude,id,inscribed,description_tw,cshort" + " " + //group3
	                "FROM " + //from key word
	                " list " +
	                "where states like ? order by inscribed ASC", new String[] {"%"+countryname+"%"}); 
	                     
	        // On an empty result moveToFirst leaves the cursor after the last row, so the loop
	        // body never runs and the list stays empty.
	        cursor.moveToFirst(); //move the cursor to the first row
	            int lati=0,longi=0;
	            //create a listmap for site information, including the title and site id
	            
	            final List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	           
	            list.clear();
	            // Collects the English name of each row followed by ";", for example "A;B;".
	            String forbundle_temp="";
	            while (cursor.isAfterLast() == false) {                 
            		longi= (int)(cursor.getDouble(2) *1E6);
		            lati =  (int)(cursor.getDouble(3) *1E6);

		            	HashMap<String, Object> item = new HashMap<String, Object>();
		            	// A Chinese locale uses name_tw and the _c icons, and any other locale
		            	// uses name and the _e icons. A cshort of "C" picks cultural and "N" picks
		            	// natural. Any other value, including "C/N", falls through to mixed.
		            	if(locale.contains(getString(R.string.chinese))){
		            		item.put("name", cursor.getString(1));
		            		if(cursor.getString(7).equals("C"))
		            			item.put("type",R.drawable.cultural_c);
		            		else if(cursor.getString(7).equals("N"))
		            			item.put("type",R.drawable.natural_c);
		            		else
		            			item.put("type",R.drawable.mixed_c);
		            	}
	            		else{
	            			item.put("name", cursor.getString(0));
	            			if(cursor.getString(7).equals("C"))
		            			item.put("type",R.drawable.cultural_e);
		            		else if(cursor.getString(7).equals("N"))
		            			item.put("type",R.drawable.natural_e);
		            		else
		            			item.put("type",R.drawable.mixed_e);
	            		}
	            		// The history lookup uses the site id in column 4. With no row the visited
	            		// text is the "future" string. Otherwise it is the third column of the
	            		// first history row, which the ViewBinder later colors differently.
	            		Cursor cursor2 = mSQLiteDatabase.rawQuery(" SELECT * FROM history where site_id="+cursor.getString(4), null);
              		    cursor2.moveToFirst();
              		    
              		    if(cursor2.getCount()==0)
              		    	item.put("been", getString(R.string.future));
              		    else
              		    	item.put("been", cursor2.getString(2));
              		    
		            	cursor2.close();
		            	
		            	// Only the presence of a favorite row matters: any match shows the full
		            	// heart, and none shows the empty heart.
		            	cursor2 = mSQLiteDatabase.rawQuery(" SELECT * FROM favorite where site_id="+cursor.getString(4), null);
              		    cursor2.moveToFirst();
              		    
              		    if(cursor2.getCount()==0)
              		    	item.put("fav", R.drawable.empty_heart);
              		    else
              		    	item.put("fav", R.drawable.full_heart);
              		    cursor2.close();
		            	
		            	item.put("desc", cursor.getString(6));
		            	item.put("year", cursor.getString(5));
		            	// The picture is the asset named "site_<id>.jpg"; try-with-resources
		            	// closes the stream. If the asset cannot be opened, the item gets no "pic"
		            	// entry and the row still appears without an image.
		            	try (InputStream is = getAssets().open("site_" +cursor.getString(4)+".jpg")) {
							item.put("pic", BitmapFactory.decodeStream(is));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
		            	
	            		// With rows named A and B the string becomes "A;B;", and split drops the
	            		// trailing empty piece, giving ["A", "B"].
	            		forbundle_temp+=cursor.getString(0)+";";
			            // The English name, not the displayed localized one, is what the click
			            // handler passes on as "heritage".
			            item.put("bundlename", cursor.getString(0));
	            		list.add(item);
		            	
		            	unesco_no+=cursor.getInt(4);
	            	cursor.moveToNext(); 
	            }
	            
	            // The cursor and database are closed before the adapter exists; the list already
	            // holds every value the rows and clicks need.
	            cursor.close(); 
	            
	            mSQLiteDatabase.close(); 
	            
	            // Splitting an empty string yields a one-element array holding "", not an empty
	            // array.
	            countries ="".split(";");
	            forbundle=forbundle_temp.split(";");
	            id_array="".split(";");
	            
	            // Keys and view ids pair by position: pic→list_img, name→list_name,
	            // year→list_year, type→list_type, been→list_visited, fav→list_fav. The integer
	            // icon ids for type and fav are left to SimpleAdapter's default binding, which
	            // sets an ImageView's resource from an Integer.
	            final SimpleAdapter adapter = new SimpleAdapter(
	            					this, 
					     		    list,
					     		   R.layout.site_list_item,
					     		   new String[] {"pic", "name", "year", "type", "been", "fav"}, 
					     		   new int[] {R.id.list_img, R.id.list_name, R.id.list_year, R.id.list_type, R.id.list_visited, R.id.list_fav}
	            					);
	            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {  
	                       
	                    public boolean setViewValue(View view, Object data, String textRepresentation)  
	                    {  
	                    	//check if the given data belongs to the pic view  
	                    	if (view.getId() == R.id.list_img)  
	                        {  
	                            // A row whose picture failed to load passes null here, and
	                            // setImageBitmap(null) shows no image.
	                            Bitmap bitmap = (Bitmap) data;  
	                            ImageView img = (ImageView)view;  
	                            img.setImageBitmap(bitmap);  
	                            return true;                  
	                        }  
	                        //check if the given data belongs to the visited textview  
	                        else if (view.getId() == R.id.list_visited)  
	                        {  
	                            String name = (String) data;  
	                            TextView textView = (TextView)view;  
	                            textView.setText(name);                  
	                            //color the text depending on whether the site has been visited  
	                            if (name.equals(getString(R.string.future)))
	                            {  
	                            	textView.setTextColor(getResources().getColor(R.color.DarkBlue));
	                            }  
	                            else  
	                            {  
	                            	textView.setTextColor(getResources().getColor(R.color.Salmon));
	                            }  
	                            return true;  
	                        }    
	                        else  
	                        {  
	                            // Returning false hands the other views to SimpleAdapter's
	                            // built-in binding.
	                            return false;  
	                        }  
	                    }
	                });
	            area_list.setAdapter(adapter);
		        

            	area_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		    		@Override
		    		public void onItemClick(AdapterView<?> parent, View view,
		    				int position, long id) {
		    			// The position indexes the list directly because the adapter was built
		    			// from this same list in the same order.
		    			HashMap<String, Object> temphash = list.get(position);  
		    			
		    			Bundle bundle = new Bundle();
			            bundle.putString("heritage", (String) temphash.get("bundlename"));
			            bundle.putString("country", countryname);
			            
			            Intent intent = new Intent(CountryListActivity.this, ListActivity.class);
			            intent.putExtras(bundle);
			            startActivityForResult(intent, 0); 
		    		}
		    		
		    	});
	}
    
    //Calculate the distance
	private static double rad(double d)
	{
		// Converts degrees to radians, e.g. 180 becomes π.
		return d * Math.PI / 180.0;
	}
 
	/**
	 * Haversine distance on a sphere of radius 6378.137 km. Inputs are microdegrees, which is why
	 * each is divided by 1000000, and the result is in km rounded to four decimals. Example:
	 * points 1° apart in latitude on one meridian give a = 0.0174533 and s = 0.0174533, which
	 * times 6378.137 is about 111.3195 km.
	 */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2)
	{
		double radLat1 = rad(lat1/1000000);
		double radLat2 = rad(lat2/1000000);
		
		double a = radLat1 - radLat2;
		double b = rad(lng1/1000000) - rad(lng2/1000000);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
		s = s *6378.137 * 10000;
		s = Math.round(s);
		return s/10000;
	}
	
	//return to the area selection menu
	public void main_select(View v){
		// Opens the top area chooser and finishes this screen so it is not left on the back stack.
		Intent intent=new Intent();
       	intent.setClass(CountryListActivity.this, AreaActivity.class);
        startActivity(intent);
		this.finish();
    }
	
	//return to the states of the region
	public void area_select(View v){                	
		// Returns to the larger area using only the text before the hyphen.
		Bundle bundle= new Bundle();
		bundle.putString("area", this.back_name);		
		Intent intent =new Intent(this, LargeAreaActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0); 
		this.finish();
	}
	
	//return to the countries of the area
	public void areadetail_select(View v){                	
		// Returns to the area's country list with the full hyphenated area string.
		Bundle bundle= new Bundle();
		bundle.putString("area", this.areaname);		
		Intent intent =new Intent(this, AreaCountryActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0); 
		this.finish();
	}
	
	public void backhome(View v){
   		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in the
   		// task instead of stacking a new copy on top.
   		Intent intent=new Intent(getApplicationContext(),MainActivity.class);
   		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
         
         
		CountryListActivity.this.finish();
	}
	
	public void map(View v){
		// Opens the map with all three site types switched on, as "1" strings, for this country.
		Bundle bundle =new Bundle();
		bundle.putString("nature", "1");
		bundle.putString("culture", "1");
		bundle.putString("mixed", "1");
		
		bundle.putString("country", countryname);
		
		Intent intent=new Intent();
		intent.putExtras(bundle);
		intent.setClass(CountryListActivity.this, CountryMapActivity.class);
		startActivity(intent);
	}
	
	//Open the blogs about the country, or tell the user the network is unavailable
	public void blogs(View v)
	{  
		//Make sure internet connection
		ConnectionDetector connDetector = new ConnectionDetector(getApplicationContext());
		
		// Whether the connection check succeeds decides between opening blogs and showing the
		// offline dialog.
		Boolean isInternetPresent = connDetector.isConnectingToInternet();
		
		if (isInternetPresent)
	    { 
			Bundle args=new Bundle();
			args.putString("keywords", countryname);
			// The switch has only a default branch, so every country sends "unesco" as "-1".
			switch(countryname){
				
			default:
				args.putString("unesco","-1");
				break;
			}
			
			args.putInt("from", -1);
		
			Intent intent_new =new Intent();
			intent_new.putExtras(args); 
			
			// A locale display name containing that literal opens BlogsActivity; any other locale
			// shows the long toast.
			if(locale.contains("中文")){
				intent_new.setClass(CountryListActivity.this, BlogsActivity.class);
				startActivity(intent_new);
			}
			else{
				Toast.makeText(getApplicationContext(), "This function is under construction.", Toast.LENGTH_LONG).show();
				intent_new.setClass(CountryListActivity.this, BlogsEnActivity.class);
			}
	    }
		else
		{
			
			// Shown when there is no connection; the OK button only cancels the dialog.
			new AlertDialog.Builder(CountryListActivity.this) 
    		.setTitle(getString(R.string.Network_unavailable_title))
    		.setMessage(getString(R.string.Network_unavailable_detail)) 
    		
    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        
        public void onClick(DialogInterface dialog, int whichButton) {
        	dialog.cancel();
        }}).show();
		}
	  }
}

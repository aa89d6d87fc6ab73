/*
 * Shows a ranking of up to 50 heritage sites from the local SQLite database "w.db", picked by a
 * spinner. Each row shows a thumbnail, a localized name, the country, a type icon, the count that
 * was ranked, a favorite heart and an icon for the chosen measure. On each spinner selection the
 * listener picks a query and icon, reopens the database and builds one map per result row. Each
 * row also needs lookups in the history and favorite tables and an asset image. The maps are bound
 * through a SimpleAdapter, and a click listener opens ListActivity for the clicked site. The
 * database handle is a field shared by both listeners and is closed in onDestroy.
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ViewsActivity extends Activity {

	private static final String DATABASE_NAME = "w.db";
	String[] areas;
	ListView area_list;
	TextView tv;
	String[] area_string;
	/**
	 * Twenty rows of three strings, sized to pair with distance_array below.
	 */
	String[][] near_heritage = new String[20][3];
	/**
	 * Twenty distance slots, each reset to 20000 at the start of onCreate.
	 */
	double[] distance_array = new double[20];
	double max_distance = 20000;
	int max_position = 0;
	String sql_string;
	private SQLiteDatabase mSQLiteDatabase = null;
	int length = 0;
	/**
	 * Display name of the device locale; rows use the Chinese-name column only when it contains
	 * the R.string.chinese text.
	 */
	String locale ="";
	int img_rid;
	/**
	 * Index of the spinner entry last handled, 0 to 4.
	 */
	int pos=0;
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_views);
	    
	    Locale phone_locale = getResources().getConfiguration().locale;
	    // getDisplayName renders the name in the default locale's language, so the contains checks
	    // below depend on that text.
	    locale = phone_locale.getDisplayName();
	    
	    for(int i = 0; i <20; i++) distance_array[i] = 20000;
	    area_list = (ListView) findViewById(R.id.listView1); 
	    ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.Home_Hot));
    	Spinner spinner = (Spinner) findViewById(R.id.spinner1);
    	

    	OnItemSelectedListener listener = new Spinner.OnItemSelectedListener() {

    	    @Override
    	    public void onItemSelected(AdapterView parent, View v, int position, long id) {
    	    	// Position 0 ranks by view, 1 by visit, 2 by favs, and 3 or any higher position by
    	    	// view.views joined on site_id. Every query returns the same eight columns in the
    	    	// same order, so the loop reads index 5 as the count, 6 as the type code and 7 as
    	    	// the site id.
    	    	if(position==1){
    	    		sql_string = "SELECT name,name_tw,longitude,latitude,states, visit,cshort,id FROM list where visit<>0 ORDER By visit DESC limit 0,50";
    	    		pos = 1;
    	    		img_rid = R.drawable.foot;
    	    	}
    	    	else if(position==0){ 		
    	    		sql_string = "SELECT name,name_tw,longitude,latitude,states, view,cshort,id FROM list where view<>0 ORDER By view DESC limit 0,50";
        	    	pos = 0;
    	    		img_rid = R.drawable.eye;
    	    	}
    	    	else if(position==2){
    	    		sql_string = "SELECT name,name_tw,longitude,latitude,states, favs,cshort,id FROM list where favs<>0 ORDER By favs DESC limit 0,50";
            	    pos = 2;
    	    		img_rid = R.drawable.fav;
    	    	}
    	    	else if(position==3){
    	    		sql_string = "SELECT name,name_tw,longitude,latitude,states, view.views as v,cshort,id  FROM list,view where v<>0 and view.site_id=list.id ORDER By v DESC limit 0,50";
              	    pos = 3;
            	    img_rid = R.drawable.eye;
    	    	}
    	    	else {
    	    		sql_string = "SELECT name,name_tw,longitude,latitude,states, view.views as v,cshort,id FROM list,view where v<>0 and view.site_id=list.id ORDER By v DESC limit 0,50";
            	    pos = 4;
            	    img_rid = R.drawable.eye;
    	    	}
    	    	// The handle is reopened on every selection, and the item click listener below
    	    	// also uses it. The previous one is closed first; the last one in onDestroy.
    	    	if(mSQLiteDatabase != null) mSQLiteDatabase.close();
    	    	mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE,null); 
   		     	Cursor cursor = mSQLiteDatabase.rawQuery(sql_string, null);
   		     	// Row count, checked by the click listener so that clicks are ignored when the
   		     	// query returned nothing.
   		     	length = cursor.getCount(); 
  		     cursor.moveToFirst();
  		    // Both strings collect ';'-terminated entries and are split after the loop, so entry i
  		    // lines up with list row i. A name containing ';' would break that alignment.
  		    String entries_text = new String(""); 
  		    String names_text = new String(""); 
 	    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
 	    list.clear(); 
 	 while(!cursor.isAfterLast()) {
         Map<String, Object> map = new HashMap<String, Object>();
         map.put("pos", img_rid);
         // Chinese locales show column 1 (name_tw), others column 0 (name).
         if(locale.contains(getString(R.string.chinese)))
         entries_text+="["+cursor.getString(5)+"]"+cursor.getString(1)+";";
         else
         entries_text+="["+cursor.getString(5)+"]"+cursor.getString(0)+";";
         if(locale.contains(getString(R.string.chinese))) {
             String type_label = "";
             // Type code "N" means natural and "C" cultural, and any other value falls to mixed.
             if(cursor.getString(6).equals("N"))
             	{map.put("img", R.drawable.natural_c);type_label = getString(R.string.Natural_S);}
             else if(cursor.getString(6).equals("C")){type_label = getString(R.string.Cultural_S);
             	map.put("img", R.drawable.cultural_c);}
             else{type_label = getString(R.string.Mixed_S);
         	map.put("img", R.drawable.mixed_c);}
         entries_text+="["+type_label+"]"+cursor.getString(4)+":"+cursor.getString(1)+";";
         map.put("country", cursor.getString(4));
         map.put("name", cursor.getString(1));
         }
         else{
         String type_label = "";   
         if(cursor.getString(6).equals("N"))
         	{map.put("img", R.drawable.natural_e);type_label = getString(R.string.Natural_S);}
         else if(cursor.getString(6).equals("C")){type_label = getString(R.string.Cultural_S);
         	map.put("img", R.drawable.cultural_e);}
         else{type_label = getString(R.string.Mixed_S);
         	map.put("img", R.drawable.mixed_e);}
         entries_text+="["+type_label+"]"+cursor.getString(4)+":"+cursor.getString(0)+";";
         map.put("country", cursor.getString(4));
         map.put("name", cursor.getString(0));
         }
         map.put("views", cursor.getString(5));
         // Always the column-0 name, whatever the locale, because the click listener looks the
         // site up by list.name.
         names_text+=cursor.getString(0)+";";
         
         // With no history row the "been" entry gets the R.string.future text, otherwise column 2
         // of the first history row.
         Cursor cursor2 = mSQLiteDatabase.rawQuery("SELECT * FROM history where site_id="+cursor.getString(7), null);        
     	 cursor2.moveToFirst();
     	 if(cursor2.getCount()==0)
     	 map.put("been", getString(R.string.future));
     	 else
     	 map.put("been", cursor2.getString(2));
     	 cursor2.close();
    	 
    	 // Any favorite row for the site gives a full heart, and none gives an empty one.
    	 Cursor cursor3 = mSQLiteDatabase.rawQuery("SELECT * FROM favorite where site_id="+cursor.getString(7), null);        
      	 cursor3.moveToFirst();
      	 if(cursor3.getCount()==0)
      	map.put("fav", R.drawable.empty_heart);
      	 else
      	map.put("fav", R.drawable.full_heart);
      	 cursor3.close();
    	 
         // Try-with-resources closes the asset stream. A missing image is only logged, and the map
         // then has no "pic" key.
         try (InputStream is = getAssets()  
                     .open("site_"+cursor.getString(7)+".jpg")) {
        	 map.put("pic",
             BitmapFactory.decodeStream(is));
          } catch (IOException e) {  
             e.printStackTrace();  
          }
         list.add(map); 
       cursor.moveToNext();
    	 }
    	 cursor.close();	     	          
  	     // split drops trailing empty strings, so "a;b;" becomes ["a","b"].
  	     areas = entries_text.split(";");
  	   area_string = names_text.split(";");
         // Keys and view ids pair by index, for example "views" goes to list_visited and "pos" to
         // imageView2. SimpleAdapter binds Integer values to ImageViews as drawable resource ids.
         SimpleAdapter adapter = new SimpleAdapter(ViewsActivity.this, list, 
        		 R.layout.year_list_item, 
        		 new String[]{"pic", "name", "country", "img","views","fav","pos"}, 
        		 new int[]{R.id.list_img, R.id.list_name, R.id.list_year, R.id.list_type, R.id.list_visited, R.id.list_fav, R.id.imageView2});  
 
         // Thumbnails are Bitmaps, which SimpleAdapter cannot bind by itself
         adapter.setViewBinder(new ViewBinder() {  
             // Returning false for every other view hands it back to SimpleAdapter's default text
             // or resource binding.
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
 
 		// Reinstalled on every selection, which replaces the previous listener. The position
 		// indexes area_string because rows keep cursor order.
 		area_list.setOnItemClickListener(new OnItemClickListener() { 
 			  @Override 
 			  public void onItemClick(AdapterView<?> adapter, View view, int position, 
 			    long id) { 
 				  if(length>0){
				  Bundle bundle=new Bundle(); 
				  bundle.putString("heritage", area_string[position]); 
                  // The name is bound as a query argument, and only the first match's states value
                  // is passed on as "country".
                  Cursor cursor2 = mSQLiteDatabase.rawQuery("SELECT states, area FROM list where name = ?", new String[]{area_string[position]});        
             	 cursor2.moveToFirst();
                  bundle.putString("country", cursor2.getString(0)); 
                  cursor2.close();
				  Intent intent=new Intent(); 
				  intent.setClass(ViewsActivity.this, ListActivity.class);
				  intent.putExtras(bundle); 
				  startActivity(intent);  
				  }
			  }
			 });
 	    }

    	    @Override
    	    public void onNothingSelected(AdapterView parent) {
    	      // Do nothing.
    	    }
    	};

    	spinner.setOnItemSelectedListener(listener);
        

	}

	@Override
	protected void onDestroy() {
		if(mSQLiteDatabase != null) mSQLiteDatabase.close();
		super.onDestroy();
	}
	public void backhome(View v){
		Intent intent = new Intent(getApplicationContext(),MainActivity.class);
	    // CLEAR_TOP brings an existing MainActivity to the front and removes activities above it.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    finish();	    
    }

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
      tv.setSingleLine(true);
      tv.setTextSize(18);
      tv.setGravity(Gravity.CENTER_VERTICAL);
      return tv;
      }
     }

}

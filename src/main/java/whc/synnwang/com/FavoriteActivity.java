/*
 * Shows the user's favorite heritage sites as a list, newest favorite first, and offers to email,
 * map or open them. onCreate joins the list and favorite tables and turns each row into an adapter
 * map. Each map holds a category icon chosen by locale, a visited label from the history table,
 * and an asset picture. At the same time it fills parallel string arrays that share the list's
 * positions. A row click looks up the site's states by English name and opens ListActivity. The
 * other public methods are view callbacks that build an email from areas or move to other
 * activities.
 */
package whc.synnwang.com;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class FavoriteActivity extends Activity{
	
	/**
	 * One display line per favorite, split from the string built in onCreate; on_sentback and
	 * MyAdapter read it by position.
	 */
	String[] areas;
	String[] area_string;
	String[] type_array;
	String[] name_array;
	String locale = "";
    String phone_account = "";
    String backup_server = "";
	ListView area_list;
	
    private SQLiteDatabase mSQLiteDatabase = null;
	Cursor cursor;
    TextView tv;
	String[][] near_heritage = new String[20][3]; 
	double[] distance_array = new double[20];
	double max_distance = 20000;
	int max_position = 0;
	private static final String DATABASE_NAME = "w.db";
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);

        locale = getResources().getConfiguration().locale.getDisplayName();

		area_list = (ListView) findViewById(R.id.listView1);
		mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE,
                null);
		
		// Later getString calls depend on this column order: 0 name, 1 name_tw, 2 longitude, 3
		// latitude, 4 states, 5 favdate, 6 cshort, 7 site_id.
		cursor = mSQLiteDatabase.rawQuery("SELECT name,name_tw,longitude,latitude,states,favdate,cshort,site_id FROM list,favorite where list.id=favorite.site_id ORDER By favdate DESC", null);
		// Counts favorite rows without the join, so the title counts a favorite even when no list
		// row matches it, while the inner join above leaves such a favorite out of the list.
		Cursor c =  mSQLiteDatabase.rawQuery("select * from favorite where 1", null);
		ActionBar actionBar = getActionBar();
		// The locale's display name containing the Chinese word picks the Chinese title here and
		// the Chinese name column in the loop below.
		if(locale.contains("中文"))
			actionBar.setTitle("我的最愛：共 "+Integer.toString(c.getCount())+" 項世界遺產");
		else
			actionBar.setTitle("My Favorites:  "+Integer.toString(c.getCount())+" site(s)");
		c.close();
       
		cursor.moveToFirst();
		
		String names = "";
		String area = new String("");
		String area_name = new String("");
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); 
		list.clear();
		String types="";
		while(!cursor.isAfterLast())
		{	
			Map<String, Object> map = new HashMap<String, Object>();
			
			if(locale.contains("中文"))
			{
				// cshort "C" gets the cultural icon and "N" the natural one; any other value falls
				// through to the mixed icon.
				if(cursor.getString(6).equals("C"))map.put("type",R.drawable.cultural_c);
				else if(cursor.getString(6).equals("N"))map.put("type",R.drawable.natural_c);
				else map.put("type",R.drawable.mixed_c);
				
				// Each entry is favdate, a space, states, a full-width colon and the localized
				// name, ended by ';'. A ';' inside any of these fields would split one entry into
				// several array elements later.
				area=area+cursor.getString(5)+" "+cursor.getString(4)+"："+cursor.getString(1)+";";
				map.put("country",cursor.getString(4));
				map.put("name",cursor.getString(1));
				}
			else
			{
				if(cursor.getString(6).equals("C"))map.put("type",R.drawable.cultural_e);
				else if(cursor.getString(6).equals("N"))map.put("type",R.drawable.natural_e);
				else map.put("type",R.drawable.mixed_e);
				
				area=area+cursor.getString(5)+" "+cursor.getString(4)+"："+cursor.getString(0)+";";
				map.put("country",cursor.getString(4));
				map.put("name",cursor.getString(0));
			}
			
			// Only the third column of the first history row is shown as the visit text. With no
			// history row the label is the R.string.future text, which the view binder compares
			// against to pick a colour.
			Cursor cc =  mSQLiteDatabase.rawQuery("SELECT * FROM history where site_id="+cursor.getString(7), null);
			cc.moveToFirst();
			if(cc.getCount()==0)
			map.put("been",getString(R.string.future));
			else
 	    	map.put("been",cc.getString(2));
			cc.close();
	    	
			map.put("fav",R.drawable.full_heart);
			
			Bitmap pic;
			
			try {
				// The picture is the asset named site_ plus the site_id plus .jpg. A missing asset
				// is only logged, and the map then has no "pic" key.
				pic = BitmapFactory.decodeStream(getAssets().open("site_"+cursor.getString(7)+".jpg"));
				map.put("pic", pic);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			list.add(map);
			
			// The English names are collected in the same order as list, so a list position
			// indexes both.
			area_name = area_name+cursor.getString(0)+";";
			names = names + cursor.getString(1)+";" ;
			types = types + cursor.getString(6)+";" ;
			
			cursor.moveToNext();
		}
		cursor.close();
		
		// String.split drops trailing empty strings, so the final ';' adds no element and the four
		// arrays keep the same length as list.
		areas = area.split(";") ;
		area_string= area_name.split(";");
		type_array = types.split(";") ;
		name_array= names.split(";");
		
		// Keys bind to views in matching order: pic to list_img, name to list_name, country to
		// list_year, type to list_type, been to list_visited and fav to list_fav.
		SimpleAdapter adapter = new SimpleAdapter(FavoriteActivity.this, list, R.layout.year_list_item, 
				 new String[]{"pic","name","country","type","been","fav"},
				 new int[]{R.id.list_img,R.id.list_name,R.id.list_year,R.id.list_type,R.id.list_visited,R.id.list_fav});
		 
		// Returning true marks the view as bound here; false lets SimpleAdapter apply its default
		// binding, which covers the type and fav drawable ids.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
		    public boolean setViewValue(View view, Object data, String textRepresentation) {
		    	if (view.getId() == R.id.list_img) {
		    		Bitmap pic = (Bitmap) data;
		            ImageView iv = (ImageView) view; iv.setImageBitmap(pic);
		            return true;
		        }
		    	else if (view.getId() == R.id.list_visited) {
		    		String been = (String) data;
		    		TextView tv = (TextView) view;
		    		tv.setText(been);
		    		// Not-yet-visited rows are dark blue and visited ones salmon.
		    		if(been.equals(getString(R.string.future)))tv.setTextColor(getResources().getColor(R.color.DarkBlue));
		    		else tv.setTextColor(getResources().getColor(R.color.Salmon));
		    		return true;
		        }
		        return false;
		    }
		});
		
		area_list.setAdapter(adapter); 	   
		area_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {					
		    	Bundle bundle = new Bundle();
		    	bundle.putString("heritage",area_string[arg2]);
		    	// arg2 is the clicked position, valid in area_string because that array was built
		    	// in list order. Only column 0, states, is read from the first matching row and
		    	// sent as "country".
		    	cursor = mSQLiteDatabase.rawQuery("SELECT states, area FROM list where name = ?", new String[]{area_string[arg2]});
				cursor.moveToFirst();
				bundle.putString("country", cursor.getString(0));
				cursor.close();
		    	Intent intent = new Intent();
				intent.setClass(FavoriteActivity.this, ListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
        });	
	}
	
	 /**
	  * Builds a numbered body from areas, for example "1  <entry>" and "2  <entry>" with blank
	  * lines between. It sends it as message/rfc822 through a chooser, so the user picks the mail
	  * app.
	  */
	 public void on_sentback(View v)
	    {
	 		String fav_text = getString(R.string.Home_Favorite)+ "( "+Integer.toString(areas.length)+" sites): \n\n";		    	
    		for(int i =0;i<areas.length;i++){
    			fav_text = fav_text+Integer.toString(1+i)+"  ";
    			fav_text = fav_text+areas[i]+"\n\n";
    			}
			
	    	String text = (getString(R.string.Email_Notes)+"\n\n\n"+fav_text);
	    	
	    	Intent Email = new Intent(Intent.ACTION_SEND);     
	   		Email.putExtra(Intent.EXTRA_EMAIL,new String[] {""});	   		
	   		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	   		// The subject timestamp is formatted in GMT+8 whatever the device's own time zone.
	   		df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
	   		Date curDate = new Date();
	   		String str = df.format(curDate);

	   		Email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Home_Favorite)+" on "+str);
	   		Email.putExtra(Intent.EXTRA_TEXT, text);
	   		Email.setType("message/rfc822");
	   		startActivity(Intent.createChooser(Email, "Choose Email Client"));	   			
	 }
		    
	/**
	 * CLEAR_TOP brings back an existing MainActivity and removes the activities above it; finish
	 * then closes this screen too.
	 */
	public void backhome(View v)
    {
    	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
    }
	
    /**
     * Opens the favorites map with all three category flags set to "1" in the extras.
     */
    public void map(View v)
    {   	    	
    	Bundle myBundle = new Bundle();
		myBundle.putString("nature", "1");
		myBundle.putString("culture", "1");
		myBundle.putString("mixed", "1");
		Intent myIntent = new Intent();
		myIntent.putExtras(myBundle);

   		myIntent.setClass(FavoriteActivity.this,FavoriteMapsActivity.class);
   		startActivity(myIntent);
    }
    
    /**
     * Adapter drawing each areas entry as a single-line, end-ellipsized TextView, alternating two
     * colours by even and odd position.
     */
    private class MyAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return areas.length ;
		}
		@Override
		public Object getItem(int position) {		
			return position;
		}
		@Override
		public long getItemId(int position) {				
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
    		TextView tv = new TextView(getApplicationContext());
    		if(position % 2 == 0){
            	tv.setTextColor(getResources().getColor(R.color.listitem1));
            	}
            else{
            	tv.setTextColor(getResources().getColor(R.color.listitem2));
            	}
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setText(areas[position]);
			tv.setTextSize(18);
			tv.setSingleLine(true);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			return tv;
		}				
	}
  
    /**
     * Opens GoogleLoginActivity from the cloud button.
     */
    public void on_cloud(View v)
    {   	
    	Intent intent;
		intent = new Intent(FavoriteActivity.this,GoogleLoginActivity.class);
	
		startActivity(intent);
    }
}

/*
 * Lists the sites of one inscription year, filtered by type through three check boxes, and links
 * each site to ListActivity and the year to YearMapActivity. onCreate reads the year and the
 * Cultural, Natural and Mixed flags from the intent. It then queries list for that year, keeps
 * only rows whose type code is enabled, and builds a HashMap per row with name, country, icon,
 * visit text, favourite heart and asset picture. Toggling a check box restarts this activity with
 * the changed flag, because the list is built only in onCreate. The database stays open until
 * onDestroy, since the row click handler queries it.
 */
package whc.synnwang.com;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class YearDetailedActivity extends Activity {
	
	private static final String DATABASE_NAME = "w.db";
	String locale;
	TextView tv;
	ListView area_list;
	String[] areas;
	String[] area_string;
	/**
	 * checkBox1 drives the Natural flag, checkBox2 the Cultural flag and checkBox3 the Mixed flag.
	 */
	CheckBox CB,MB,NB;
    private SQLiteDatabase mSQLiteDatabase = null;
    String year = "";
    String type = "";
    /**
     * A value of 1 shows that type; any other value hides it, because the row filter tests for
     * ==1.
     */
    int C, N, M;
    /**
     * Rows are paired by index with distance_array; sort swaps all three columns together with the
     * distance.
     */
    String[][] near_heritage = new String[20][3];
    double[] distance_array = new double[20];
    /**
     * Overwritten by find_max with the largest distance and its index.
     */
    double max_distance=20000;
    int max_position=0;
    String phone_account="";
	String backup_server="";
	/**
	 * Holds the ids of kept rows, ";"-separated in list order; MyAdapter splits it to map a
	 * position to a site id.
	 */
	String id_string="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_year_detailed);
		locale = this.getResources().getConfiguration().locale
				.getDisplayName();
		// Every slot starts at 20000, the same bound that sort uses for its minimum search.
		for(int x=0;x<20;x++){
			distance_array[x] = 20000;
		}
		Bundle bundle = getIntent().getExtras();
		
		// A missing int flag reads as 0 through getInt's default, which hides that type.
		year = bundle.getString("year");
		C = bundle.getInt("Cultural");
		N = bundle.getInt("Natural");
		M = bundle.getInt("Mixed");
		NB = (CheckBox)findViewById(R.id.checkBox1);
		CB = (CheckBox)findViewById(R.id.checkBox2);
		MB = (CheckBox)findViewById(R.id.checkBox3);
		// The checked states are set before the listeners are attached at the end of onCreate, so
		// these calls never trigger a restart.
		if(C==1){
			CB.setChecked(true);
		}else{
			CB.setChecked(false);
		}
		if(N==1){
			NB.setChecked(true);
		}else{
			NB.setChecked(false);
		}
		if(M==1){
			MB.setChecked(true);
		}else{
			MB.setChecked(false);
		}
		area_list = (ListView)findViewById(R.id.listView1);
		tv = (TextView)findViewById(R.id.textView1);
		mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME , MODE_PRIVATE, null);
		// The year is bound as a query argument; rows come ordered by id.
		Cursor c = mSQLiteDatabase.rawQuery("SELECT name,name_tw,longitude,latitude,states,inscribed,cshort,id FROM list where inscribed=? order by id asc",new String[] { year });
		tv.setTextSize(18f);
		c.moveToFirst();
		String area_string_value = new String("");
		String area_list_value = new String("");
		int site_count = 0;
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        list.clear();
		while(!c.isAfterLast()) {
			// Keeps a row only when its code's flag is 1. For example, with C=1, N=0 and M=1, "N"
			// rows are skipped while "C" and "C/N" rows are kept.
			if(!((c.getString(6).equals("N") && N==1)||(c.getString(6).equals("C") && C==1)||(c.getString(6).equals("C/N") && M==1))){
				// if checkbox is not checked..
			}else{
				HashMap<String, Object> item = new HashMap<String, Object>();
				String str_type;
				if(c.getString(6).equals("N")){
					str_type = getString(R.string.Natural_S);
				}else if(c.getString(6).equals("C")){
					str_type = getString(R.string.Cultural_S);
				}else {
					str_type = getString(R.string.Mixed_S);
				}
				
				// The displayed name is column 1 (name_tw) under a 中文 locale and column 0
				// otherwise.
				if(locale.contains("中文")){
					if(c.getString(6).equals("N")){
						item.put("img",R.drawable.natural_c);
						str_type = getString(R.string.Natural_S);
					}else if(c.getString(6).equals("C")){
						str_type = getString(R.string.Cultural_S);
						item.put("img",R.drawable.cultural_c);
					}else {
						str_type = getString(R.string.Mixed_S);
						item.put("img",R.drawable.mixed_c);
					}
					area_string_value += "【"+str_type+"】"+c.getString(4)+"："+c.getString(1) + ";";
					item.put("country",c.getString(4));
					item.put("name",c.getString(1));
				}else{
					if(c.getString(6).equals("N")){
						item.put("img",R.drawable.natural_e);
						str_type = getString(R.string.Natural_S);
					}else if(c.getString(6).equals("C")){
						str_type = getString(R.string.Cultural_S);
						item.put("img",R.drawable.cultural_e);
					}else {
						str_type = getString(R.string.Mixed_S);
						item.put("img",R.drawable.mixed_e);
					}
					area_string_value += "【"+str_type+"】"+c.getString(4)+"："+c.getString(0)+";";
					item.put("country",c.getString(4));
					item.put("name",c.getString(0));
				}
				
				// Always stores column 0, because the click handler looks up list by that name.
				// Both strings grow only for kept rows, so their indexes match adapter positions.
				area_list_value+=c.getString(0)+";";
				id_string += c.getString(7) + ";";
				
				site_count++;
				// With no history row the visit text is R.string.future; otherwise it is the
				// history row's third column. The ViewBinder compares against the same string to
				// choose the colour.
				Cursor h = mSQLiteDatabase.rawQuery("SELECT * FROM history where site_id="+c.getString(7),null);
				h.moveToFirst();
				if(h.getCount()==0){
					item.put("been",getString(R.string.future));
				}else{
					item.put("been",h.getString(2));
				}
				h.close();
				Cursor f = mSQLiteDatabase.rawQuery("SELECT * FROM favorite where site_id="+c.getString(7),null);
				f.moveToFirst();
				if(f.getCount()==0){
					item.put("fav",R.drawable.empty_heart);
				}else{
					item.put("fav",R.drawable.full_heart);
				}
				f.close();
				
				// If the asset cannot be opened, the stack trace is printed, the item has no "pic"
				// entry, and the row is still added.
				try (InputStream is = getAssets().open("site_"+c.getString(7)+".jpg")) {
					item.put("pic", BitmapFactory.decodeStream(is));
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				list.add(item);
			}
			c.moveToNext();
		}
		c.close();
		// The header shows the number of kept rows, even when it is 0.
		tv.setText(year+" : "+getString(R.string.Total)+" "+Integer.toString(site_count)+" site(s)");
		// With no kept rows, neither an adapter nor a click listener is set, and areas and
		// area_string stay null.
		if(site_count!=0){			
			areas = area_string_value.split(";");
			area_string = area_list_value.split(";");
			SimpleAdapter adapter = new SimpleAdapter(this, list,
					R.layout.year_list_item, new String[] { "pic","name", "country", "img", "been","fav" },
					new int[] { R.id.list_img,R.id.list_name, R.id.list_year, R.id.list_type, R.id.list_visited,R.id.list_fav });
			
			// Binds list_img and list_visited itself. Returning false for every other view leaves
			// them to SimpleAdapter's default binding.
			adapter.setViewBinder(new SimpleAdapter.ViewBinder(){
				public boolean setViewValue(View view,Object data,String textRepresentation){
					if(view.getId()==R.id.list_img){
						Bitmap bmp = (Bitmap)data;
						ImageView imgview = (ImageView)view;
						imgview.setImageBitmap(bmp);
						return true;
					}else if(view.getId()==R.id.list_visited){
						String visited = (String)data;
						TextView tv = (TextView)view;
						tv.setText(visited);
						// Future visits are shown in DarkBlue; any recorded visit text is shown in
						// Salmon.
						if(visited.equals(getString(R.string.future))){
							tv.setTextColor(getResources().getColor(R.color.DarkBlue));
						}else{
							tv.setTextColor(getResources().getColor(R.color.Salmon));
						}
						return true;
					}
					return false;
				}
			});
			area_list.setAdapter(adapter);
	        // listview item 點選事件
	        area_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Bundle bundle = new Bundle();
	            	// area_string[position] is the column-0 name of the tapped row; its states
	            	// value is passed as "country".
	            	bundle.putString("heritage", area_string[position]);
	            	String query = "SELECT states, area FROM list where name = ?";
	            	Cursor c = mSQLiteDatabase.rawQuery(query,new String[] { area_string[position] });
					c.moveToFirst();
	            	bundle.putString("country", c.getString(0));
	            	c.close();
	            	Intent intent = new Intent();
	    			intent.setClass(YearDetailedActivity.this, ListActivity.class);
	    			intent.putExtras(bundle);
	    			startActivity(intent);
				}
	        }); 
		}
        // Each of the three listeners relaunches with the same year, its own flag set from
        // isChecked and the other two flags unchanged. It then finishes this instance so the stale
        // list is not left in the back stack.
        CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			   if (isChecked)
	            {
				Bundle bundle = new Bundle();
            	bundle.putString("year", year);
            	bundle.putInt("Natural", N);
            	bundle.putInt("Cultural", 1);
            	bundle.putInt("Mixed", M);
            	Intent intent = new Intent();
    			intent.setClass(YearDetailedActivity.this, YearDetailedActivity.class);
    			intent.putExtras(bundle);
    			startActivity(intent); 
    			YearDetailedActivity.this.finish();
            }else{
            	Bundle bundle = new Bundle();
            	bundle.putString("year", year);
            	bundle.putInt("Natural", N);
            	bundle.putInt("Cultural", 0);
            	bundle.putInt("Mixed", M);
            	Intent intent = new Intent();
    			intent.setClass(YearDetailedActivity.this, YearDetailedActivity.class);
    			intent.putExtras(bundle);
    			startActivity(intent); 
    			YearDetailedActivity.this.finish();
            }
	}
        });
        NB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			   if (isChecked)
	            {
					Bundle bundle = new Bundle();
	            	bundle.putString("year", year);
	            	bundle.putInt("Natural", 1);
	            	bundle.putInt("Cultural", C);
	            	bundle.putInt("Mixed", M);
	            	Intent intent = new Intent();
	    			intent.setClass(YearDetailedActivity.this, YearDetailedActivity.class);
	    			intent.putExtras(bundle);
	    			startActivity(intent); 
	    			YearDetailedActivity.this.finish();
	            }else{
	            	Bundle bundle = new Bundle();
	            	bundle.putString("year", year);
	            	bundle.putInt("Natural", 0);
	            	bundle.putInt("Cultural", C);
	            	bundle.putInt("Mixed", M);
	            	Intent intent = new Intent();
	    			intent.setClass(YearDetailedActivity.this, YearDetailedActivity.class);
	    			intent.putExtras(bundle);
	    			startActivity(intent); 
	    			YearDetailedActivity.this.finish();
	            }
	}
        });
        MB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			   if (isChecked)
	            {
					Bundle bundle = new Bundle();
	            	bundle.putString("year", year);
	            	bundle.putInt("Natural", N);
	            	bundle.putInt("Cultural", C);
	            	bundle.putInt("Mixed", 1);
	            	Intent intent = new Intent();
	    			intent.setClass(YearDetailedActivity.this, YearDetailedActivity.class);
	    			intent.putExtras(bundle);
	    			startActivity(intent); 
	    			YearDetailedActivity.this.finish();
	            }else{
	            	Bundle bundle = new Bundle();
	            	bundle.putString("year", year);
	            	bundle.putInt("Natural", N);
	            	bundle.putInt("Cultural", C);
	            	bundle.putInt("Mixed", 0);
	            	Intent intent = new Intent();
	    			intent.setClass(YearDetailedActivity.this, YearDetailedActivity.class);
	    			intent.putExtras(bundle);
	    			startActivity(intent); 
	    			YearDetailedActivity.this.finish();
	            }
	}
        });
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate and kept open for the click handler's queries.
		mSQLiteDatabase.close();
		super.onDestroy();
	}
	
	/**
	 * Sorts ascending by selection: for each slot i, it picks the smallest value below 20000 in
	 * i..19 and swaps the distance and all three near_heritage columns. Values not below 20000 are
	 * never picked, so once only those remain, pos stays i. For example, leading slots 30, 20000,
	 * 10 with the rest at 20000 end as 10, 30, 20000.
	 */
	public void sort()
	{
		for(int i=0;i<20;i++){
			double minValue = 20000;
			int pos = i;
			for(int j=i;j<20;j++){
				if(distance_array[j] < minValue){
					minValue = distance_array[j];
					pos = j;
				}
			}
			double temp = distance_array[i];
			distance_array[i] = distance_array[pos];
			distance_array[pos] = temp;
			String tmp = near_heritage[i][0];
			near_heritage[i][0] = near_heritage[pos][0];
			near_heritage[pos][0] = tmp;
			tmp = near_heritage[i][1];
			near_heritage[i][1] = near_heritage[pos][1];
			near_heritage[pos][1] = tmp;
			tmp = near_heritage[i][2];
			near_heritage[i][2] = near_heritage[pos][2];
			near_heritage[pos][2] = tmp;
		}
	}
	
	/**
	 * Strict < keeps the earliest index on ties. For example, all slots at 20000 give max_distance
	 * 20000 and max_position 0.
	 */
	public void find_max()
	{
		max_distance=0;
		max_position = 0;
		for(int i=0;i<20;i++){
			if(max_distance < distance_array[i]){
				max_distance = distance_array[i];
				max_position = i;
			}
		}
	}
	
	// Coordinates are given in micro-degrees; result is in kilometres rounded to 4 decimals
	public static double GetDistance(double Lat1, double Lng1, double Lat2, double Lng2)
	{
	  // Computes the central angle with the haversine formula and scales it by the radius in km.
	  // Rounding multiplies by 10000, rounds and divides back, so 1.23456789 becomes 12345.6789,
	  // then 12346, then 1.2346.
	  double EARTH_RADIUS = 6378.137;
	  double radLat1 = rad(Lat1/1000000);
	  double radLat2 = rad(Lat2/1000000);
	  double a = radLat1 - radLat2;
	  double b = rad(Lng1/1000000) - rad(Lng2/1000000);
	  double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
	   Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
	  s = s * EARTH_RADIUS*10000;
	  s = Math.round(s);
	  s = s/10000;
	  return s;
	}
	/**
	 * Converts degrees to radians, so 180 gives π.
	 */
	private static double rad(double d)
	{
	    return d * Math.PI / 180.0;
	}
	
	public void backhome(View view) {
		// 起始目標頁面
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// 結束頁面上所有的Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 重新啟動首頁
		startActivity(intent);
		finish();
	}
	
	/**
	 * Sends "1" for all three types whatever the check boxes show, along with the current year.
	 */
	public void map(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("nature", "1");
		bundle.putString("culture", "1");
		bundle.putString("mixed", "1");
		bundle.putString("year", year);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, YearMapActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Shows one TextView per areas entry; a row gets the Visited background when its site has any
	 * history row.
	 */
	private class MyAdapter extends BaseAdapter {
		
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
	    	TextView tv = new TextView(getApplicationContext());
	        if(position%2==0){
	        	tv.setTextColor(getResources().getColor(R.color.listitem1));
	        }else{
	        	tv.setTextColor(getResources().getColor(R.color.listitem2));
	        }
	        mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME , MODE_PRIVATE, null);
			String[] id = id_string.split(";");
			// id[position] comes from id_string, in the same order as areas. The text finally
			// shown is areas[position], ellipsized at the end.
			Cursor c = mSQLiteDatabase.rawQuery("SELECT * FROM history where  site_id = "+ id[position],null);
			tv.setText("SELECT * FROM history where  site_id = "+ id[position]);
			if(c.getCount()!=0){
				tv.setBackgroundResource(R.color.Visited);
			}
	        tv.setSingleLine(true);
	        tv.setEllipsize(TextUtils.TruncateAt.END);
	        tv.setText(areas[position]);
	        tv.setTextSize(18f);
	        tv.setSingleLine(true);
	        tv.setGravity(Gravity.CENTER_VERTICAL);
	        return tv;
	    }

	}
}

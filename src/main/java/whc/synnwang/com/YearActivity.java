/*
 * Builds a per-year summary list of heritage sites from the local SQLite database and opens
 * YearDetailedActivity for the tapped year. onCreate runs one grouped query for the years. For
 * each year it then runs six COUNT queries, split by type code C, N and C/N, counting all sites
 * and the visited ones joined with history. The results go into one HashMap per row for a
 * SimpleAdapter. The same loop fills year_array in row order, which the click listener uses to map
 * a position to a year.
 */
package whc.synnwang.com;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class YearActivity extends Activity {
	/**
	 * Same file name that YearDetailedActivity opens, so both screens read the same tables.
	 */
	private static final String DATABASE_NAME = "w.db";
	String locale;
	ListView area_list;
	String[] areas;
	String[] area_string;
	String[] keywords;
	String[] year_array;
	String[] name_array;
	TextView tv;
	private SQLiteDatabase mSQLiteDatabase = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_year);
		// The display name is later checked for 中文 to choose between the _c and _e image sets.
		locale = this.getResources().getConfiguration().locale
				.getDisplayName();			
		area_list = (ListView)findViewById(R.id.listView1);
		mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME , MODE_PRIVATE, null);
		// Groups all sites by their inscribed value. The descending order sets each row's list
		// position, and year_array is indexed by that position.
		Cursor c1 = mSQLiteDatabase.rawQuery("SELECT inscribed, COUNT(*)  from list where 1 group by inscribed order by inscribed desc ",null);
		getActionBar().setTitle(getString(R.string.Home_Year));
		// With no rows, isAfterLast is true at once, so the loop is skipped and the list stays
		// empty.
		c1.moveToFirst();
		String area_string_value = new String("");
		String area_list_value = new String("");
		String keywords_string_value = new String("");
		String year_value = new String("");
		String name_value = new String("");
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        list.clear();
		while(!c1.isAfterLast()) {
			HashMap<String, Object> item = new HashMap<String, Object>();	
			// c2 is reused for all six per-year queries and closed after each one, so no cursor
			// stays open across iterations.
			Cursor c2 = mSQLiteDatabase.rawQuery("SELECT COUNT(*)  from list where inscribed='" + c1.getString(0) + "' and cshort='C'",null);
			c2.moveToFirst();
			String cul_count = c2.getString(0);
			item.put("cul", cul_count);
			c2.close();
			
			// Visited counts join history on site_id=id; the string goes to the row view while
			// getInt feeds the running visited total.
			c2 = mSQLiteDatabase.rawQuery("SELECT COUNT(*)  from list,history where site_id=id and inscribed='" + c1.getString(0) + "' and cshort='C'",null);
			c2.moveToFirst();
			item.put("cul_been", c2.getString(0));
			int cshort_visited = c2.getInt(0);
			c2.close();

			c2 = mSQLiteDatabase.rawQuery("SELECT COUNT(*)  from list where inscribed='" + c1.getString(0) + "' and cshort='N'",null);
			c2.moveToFirst();
			String nat_count = c2.getString(0);
			item.put("nat", nat_count);
			c2.close();
			
			c2 = mSQLiteDatabase.rawQuery("SELECT COUNT(*)  from list,history where site_id=id and inscribed='" + c1.getString(0) + "' and cshort='N'",null);
			c2.moveToFirst();
			item.put("nat_been", c2.getString(0));
			cshort_visited += c2.getInt(0);
			
			c2.close();

			c2 = mSQLiteDatabase.rawQuery("SELECT COUNT(*)  from list where inscribed='" + c1.getString(0) + "' and cshort='C/N'",null);
			c2.moveToFirst();
			String mix_count = c2.getString(0);
			item.put("mix", mix_count);
			c2.close();
			c2 = mSQLiteDatabase.rawQuery("SELECT COUNT(*)  from list,history where site_id=id and inscribed='" + c1.getString(0) + "' and cshort='C/N'",null);
			c2.moveToFirst();
			item.put("mix_been", c2.getString(0));
			cshort_visited += c2.getInt(0);
			c2.close();

			area_string_value += c1.getString(0)+" ("+getString(R.string.Total)+" : "+c1.getString(1)+" , "+getString(R.string.Natural_S)+": "+nat_count+", "+getString(R.string.Cultural_S)+": "+cul_count+", "+getString(R.string.Mixed_S)+": "+mix_count+");";
			
			item.put("year", c1.getString(0));
			// Only C, N and C/N visits are summed, while c1 column 1 counts every row of the year.
			// For example, 3 cultural, 1 natural and 0 mixed visits out of 12 sites give "4/12".
			item.put("total", Integer.toString(cshort_visited)+"/"+ c1.getString(1));
			
			// When the locale name contains 中文, the _c type icons are used; otherwise the _e icons
			// are used.
			if(locale.contains("中文")){
				item.put("img_cul",R.drawable.cultural_c);
				item.put("img_nat",R.drawable.natural_c);
				item.put("img_mix",R.drawable.mixed_c);
			}else{
				item.put("img_cul",R.drawable.cultural_e);
				item.put("img_nat",R.drawable.natural_e);
				item.put("img_mix",R.drawable.mixed_e);
			}
			list.add(item);
			// Filled in the same pass and order as list, so year_array[position] is the year of the
			// tapped row.
			year_value += c1.getString(0) + ";";
			area_list_value += c1.getString(0)+";";
			c1.moveToNext();
		}
		c1.close();
		// The database can close here because the click handler reads only year_array and never
		// queries.
		mSQLiteDatabase.close();
		areas = area_string_value.split(";");
		area_string = area_list_value.split(";");
		keywords = keywords_string_value.split(";");
		// split drops trailing empty strings, so "2019;2018;" yields exactly two entries, matching
		// the two rows.
		year_array = year_value.split(";");
		name_array = name_value.split(";");
		// Keys and view ids are paired by index, so both arrays must keep the same order and
		// length.
		SimpleAdapter adapter = new SimpleAdapter(this,list,R.layout.continent_list_item,new String[]{"year","total","img_cul","img_nat","img_mix","cul","nat","mix","cul_been","nat_been","mix_been"},new int[]{R.id.tv_year,R.id.tv_total,R.id.img_cul,R.id.img_nat,R.id.img_mix,R.id.tv_cul,R.id.tv_nat,R.id.tv_mix,R.id.tv_cul_been,R.id.tv_nat_been,R.id.tv_mix_been});		
		area_list.setAdapter(adapter);
        // listview item 點選事件
		area_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
    			Bundle bundle = new Bundle();
            	// All three type flags are 1, so the detail screen opens with every type shown.
            	bundle.putString("year", year_array[position]);
            	bundle.putInt("Natural", 1);
            	bundle.putInt("Cultural", 1);
            	bundle.putInt("Mixed", 1);
            	Intent intent = new Intent();
    			intent.setClass(YearActivity.this, YearDetailedActivity.class);
    			intent.putExtras(bundle);
    			startActivity(intent);      			
			}
        });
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
	 * Shows one TextView per areas entry, so its row count is areas.length.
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
	        // Alternates text colour between even and odd positions: listitem1 for 0, 2, 4 and
	        // listitem2 for the rest.
	        if(position%2==0){
	        	tv.setTextColor(getResources().getColor(R.color.listitem1));
	        }else{
	        	tv.setTextColor(getResources().getColor(R.color.listitem2));
	        }
	        tv.setText(areas[position]);
	        tv.setTextSize(18f);
	        tv.setSingleLine(true);
	        tv.setGravity(Gravity.CENTER_VERTICAL);
	        return tv;
	    }

	}
}

/*
 * Lists the sub-areas whose names contain the area passed in the "area" extra, each with
 * per-category site totals and visited counts, and opens the country list for the one tapped.
 * onCreate does all the database work once, closes the database and fills a SimpleAdapter. The
 * parallel areas and area_string arrays keep the same row order as that list, so a click position
 * maps to an area name. The remaining methods navigate to home, the area map or the area picker.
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

public class LargeAreaActivity extends Activity {

	private static final String DATABASE_NAME = "w.db";
	ListView area_list;
	/**
	 * areas holds labels with counts and area_string holds plain names; both are split from
	 * strings built in the same loop as the adapter rows, so index i matches row i.
	 */
	String[] areas,area_string;
	String areaname;

	private SQLiteDatabase mSQLiteDatabase = null;
	TextView tv;
	String locale="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_large_area);

		area_list = (ListView)findViewById(R.id.listView1);

		
		locale = getResources().getConfiguration().locale.getDisplayName();
        
		Bundle bundle = this.getIntent().getExtras();
        // The caller must supply an "area" extra; it serves both as the title and as a LIKE
        // pattern.
        areaname = bundle.getString("area");

        
        getActionBar().setTitle(areaname);
        
        mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
		// %areaname% matches any area containing it: "A" matches both "A-1" and "BA-2". count(*)
		// per group is the area's total number of sites.
		Cursor c1 = mSQLiteDatabase.rawQuery("SELECT DISTINCT area, count(*) FROM list where area like ? group by area order by area ASC ", new String[]{"%" + areaname + "%"});
		
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        list.clear();

        c1.moveToFirst();
        String area_labels = "";
        String area_names = "";

        while (c1.isAfterLast() == false) {
        	HashMap<String, Object> item1 = new HashMap<String, Object>();
        	
        	area_labels += c1.getString(0)+"（"+c1.getString(1)+"）"+";";  
        	area_names += c1.getString(0)+";";
        		
			// For each area, a total and a visited count are taken for each cshort category 'C',
			// 'N' and 'C/N'. Visited counts distinct site_id values in history, so several visits
			// to one site count once.
			Cursor count_cursor = mSQLiteDatabase.rawQuery("SELECT COUNT(*)  from list where area=? and cshort='C'", new String[]{c1.getString(0)});
			count_cursor.moveToFirst();
			String cul_total = count_cursor.getString(0);
			count_cursor.close();
			
			count_cursor = mSQLiteDatabase.rawQuery("SELECT COUNT(Distinct site_id)  from list,history where id=site_id and area=? and cshort='C'", new String[]{c1.getString(0)});
			count_cursor.moveToFirst();
			int visited_cul = count_cursor.getInt(0);
			item1.put("cul_been",count_cursor.getString(0));
			item1.put("cul", cul_total);
			count_cursor.close();

			count_cursor = mSQLiteDatabase.rawQuery("SELECT COUNT(*)  from list where area=? and cshort='N'", new String[]{c1.getString(0)});
			count_cursor.moveToFirst();
			String nat_total = count_cursor.getString(0);
			count_cursor.close();
			
			count_cursor = mSQLiteDatabase.rawQuery("SELECT COUNT(Distinct site_id)  from list,history where id=site_id and area=? and cshort='N'", new String[]{c1.getString(0)});
			count_cursor.moveToFirst();
			// Visited counts accumulate across the three queries: 2 cultural, 1 natural and 0
			// mixed visited give visited_total 3, shown as "3/10" when the area has 10 sites.
			int visited_cul_nat = visited_cul + count_cursor.getInt(0);
			item1.put("nat_been", count_cursor.getString(0));
			item1.put("nat", nat_total);
			count_cursor.close();
			
			count_cursor = mSQLiteDatabase.rawQuery("SELECT COUNT(*)  from list where area=? and cshort='C/N'", new String[]{c1.getString(0)});
			count_cursor.moveToFirst();
			String mix_total = count_cursor.getString(0);
			count_cursor.close();
			
			count_cursor = mSQLiteDatabase.rawQuery("SELECT COUNT(Distinct site_id)  from list,history where id=site_id and area=? and cshort='C/N'", new String[]{c1.getString(0)});
			count_cursor.moveToFirst();
			int visited_total = visited_cul_nat + count_cursor.getInt(0);
			item1.put("mix_been", count_cursor.getString(0));
			item1.put("mix", mix_total);
			
			
			// "year" is the text after the first hyphen of the area name, so "X-Y" gives "Y"; each
			// area value is expected to contain a hyphen.
			item1.put("year",c1.getString(0).split("-")[1]);
			item1.put("total",Integer.toString(visited_total)+"/"+c1.getString(1));
			
						
			// The category icon set is chosen by whether the locale display name contains
			// R.string.chinese.
			if (locale.contains(getString(R.string.chinese))){
				item1.put("img_cul",R.drawable.cultural_c);
				item1.put("img_nat",R.drawable.natural_c);
				item1.put("img_mix",R.drawable.mixed_c);
			}else{
				item1.put("img_cul",R.drawable.cultural_e);
				item1.put("img_nat",R.drawable.natural_e);
				item1.put("img_mix",R.drawable.mixed_e);
			}
			
			list.add(item1);
			c1.moveToNext();
			count_cursor.close();
			
		}    
        
        c1.close();
        // Closed here because every value the screen needs is now held in list and the two arrays.
        mSQLiteDatabase.close();  
        areas = area_labels.split(";");
        area_string = area_names.split(";");
      
		SimpleAdapter adapter=new SimpleAdapter(LargeAreaActivity.this,list,
				R.layout.continent_list_item,
				new String[]{"year","total","img_cul","img_nat","img_mix","cul","nat","mix","cul_been","nat_been","mix_been"},
				new int[]{R.id.tv_year,R.id.tv_total,R.id.img_cul,R.id.img_nat,R.id.img_mix,R.id.tv_cul,R.id.tv_nat,R.id.tv_mix,R.id.tv_cul_been,R.id.tv_nat_been,R.id.tv_mix_been});
		area_list.setAdapter(adapter);	
        
		area_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				//跳至國家列表
				HashMap<String, Object> item = list.get(position);  
				Bundle bundle = new Bundle();
				// Passes the plain area name, not the labelled one, and finish removes this screen
				// from the back stack.
				bundle.putString("area", area_string[position]);
				Intent intent = new Intent();
				intent.setClass(LargeAreaActivity.this,AreaCountryActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

                finish();
			}
		});		
   	
	}
	

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and removes the activities
	 * above it.
	 */
	public void backhome(View V){

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);            
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);            
        startActivity(intent);
        finish();  
	
	}
	/**
	 * Opens the map for the same area pattern with all three category flags set to "1".
	 */
	public void map(View V){
		Bundle bundle = new Bundle();	
		bundle.putString("nature","1");
		bundle.putString("culture","1");
		bundle.putString("mixed","1");
		bundle.putString("area", areaname);
    	
    	Intent intent = new Intent();
    	intent.putExtras(bundle);
    	intent.setClass(LargeAreaActivity.this, AreaMapActivity.class);				
    	startActivity(intent);   		   		
	}
	
	  /**
	   * Adapter over the areas labels that alternates text colours by even and odd position and
	   * returns the position as both item and id.
	   */
	  private class MyAdapter extends BaseAdapter{  
	        
        @Override  
        public int getCount() {  
            return areas.length;  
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
            TextView tv=new TextView(getApplicationContext());
            
            if(position%2== 0){
                tv.setTextColor(getResources().getColor(R.color.listitem1));
            }else{
                tv.setTextColor(getResources().getColor(R.color.listitem2));
            }      
            
            tv.setText(areas[position]);         
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            return tv;
        }  
  
    }  
	
	public void main_select(View V){
    	Intent intent = new Intent();
    	intent.setClass(LargeAreaActivity.this, AreaActivity.class);
    	startActivity(intent);
    	finish();
	}




}

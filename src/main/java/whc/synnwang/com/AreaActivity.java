/*
 * Shows a per-continent summary of World Heritage sites from the local SQLite database w.db and
 * lets the user open one continent. onCreate picks Chinese or English continent names from the
 * locale. It counts visited against listed sites overall for the action bar title. Then, for each
 * of the five continents, it counts cultural, natural and mixed sites and how many of each appear
 * in history. Each continent becomes one HashMap row for a SimpleAdapter, and a tap sends that
 * continent's name to LargeAreaActivity.
 */
package whc.synnwang.com;

import android.app.ActionBar;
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

public class AreaActivity extends Activity {
	private static final String DATABASE_NAME = "w.db";
	/**
	 * Parallel arrays indexed by continent position 0 to 4. Outside Chinese locales areas is
	 * overwritten with areas_en, so the SQL LIKE filters and the extra sent on tap both use the
	 * chosen name.
	 */
	String[] areas = { "亞洲", "歐洲", "美洲", "非洲", "大洋洲" };
	String[] areas_en = { "Asia", "Europe", "America", "Africa", "Oceania" };
	ListView area_list;
	/**
	 * Listed site count per continent, filled in onCreate in the same order as areas and read by
	 * MyAdapter.
	 */
	int[] num_sites = new int[5];
	TextView tv;
	private SQLiteDatabase mSQLiteDatabase = null;
	String locale="";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);

		area_list = (ListView) findViewById(R.id.listView1);
		ActionBar m_ab = this.getActionBar();
		m_ab.setTitle(getString(R.string.Home_Area));

		locale = getResources().getConfiguration().locale
				.getDisplayName();
		// The test is a substring match of R.string.chinese against the locale's display name;
		// when it fails, every entry of areas is replaced.
		if (!locale.contains(getString(R.string.chinese))) {
			for(int i=0;i<5;i++){
				areas[i]=areas_en[i];
			}
		}
		
		mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME,
				MODE_PRIVATE, null);

		Cursor c_total = mSQLiteDatabase
				.rawQuery("SELECT  count(*) FROM list where 1 ", null);
		c_total.moveToFirst();

		// Visited count: history rows joined to list on site_id=id, counting each site once
		// however many history entries it has. Example: 12 visited of 1000 listed gives the title
		// "You have travelled to 12/1000 Sites".
		Cursor c_total_been = mSQLiteDatabase
				.rawQuery(
						"select count(DISTINCT site_id) from history,list where site_id=id",
						null);

		c_total_been.moveToFirst();

		if (locale.contains(getString(R.string.chinese))) {
			m_ab.setTitle("您已經旅遊過 " + c_total_been.getString(0) + "/"
					+ c_total.getString(0) + " 個世界遺產");
		} else {
			m_ab.setTitle("You have travelled to " + c_total_been.getString(0)
					+ "/" + c_total.getString(0) + " Sites");
		}

		c_total.close();
		c_total_been.close();
		Cursor c;
		Cursor c_been;
		ArrayList<HashMap<String, Object>> listItem;
		listItem = new ArrayList<HashMap<String, Object>>();
		listItem.clear();

		// Builds one row per continent in the same order as areas, which the click handler relies
		// on when it indexes areas by list position.
		for (int i = 0; i < 5; i++) {

			HashMap<String, Object> map = new HashMap<String, Object>();

			// Sites are filtered by a substring match of the continent name on area and by cshort,
			// which is 'C', 'N' or 'C/N'. Each pair of queries gives the listed count and the
			// distinct visited count for one category.
			c = mSQLiteDatabase
					.rawQuery(
							"SELECT COUNT(*)  from list where area like '%"
									+ areas[i] + "%' and cshort='C'", null);
			c_been = mSQLiteDatabase
					.rawQuery(
							"SELECT COUNT(Distinct site_id)  from history,list where area like '%"
									+ areas[i]
									+ "%' and cshort='C' and site_id=id", null);
			c.moveToFirst();
			c_been.moveToFirst();
			map.put("cul", c.getString(0));
			map.put("cul_been", c_been.getString(0));
			c.close();
			c_been.close();

			c = mSQLiteDatabase
					.rawQuery(
							"SELECT COUNT(*)  from list where area like '%"
									+ areas[i] + "%' and cshort='N'", null);
			c_been = mSQLiteDatabase
					.rawQuery(
							"SELECT COUNT(Distinct site_id)  from history,list where area like '%"
									+ areas[i]
									+ "%' and cshort='N' and site_id=id", null);
			c.moveToFirst();
			c_been.moveToFirst();
			map.put("nat", c.getString(0));
			map.put("nat_been", c_been.getString(0));
			c.close();
			c_been.close();

			c = mSQLiteDatabase
					.rawQuery(
							"SELECT COUNT(*)  from list where area like '%"
									+ areas[i] + "%' and cshort='C/N'", null);
			c_been = mSQLiteDatabase
					.rawQuery(
							"SELECT COUNT(Distinct site_id)  from history,list where area like '%"
									+ areas[i]
									+ "%' and cshort='C/N' and site_id=id",
							null);
			c.moveToFirst();
			c_been.moveToFirst();
			map.put("mix", c.getString(0));
			map.put("mix_been", c_been.getString(0));

			// Label and icon set are chosen by whether the locale display name contains the
			// literal 中文.
			if (locale.contains("中文")) {
				map.put("year", areas[i]);
				map.put("img_cul", R.drawable.cultural_c);
				map.put("img_nat", R.drawable.natural_c);
				map.put("img_mix", R.drawable.mixed_c);
			} else {
				map.put("year", areas_en[i]);
				map.put("img_cul", R.drawable.cultural_e);
				map.put("img_nat", R.drawable.natural_e);
				map.put("img_mix", R.drawable.mixed_e);
			}

			c_total.close();
			c.close();
			c_been.close();

			// Continent totals over all categories: num_sites keeps the listed count, and total
			// shows visited/listed, e.g. "3/250".
			c_total = mSQLiteDatabase
					.rawQuery(
							"SELECT  count(*) FROM list where area like '%"
									+ areas[i] + "%' ", null);

			c_total_been = mSQLiteDatabase
					.rawQuery(
							"SELECT  count(Distinct site_id) FROM history,list where area like '%"
									+ areas[i] + "%' and id=site_id", null);

			c_total.moveToFirst();
			c_total_been.moveToFirst();

			num_sites[i] = c_total.getInt(0);

			map.put("total", c_total_been.getString(0) + "/"
					+ c_total.getString(0));
			listItem.add(map);
			c_total.close();
			c_total_been.close();
			c.close();
		}
		// Every count has been copied into the maps as strings, so the adapter needs no open
		// database.
		mSQLiteDatabase.close();

		// The from keys and to view ids are paired by position, so both arrays must keep the same
		// order and length.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.continent_list_item, new String[] { "year", "total",
						"img_cul", "img_nat", "img_mix", "cul", "nat", "mix",
						"cul_been", "nat_been", "mix_been" }, new int[] {
						R.id.tv_year, R.id.tv_total, R.id.img_cul,
						R.id.img_nat, R.id.img_mix, R.id.tv_cul, R.id.tv_nat,
						R.id.tv_mix, R.id.tv_cul_been, R.id.tv_nat_been,
						R.id.tv_mix_been });
		area_list.setAdapter(listItemAdapter);

		area_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> map = listItem
						.get(position);

				Bundle bl = new Bundle();

				bl.putString("area", areas[position]);
				Intent it = new Intent();
				it.setClass(AreaActivity.this, LargeAreaActivity.class);
				it.putExtras(bl);

				startActivity(it);

			};
		});
	}

	/**
	 * Row view that prints the continent name with its count in full-width parentheses, e.g. "Asia
	 * （250）", alternating text colour between even and odd positions.
	 */
	private class MyAdapter extends BaseAdapter {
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
			TextView tv = new TextView(getApplicationContext());
			if (position % 2 == 0) {
				tv.setTextColor(getResources().getColor(R.color.listitem1));
			} else {
				tv.setTextColor(getResources().getColor(R.color.listitem2));
			}
			tv.setText(areas[position] + "  （" + Integer.toString(num_sites[position])
					+ "）");
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			return tv;
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity by clearing the activities above
	 * it, and finish removes this screen as well.
	 */
	public void backhome(View v) {
		Intent backIntent = new Intent(getApplicationContext(),
				MainActivity.class);
		backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(backIntent);
		finish();
	}
}

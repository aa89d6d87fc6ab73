/*
 * Lists the countries of one region with counts of cultural, natural and mixed World Heritage
 * sites, both listed and visited, read from w.db. onCreate splits the incoming area extra for its
 * labels, collects the single-country states values for that area, dedupes them, and runs one
 * group of counting queries per country to fill a SimpleAdapter row. num_sites and
 * num_complete_sites are filled in the same loop and share positions with
 * distinct_countries_array. A tap opens CountryListActivity, and the buttons lead to the region,
 * the map or the continent list.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AreaCountryActivity extends Activity {
	String areaname="", back_name;
	String[] countries;
	private static final String DATABASE_NAME = "w.db";
	String distinct_countries="";
	String[] distinct_countries_array;
	ListView country_list;
	/**
	 * Sized for at most 50 countries; onCreate indexes both arrays by country position.
	 */
	int[] num_sites = new int[50];
	int[] num_complete_sites = new int[50];
	TextView tv;
	private SQLiteDatabase mSQLiteDatabase = null;
	String locale;
	String total="";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_country);

		locale = getResources().getConfiguration().locale.getDisplayName();

		country_list = (ListView) findViewById(R.id.listView1);

		Bundle bl = getIntent().getExtras();

		areaname = bl.getString("area");
		// The extra must hold a hyphen with text after it, or area_ch_en[1] throws. Part 0 labels
		// the button and is kept for area_select, and part 1 becomes the title. The full string is
		// still used for the area=? match.
		String[] area_ch_en = areaname.split("-");
		back_name = area_ch_en[0];

		Button area_button = (Button) findViewById(R.id.area);
		area_button.setText(area_ch_en[0]);

		ActionBar m_ab = this.getActionBar();
		m_ab.setTitle(area_ch_en[1]);

		mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME,
				MODE_PRIVATE, null);

		ArrayList<HashMap<String, Object>> listItem;
		// Only states values without a comma are taken, so rows naming several countries add no
		// names of their own. The LIKE filters below still count such rows under each named
		// country.
		Cursor c = mSQLiteDatabase
				.rawQuery(
						"SELECT DISTINCT states FROM list where area=?"
								+ " and states NOT Like '%,%' order by states ASC",
						new String[] { areaname });

		listItem = new ArrayList<HashMap<String, Object>>();
		listItem.clear();

		int i, j;
		boolean duplicate;
		c.moveToFirst();
		String states = "";

		// Names are joined with a trailing comma, and split drops trailing empties, so "A,B,"
		// gives ["A","B"]. With no rows, states is "" and split yields one empty name, which
		// LIKE '%%' matches against every row.
		while (!c.isAfterLast()) {
			states += c.getString(0) + (",");
			c.moveToNext();
		}

		c.close();
		countries = states.split(",");

		// Keeps the first occurrence of each name with a quadratic scan and joins the kept names
		// with semicolons; split then turns them into the final array.
		for (i = 0; i < countries.length; i++) {
			duplicate = false;
			String s = countries[i];
			for (j = 0; j < i; j++) {
				if (s.equals(countries[j])) {
					duplicate = true;
				}
			}
			if (duplicate == false) {
				distinct_countries += s + ";";
			}
		}
		distinct_countries_array = distinct_countries.split(";");

		for (i = 0; i < distinct_countries_array.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// country names are bound as parameters, they may contain quotes
			String[] states_arg = new String[] { "%"
					+ distinct_countries_array[i] + "%" };
			// c_all stays open until its count is copied into total further down.
			Cursor c_all = mSQLiteDatabase
					.rawQuery(
							"SELECT count(*) FROM list where states like ?",
							states_arg);
			c_all.moveToFirst();
			num_sites[i] = c_all.getInt(0);
			c = mSQLiteDatabase
					.rawQuery(
							"SELECT COUNT(*)  from list where states like ?"
									+ " and cshort='C'", states_arg);
			c.moveToFirst();
			map.put("cul", c.getString(0));
			c.close();

			c = mSQLiteDatabase
					.rawQuery(
							"SELECT COUNT(Distinct site_id)  from list,history where site_id=id and states like ?"
									+ " and cshort='C'", states_arg);
			c.moveToFirst();
			map.put("cul_been", c.getString(0));
			// sum adds the three distinct visited counts. With 2 cultural, 1 natural and 0 mixed
			// visited out of 7 listed, total becomes "3/7".
			int sum = c.getInt(0);
			c.close();

			c = mSQLiteDatabase
					.rawQuery(
							"SELECT COUNT(*)  from list where states like ?"
									+ " and cshort='N'", states_arg);
			c.moveToFirst();
			map.put("nat", c.getString(0));
			c.close();

			c = mSQLiteDatabase
					.rawQuery(
							"SELECT COUNT(Distinct site_id)  from list,history where site_id=id and states like ?"
									+ " and cshort='N'", states_arg);
			c.moveToFirst();
			map.put("nat_been", c.getString(0));
			sum += c.getInt(0);
			c.close();

			c = mSQLiteDatabase
					.rawQuery(
							"SELECT COUNT(*)  from list where states like ?"
									+ " and cshort='C/N'", states_arg);
			c.moveToFirst();
			map.put("mix", c.getString(0));
			c.close();

			c = mSQLiteDatabase
					.rawQuery(
							"SELECT COUNT(Distinct site_id)  from list,history where site_id=id and states like ?"
									+ " and cshort='C/N'", states_arg);
			c.moveToFirst();
			map.put("mix_been", c.getString(0));
			sum += c.getInt(0);
			// year carries the country name into the tv_year view of the shared row layout.
			map.put("year", distinct_countries_array[i]);

			map.put("total", Integer.toString(sum) + "/" + c_all.getString(0));
			c.close();

			if (locale.contains(getString(R.string.chinese))) {
				map.put("img_cul", R.drawable.cultural_c);
				map.put("img_nat", R.drawable.natural_c);
				map.put("img_mix", R.drawable.mixed_c);
			} else {
				map.put("img_cul", R.drawable.cultural_e);
				map.put("img_nat", R.drawable.natural_e);
				map.put("img_mix", R.drawable.mixed_e);
			}
			c_all.close();

			// This LIKE has no wildcard, so it matches only description_tw equal to that text,
			// ignoring case only for ASCII letters.
			c = mSQLiteDatabase
					.rawQuery(
							"SELECT count(*) FROM list where states like ?"
									+ " and description_tw like '世界遺產介紹'",
							states_arg);
			c.moveToFirst();
			num_complete_sites[i] = c.getInt(0);

			listItem.add(map);
			c.close();
		}
		mSQLiteDatabase.close();

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.continent_list_item, new String[] { "year", "total",
						"img_cul", "img_nat", "img_mix", "cul", "nat", "mix",
						"cul_been", "nat_been", "mix_been" }, new int[] {
						R.id.tv_year, R.id.tv_total, R.id.img_cul,
						R.id.img_nat, R.id.img_mix, R.id.tv_cul, R.id.tv_nat,
						R.id.tv_mix, R.id.tv_cul_been, R.id.tv_nat_been,
						R.id.tv_mix_been });
		country_list.setAdapter(listItemAdapter);

		country_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle bl = new Bundle();
				// Newlines are removed from the country name sent on, and area forwards the full
				// unsplit extra.
				bl.putString("country",
						distinct_countries_array[position].replace("\n", ""));
				bl.putString("area", areaname);

				Intent it = new Intent();
				it.setClass(AreaCountryActivity.this, CountryListActivity.class);
				it.putExtras(bl);

				startActivity(it);

			};
		});

	}

	/**
	 * Row view: a country with no matching description shows "Name（5）"; otherwise the count is
	 * prefixed in 【】, e.g. "【2】Name(5)". Text colour alternates between even and odd positions.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return distinct_countries_array.length;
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
			if (num_complete_sites[position] == 0) {
				tv.setText(distinct_countries_array[position] + "（"
						+ Integer.toString(num_sites[position]) + "）");
			} else {
				tv.setText("【" + Integer.toString(num_complete_sites[position])
						+ "】" + distinct_countries_array[position] + "("
						+ Integer.toString(num_sites[position]) + ")");
			}
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER_VERTICAL);

			return tv;
		}
	}

	/**
	 * Clears activities above an existing MainActivity, then finishes this screen.
	 */
	public void backhome(View v) {
		Intent backIntent = new Intent(getApplicationContext(),
				MainActivity.class);
		backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(backIntent);
		finish();
	}

	/**
	 * Sends back_name, the part before the hyphen, to LargeAreaActivity and finishes this screen.
	 */
	public void area_select(View v) {

		Bundle bl = new Bundle();
		bl.putString("area", back_name);
		Intent ii = new Intent(this, LargeAreaActivity.class);
		ii.putExtras(bl);
		startActivityForResult(ii, 0);
		finish();
	}

	/**
	 * Turns on all three categories with "1" flags and passes the full area name; this screen
	 * stays on the back stack.
	 */
	public void map(View v) {
		Bundle bl = new Bundle();
		bl.putString("nature", "1");
		bl.putString("culture", "1");
		bl.putString("mixed", "1");
		bl.putString("area", areaname);

		Intent ii = new Intent();
		ii.putExtras(bl);
		ii.setClass(this, AreaCountryMapActivity.class);
		startActivity(ii);
	}

	/**
	 * Opens the continent list and finishes this screen.
	 */
	public void main_select(View v) {
		Intent it = new Intent();
		it.setClass(this, AreaActivity.class);
		startActivity(it);
		finish();
	}
}

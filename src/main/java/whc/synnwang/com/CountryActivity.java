/*
 * Rebuilds the "list" table in w.db on every start, fills it from a JSON array downloaded over
 * HTTP, and shows how many distinct states values were stored. The download, the parsing and the
 * inserts all run inside onCreate on the calling thread, so the count appears only after every
 * step has finished. A failed download or an unparseable body shows "FAIL" and returns before any
 * row is written.
 */
package whc.synnwang.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryActivity extends Activity {

	TextView status_text;
	private SQLiteDatabase mSQLiteDatabase = null;
	private static final String DATABASE_NAME = "w.db";
	
	String region;
	Cursor cursor;
	int   i;
	String longitude;
	String latitude;
	String id_number;
	String criteria_txt;
	EditText search;
	
	/**
	 * Starts as a single space, and each downloaded line is appended with no separator; org.json
	 * skips the leading whitespace when parsing.
	 */
	String str=" ";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		status_text=(TextView) findViewById(R.id.textView1);
		search=(EditText) findViewById(R.id.editText1);
	
		mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME,
											   Context.MODE_PRIVATE,
											   null);
		// Dropping the table first means rows from earlier runs never survive, so the count below
		// reflects only this download.
		mSQLiteDatabase.execSQL("Drop TABLE IF EXISTS list");
		String  CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS list (index_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, uniquenumber INTEGER, name TEXT, description TEXT, inscribed TEXT,  criteria TEXT, region TEXT ,latitude INTEGER,longitude INTEGER, category TEXT, cshort TEXT, states TEXT, area TEXT, iso TEXT, udnp TEXT)";
		mSQLiteDatabase.execSQL(CREATE_TABLE);
		
		try {
			String serverUrl = "http://203.0.113.10/lab/whc.php";
		
			URL html = new URL(serverUrl);
			InputStreamReader is = new InputStreamReader(html.openStream());
			BufferedReader in = new BufferedReader(is);
	
			String line = in.readLine();
			while (line != null) {
				str+=line;
				line = in.readLine();
			}
		}
		catch(Exception e){
			e.printStackTrace();
			status_text.setText("FAIL");
			return;
		}
		JSONArray result=null;
		try {
			result = new JSONArray(str);		
		} catch (JSONException e) {
			e.printStackTrace();
			status_text.setText("FAIL");
			return;
		}
		
		for(int i=0;i<result.length();i++){
		  
			try {
				JSONObject jsonObject=result.getJSONObject(i);
				try{
					// The placeholders bind values by position, so the column list must match the
					// array order below: unique_number fills uniquenumber and id_no fills id,
					// while region is never set.
					String INSERT_DATA="INSERT INTO list (uniquenumber,id,name,description,inscribed,longitude,latitude,criteria,category,cshort,states,area,iso,udnp) Values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				
					mSQLiteDatabase.execSQL(INSERT_DATA, new Object[]{
							jsonObject.getString("unique_number"),
							jsonObject.getString("id_no"),
							jsonObject.getString("name_en").replace("'", ""),
							jsonObject.getString("short_description_en").replace("'", ""),
							jsonObject.getString("date_inscribed"),
							jsonObject.getString("longitude"),
							jsonObject.getString("latitude"),
							jsonObject.getString("criteria_txt"),
							jsonObject.getString("category"),
							jsonObject.getString("category_short"),
							jsonObject.getString("states_name_en").replace("'", ""),
							jsonObject.getString("area_en").replace("'", ""),
							jsonObject.getString("iso_code"),
							jsonObject.getString("udnp_code")});
				}
				catch(JSONException e){
					// An element missing any of these keys is skipped and the loop goes on; FAIL1
					// or FAIL2 is later overwritten by the count.
					status_text.setText("FAIL1");
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				status_text.setText("FAIL2");
			}
		}

		
		// An aggregate query always yields one row, so moveToFirst succeeds even when nothing was
		// inserted, and the text then becomes "0".
		cursor = mSQLiteDatabase.rawQuery("SELECT count(DISTINCT states) FROM list where 1  ", null);
		cursor.moveToFirst();
	
			
		status_text.setText(cursor.getString(0));
		
		
			
	}
	public void Back(View v) {

		// CLEAR_TOP brings an existing MainActivity forward and finishes the activities above it;
		// finish also closes this one.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

}

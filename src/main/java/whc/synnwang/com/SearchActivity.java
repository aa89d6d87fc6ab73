/*
 * Finds heritage sites whose names, descriptions, states or Chinese keywords contain the typed
 * text, and lists them. onCreate opens "w.db" and keeps that handle for all searches. search()
 * runs one LIKE query, then for each result row queries history and favorite to build a list item
 * with a type icon, visited date or placeholder, heart icon and asset picture. A ViewBinder draws
 * the picture and colours the visited text. Tapping an item opens ListActivity with the site's
 * English name as "heritage" and its states value as "country".
 */
package whc.synnwang.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends Activity {
EditText ed;
ListView area_list;
/**
 * Row count of the latest search; the click handler ignores taps while it is 0.
 */
int size;
Cursor cursor;
private SQLiteDatabase mSQLiteDatabase = null;
private static final String DATABASE_NAME = "w.db";
String search_text,locale;
String[][] search_heritage = new String[20][4];
String[] areas, area_string;


    public SearchActivity()
    {
    	search_text=new String("");
    	size=0;
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		locale = getResources().getConfiguration().locale.getDisplayName();
		getActionBar().setTitle(getString(R.string.Home_Search));
		ed = (EditText)findViewById(R.id.editText1);
		area_list = (ListView)findViewById(R.id.listView1);
		
		mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	}
	
	public void search(View v)
	{
		search_text = ed.getText().toString();
		// Empty text runs no query and leaves earlier results on screen.
		if (!search_text.equalsIgnoreCase(""))
		{
			// Six placeholders share one pattern; "limit 0,30" returns at most 30 rows, starting
			// at the first, ordered by name.
			String sqlstring = "SELECT name,name_tw,states,id,cshort,description_tw,description,latitude,longitude"+
					" FROM list where name like ?"+
					" or name_tw like ?"+
					" or description like ?"+
					" or states like ? "+
					" or keywords_tw like ? "+
					" or description_tw like ? "+
					" order by name limit 0,30";
			// Wrapping the text in % matches it anywhere, so "wall" becomes "%wall%".
			String pattern = "%" + search_text + "%";
			cursor = mSQLiteDatabase.rawQuery(sqlstring, new String[]{pattern, pattern, pattern, pattern, pattern, pattern});
			cursor.moveToFirst();
			size = cursor.getCount();
			final	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>(); 
				 list.clear();			
				while (!cursor.isAfterLast()) 
				{
					HashMap<String, Object> item = new HashMap<String, Object>();
					// Chinese is detected from the locale's display name; only the shown name and
					// icon set change, while "ename" holds column 0, the English name, in both
					// branches, so the extra sent on click does not depend on locale.
					if (locale.contains("中文"))
					{
						// Column 4 (cshort) picks the icon: "C" is cultural, "N" is natural, any
						// other value is mixed.
						if (cursor.getString(4).equals("C"))
							item.put("type", R.drawable.cultural_c);
						else if (cursor.getString(4).equals("N"))
							item.put("type", R.drawable.natural_c);
						else
							item.put("type", R.drawable.mixed_c);
						item.put("country", cursor.getString(2));
						item.put("name", cursor.getString(1));
						item.put("ename", cursor.getString(0));
					}
					else 
					{
						if (cursor.getString(4).equals("C"))
							item.put("type", R.drawable.cultural_e);
						else if (cursor.getString(4).equals("N"))
							item.put("type", R.drawable.natural_e);
						else
							item.put("type", R.drawable.mixed_e);
						item.put("country", cursor.getString(2));
						item.put("name", cursor.getString(0));
						item.put("ename", cursor.getString(0));
					}
								
					Cursor cur_history;
					// Column 3 is the site id; with no history rows the placeholder string is
					// shown, otherwise the been_date of the first row returned.
					cur_history = mSQLiteDatabase.rawQuery("SELECT * FROM history where site_id="+cursor.getString(3), null);
					cur_history.moveToFirst();
					if (cur_history.getCount()==0)
			    		item.put("been", getString(R.string.future));
			    	else
			    		item.put("been", cur_history.getString(2));	
					cur_history.close();
					
					Cursor cur_fav;
					// Any favorite row for the site shows the full heart, none shows the empty
					// one.
					cur_fav = mSQLiteDatabase.rawQuery("SELECT * FROM favorite where site_id="+cursor.getString(3), null);
					cur_fav.moveToFirst();
			    	if (cur_fav.getCount()==0)
			    		item.put("fav", R.drawable.empty_heart);		    		
			    	else
			    		item.put("fav", R.drawable.full_heart);		    		
					cur_fav.close();
					
				    try {			        
			        	// Loads site_<id>.jpg as a full-size Bitmap; when the asset is missing the
			        	// item has no "pic" entry and the error is only printed.
			        	InputStream imgstream = getAssets().open("site_"+cursor.getString(3)+".jpg");			       	
						item.put("pic", BitmapFactory.decodeStream(imgstream));
							        
					    	
			         } catch (IOException e) {
						e.printStackTrace();
				     }
						
					list.add(item);				   
						cursor.moveToNext();
				}
				cursor.close();
				 // Maps picture, name, states, type icon, visited text and heart to the
				 // year_list_item views.
				 SimpleAdapter listItemAdapter= new SimpleAdapter(this, list, R.layout.year_list_item,
			   			new String[]{ "pic","name", "country","type","been","fav"}, new int[]{R.id.list_img, R.id.list_name, R.id.list_year,R.id.list_type,R.id.list_visited,R.id.list_fav});
				 // SimpleAdapter's default binding puts only resource ids or strings into an
				 // ImageView, so Bitmaps are set here; the visited text is DarkBlue for the
				 // placeholder and Salmon for a date, and returning false leaves the other views
				 // to default binding.
				 listItemAdapter.setViewBinder(new  SimpleAdapter.ViewBinder() {
				  
			        @Override
			        public boolean setViewValue(View arg0, Object arg1, String arg2) {
			            //判断是否为我们要处理的对象
			            if(arg0.getId() == R.id.list_img){
			                Bitmap bp = (Bitmap) arg1;
			                ImageView iv = (ImageView) arg0;
			                iv.setImageBitmap(bp);
			                return true;}		                
			            else if (arg0.getId() == R.id.list_visited)
			            {
			            	String visited=(String) arg1;
			            	TextView tv = (TextView)arg0;
			            	tv.setText(visited);
			            	if (visited.equals(getString(R.string.future)))
			            		tv.setTextColor(getResources().getColor(R.color.DarkBlue));
			            	else
			            		tv.setTextColor(getResources().getColor(R.color.Salmon));
			            	return true;			                
			            }
			                
			            else//否则false,使用默认绑定
			                return false;
			        }
			    });
				 area_list.setAdapter(listItemAdapter);
				 area_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The list is only read when the last search found rows.
							if (size>0)
							{
							HashMap<String, Object> itemData = list.get(position);
							Bundle bundle = new Bundle();
	
							bundle.putString("heritage",
									(String) itemData.get("ename"));
							bundle.putString("country",
									(String) itemData.get("country"));
							
							// The result cursor was already closed after its loop; closing it
							// again does nothing. The next search assigns a fresh one.
							cursor.close();
							
							Intent intent = new Intent();
							intent.setClass(SearchActivity.this,
								ListActivity.class);
							intent.putExtras(bundle);
							SearchActivity.this.startActivity(intent);	

			}	
			}});
				 // Clears focus and hides the keyboard once results are shown.
				 ed.clearFocus();
				 InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				 im.hideSoftInputFromWindow(ed.getWindowToken(), 0);
				 im.showSoftInput(ed, 0);
		}
	}
	
	/**
	 * Goes back to MainActivity and finishes this activity.
	 */
	public void backhome (View v)
	{
    	Intent intent = new Intent(getApplicationContext(),MainActivity.class);
        // Return to an existing MainActivity, clearing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Start the intent using StartActivity.
        startActivity(intent);
		this.finish();			
	}	

}

/*
 * Shows and edits the visit history of one heritage site stored in the local SQLite database
 * "w.db". onCreate finds the site row in table list whose name matches the "heritage" extra, keeps
 * its id and names, titles the action bar by locale and uses the site's asset picture as the logo.
 * showlist then loads that site's history rows into the ListView. The menu action opens a date
 * picker and then a note dialog that writes a new visit. Tapping a row offers edit or delete. Each
 * write reopens the database through the shared mSQLiteDatabase field, closes it, and calls
 * showlist to rebuild the shared list.
 */
package whc.synnwang.com;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class RecordsActivity extends Activity {
	/**
	 * Filled from the site row in onCreate; id is the key for every history query, insert, update
	 * and delete below.
	 */
	String country, id, name, description, inscribe, criterion, area, keywords, heritagename, name_tw, keywords_tw,
			description_tw, latitude, longitude, imgurl, total_views, total_visits,country_in;
	Bundle bundle;
	/**
	 * Gate for the note dialog: set to 1 before the date picker opens and cleared by the first
	 * onDateSet, so a second onDateSet call from the same picker does nothing.
	 */
	int initialize;
	String locale;
	Cursor cursor;
	TextView tv_name;
	ListView lv_history;
	private static final String DATABASE_NAME = "w.db";
	private SQLiteDatabase mSQLiteDatabase = null;
	/**
	 * Rows behind the history ListView; showlist clears and refills it, and the item click handler
	 * indexes it by position, so its order must match the adapter's.
	 */
	final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records);
		initialize=1;
		
		mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		
		bundle= getIntent().getExtras();
    	// The extra is bound as the LIKE pattern with no wildcards, so it matches the whole name,
    	// ignoring ASCII case in SQLite.
    	heritagename = bundle.getString("heritage");
		String sqlstring = "SELECT * FROM list where  name like ?";
		cursor = mSQLiteDatabase.rawQuery(sqlstring, new String[]{heritagename});
		
		
lv_history= (ListView)findViewById(R.id.listView1);		
		
	    // Only the first matching row is read; the column numbers depend on the list table's
	    // layout (1 id, 3 name, 16 name_tw, 19 total_views).
	    cursor.moveToFirst();
	
	  	id = cursor.getString(1);
	    name = cursor.getString(3);
	  	description = cursor.getString(4);
	  	inscribe = cursor.getString(5);
	  	criterion = cursor.getString(6);
	  	area = cursor.getString(13);
	  	keywords = cursor.getString(7);
	  	name_tw = cursor.getString(16);
	  	keywords_tw = cursor.getString(17);
	  	description_tw = cursor.getString(18);
	  	total_views = cursor.getString(19);
		ActionBar ab = getActionBar();
		locale = getResources().getConfiguration().locale.getDisplayName();
		// When the locale's display name contains the Chinese marker string, name_tw becomes the
		// title and name the subtitle; otherwise the two swap places.
		if (locale.contains(getString(R.string.chinese)))
		{	
			ab.setTitle(name_tw);
			ab.setSubtitle(name);
		}			
		else {
			ab.setTitle(name);
			ab.setSubtitle(name_tw);			
		}
		  
	  	try{
	  		// The picture asset is named after the id, so id 12 loads site_12.jpg; it is scaled to
	  		// 300x300 for the logo, and a missing asset leaves the default logo.
	  		InputStream imgstream = getAssets().open("site_"+id+".jpg");
	  		Bitmap image = BitmapFactory.decodeStream(imgstream);
	  		imgstream.close();
	  		Bitmap bmp_resized = Bitmap.createScaledBitmap(image,300,300, true);	  		  		
	  		Drawable drawable = new BitmapDrawable(bmp_resized);
	  		 ab.setLogo(drawable);
		}catch(IOException ex){
			
		}
	  	
		// The database is closed here because showlist opens its own handle.
		cursor.close();			
		mSQLiteDatabase.close();
		showlist();
		
		
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	 
		
	    
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_record_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// This menu item starts the add-visit flow; resetting initialize lets the next date choice
		// open the note dialog.
		case R.id.action_search:
			initialize=1;
			Add_record();
			return true;			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	
	/**
	 * Returns to ListActivity with the same extras this activity received, then finishes this one.
	 */
	public void backhome(View v)
	{	
	    Intent intent = new Intent();
	    intent.setClass(getApplicationContext(), ListActivity.class);
	    intent.putExtras(bundle);
	    startActivity(intent);
	    this.finish();		
	}
	
	
    
    /**
     * Opens a date picker set to today; the chosen date leads to a note dialog whose OK saves the
     * visit.
     */
    public void Add_record() {   
        
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        
        DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
            	String date = "";
            	date=date+Integer.toString(year)+"-";
            	// The picker's month is zero-based, so month 2 is written as "03"; with the day
            	// padded the same way, month 2 and day 7 give "-03-07", which keeps dates sorting
            	// as text.
            	if (month < 9)
            		date = date+"0"+Integer.toString(month+1)+"-";
            	else 
            		date = date+Integer.toString(month+1)+"-";
            	if (day<10)
            		date=date+"0"+Integer.toString(day);
            	else
            		date=date+Integer.toString(day);
            	
            	// Only the first onDateSet call after a menu action passes; it closes the gate at
            	// once.
            	if (initialize!=0)
            	{	
            		initialize =0;
            		
            		AlertDialog.Builder alert = new AlertDialog.Builder(RecordsActivity.this);
            		final EditText edittext = new EditText(RecordsActivity.this);
            		alert.setMessage(date);
            		alert.setTitle("Enter a Note");

            		// The date is copied to a final local so the OK listener can use it.
            		final String dateString = date;
            		alert.setView(edittext);

            		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int whichButton) {
            				String note = edittext.getText().toString();
            				// Reopens the database, adds one to the site's visit count in list,
            				// logs an update_history row with visit 1, inserts the history row
            				// with date and note bound as parameters, closes, and refreshes the
            				// list.
            				mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            				String his_sql ="INSERT INTO history (site_id,been_date,note)" +
            						" Values("+id+",?,?)";
            				String upd_sql = "INSERT INTO update_history (site_id,visit)" +
            						" Values("+id+",1)";
            				String inc_sql ="Update `list` set `visit`=visit+1 where id="+id;
            				mSQLiteDatabase.execSQL(inc_sql);
            				mSQLiteDatabase.execSQL(upd_sql);
            				mSQLiteDatabase.execSQL(his_sql, new Object[]{dateString, note});
            				mSQLiteDatabase.close();
        					showlist();

            			}
            		});

            		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int whichButton) {
            				// Canceled.
            			}
            		});
            		alert.show();
            	}

            }
            
            public void onClick(DialogInterface dialog, int which) {
                // If the negative button was pressed
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                    
                    Toast.makeText(RecordsActivity.this, "Negative", Toast.LENGTH_LONG).show();
                }
            }
        };
        
        
        // Starts the picker on today's year, month and day taken from the Calendar above.
        DatePickerDialog datepicker =new DatePickerDialog(this, onDateSet, year, month, day);

        datepicker.setCancelable(true);
        DialogInterface.OnClickListener suppressClickEvent = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE)
                    dialog.dismiss();
            }
        };
        
        
        // An empty Cancel listener makes that button just close the picker without passing a date
        // on.
        datepicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog, int which) {
        		
        		}});
        
        
        datepicker.show();
    }
    
    
    /**
     * Opens the database, reads this site's history rows sorted by been_date (zero-padded dates
     * sort correctly as text), rebuilds list, binds it and installs the click handler; the
     * database is closed again at the end.
     */
    public void showlist()
	{
	  	mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	    String sqlstring = "SELECT * FROM history where  site_id = "+id+" ORDER by been_date ASC";
	  	
	    cursor = mSQLiteDatabase.rawQuery(sqlstring, null);
		cursor.moveToFirst();
		list.clear();		
		int i = 1;
		while (!cursor.isAfterLast()) 
		{
     		HashMap<String, Object> item = new HashMap<String, Object>();
     		// Column 0 is the row key, kept under "index" for edit and delete; "id" is a display
     		// counter starting at 1; columns 2 and 3 are the date and the note.
     		item.put("index", cursor.getString(0));     		
     		item.put("id", Integer.toString(i++));
     		item.put("date", cursor.getString(2));
			item.put("note", cursor.getString(3));	     			
			list.add(item);
			cursor.moveToNext();	    				    			
		}
	
		// Shows the counter, date and note of each row in the recordlistview layout.
		SimpleAdapter listItemAdapter= new SimpleAdapter(this, list, R.layout.recordlistview, new String[]{"id","date", "note"}, new int[]{R.id.id,R.id.date, R.id.tv_note});
		lv_history.setAdapter(listItemAdapter);	
		
		// Reinstalled on every refresh; it reads the tapped row's key, date and note from list by
		// position.
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> itemData = list.get(position);
				final String index_id = (String) itemData.get("index");
				final String record_date = (String) itemData.get("date");
				final String record_note = (String) itemData.get("note");
				AlertDialog.Builder alert = new AlertDialog.Builder(RecordsActivity.this);
				alert.setTitle((String) itemData.get("date"));
				// The message shows the note, then the alert text from resources.
				alert.setMessage(getString(R.string.Records_Note)+"："+"\n"+itemData.get("note")+"\n\n"+getString(R.string.Records_Alert));
				alert.setNegativeButton(getString(R.string.Records_OK), null);
				// Edit opens a second dialog prefilled with the note; OK writes the new text,
				// bound as a parameter, to the row with this index_id and refreshes.
				alert.setNeutralButton(getString(R.string.Records_Edit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder alert = new AlertDialog.Builder(RecordsActivity.this);
	            		final EditText edittext = new EditText(RecordsActivity.this);

	            		edittext.setText(record_note);
	            		alert.setTitle(record_date);

	            		alert.setView(edittext);

	            		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            			public void onClick(DialogInterface dialog, int whichButton) {
	            				String note = edittext.getText().toString();
	            				mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	            				String his_sql ="UPDATE history set note=? where index_id="+index_id;
	            				mSQLiteDatabase.execSQL(his_sql, new Object[]{note});
	            				mSQLiteDatabase.close();
	        					showlist();

	            			}
	            		});

	            		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            			public void onClick(DialogInterface dialog, int whichButton) {
	            				// Canceled.
	            			}
	            		});
	            		alert.show();
						
					}
				});
				// Delete removes the row with this index_id, closes the database and refreshes the
				// list.
				alert.setPositiveButton(getString(R.string.Records_Delete), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {				
					mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
							String sqlstring = "DELETE from history where index_id="+index_id;
	      		    	mSQLiteDatabase.execSQL(sqlstring);
	      		    	mSQLiteDatabase.close();
	      		    	showlist();	      		    		
					}
				});
				alert.show();		
									
			}
			});
				
				
				
		// The handle opened at the top is closed; the dialog buttons each open their own when
		// clicked.
		mSQLiteDatabase.close();
		
	}
	
}

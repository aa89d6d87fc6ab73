/*
 * Shows a country's heritage sites as colored markers on a Google Map, with three check boxes that
 * filter natural, cultural and mixed sites. The map loads asynchronously. onMapReady reads the
 * country extra, sets all three filters on and attaches the check box listeners. It then centers
 * the camera on the device's last GPS fix or a saved home location, installs the marker dialog and
 * draws the markers. drawoverlays clears the map and re-queries the database on every call using
 * the nature, culture and mixed fields that the listeners update. Marker snippets carry
 * '&'-separated fields that the dialog splits to open ListActivity.
 */
package whc.synnwang.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * SiteMap(Marker) Activity
 *  
 * An activity to display sites marked with markers on Google Map
 */

public class CountryMapActivity extends FragmentActivity implements OnMapReadyCallback {
    
    //Declare a Google Map instance
    GoogleMap mapView;
    
    //local language
    String locale;
    
    //declare the longitude and latitude
    double latit, longi;
  
    /**
     * Starting camera position, converted back from microdegrees.
     */
    LatLng gp;
      
    //define the a shared preference instance
	SharedPreferences settings;
    
    //database file name
    private static final String DATABASE_NAME= "w.db";
    
    /**
     * Stays 0 until onMapReady sets it to 1; the listeners change their flags only when it is
     * nonzero.
     */
    int initialize=0;
    
    Bundle outbundle=new Bundle();
    
    String countryname;
    
    int[] draw= new int[3];
    
    /**
     * Type filters passed to drawoverlays; 1 draws that site type and any other value hides it.
     */
    int nature, culture, mixed;
    
  //declare the variables
    private SQLiteDatabase mSQLiteDatabase = null;
    
    CheckBox naturebox, culturebox, mixedbox;


	/**
	 * Only the layout and the async map request happen here; mapView stays null until onMapReady,
	 * which is why all other setup and drawing wait for that callback.
	 */
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_country_map);
	    
	  //load the Google Map for displaying
	    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.ggmap);
	    mapFragment.getMapAsync(this);
	 
	}
	
	public void onMapReady(GoogleMap map) {
		mapView = map;
	    //get current locale 
	    locale = getResources().getConfiguration().locale.getDisplayName();
	    
	    //get shared preference
	    settings = getSharedPreferences("WHC_PREF", MODE_PRIVATE);
	     
	     // The GPS setting defaults to true when the preference was never stored.
	     boolean GPS=settings.getBoolean("GPS", true);
  		    //Get the bundle extras from the calling intent
	      	Bundle bundle = this.getIntent().getExtras();
	      	
	      	// The country extra is required; it feeds the LIKE query and the exact comparison that
	      	// decides camera bounds.
	      	countryname =bundle.getString("country");
	        
	        naturebox=(CheckBox) findViewById(R.id.checkBox1);
	        culturebox=(CheckBox) findViewById(R.id.checkBox2);
	        mixedbox=(CheckBox) findViewById(R.id.checkBox3);
			    
			//Create the geocoder for searching
			Geocoder gc = new Geocoder(this);
	        
			// The flags and check boxes are set before the listeners are attached at
			// checkboxlistener, so these setChecked calls trigger no redraw. The one initial draw
			// is the call at the end of this method.
			nature=1;
			culture=1;
			mixed=1;
			
			naturebox.setChecked(true);
			culturebox.setChecked(true);
			mixedbox.setChecked(true);
			
			initialize=1;
			
			checkboxlistener();

		    //get the location manager
		    LocationManager locationManager= (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		    // Directly get the last known location; without location permission the home location is used
		    // Only the GPS provider's cached fix is read; it is null if none exists.
		    Location location=null;
		    // The last known fix is read from the GPS provider only when either location
		    // permission is granted; otherwise location stays null and the home location is used.
		    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		        location=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		    //if there is no location or GPS is off, use the home location
		    if(location!=null && GPS == true){
		    	// Stored as microdegrees, e.g. 25.5° becomes 25500000.0.
		    	longi= location.getLongitude() *1E6;
		    	latit= location.getLatitude() *1E6;
		    }
		    else{
		    	// The default strings apply only when no home coordinates are saved; a stored
		    	// value that is not numeric makes Double.valueOf throw NumberFormatException.
		    	latit=Double.valueOf(settings.getString("Home_Latitude", "25.040155"))*1E6;
	    		longi=Double.valueOf(settings.getString("Home_Longitude", "121.511961"))*1E6;
		    }
		    
		    //Display the starting, the world map view
		    gp=new LatLng(latit/1E6, longi/1E6);
		    // Zoom 3 gives a wide view around the start point; drawoverlays may then animate to
		    // the country's bounds.
		    mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(gp, 3));
		    
			//show 3D buildings
			mapView.setBuildingsEnabled(true);
			
			//Set the MyLocation enable to show my location
			 if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				mapView.setMyLocationEnabled(true);
			// The snippet fields are read by position: 0 is the country (states), 2 is the English
			// site name and 3 is the description text. Returning true consumes the click, so the
			// default info window and camera move do not happen.
			mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				
			    public boolean onMarkerClick(Marker marker) {
			    	AlertDialog.Builder dialog_name = new AlertDialog.Builder(CountryMapActivity.this) ;
					dialog_name.setTitle(marker.getTitle());
					String details=marker.getSnippet().split("&")[3];
					dialog_name.setMessage(details);
					final String country=marker.getSnippet().split("&")[0],heritage=marker.getSnippet().split("&")[2];
					
					// GO opens ListActivity for the site and finishes the map, so the map screen
					// is not left behind it.
					dialog_name.setNegativeButton("GO",
							new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									Intent intent= new Intent();
									Bundle b = new Bundle();
									
					            	b.putString("heritage", heritage);
					            	b.putString("country", country);
					            	intent.putExtras(b);
					            	intent.setClass(CountryMapActivity.this, ListActivity.class);	
					            	startActivity(intent); 
					            	CountryMapActivity.this.finish();
								}
							});

			    	// Cancel has no action; the dialog closes on any button press.
			    	dialog_name.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
			     	dialog_name.show();    
			    	
			        return true;
			    }
			});
	        
	        drawoverlays(nature,culture,mixed);

	}
	
	 /**
	  * Same haversine formula as the rad helper below uses, but rounded to one decimal: points 1°
	  * apart in latitude give 111.3 km.
	  */
	 public static double GetDistance(double lat1, double lng1, double lat2, double lng2)
		{
			double radLat1 = rad(lat1/1000000);
			double radLat2 = rad(lat2/1000000);
			
			double a = radLat1 - radLat2;
			double b = rad(lng1/1000000) - rad(lng2/1000000);
			double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
			s = s *6378.137 * 10;
			s = Math.round(s);
			return (s/10);
		}

	/**
	 * Redraws from scratch on each call. It clears every marker, reopens the database, adds one
	 * marker per row whose type is enabled, and frames the camera on the rows whose states equal
	 * the country exactly.
	 */
	public void drawoverlays(int nature_drw, int culture_drw, int mixed_drw){
	    //construct or open a database
	  		mapView.clear();
	        // Opened on each draw and closed after the loop, so nothing keeps the database open
	        // between redraws.
	        mSQLiteDatabase = this.openOrCreateDatabase(
	                        DATABASE_NAME, 
	                        MODE_PRIVATE,
	                        null); 

	        // Unlike the list screen, the name is always wrapped in %, so rows whose states column
	        // merely contains the country name are drawn too.
	        Cursor cursor = mSQLiteDatabase.rawQuery(
	                " SELECT " + //select key word
	                " name_tw,longitude,latitude," + " " + //group1
	                "states,cshort,description,name,description_tw" + " " + //group2
	                "FROM " + //from key word
	                " list where states like ?" , new String[] {"%"+countryname+"%"}); 
	                     
	       
	        cursor.moveToFirst(); //move the cursor to the first row
	        
	        // Collects only exactly matching sites; the bounds can be built only after at least
	        // one include.
	        LatLngBounds.Builder bc = new LatLngBounds.Builder();
	        //the bounds can only be built when at least one point was included
	        boolean included=false;
	        
	        int pass=1;       
	            int lati=0,longi=0;
	            // color and tag carry over between rows but are read only when the same row's
	            // branch has just set pass to 1.
	            float color=BitmapDescriptorFactory.HUE_RED;
	            String tag="";  
	            int totalrow=cursor.getCount();
	    		//while cursor is not empty
	            while (cursor.isAfterLast() == false) {                 
	            	//set the locations of the sites using latitude and longitude information in the database
	            	
	            	longi= (int)(cursor.getDouble(1) *1E6);
	                lati =  (int)(cursor.getDouble(2) *1E6);
	                
	                // LatLng takes latitude first, so column 2 comes before column 1.
	                LatLng p = new LatLng(cursor.getDouble(2),cursor.getDouble(1));
	                
	                // Reset per row so a cshort other than N, C or C/N (any case) draws nothing.
	                pass=0;
	                //setup the icon of the site markers according to which type it belongs to (purple is mixed, green is natural, red is cultural)

	                if(cursor.getString(4).equalsIgnoreCase("N")){
	                	if(nature_drw==1){
	                		tag=getString(R.string.Natural);
	                		color=BitmapDescriptorFactory.HUE_GREEN;
	                		pass=1;
	                	}
	                	else
	                		pass=0;
	                }
	                	
	                else if(cursor.getString(4).equalsIgnoreCase("C")){
	                	if(culture_drw==1){
	                	tag=getString(R.string.Cultural);
	                	color=BitmapDescriptorFactory.HUE_RED;
	                	pass=1;
	                	}
	                	else
	                		pass=0;
	                }
	                	
	                else if(cursor.getString(4).equalsIgnoreCase("C/N")){
	                	if(mixed_drw==1){
	                	tag=getString(R.string.Mixed);
	                	color=BitmapDescriptorFactory.HUE_VIOLET;
	                	 pass=1;
	                	}
	                	else
	                		pass=0;
	                }
	                
	                if(pass==1){
	                	// Only a states value equal to the country, not one that merely contains
	                	// it, extends the camera bounds; other matching sites get markers without
	                	// affecting the framing.
	                	if(cursor.getString(3).equals(countryname)){
	                		bc.include(p);
	                		included=true;
	                	}
	                	
	                	String details;
	                	if(locale.contains(getString(R.string.chinese)))
	                		details=cursor.getString(7);
	                	else
	                		details=cursor.getString(5);
	                	
	                	// The Chinese locale gives title name_tw and snippet
	                	// states&name_tw&name&details. Other locales give title name and snippet
	                	// states&states&name&details. Both keep states at field 0 and the English
	                	// name at field 2, which the click dialog relies on.
	                	if(locale.contains(getString(R.string.chinese)))
	                		mapView.addMarker(new MarkerOptions().position(p)
							    .title(cursor.getString(0))
							    .snippet(cursor.getString(3)+"&"+cursor.getString(0)+"&"+cursor.getString(6)+"&"+details)
				                .icon(BitmapDescriptorFactory.defaultMarker(color)));
		                else
		                	mapView.addMarker(new MarkerOptions().position(p)
								    .title(cursor.getString(6))
								    .snippet(cursor.getString(3)+"&"+cursor.getString(3)+"&"+cursor.getString(6)+"&"+details)
					                .icon(BitmapDescriptorFactory.defaultMarker(color)));
	                }
	                
            		cursor.moveToNext(); 
	             
	            }
	            cursor.close();
	            mSQLiteDatabase.close();

	        // LatLngBounds.Builder.build throws IllegalStateException when nothing was included,
	        // hence the guard; with no exact match the camera stays where it was.
	        if(included){
	        LatLngBounds bounds = bc.build();

	        //Change the padding as per needed
	        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 50);
	        // The overload with explicit width and height uses the screen size rather than the map
	        // view's measured size, and 50 is the padding in pixels.
	        mapView.animateCamera(cu);
	        }
	}           
	
	/**
	 * The listener reads the check box itself rather than isChecked, stores 1 or 0 in nature, then
	 * redraws all three types with the current flags.
	 */
	private CompoundButton.OnCheckedChangeListener listener1
    = new CompoundButton.OnCheckedChangeListener()
    {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			String tag = "checklistener";
			Log.d(tag,"Natural");		
			
			if(naturebox.isChecked()&&initialize!=0){
				nature=1;
			}
			else if(initialize!=0){
				nature=0;
			}
			
        	drawoverlays(nature,culture,mixed);
		}
    };
    
    /**
     * Same pattern as the natural listener, driving the culture flag.
     */
    private CompoundButton.OnCheckedChangeListener listener2
    = new CompoundButton.OnCheckedChangeListener()
    {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			String tag = "checklistener";
			Log.d(tag,"Cultural");
			
			if(culturebox.isChecked()&&initialize!=0){
				culture=1;
			}
			else if(initialize!=0){
				culture=0;
			}
				
			drawoverlays(nature,culture,mixed);
		}
    };	
    
    /**
     * Same pattern again, driving the mixed flag.
     */
    private CompoundButton.OnCheckedChangeListener listener3
    = new CompoundButton.OnCheckedChangeListener()
    {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			String tag = "checklistener";
			Log.d(tag,"Mixed");
			
			if(mixedbox.isChecked()&&initialize!=0){
				mixed=1;
			}
			else if(initialize!=0){
				mixed=0;
			}
				
			drawoverlays(nature,culture,mixed);
		}
    };	
    
    //declare the listeners to call the function drawoverlays
    //to redraw the map according to the user's choice 
    private void checkboxlistener()
    {
	
	// Attaching only after the flags and check states are set keeps initialization from causing
	// extra redraws.
	naturebox.setOnCheckedChangeListener(listener1);
	culturebox.setOnCheckedChangeListener(listener2);
	mixedbox.setOnCheckedChangeListener(listener3);
    }
    
  //Close this activity
    public void back(View v){
    	// Finishing returns to whichever screen started the map.
    	this.finish();
    }
    
    //Calculate the distance
	private static double rad(double d)
	{
		// Converts degrees to radians for GetDistance, e.g. 90 becomes π/2.
		return d * Math.PI / 180.0;
	}
}

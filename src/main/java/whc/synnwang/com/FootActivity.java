/*
 * Shows visited heritage sites from the local SQLite database "w.db" as coloured markers on a
 * Google map, filtered by three checkboxes for natural, cultural and mixed sites. onCreate sets
 * all three flags to 1, ticks the boxes, attaches their listeners and requests the map
 * asynchronously. onMapReady centres the camera on the last GPS fix or the stored home point and
 * draws the markers with the current flags. Each checkbox change updates its flag in the shared
 * fields and redraws all markers. Tapping a marker opens a dialog with its visit history, whose GO
 * button passes the site's name and states to ListActivity and closes this activity.
 */
package whc.synnwang.com;

import android.app.ActionBar;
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
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class FootActivity extends FragmentActivity implements OnMapReadyCallback{
	private SQLiteDatabase mSQLiteDatabase = null;
	private static final String DATABASE_NAME = "w.db";
	GoogleMap mapView;
	LatLng gp;
	String locale = "";
	Bundle outbundle=new Bundle();
	int[] draw=new int[3];
	double latit,longi;
	/**
	 * nature, culture and mixed are 1 to show that site type and 0 to hide it; drawoverlays reads
	 * them as arguments.
	 */
	int nature,culture,mixed,initialize=0,last_index=0;
	SharedPreferences settings;
	CheckBox culturebox,naturebox,mixedbox;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_location);
			ActionBar actionBar=this.getActionBar();
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.ggmap);
	        mapFragment.getMapAsync(this);
			locale = getResources().getConfiguration().locale.getDisplayName();
			settings = getSharedPreferences("WHC_PREF", MODE_PRIVATE);
			naturebox=(CheckBox)findViewById(R.id.checkBox1);
			culturebox=(CheckBox)findViewById(R.id.checkBox2);
			mixedbox=(CheckBox)findViewById(R.id.checkBox3);
			Geocoder coder = new Geocoder(this);
			nature=1;culture=1;mixed=1;
			naturebox.setChecked(true);
			culturebox.setChecked(true);
			mixedbox.setChecked(true);
			initialize=1;
			checkboxlistener();

			actionBar.setTitle(getString(R.string.Home_Maps));

		}
		@Override
		public void onMapReady(GoogleMap map) {
			mapView=map;

			// The GPS preference defaults to true, so a missing setting still prefers the device
			// fix over the home point.
			boolean gps = settings.getBoolean("GPS", true);
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// With neither location permission granted there is no fix and no my-location layer;
			// the home point, the click listener and the markers need no location.
			boolean location_allowed = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			Location location = location_allowed ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
			if ((location != null) && (gps)) {
				longi = location.getLongitude();
				latit = location.getLatitude();
			} else {
				// The home coordinates are stored as strings and parsed here; without saved values
				// the given defaults are used.
				latit = Double.valueOf(this.settings.getString("Home_Latitude", "25.040155"));
				longi = Double.valueOf(this.settings.getString("Home_Longitude", "121.511961"));
			}
			gp = new LatLng(latit,longi);
			// This zoom only lasts until drawoverlays, which moves the camera again whenever the
			// history table has at least one site.
			mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(gp, (float) 3.0));
			mapView.setBuildingsEnabled(true);
			mapView.setMyLocationEnabled(location_allowed);

			GoogleMap.OnMarkerClickListener click=new GoogleMap.OnMarkerClickListener(){
				@Override
				public boolean onMarkerClick(final Marker marker) {
					AlertDialog.Builder adb = new AlertDialog.Builder(FootActivity.this);
					adb.setTitle(marker.getTitle());
					// snippet layout: states&title&name&visit history
					// The snippet holds states&title&name&visit history, so no field before the
					// history may contain "&" or the indexes below shift; splitting into at most four
					// parts keeps any "&" in the history. Only fields 0, 2 and 3 are read here.
					String[] info=marker.getSnippet().split("&", 4);
					adb.setMessage(info[3].replace("<p>", "").replace("</p>", ""));
					// Field 2 holds the name column in both snippet layouts, and field 0 holds
					// states, so these values are the same whatever the locale.
					final String heritage=marker.getSnippet().split("&")[2];
					final String country=marker.getSnippet().split("&")[0];
					adb.setNegativeButton("GO", new android.content.DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which){
	                     	Intent intent = new Intent();
	                     	Bundle bundle = new Bundle();
	                     	bundle.putString("heritage",heritage);
	                     	bundle.putString("country",country);
	                     	// ListActivity receives the site name as "heritage" and the states
	                     	// field as "country".
	                     	intent.setClass(FootActivity.this, ListActivity.class);
	                     	intent.putExtras(bundle);
	                     	startActivity(intent);
							FootActivity.this.finish();
							}});
					adb.setPositiveButton("Cancel",new android.content.DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which){
							}});
					adb.show();
					// Returning true tells the map the click is handled, so it shows the dialog
					// instead of its own info window and camera move.
					return true;
				}};
			mapView.setOnMarkerClickListener(click);
			
			drawoverlays(nature,culture,mixed);
		}

@SuppressWarnings("unused")
private static final double EARTH_RADIUS = 6378.137;//地球平均半徑
/**
 * Converts degrees to radians, for example 180 becomes pi.
 */
private static double rad(double d)
{
	return d * Math.PI / 180.0;
}
/**
 * Haversine distance between two points whose coordinates are given in millionths of a degree,
 * hence the division by 1000000. Example: (0,0) to (0,1000000) is one degree of longitude; b is
 * -0.017453 rad, s becomes 0.0174533, times 6378.137 gives 111.319, rounded to 111.3.
 */
public static double GetDistance(double lat1, double lng1, double lat2, double lng2)
{
	double radLat1 = rad(lat1/1000000);
	double radLat2 = rad(lat2/1000000);
	double a = radLat1 - radLat2;
	double b = rad(lng1/1000000) - rad(lng2/1000000);
	double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
    Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
	// The result is in the unit of EARTH_RADIUS.
	s = s * EARTH_RADIUS;
	// Multiplying by 10, rounding and dividing by 10 keeps one decimal place.
	s = Math.round(s * 10);
	s=s/10;
	return s;
}

/**
 * Keeps gp in step with location updates; with the GPS preference off, gp is rebuilt from the
 * current latit and longi.
 */
public class MyLocationListener implements LocationListener {
	public void onLocationChanged(Location location) {
		if (settings.getBoolean("GPS", true) == true) {
			longi = location.getLongitude();
			latit = location.getLatitude();
		}
		gp=new LatLng(latit,longi);
	}
	public void onProviderDisabled(String provider) {
	}
	public void onProviderEnabled(String provider) {
	}
	public void onStatusChanged(String provider, int status,
			Bundle extras) {
	}
}
public void drawoverlays(int nature,int culture,int mixed){
	// Before the map has loaded there is nothing to draw on; onMapReady draws with the current
	// flags. Clearing first ensures that after a box is toggled, only the selected types remain on
	// the map.
	if (mapView == null) return;
	mapView.clear();
	
	LatLng site_location=new LatLng(0,0);
	int shown=0;float color;
	double longitude_sum=0,latitude_sum=0;
	// The database is opened on each redraw and closed at the end of this method.
	mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	Cursor result = mSQLiteDatabase.rawQuery("Select distinct site_id from history where 1", null);
	result.moveToFirst();
	// total counts distinct visited sites and is the divisor of the mean camera position.
	int total=result.getCount();
	while(!result.isAfterLast()){
		// The join with history can return several rows for one site; only the first row is read,
		// and the column order fixes the indexes used below: 0 name_tw, 1 longitude, 2 latitude, 3
		// states, 4 cshort, 6 name.
		Cursor result2 = mSQLiteDatabase.rawQuery("SELECT name_tw,longitude,latitude,states,cshort,description,name,been_date,note FROM list,history where list.id="+result.getString(0), null);
		result2.moveToFirst();
		// Coordinates are added for every site, including ones filtered out below, so the camera
		// centre ignores the checkboxes. Example: sites at latitudes 10 and 30 give a centre
		// latitude of 20.
		longitude_sum=longitude_sum+result2.getDouble(1);
		latitude_sum=latitude_sum+result2.getDouble(2);
		site_location=new LatLng(result2.getDouble(2),result2.getDouble(1));

		// cshort "N" is green, "C" red and "C/N" violet; any other value, or a type whose flag is
		// 0, sets shown to 0 and no marker is added.
		if(result2.getString(4).equalsIgnoreCase("N")&&nature==1){
			color=BitmapDescriptorFactory.HUE_GREEN;
			shown=1;
		}
		else if(result2.getString(4).equalsIgnoreCase("C")&&culture==1){
			color=BitmapDescriptorFactory.HUE_RED;
			shown=1;
		}
		else if(result2.getString(4).equalsIgnoreCase("C/N")&&mixed==1){
			color=BitmapDescriptorFactory.HUE_VIOLET;
			shown=1;
		}
		else{
			color=BitmapDescriptorFactory.HUE_GREEN;
			shown=0;
		}
		if(shown==1){
			// Visits are read oldest first, so the dialog lists them in date order.
			Cursor visits = mSQLiteDatabase.rawQuery("Select * from history where site_id="+result.getString(0)+" order by been_date ASC", null);
			visits.moveToFirst();String history="";
			while(!visits.isAfterLast()){
				// Each visit adds columns 2 and 3 of the history row, separated by five spaces, as
				// one line.
				history+=visits.getString(2)+"     "+visits.getString(3)+"\n";
				visits.moveToNext();
			}
			visits.close();
    		// With a locale whose display name contains the chinese string, the title is name_tw
    		// and field 1 is name_tw; otherwise the title is name and field 1 repeats states.
    		if(locale.contains(getString(R.string.chinese)))
    			mapView.addMarker(new MarkerOptions().position(site_location).title(result2.getString(0)).snippet(result2.getString(3)+"&"+result2.getString(0)+"&"+result2.getString(6)+"&"+history)
	    	               .icon(BitmapDescriptorFactory.defaultMarker(color)));
    		else
    			mapView.addMarker(new MarkerOptions().position(site_location).title(result2.getString(6)).snippet(result2.getString(3)+"&"+result2.getString(3)+"&"+result2.getString(6)+"&"+history)
 	    	               .icon(BitmapDescriptorFactory.defaultMarker(color)));
		}
		result.moveToNext();
		result2.close();
		// This runs after every site, so the final camera position, the mean over all visited
		// sites, comes from the last iteration.
		gp = new LatLng(latitude_sum/total,longitude_sum/total);
		mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(gp, (float) 2.0));
	}
	result.close();
	mSQLiteDatabase.close();
	}
/**
 * The boxes are already ticked by now, so the setChecked calls in onCreate trigger no redraw.
 */
private void checkboxlistener(){
	naturebox.setOnCheckedChangeListener(listener1);
	culturebox.setOnCheckedChangeListener(listener2);
	mixedbox.setOnCheckedChangeListener(listener3);
}
private CompoundButton.OnCheckedChangeListener listener1 = 
		new CompoundButton.OnCheckedChangeListener() {
		    // Sets the nature flag from the box state and redraws with all three flags; the other
		    // two listeners do the same for culture and mixed.
		    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
		    	if(naturebox.isChecked()==true&&initialize!=0)
		    		nature=1;
		    	else if(initialize!=0)
		    		nature=0;
				drawoverlays(nature,culture,mixed);
		    }
		};
private CompoundButton.OnCheckedChangeListener listener2 = 
		new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
		    	if(culturebox.isChecked()==true&&initialize!=0)
		    		culture=1;
		    	else if(initialize!=0)
		    		culture=0;
		    	drawoverlays(nature,culture,mixed);
		    }
		};
private CompoundButton.OnCheckedChangeListener listener3 = 
		new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
		    	if(mixedbox.isChecked()==true&&initialize!=0)
		    		mixed=1;
		    	else if(initialize!=0)
		    		mixed=0;
				drawoverlays(nature,culture,mixed);
		    }
		};

/**
 * Closes this activity without starting another.
 */
public void back(View v){
	this.finish();
}
}

/*
 * Shows on a map the sites from the local database table "list" whose inscribed column equals the
 * year passed in the launching intent, with a marker colour per kind and three checkboxes that
 * filter the kinds. onCreate asks for the map asynchronously, and onMapReady then reads
 * preferences and the year, checks all boxes, attaches their listeners, sets a starting camera
 * position and installs a marker-click dialog before the first draw. Every redraw goes through
 * drawoverlays, using the shared flags nature, culture and mixed, which the checkbox listeners
 * update. The dialog's GO button opens ListActivity with the heritage and country taken from the
 * marker snippet, then finishes this activity.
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
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class YearMapActivity extends FragmentActivity implements OnMapReadyCallback 
{

	private GoogleMap mapView;
	private static final String DATABASE_NAME = "w.db";
	private SQLiteDatabase mSQLiteDatabase = null;
	double latit,longi;
	String locale;
	LatLng gp;
	/**
	 * Guard for the checkbox listeners, which change their flag only while this is nonzero;
	 * onMapReady sets it to 1 before attaching them.
	 */
	int initialize = 0; 
	SharedPreferences settings;
	String year;
	
	Bundle outbundle = new Bundle();
	CheckBox naturebox,culturebox,mixedbox; 
	int[] draw = new int[3];
	int nature,culture,mixed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_year_map);
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.ggmap);
		// mapView stays null until onMapReady runs, so all map and drawing work is started from
		// there.
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) 
	{	
		mapView = googleMap;
		locale = getResources().getConfiguration().locale
				.getDisplayName();
		settings = getSharedPreferences("WHC_PREF", MODE_PRIVATE);
		boolean gps_switch = settings.getBoolean("GPS", true);
		Bundle yearinfo = this.getIntent().getExtras();
		// The year string becomes the only query parameter in drawoverlays.
		year = yearinfo.getString("year");		
		naturebox = (CheckBox)super.findViewById(R.id.checkBox1);
		culturebox = (CheckBox)super.findViewById(R.id.checkBox2);
		mixedbox = (CheckBox)super.findViewById(R.id.checkBox3);
		
		Geocoder geocoder = new Geocoder(YearMapActivity.this);
		nature = 1;
		culture = 1;		
		mixed = 1;
		
		// These calls run before checkboxlistener attaches the listeners, so they trigger no
		// redraw; the single initial draw is the call at the end of this method.
		naturebox.setChecked(true);
		culturebox.setChecked(true);
		mixedbox.setChecked(true);
		initialize = 1;
		checkboxlistener();

		LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);

		// Without either location permission no fix is read and the home coordinates are used.
		Location location = null;
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		// The GPS fix is used only when one exists and the "GPS" preference is on (it defaults to
		// true); otherwise the stored home coordinates apply. Values are held scaled by 1E6 and
		// divided back at the LatLng below, e.g. the default 25.040155 becomes 25040155.0, then
		// 25.040155 again.
		if(location != null && gps_switch){
			longi = location.getLongitude()*1E6;
			latit = location.getLatitude()*1E6;
		}else{
			latit = Double.valueOf(settings.getString("Home_Latitude", "25.040155"))*1E6;
			longi = Double.valueOf(settings.getString("Home_Longitude", "121.511961"))*1E6;

		}	

		gp = new LatLng(latit/1E6,longi/1E6);
		mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(gp,3.0f));

		mapView.setBuildingsEnabled(true);

		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mapView.setMyLocationEnabled(true);
		}
		mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){

			@Override
			public boolean onMarkerClick(Marker marker) 
			{			
				AlertDialog.Builder builder = new AlertDialog.Builder(YearMapActivity.this);
				builder.setTitle(marker.getTitle());
				// The snippet is built in drawoverlays as four "&"-separated parts: states,
				// name_tw or states, name, description. The message shows part 3, heritage is part
				// 2 and country is part 0.
				builder.setMessage(marker.getSnippet().split("&")[3]);
				String heritage = marker.getSnippet().split("&")[2];
				String country = marker.getSnippet().split("&")[0];
				builder.setNegativeButton("GO", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) 
					{
						Intent intent = new Intent();
						Bundle countrybundle = new Bundle();
						countrybundle.putString("heritage", heritage);
						countrybundle.putString("country", country);
						intent.putExtras(countrybundle);								
						intent.setClass(YearMapActivity.this, ListActivity.class);
						startActivity(intent);
						// Finishing here means leaving ListActivity does not return to this map.
						finish();								
					}				
				});
				builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) 
					{
					}				
				});	
				builder.show();
				// Returning true consumes the click, so the map's default marker behaviour (info
				// window and camera centring) does not run.
				return true;
			}

		});

		drawoverlays(nature,culture,mixed);
	}

	// Great-circle distance in km, rounded to 0.1; coordinates are given in microdegrees
	public static double GetDistance(double lat1, double lng1, double lat2,
			double lng2) {
		double EARTH_RADIUS = 6378.137;
		double radLat1 = rad(lat1 / Math.pow(10, 6));
		double radLat2 = rad(lat2 / Math.pow(10, 6));
		double a = radLat1 - radLat2;
		double b = rad(lng1 / Math.pow(10, 6)) - rad(lng2 / Math.pow(10, 6));
		// Haversine formula: a and b are the latitude and longitude differences in radians, and s
		// is the central angle.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to one decimal, e.g. 1234.567 becomes 12345.67, then 12346, then 1234.6.
		s *= 10;
		s = Math.round(s);
		s /= 10;
		return s;
	}

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	public void drawoverlays(int nature,int culture,int mixed)
	{	 
		// Removing all earlier markers lets each redraw start from an empty map, so unchecking a
		// box drops its markers.
		mapView.clear();
		String site_kind;
		String site_description;
		double sitelatit,sitelongi;
		double avglongi = 0;
		double avglatit = 0;
		int size;
		int draw_the_marker = 0;
		float kind_toshow;

		mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME,MODE_PRIVATE,null );		
		// Column indexes used below: 0 name_tw, 1 longitude, 2 latitude, 3 states, 4 cshort, 5
		// description, 6 name, 7 description_tw. The database is opened on every call and closed
		// at the end.
		Cursor c = mSQLiteDatabase.rawQuery("SELECT name_tw,longitude,latitude,states,cshort,description,name,description_tw FROM list where inscribed= ?",new String[]{String.valueOf(year)});
		c.moveToFirst();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		size = c.getCount();				
		for(int j = 0;j<c.getCount();j++)
		{	
			// The sums include every row of the year, filtered or not, so the camera centre at the
			// end does not depend on the checkboxes.
			avglongi+= c.getDouble(1);
			avglatit+= c.getDouble(2);		
			sitelatit = c.getDouble(2);
			sitelongi = c.getDouble(1);
			LatLng sitelocation = new LatLng(sitelatit,sitelongi);
			draw_the_marker = 0;
			// Kind codes are compared ignoring case: "N" natural (green), "C" cultural (red),
			// "C/N" mixed (violet). A row whose kind is switched off, or that has any other code,
			// is not drawn.
			if((c.getString(4).equalsIgnoreCase("N"))&&nature == 1 )
			{
				site_kind = getString(R.string.Natural);	kind_toshow = BitmapDescriptorFactory.HUE_GREEN; draw_the_marker = 1;
			}else if((c.getString(4).equalsIgnoreCase("C"))&&culture == 1)
			{
				site_kind = getString(R.string.Cultural); kind_toshow = BitmapDescriptorFactory.HUE_RED; draw_the_marker = 1;
			}else if((c.getString(4).equalsIgnoreCase("C/N"))&&mixed == 1)
			{
				site_kind = getString(R.string.Mixed);
				kind_toshow = BitmapDescriptorFactory.HUE_VIOLET; draw_the_marker = 1;
			}else
			{
				kind_toshow = BitmapDescriptorFactory.HUE_GREEN;
			}	

			if(draw_the_marker == 1)
			{
				builder.include(sitelocation);	

				// When the locale's display name contains the R.string.chinese text, the Chinese
				// name and description_tw are used; otherwise name and description. The snippet
				// layout stays the same, so the click handler's indexes 0, 2 and 3 mean the same
				// in both branches.
				if(locale.contains(getString(R.string.chinese)))
				{					
					site_description = c.getString(7);
				}else
					site_description = c.getString(5);

				if(locale.contains(getString(R.string.chinese)))
				{
					mapView.addMarker(new MarkerOptions()
					.position(sitelocation)
					.title(c.getString(0))
					.snippet(c.getString(3) +"&" + c.getString(0) + "&" + c.getString(6) + "&" + site_description)
					.icon(BitmapDescriptorFactory.defaultMarker(kind_toshow)));						
				}else
					mapView.addMarker(new MarkerOptions()
					.position(sitelocation)
					.title(c.getString(6))
					.snippet(c.getString(3) +"&" + c.getString(3) + "&" + c.getString(6) + "&" + site_description)
					.icon(BitmapDescriptorFactory.defaultMarker(kind_toshow)));
			}
			c.moveToNext();
		}
		
		// Camera centre is the plain mean of the coordinates, e.g. sites at latitudes 10 and 20
		// with longitudes 30 and 50 give (15, 40).
		gp = new LatLng(avglatit/c.getCount(),avglongi/c.getCount());
		mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(gp,3.0f));			
		c.close();
		mSQLiteDatabase.close();
	}

	/**
	 * Each listener updates only its own flag from its box's current state, then redraws with all
	 * three flags, so the filters combine.
	 */
	private CompoundButton.OnCheckedChangeListener listener1 = new CompoundButton.OnCheckedChangeListener(){

		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			if(naturebox.isChecked() && initialize != 0)
				nature = 1;
			else if(initialize != 0)
				nature = 0;

			drawoverlays(nature,culture,mixed);
		}
	};

	private CompoundButton.OnCheckedChangeListener listener2 = new CompoundButton.OnCheckedChangeListener(){

		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			if(culturebox.isChecked() && initialize != 0)
				culture = 1;
			else if(initialize != 0)
				culture = 0;
			drawoverlays(nature,culture,mixed);
		}
	};

	private CompoundButton.OnCheckedChangeListener listener3 = new CompoundButton.OnCheckedChangeListener(){

		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			if(mixedbox.isChecked() && initialize != 0)
				mixed = 1;
			else if(initialize != 0)
				mixed = 0;
			drawoverlays(nature,culture,mixed);
		}

	};

	/**
	 * Must run after the checkboxes are looked up in onMapReady, since it uses those fields.
	 */
	private void checkboxlistener()
	{
		naturebox.setOnCheckedChangeListener(listener1);
		culturebox.setOnCheckedChangeListener(listener2);
		mixedbox.setOnCheckedChangeListener(listener3);
	}

	/**
	 * Closes this activity, going back to whatever started it.
	 */
	public void back(View v)
	{	
		this.finish();		
	}
}

/*
 * Plots the user's favorite heritage sites as map markers, with three checkboxes that filter
 * natural, cultural and mixed sites. onCreate sets all three flags to 1, checks the boxes,
 * attaches the listeners and requests the map. onMapReady then centres on the last GPS fix or the
 * stored home point, installs the marker-click dialog and draws the markers. Every checkbox change
 * redraws the map: the old markers are cleared and the database is queried again. Each marker
 * packs several fields into its snippet, joined by '&'. The click handler splits them back out to
 * open ListActivity for that site.
 */
package whc.synnwang.com;

import android.annotation.SuppressLint;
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

public class FavoriteMapsActivity extends FragmentActivity implements OnMapReadyCallback {

	
	/**
	 * The "WHC_PREF" preferences, read for the GPS flag and the stored home latitude and longitude
	 * strings.
	 */
	SharedPreferences settings;
	
	GoogleMap map;
	double longi ,latit;
	LatLng gp;
	private SQLiteDatabase mSQLiteDatabase = null;
	CheckBox naturebox,culturebox,mixedbox;
	/**
	 * Set to 1 before the listeners are attached; the listeners change a category flag only when
	 * this is nonzero.
	 */
	int initialize =0;
	/**
	 * Category flags: 1 shows that category's markers, 0 hides them. They are passed to
	 * drawoverlays on every redraw.
	 */
	int nature,culture,mixed;
	
	int last_index=0;
	Bundle outbundle = new Bundle();
	String locale="";
	private static final String DATABASE_NAME = "w.db";
	
	int[] draw = new int[3];
	@SuppressLint("ServiceCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		
		ActionBar actionBar = getActionBar();
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.ggmap);
        // The map is only available once onMapReady runs. Until then map is null, and drawoverlays
        // draws nothing.
        mapFragment.getMapAsync(this);
        
        locale = getResources().getConfiguration().locale.getDisplayName();

		settings = getSharedPreferences("WHC_PREF", MODE_PRIVATE);	
		
		naturebox = (CheckBox)findViewById(R.id.checkBox1);
		culturebox = (CheckBox)findViewById(R.id.checkBox2);
		mixedbox = (CheckBox)findViewById(R.id.checkBox3); 
		
		new Geocoder(FavoriteMapsActivity.this);
		
		// The boxes are checked before checkboxlistener runs, so these setChecked calls fire no
		// listener and cause no redraw while map is still null.
		nature=culture=mixed=1;
		naturebox.setChecked(true);
		culturebox.setChecked(true);
		mixedbox.setChecked(true);
	
		initialize = 1;
		checkboxlistener();
		actionBar.setTitle(getString(R.string.Home_Maps));
	}
	
	@Override
    public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		// The GPS preference defaults to true; when it is false the stored home point is used even
		// if a fix exists.
		boolean gps = settings.getBoolean("GPS", true);
		
        LocationManager mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Without either location permission there is no fix and no my-location layer; the home
        // point, the click listener and the markers need no location.
        boolean location_allowed = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        Location loc = location_allowed ? mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        
		if(loc != null&&gps)
		{
			longi = loc.getLongitude();
			latit = loc.getLatitude();			
		}
		else
		{
			// Home coordinates are stored as strings and parsed here; the defaults apply only when
			// the keys are absent, and a non-numeric stored value makes Double.valueOf throw
			// NumberFormatException.
			latit = Double.valueOf(settings.getString("Home_Latitude","25.040155"));
			longi = Double.valueOf(settings.getString("Home_Longitude","121.511961"));
		}
		
		gp = new LatLng(latit, longi);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(gp, 3));
		map.setBuildingsEnabled(true);
		// The my-location layer is turned on only when one of the location permissions was
		// granted.
		map.setMyLocationEnabled(location_allowed);
		
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				AlertDialog.Builder ad;
				ad = new AlertDialog.Builder(FavoriteMapsActivity.this);
				ad.setTitle(marker.getTitle());
				// The snippet has four parts joined by '&': states, a name, the English name, then
				// the description. The message strips <p> tags from the description. Splitting into at
				// most four parts keeps any '&' in the description.
				ad.setMessage(marker.getSnippet().split("&", 4)[3].replace("<p>","").replace("</p>",""));
				// For the snippet "S&A&B&D", heritage is B at index 2 and country is S at index 0.
				// In both snippet layouts index 2 holds the English name.
				final String heritage = marker.getSnippet().split("&")[2];
				final String country = marker.getSnippet().split("&")[0];
				// GO opens ListActivity for the site and finishes this activity. The button
				// labelled Cancel only dismisses the dialog.
				ad.setNegativeButton("GO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("heritage",heritage);
						bundle.putString("country",country);
						intent.putExtras(bundle);						
						intent.setClass(FavoriteMapsActivity.this, ListActivity.class);
		          	    startActivity(intent);
		          	    finish();
					}
				});
				ad.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            }
				});	
				ad.show();
									
				// Returning true consumes the click, so the map's default handling (centring on
				// the marker and showing its info window) does not run.
				return true;
			}
		});		
		drawoverlays(nature,culture,mixed);
	}
	
	// coordinates are given in microdegrees; result in km rounded to one decimal
	public static double GetDistance(double lat1,double longit1,double lat2,double longit2)
    {
		// Haversine distance: twice the arcsine of the square root of the sum sin²(Δlat/2) +
		// cos(lat1)·cos(lat2)·sin²(Δlon/2), then scaled by R = 6378.137 km.
		double a, b, R;
		R = 6378.137; // 地球半徑
		lat1 = rad(lat1 / 1E6);
		lat2 = rad(lat2 / 1E6);
		a = lat1 - lat2;
		b = rad(longit1 / 1E6) - rad(longit2 / 1E6);

		double d;

		d = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(lat1)
				* Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
		d = d * R;
		// Rounds to one decimal, for example 123.456 km becomes round(1234.56) = 1235, which
		// returns 123.5.
		d = Math.round(d * 10);
		return d / 10;
    }
	
	public void drawoverlays(int nature,int culture,int mixed)
	{
		// Before the map has loaded there is nothing to draw on; onMapReady draws with the current
		// flags. Clearing first means a redraw after toggling a box does not stack duplicate markers.
		if (map == null) return;
		map.clear();
		// The database is opened on each redraw and closed at the end of this method.
		mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE,null);
		// Column order used below: 0 name_tw, 1 longitude, 2 latitude, 3 states, 4 cshort, 5
		// description, 6 name, 7 favdate, 8 description_tw.
		Cursor cursor =  mSQLiteDatabase.rawQuery("SELECT name_tw,longitude,latitude,states,cshort,description,name,favdate,description_tw FROM list,favorite where list.id=favorite.site_id", null);
		cursor.moveToFirst();
		double latitude_sum = 0.0;
		double longitude_sum = 0.0;
		
		while (!cursor.isAfterLast()){
			// Coordinate sums are kept for centring the camera on the favorites.
			longitude_sum = longitude_sum + cursor.getDouble(1);
			latitude_sum = latitude_sum + cursor.getDouble(2);

			double markerSiteLat = cursor.getDouble(2);
			double markerSiteLong = cursor.getDouble(1);
			LatLng cl = new LatLng(markerSiteLat, markerSiteLong);
		
			int draw_marker=0;
			float marker_color = BitmapDescriptorFactory.HUE_GREEN;
			String name = "";
			
			// cshort is matched case-insensitively against "N", "C" and "C/N". A site with any
			// other value, or in a category whose flag is 0, keeps draw_marker at 0 and gets no marker.
			if(cursor.getString(4).equalsIgnoreCase("N")&&nature==1)
			{
				draw_marker = 1;marker_color = BitmapDescriptorFactory.HUE_GREEN;
				name = getString(R.string.Natural);
			}
			
			if(cursor.getString(4).equalsIgnoreCase("C")&&culture==1)
			{
				draw_marker = 1;marker_color = BitmapDescriptorFactory.HUE_RED;
				name = getString(R.string.Cultural);
			}
			
			if(cursor.getString(4).equalsIgnoreCase("C/N")&&mixed==1)
			{
				draw_marker = 1;marker_color = BitmapDescriptorFactory.HUE_VIOLET;
				name = getString(R.string.Mixed);
			}

			if(draw_marker==1)
			{
				String description = "";
				
				// A locale name containing the R.string.chinese text selects description_tw;
				// otherwise the English description is used.
				if(locale.contains(getString(R.string.chinese)))
					description = cursor.getString(8);
				else
					description = cursor.getString(5);
			
				// Chinese locales title the marker with name_tw and build the snippet as
				// states&name_tw&name&description. Other locales use name as the title and
				// states&states&name&description.
				if(locale.contains(getString(R.string.chinese)))
					map.addMarker(new MarkerOptions().position(cl)
							.title(cursor.getString(0))
							.snippet(cursor.getString(3)+"&"+cursor.getString(0)+
									"&"+cursor.getString(6)+"&"+description)
							.icon(BitmapDescriptorFactory
							.defaultMarker(marker_color)));
				else
					map.addMarker(new MarkerOptions().position(cl)
							.title(cursor.getString(6))
							.snippet(cursor.getString(3)+"&"+cursor.getString(3)+
									"&"+cursor.getString(6)+"&"+description)
							.icon(BitmapDescriptorFactory
							.defaultMarker(marker_color)));	
			}
			cursor.moveToNext();
			
			// The camera moves at zoom 2 after each row. After the last row gp is the mean
			// latitude and longitude of all favorites; with no favorites the loop never runs and
			// the camera stays where onMapReady put it.
			double site_count = cursor.getCount();
			gp = new LatLng(latitude_sum/site_count,longitude_sum/site_count);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(gp, 2));
		}
		cursor.close();
		mSQLiteDatabase.close();
	}
	
	 /**
	  * Closes the map screen from the back button.
	  */
	 public void back(View v)
	   {
		   finish();
	   }
	
	   /**
	    * Each listener reads its box's current state rather than the isChecked argument, then
	    * redraws with all three flags.
	    */
	   private CompoundButton.OnCheckedChangeListener listener1 = new CompoundButton.OnCheckedChangeListener() {			    
		   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		       if (naturebox.isChecked() && initialize !=0)  nature = 1; 
		       else if(initialize !=0) nature = 0;
		       drawoverlays(nature,culture,mixed); 
		       }
		      };
		   
	   private CompoundButton.OnCheckedChangeListener listener2 = new CompoundButton.OnCheckedChangeListener() {			    
		   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		       if (culturebox.isChecked() && initialize !=0) culture = 1;
		       else if(initialize !=0)culture = 0;
		       drawoverlays(nature,culture,mixed);
		   }
		   }; 
		   
	   private CompoundButton.OnCheckedChangeListener listener3 = new CompoundButton.OnCheckedChangeListener() {			    
		   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		       if (mixedbox.isChecked() && initialize !=0) mixed = 1;
		       else if(initialize !=0)mixed = 0;
		       drawoverlays(nature,culture,mixed); 
		       }
		   }; 		   
 
	/**
	 * Must run after the initial setChecked calls in onCreate; otherwise those calls would trigger
	 * redraws.
	 */
	private void checkboxlistener()
	   {
			naturebox.setOnCheckedChangeListener(listener1);
			culturebox.setOnCheckedChangeListener(listener2);
			mixedbox.setOnCheckedChangeListener(listener3);
	   }
		
	 /**
	  * For example, 180 degrees gives π.
	  */
	 private static double rad(double d)	// 角度轉成弧度
	    {
	        return d * Math.PI / 180.0;
	    }
	 
	 /**
	  * Location callback that updates longi and latit only while the GPS preference is on, and
	  * always rebuilds gp from the current values.
	  */
	 public class MyLocationListener implements LocationListener
	 {
		 public void onLocationChanged(Location loc)
		 {
			 if (settings.getBoolean("GPS", true)) {
				 longi = loc.getLongitude();
			     latit = loc.getLatitude(); 
			 }
			 gp = new LatLng(latit,longi);
		 }
		 @Override
		 public void onStatusChanged(String arg0, int arg1, Bundle arg2) {}
	
		 @Override
		 public void onProviderDisabled(String provider) {}
	
		 @Override
		 public void onProviderEnabled(String provider) {}      
	 }
}

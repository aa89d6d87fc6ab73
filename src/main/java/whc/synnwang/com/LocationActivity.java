/*
 * Shows every site stored in the local list table as a coloured map marker: green for natural, red
 * for cultural and violet for mixed. Three checkboxes hide or show each category. onCreate sets
 * the three flags to 1, ticks the boxes and only then attaches the listeners, and it requests the
 * map. onMapReady centres the camera on the last GPS fix or the saved home point and draws the
 * markers. Each checkbox change updates its flag and calls drawoverlays, which rebuilds all
 * markers from the database. Tapping a marker opens a dialog whose GO button passes the site's
 * name and states value to ListActivity.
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

public class LocationActivity extends FragmentActivity implements OnMapReadyCallback {

    private static final String DATABASE_NAME = "w.db";
    /**
     * Preferences file WHC_PREF; this activity reads the GPS switch and the Home_Longitude and
     * Home_Latitude strings from it.
     */
    SharedPreferences settings;
    private SQLiteDatabase mSQLiteDatabase = null;

    /**
     * Category flags, 1 to show and 0 to hide natural, cultural and mixed sites; drawoverlays is
     * always called with their current values.
     */
    int nature, culture, mixed;
    CheckBox naturebox, culturebox, mixedbox;
    /**
     * Stays 0 until the boxes have been ticked in onCreate; the listeners change a flag only once
     * it is nonzero.
     */
    int initialize = 0;
    /**
     * Number of markers added by the latest drawoverlays call.
     */
    int last_index = 0;
    Bundle outbundle = new Bundle();

    GoogleMap mapView;
    String locale = "";
    /**
     * Current position in degrees, either a GPS fix or the saved home point; gp holds the same
     * point as a LatLng.
     */
    double longi, latit;
    LatLng gp;
    int draw[] = new int[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        ActionBar actionBar = getActionBar();

        //load map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.ggmap);
        // getMapAsync calls onMapReady later, so mapView is still null for the rest of onCreate.
        mapFragment.getMapAsync(this);

        //get locale
        locale = getResources().getConfiguration().locale.getDisplayName();

        //get information
        settings = getSharedPreferences("WHC_PREF", MODE_PRIVATE);

        //取元件物件
        naturebox = (CheckBox)findViewById(R.id.checkBox1);
        culturebox = (CheckBox)findViewById(R.id.checkBox2);
        mixedbox = (CheckBox)findViewById(R.id.checkBox3);
        Geocoder gc = new Geocoder(this);

        //draw
        nature=1;
        culture=1;
        mixed=1;
        // The boxes are ticked before checkboxlistener attaches the listeners, so these calls
        // trigger no redraw.
        naturebox.setChecked(true);
        culturebox.setChecked(true);
        mixedbox.setChecked(true);
        initialize=1;
        checkboxlistener();


        actionBar.setTitle(getString(R.string.Home_Maps));


    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapView = googleMap;

        //get parameter
        boolean gps = settings.getBoolean("GPS", true);

        //LocationManager
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        //location
        // Without either location permission there is no fix and no my-location layer; the home
        // point, the markers and the click listener need no location.
        boolean location_allowed = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // getLastKnownLocation returns null when the GPS provider has no cached fix, and the home
        // point is used instead.
        Location l = location_allowed ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if(l!=null && gps) {
            longi = l.getLongitude();
            latit = l.getLatitude();
        }
        else {
            // Home coordinates are stored as strings; Double.valueOf throws NumberFormatException
            // for a stored value that is not a number.
            longi = Double.valueOf(settings.getString("Home_Longitude","121.511961"));
            latit = Double.valueOf(settings.getString("Home_Latitude","25.040155"));
        }
        gp = new LatLng(latit, longi);
        // Zoom level 3 gives a wide view centred on gp, so sites across a large region are visible
        // at once.
        mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(gp, 3));
        mapView.setBuildingsEnabled(true);


        // Enabling the my-location layer without a location permission throws SecurityException,
        // so the call follows location_allowed.
        mapView.setMyLocationEnabled(location_allowed);

        //show site details when a marker is clicked
        mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                AlertDialog.Builder mDialog = new AlertDialog.Builder(LocationActivity.this);
                mDialog.setTitle(marker.getTitle());
                // The snippet is built in drawoverlays as states&name&name&description, so index 3
                // is the description; splitting into at most four parts keeps any "&" in it.
                mDialog.setMessage(marker.getSnippet().split("&", 4)[3].replace("<p>","").replace("</p>",""));
                // Index 2 is the site's English name in both snippet layouts and index 0 is its
                // states value; ListActivity receives them as heritage and country.
                final String heritage = marker.getSnippet().split("&")[2];
                final String country = marker.getSnippet().split("&")[0];
                mDialog.setNegativeButton("GO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent it = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("heritage", heritage);
                        bundle.putString("country", country);
                        it.putExtras(bundle);
                        it.setClass(LocationActivity.this, ListActivity.class);
                        startActivity(it);
                        // finish closes the map, so pressing back in ListActivity does not return
                        // here.
                        finish();
                    }
                });
                mDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                mDialog.show();
                // Returning true consumes the click, so the map does not also open its own info
                // window or move the camera.
                return true;
            }
        });


        // drawoverlays dropped any checkbox changes made before the map loaded, so this first draw
        // uses whatever flags they left.
        drawoverlays(nature,culture,mixed);

    }
    /**
     * Converts degrees to radians; 180 gives π.
     */
    private static double rad(double d)
    {
        return d * Math.PI / 180.0;
    }
    /**
     * Haversine great-circle distance in km, with each coordinate given in degrees times 1E6. For
     * example, (0, 0) and (1E6, 0) are one degree of latitude apart and give
     * 2·asin(sin(0.0087266)) = 0.0174533 rad, times 6378.137 = 111.32 km.
     */
    public static double GetDistance(double lat1, double lng1, double lat2, double lng2)
    {
        lat1 = lat1 / 1E6;
        lng1 = lng1 / 1E6;
        lat2 = lat2 / 1E6;
        lng2 = lng2 / 1E6;
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
                Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
        s = s * 6378.137;// EARTH_RADIUS;
        // Rounds to one decimal: 111.319 becomes round(1113.19) / 10 = 111.3.
        s = Math.round(s * 10) / 10.0;
        return s;
    }
    /**
     * Keeps gp in step with new fixes; when the GPS preference is off, it only rebuilds gp from
     * the unchanged longi and latit.
     */
    public class MyLocationListener implements LocationListener
    {
        @Override
        public void onLocationChanged(Location l)
        {
            if (settings.getBoolean("GPS", true)) {
                longi = l.getLongitude();
                latit = l.getLatitude();
            }
            gp = new LatLng(latit, longi);
        }
        @Override
        public void onProviderDisabled(String provider)
        {
        }
        @Override
        public void onProviderEnabled(String provider)
        {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    }
    /**
     * Pass 1 in nature, culture or mixed to include natural, cultural or mixed sites. It clears
     * every marker and re-adds them from the database; before the map has loaded it does nothing,
     * as onMapReady draws with the current flags. A cshort value other than N, C or C/N
     * (case-insensitive) is never drawn.
     */
    public void drawoverlays(int nature, int culture, int mixed) {
        if (mapView == null) return;
        last_index = 0;
        // Clearing removes every marker before the rows are re-added, so a hidden category
        // disappears and nothing is duplicated.
        mapView.clear();
        // The database is reopened on every call and closed after the loop.
        mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        //抓取資料
        Cursor cursor = mSQLiteDatabase.rawQuery("SELECT name_tw,longitude,latitude,states,cshort,description,name,description_tw FROM list where 1", null);
        // On an empty table moveToFirst leaves the cursor after the last row, and the loop never
        // runs.
        cursor.moveToFirst();
        float color=BitmapDescriptorFactory.HUE_GREEN;
        int draw=0;
            while (!cursor.isAfterLast())
            {

                String des = null;
                // LatLng takes latitude first, so column 2 comes before column 1.
                LatLng locate = new LatLng(cursor.getDouble(2), cursor.getDouble(1));  //抓取資料
                // A row is drawn only when its cshort matches a category whose flag is 1; for
                // example, with culture 0 a C row falls through to draw 0.
                if(cursor.getString(4).equalsIgnoreCase("N") && nature == 1) {
                    draw = 1;
                    color=BitmapDescriptorFactory.HUE_GREEN;
                }
                else if(cursor.getString(4).equalsIgnoreCase("C") && culture == 1) {
                    draw = 1;
                    color=BitmapDescriptorFactory.HUE_RED;
                }
                else if(cursor.getString(4).equalsIgnoreCase("C/N") && mixed == 1){
                    draw = 1;
                    color=BitmapDescriptorFactory.HUE_VIOLET;
                }else{
                    draw = 0;
                }
                if (draw == 1) {
                    // Under a Chinese display locale the Chinese description and the name_tw title
                    // are used, otherwise the English ones.
                    if (locale.contains(getString(R.string.chinese))) {
                        des=cursor.getString(7);
                    } else {
                        des=cursor.getString(5);
                    }
                    if (locale.contains(getString(R.string.chinese))) {
                        // The snippet layout is states&name_tw&name&description; the marker click
                        // handler depends on these four positions.
                        mapView.addMarker(new MarkerOptions().position(locate).title(cursor.getString(0)).snippet(cursor.getString(3) + "&" + cursor.getString(0) + "&" + cursor.getString(6) +"&"+des).icon(BitmapDescriptorFactory.defaultMarker(color)));//加入定位點
                    } else {
                        // The English layout repeats states in position 1, so position 2 is still
                        // the name, as the click handler expects.
                        mapView.addMarker(new MarkerOptions().position(locate).title(cursor.getString(6)).snippet(cursor.getString(3) + "&" + cursor.getString(3) + "&" + cursor.getString(6)+"&"+des).icon(BitmapDescriptorFactory.defaultMarker(color)));//加入定位點
                    }
                    last_index++;
                }
                cursor.moveToNext();
            }
            cursor.close();
            mSQLiteDatabase.close();
    }
    private void checkboxlistener() {
        naturebox.setOnCheckedChangeListener(listener1);
        culturebox.setOnCheckedChangeListener(listener2);
        mixedbox.setOnCheckedChangeListener(listener3);
    }
    private CompoundButton.OnCheckedChangeListener listener1 = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The box's current state is read rather than isChecked; the flag is left unchanged
            // while initialize is 0.
            if (naturebox.isChecked()&&initialize!=0) {
                nature = 1;
            } else if (initialize!=0){
                nature = 0;
            }
            // Redraws all categories; for example, unticking this box gives drawoverlays(0, 1, 1),
            // which re-adds only cultural and mixed rows.
            drawoverlays(nature, culture, mixed);
        }//監聽動作
    };

    private CompoundButton.OnCheckedChangeListener listener2 = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Same pattern as listener1, applied to the cultural flag.
            if (culturebox.isChecked()&&initialize!=0) {
                culture = 1;
            } else if (initialize!=0){
                culture = 0;
            }
            drawoverlays(nature, culture, mixed);
        }//監聽動作
    };

    private CompoundButton.OnCheckedChangeListener listener3 = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Same pattern as listener1, applied to the mixed flag.
            if (mixedbox.isChecked()&&initialize!=0) {
                mixed = 1;
            } else if (initialize!=0){
                mixed = 0;
            }
            drawoverlays(nature, culture, mixed);
        }//監聽動作
    };

    /**
     * Finishes this activity, returning to the one beneath it.
     */
    public void back(View v){
        finish();
    }


}

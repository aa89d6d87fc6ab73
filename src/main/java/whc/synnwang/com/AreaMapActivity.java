/*
 * Shows on a map the heritage sites from the SQLite database w.db whose area column contains the
 * area name from the launching intent, colored by category and filtered by three check boxes.
 * onCreate does the setup: it reads the locale and preferences, checks the boxes, registers their
 * listeners, titles the action bar and requests the map. onMapReady enables buildings and, with a
 * location permission, the my-location layer, then installs the marker click dialog and draws the
 * markers. The camera moves only when drawoverlays fits it to the drawn markers. Each box toggle
 * updates its flag and redraws.
 */
package whc.synnwang.com;

import android.Manifest;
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
import com.google.maps.android.ui.IconGenerator;

public class AreaMapActivity extends FragmentActivity implements OnMapReadyCallback {
    private static final String DATABASE_NAME = "w.db";
    GoogleMap mapView;
    String areaname;
    SharedPreferences settings;
    /**
     * Written only by MyLocationListener, and in degrees, not microdegrees.
     */
    double latit,longi;
    LatLng gp;
    private SQLiteDatabase mSQLiteDatabase = null;
    CheckBox naturebox,culturebox,mixedbox;
    /**
     * Category flags: 1 shows a category, 0 hides it; initialize gates the flag updates in the
     * listeners and is 1 before they are registered.
     */
    int nature,culture,mixed,initialize=0,last_index=0;
    Bundle outbundle = new Bundle();
    int[] draw = new int[3];
    /**
     * Set in onCreate from the default locale's display name; a contains-check against
     * R.string.chinese selects the name_tw and description_tw columns.
     */
    String locale = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // Requires an "area" extra in the launching intent; drawoverlays matches it as a substring
        // of the area column.
        areaname = getIntent().getExtras().getString("area");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.ggmap);
        // The map arrives later in onMapReady. A box toggled before then changes only its flag,
        // because drawoverlays returns while mapView is null.
        mapFragment.getMapAsync(this);

        locale = getResources().getConfiguration().locale.getDisplayName();
        settings = getSharedPreferences("WHC_PREF", MODE_PRIVATE);
        naturebox = (CheckBox)findViewById(R.id.checkBox1);
        culturebox = (CheckBox)findViewById(R.id.checkBox2);
        mixedbox = (CheckBox)findViewById(R.id.checkBox3);
        Geocoder gc = new Geocoder(this);
        nature = 1;culture = 1;mixed = 1;
        // Checked before checkboxlistener registers the listeners, so these calls fire no
        // listener.
        naturebox.setChecked(true);
        culturebox.setChecked(true);
        mixedbox.setChecked(true);
        initialize = 1;
        checkboxlistener();
        ActionBar bar =  getActionBar();
        bar.setTitle(getString(R.string.Home_Maps));

    }

    @Override
    public void onMapReady(GoogleMap googleMap){
        mapView=googleMap;
        boolean gps = settings.getBoolean("GPS",true);
        LocationManager locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Location location;
        mapView.setBuildingsEnabled(true);
        // Without either location permission only the fix and the my-location layer are skipped.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            mapView.setMyLocationEnabled(true);
        }


        mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){

            @Override
            public boolean onMarkerClick(Marker marker) {

                AlertDialog.Builder ab = new AlertDialog.Builder(AreaMapActivity.this);
                ab.setTitle(marker.getTitle());
                // Field 3 of the snippet is the description, shown with its <p> and </p> tags
                // removed. Field 2 (the name column) is passed to ListActivity as heritage and
                // field 0 (the states column) as country.
                ab.setMessage(marker.getSnippet().split("&")[3].replace("<p>","").replace("</p>",""));
                final String heritage = marker.getSnippet().split("&")[2];
                final String country = marker.getSnippet().split("&")[0];
                ab.setNegativeButton("GO",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();
                        Bundle para = new Bundle();
                        para.putString("heritage",heritage);
                        para.putString("country", country);
                        intent.putExtras(para);
                        intent.setClass(AreaMapActivity.this, ListActivity.class);
                        startActivity(intent);
                        // finish() takes the map off the back stack, so leaving ListActivity does
                        // not return here.
                        finish();
                    }
                });
                ab.setPositiveButton("Cancel", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                ab.show();
                // Returning true consumes the tap, so the map neither opens its default info
                // window nor centers on the marker.
                return true;
            }

        });

        // First draw; the flags are all 1 unless a box was toggled before the map was ready.
        drawoverlays(nature,culture,mixed);
    }

    // Great-circle distance in km, rounded to one decimal; coordinates are in microdegrees
    public static double GetDistance(double lat1, double lng1, double lat2, double lng2)
    {
        // Haversine formula with radius 6378.137 km. Example: (0,0) to (1E6,0), one degree of
        // latitude: a = -0.0174533 rad, b = 0, s = 0.0174533 times 6378.137 = 111.319 km;
        // Math.round(1113.19) = 1113, then 1113/10. = 111.3.
        double radLat1 = rad(lat1/1E6);
        double radLat2 = rad(lat2/1E6);
        double a = radLat1 - radLat2;
        double b = rad(lng1/1E6) - rad(lng2/1E6);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
        s = s * 6378.137 ;
        s = Math.round(s * 10);
        return s/10.;
    }

    /**
     * Rebuilds every marker for the enabled categories from a fresh query and fits the camera to
     * them when at least one was added. The parameters shadow the fields of the same names.
     */
    public void drawoverlays(int nature,int culture,int mixed){
        double longitude,latitude;
        float color=0;
        boolean included = false;
        // A box toggled before the map is ready only changes the flags; onMapReady draws them.
        if(mapView==null)
            return;
        mapView.clear();
        mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME,MODE_PRIVATE, null);
        // Columns by index: 0 name_tw, 1 longitude, 2 latitude, 3 states, 4 cshort, 5 description,
        // 6 name, 7 description_tw. LIKE with % on both sides matches areaname anywhere in area.
        Cursor c = mSQLiteDatabase.rawQuery("SELECT name_tw,longitude,latitude,states,cshort,description,name,description_tw FROM list where area like ?", new String[]{"%"+areaname+"%"});

        // isAfterLast is true for an empty cursor, so with no rows the loop is skipped and the
        // camera stays where it is.
        c.moveToFirst();
        int total=c.getCount();
        LatLngBounds.Builder builder=new LatLngBounds.Builder();
        int status;
        IconGenerator myicon = new IconGenerator(this);
        while (!c.isAfterLast()) {
            longitude = c.getDouble(1);
            latitude = c.getDouble(2);
            // LatLng takes latitude first, so column 2 comes before column 1.
            LatLng position = new LatLng(c.getDouble(2),c.getDouble(1));
            status = 0;
            String m;
            // cshort is compared case-insensitively: N natural (green), C cultural (red), C/N
            // mixed (violet). Any other code, or a category whose flag is 0, leaves status at 0
            // and the row is skipped.
            if (c.getString(4).equalsIgnoreCase("N")&&nature==1){
                color = BitmapDescriptorFactory.HUE_GREEN;
                myicon.setStyle(IconGenerator.STYLE_GREEN);
                m = getString(R.string.Natural);
                status = 1;
            } else if (c.getString(4).equalsIgnoreCase("C")&&culture==1){
                color = BitmapDescriptorFactory.HUE_RED;
                myicon.setStyle(IconGenerator.STYLE_RED);
                m = getString(R.string.Cultural);
                status = 1;
            } else if (c.getString(4).equalsIgnoreCase("C/N")&&mixed==1){
                color = BitmapDescriptorFactory.HUE_VIOLET;
                myicon.setStyle(IconGenerator.STYLE_PURPLE);
                m = getString(R.string.Mixed);
                status = 1;
            }
            if(status==1){
                builder.include(position);
                included = true;
                String description;
                if(locale.contains(getString(R.string.chinese))){
                    description = c.getString(7);
                }else{
                    description = c.getString(5);
                }
                // snippet fields: states & title & name & description
                if(locale.contains(getString(R.string.chinese))){
                    mapView.addMarker(new MarkerOptions()
                            .position(position)
                            .title(c.getString(0))
                            .snippet(c.getString(3)+"&"+c.getString(0)+"&"+c.getString(6)+"&"+description)
                            .icon(BitmapDescriptorFactory.defaultMarker(color)));
                }else{
                    // Here snippet field 1 repeats the states value; the click handler reads only
                    // fields 0, 2 and 3.
                    mapView.addMarker(new MarkerOptions()
                            .position(position)
                            .title(c.getString(6))
                            .snippet(c.getString(3)+"&"+c.getString(3)+"&"+c.getString(6)+"&"+description)
                            .icon(BitmapDescriptorFactory.defaultMarker(color)));
                }
            }
            c.moveToNext();
        }
        c.close();
        mSQLiteDatabase.close();

        if(included){
            // The bounds are fitted to the full display size with 50 pixels of padding.
            final CameraUpdate camera_update = CameraUpdateFactory.newLatLngBounds(builder.build(),getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels,50);
            mapView.animateCamera(camera_update);
        }
    }

    /**
     * One listener per box; each redraws with all three current flags.
     */
    private void checkboxlistener(){
        naturebox.setOnCheckedChangeListener(listener1);
        culturebox.setOnCheckedChangeListener(listener2);
        mixedbox.setOnCheckedChangeListener(listener3);
    }

    /**
     * Sets nature from the box's current state, then redraws; with initialize at 0 the flag would
     * stay unchanged but the redraw would still run.
     */
    private CompoundButton.OnCheckedChangeListener listener1= new CompoundButton.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton b, boolean isChecked) {

            if(naturebox.isChecked()  && initialize!=0){
                nature = 1;
            }else{
                if(initialize!=0)
                    nature = 0;
            }
            drawoverlays(nature,culture,mixed);
        }

    };
    /**
     * Same pattern as listener1, for the cultural flag.
     */
    private CompoundButton.OnCheckedChangeListener listener2= new CompoundButton.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton b, boolean isChecked) {

            if(culturebox.isChecked()  && initialize!=0){
                culture = 1;
            }else{
                if(initialize!=0)
                    culture = 0;
            }
            drawoverlays(nature,culture,mixed);

        }

    };
    /**
     * Same pattern as listener1, for the mixed flag.
     */
    private CompoundButton.OnCheckedChangeListener listener3= new CompoundButton.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton b, boolean isChecked) {

            if(mixedbox.isChecked()  && initialize!=0){
                mixed = 1;
            }else{
                if(initialize!=0)
                    mixed = 0;
            }
            drawoverlays(nature,culture,mixed);

        }

    };
    /**
     * When the GPS preference is true (default true), copies each new fix into latit and longi in
     * degrees. gp is rebuilt on every call, so with the preference off it takes the last stored
     * values.
     */
    public class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {

            if(settings.getBoolean("GPS",true)==true){
                longi=loc.getLongitude();
                latit=loc.getLatitude();
            }
            gp = new LatLng(latit,longi);
        }


        /**
         * The provider and status callbacks do nothing.
         */
        @Override
        public void onProviderDisabled(String provider) {

        }


        @Override
        public void onProviderEnabled(String provider) {


        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    /**
     * Degrees to radians; for example 90 gives Math.PI / 2.
     */
    private static double rad(double d){
        return d * Math.PI / 180.0;
    }
    /**
     * Takes a View so it can serve as a click handler; finishing returns to the previous screen.
     */
    public void back(View view){
        finish();
    }
}

/*
 * Shows on a map the heritage sites from the SQLite database w.db whose area column contains the
 * area name from the launching intent, colored by category and filtered by three check boxes.
 * onCreate only requests the map. onMapReady then enables all three categories, registers the box
 * listeners, centers the camera on the last GPS fix or a saved home position, installs the marker
 * click dialog and draws the markers. Each box toggle updates its flag and calls drawoverlays,
 * which clears the map and rebuilds every marker. The dialog's GO button opens ListActivity for
 * the tapped site and closes this screen.
 */
package whc.synnwang.com;

import android.Manifest;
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
import com.google.maps.android.ui.IconGenerator;

public class AreaCountryMapActivity extends FragmentActivity implements OnMapReadyCallback {
    private static final String DATABASE_NAME = "w.db";
    GoogleMap mapView;
    String areaname;
    SharedPreferences settings;
    /**
     * Position in microdegrees (degrees times 1E6); onMapReady divides by 1E6 again when it builds
     * gp.
     */
    double latit,longi;
    LatLng gp;
    private SQLiteDatabase mSQLiteDatabase = null;
    CheckBox naturebox,culturebox,mixedbox;
    /**
     * Category flags: 1 shows a category, 0 hides it. initialize gates the flag updates in the
     * listeners; onMapReady sets it to 1 before the listeners are registered, so here the gate
     * always passes.
     */
    int nature,culture,mixed,initialize=0;
    Bundle outbundle = new Bundle();
    int[] draw = new int[3];
    /**
     * Display name of the default locale. A contains-check against R.string.chinese picks the
     * name_tw and description_tw columns over name and description.
     */
    String locale;


    @Override
    public void onMapReady(GoogleMap googleMap){
        mapView=googleMap;
        locale = getResources().getConfiguration().locale.getDisplayName();
        settings = getSharedPreferences("WHC_PREF", MODE_PRIVATE);
        // GPS preference, default true; when false the saved home position is used even if a fix
        // exists.
        boolean gps = settings.getBoolean("GPS",true);
        // Requires an "area" extra in the launching intent; drawoverlays matches it as a substring
        // of the area column.
        areaname = getIntent().getExtras().getString("area");
        naturebox = (CheckBox)findViewById(R.id.checkBox1);
        culturebox = (CheckBox)findViewById(R.id.checkBox2);
        mixedbox = (CheckBox)findViewById(R.id.checkBox3);
        Geocoder gc = new Geocoder(this);
        nature = 1;culture = 1;mixed = 1;
        // The boxes are checked before checkboxlistener registers the listeners, so these calls
        // trigger no redraw; the single initial draw happens at the end of this method.
        naturebox.setChecked(true);
        culturebox.setChecked(true);
        mixedbox.setChecked(true);
        initialize = 1;

        checkboxlistener();
        LocationManager locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // Without either location permission no fix is read, so the saved home position is used.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Only the GPS provider's cached fix is read. It is null when that provider has none,
            // which falls through to the home position.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if(location!=null && gps){
            longi=location.getLongitude()*1E6;
            latit=location.getLatitude()*1E6;
        }else{
            // Home coordinates are stored as strings; Double.valueOf throws NumberFormatException
            // on text that is not a number. Example: a saved "10.5" becomes 10500000 here and 10.5
            // again in gp.
            latit=Double.valueOf(settings.getString("Home_Latitude","25.040155"))*1E6;
            longi=Double.valueOf(settings.getString("Home_Longitude","121.511961"))*1E6;
        }
        gp = new LatLng(latit/1E6,longi/1E6);

        // Zoom 3 shows a wide region around gp. drawoverlays may then animate to the bounds of the
        // drawn markers, replacing this view.
        mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(gp, 3));
        mapView.setBuildingsEnabled(true);
        // The my-location layer needs a location permission; without one it stays off.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mapView.setMyLocationEnabled(true);
        }


        mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){

            @Override
            public boolean onMarkerClick(Marker marker) {

                AlertDialog.Builder ab = new AlertDialog.Builder(AreaCountryMapActivity.this);
                ab.setTitle(marker.getTitle());
                // Both locale branches read the snippet the same way: field 3 is the message,
                // field 2 (the name column) is passed as heritage and field 0 (the states column)
                // as country. Because the snippet is split on &, the message holds only the
                // description text before any & it contains.
                if(locale.contains(getString(R.string.chinese))){
                    ab.setMessage(marker.getSnippet().split("&")[3]);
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
                            intent.setClass(AreaCountryMapActivity.this, ListActivity.class);
                            startActivity(intent);
                            // finish() takes the map off the back stack, so leaving ListActivity
                            // does not return here.
                            finish();
                        }
                    });
                }else{
                    ab.setMessage(marker.getSnippet().split("&")[3]);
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
                            intent.setClass(AreaCountryMapActivity.this, ListActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }

                // The empty handler is enough, because an AlertDialog closes itself when any of
                // its buttons is pressed.
                ab.setPositiveButton("Cancel", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                ab.show();
                // Returning true consumes the tap, so the map neither opens its default info
                // window nor moves the camera to the marker.
                return true;
            }

        });

        // First draw, with all three category flags at 1.
        drawoverlays(nature,culture,mixed);
    }

    // Great-circle distance in km, rounded to one decimal; coordinates are in microdegrees
    public static double GetDistance(double lat1, double lng1, double lat2, double lng2)
    {
        // Haversine formula with an equatorial Earth radius in km. Example: (0,0) to (0,1E6), one
        // degree of longitude on the equator: b = 0.0174533 rad, s = 0.0174533, times 6378.137
        // gives 111.319 km, and Math.round(1113.19) / 10.0 gives 111.3.
        final double EARTH_RADIUS = 6378.137;
        double radLat1 = rad(lat1/1E6);
        double radLat2 = rad(lat2/1E6);
        double a = radLat1 - radLat2;
        double b = rad(lng1/1E6) - rad(lng2/1E6);

        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
        s = s * EARTH_RADIUS;
        return Math.round(s * 10) / 10.0;
    }

    /**
     * Clears the map, queries the matching rows, adds a colored marker for each row whose category
     * is enabled and, if at least one marker was added, animates the camera to fit them all. The
     * parameters shadow the fields of the same names; the listeners pass the fields. The database
     * is opened and closed on every call.
     */
    public void drawoverlays(int nature,int culture,int mixed){
        double longitude,latitude;
        float color=0;
        boolean included = false;

        // Clearing first is what lets a redraw drop the markers of a category just turned off.
        mapView.clear();
        mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME,MODE_PRIVATE, null);
        // The column order fixes the indices below: 0 name_tw, 1 longitude, 2 latitude, 3 states,
        // 4 cshort, 5 description, 6 name, 7 description_tw. The LIKE pattern matches areaname
        // anywhere in area.
        Cursor c = mSQLiteDatabase.rawQuery("SELECT name_tw,longitude,latitude,states,cshort,description,name,description_tw FROM list where area like ?", new String[]{"%"+areaname+"%"});

        // isAfterLast is true for an empty cursor, so with no matching rows the loop never runs
        // and included stays false.
        c.moveToFirst();
        LatLngBounds.Builder builder=new LatLngBounds.Builder();

        IconGenerator myicon = new IconGenerator(this);
        int total = c.getCount();
        while (!c.isAfterLast()) {
            longitude = c.getDouble(1);
            latitude = c.getDouble(2);
            // LatLng takes latitude first, so column 2 comes before column 1.
            LatLng position = new LatLng(c.getDouble(2),c.getDouble(1));
            int status = 0;
            String m;
            // cshort is compared case-insensitively: N is natural (green), C cultural (red), C/N
            // mixed (violet). A row whose code matches none of these, or whose category flag is 0,
            // keeps status 0 and adds neither a marker nor a bounds point.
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
                    // With a Chinese locale the marker is titled with name_tw, otherwise with
                    // name.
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

        // With no marker drawn the camera keeps the zoom-3 view. Otherwise the bounds are fitted
        // to the full display size with 50 pixels of padding; a single marker gives a one-point
        // bounds centered on that marker.
        if(included){
            final CameraUpdate camera_update = CameraUpdateFactory.newLatLngBounds(builder.build(),getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels,50);
            mapView.animateCamera(camera_update);
        }



    }
    /**
     * One listener per box; each redraws with all three current flags, so turning one box off
     * hides only its category.
     */
    private void checkboxlistener(){
        naturebox.setOnCheckedChangeListener(listener1);
        culturebox.setOnCheckedChangeListener(listener2);
        mixedbox.setOnCheckedChangeListener(listener3);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_country_map);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.ggmap);
        // onMapReady is called once the map is available, and all further setup waits for it.
        mapFragment.getMapAsync(this);
    }
    /**
     * Sets nature from the box's current state, then redraws. With initialize at 0 the flag would
     * stay unchanged, yet the redraw would still run.
     */
    private CompoundButton.OnCheckedChangeListener listener1= new CompoundButton.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d("checklistener","Natural");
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
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d("checklistener","Cultural");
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
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d("checklistener","Mixed");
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
     * Degrees to radians; for example 180 gives Math.PI.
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

/*
 * Shows a map centred on one heritage site whose details arrive as intent extras, then fetches
 * related sites from a server and pins them. onCreate copies the extras into fields and asks for
 * the map asynchronously. onMapReady sets up the action bar, map-type buttons and marker dialog,
 * then starts NetworkTask. NetworkTask downloads JSON into result_string off the UI thread and,
 * back on the UI thread, either drops a single marker for the site or calls drawoverlays to place
 * all markers and frame the camera. Because NetworkTask reads both map and url, it has to start
 * after onMapReady assigns them, which the order in onMapReady ensures.
 */
package whc.synnwang.com;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the map through OnMapReadyCallback, so every map operation happens in onMapReady or in
 * code it starts.
 */
public class NearSitesActivity extends FragmentActivity implements OnMapReadyCallback{

    GoogleMap map;
    RadioButton rb_standard,rb_satellite,rb_hybrid,rb_select;
    int initialize = 0;
    int last_index = 0;
    double latit,longi;
    /**
     * NetworkTask fills result_string by appending lines to its initial empty value, and
     * drawoverlays parses it as a JSON array. url is built in onMapReady from the server base
     * string and site_id.
     */
    String url,result_string ="";
    String name_en,name_tw;
    String description_tw,description_en;
    String site_id;
    Bundle outbundle = new Bundle();
    /**
     * pin holds the drawable resource ID chosen from the category extra in onCreate, and every
     * marker on the map uses it.
     */
    int nature,culture,mixed,pin;
    boolean all;
    int draw[] = new int[3];
    SharedPreferences settings;
    String locale = "";

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_sites);
        url = "";
        all=false;
        // This is the human-readable locale name. Later code checks whether it contains
        // R.string.chinese to decide whether the Chinese or the English name goes first.
        locale = getResources().getConfiguration().locale.getDisplayName();
        rb_standard = (RadioButton)findViewById(R.id.rb_standard);
        rb_satellite = (RadioButton)findViewById(R.id.rb_satellite);

        // The extras must include latitude, longitude, both names, both descriptions, site_id and
        // category. Category cannot be absent, because equals is called on it directly.
        Bundle bd = this.getIntent().getExtras();
        latit = bd.getDouble("latitude");
        longi = bd.getDouble("longitude");
        name_tw = bd.getString("name_tw");
        name_en = bd.getString("name_en");
        description_tw = bd.getString("description_tw");
        description_en = bd.getString("description_en");
        site_id = bd.getString("site_id");
        // Category "C" gives a red pin, "N" a green pin, and any other value a purple pin.
        if (bd.getString("category").equals("C"))
            pin = R.drawable.pin_red_32;
        else if (bd.getString("category").equals("N"))
            pin = R.drawable.pin_green_32;
        else
            pin = R.drawable.pin_purple_32;
        SupportMapFragment mapFragment =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.ggmap);
        // getMapAsync calls onMapReady on this activity once the map is ready, and no map work
        // happens before then.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        map = googleMap;
        // The query URL is the server base from resources, then whc_getSites.php, then the site_id
        // parameter.
        url = this.getString(R.string.homeurl)+"whc_getSites.php?site_id="+ site_id;
        LatLng unesco=new LatLng(latit,longi);
        ActionBar actionBar = getActionBar();
        // In the Chinese locale the title is "(site_id)" plus the Chinese name and the subtitle is
        // the English name. Otherwise the English name is the title and the Chinese name is the
        // subtitle, with no id.
        if (locale.contains(getString(R.string.chinese)))
        {
            actionBar.setTitle("("+ site_id + ")" + this.name_tw);
            actionBar.setSubtitle(this.name_en);
        }
        else
        {
            actionBar.setTitle(this.name_en);
            actionBar.setSubtitle(this.name_tw);
        }
        try {
            // The logo comes from the asset site_<site_id>.jpg scaled to 300x300. If that asset is
            // missing, the IOException is caught and ignored and the action bar keeps its default
            // logo.
            Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open("site_" + this.site_id + ".jpg"));
            Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, 300, 300, true);
            Drawable drawable = new BitmapDrawable(bitmapResized);
            actionBar.setLogo(drawable);
        }catch(IOException ex){}
        // This first view sits on the site itself at zoom 3 until drawoverlays moves the camera to
        // fit the markers.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(unesco, 3));
        map.setBuildingsEnabled(true);
        // Check for permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
        } else {
            // The my-location layer is turned on only when fine or coarse location is already
            // granted. Nothing here asks for permission.
            map.setMyLocationEnabled(true);
        }

            // Each listener acts only when isChecked is true, so the uncheck event from the other
            // radio button does not change the map type. Standard selects MAP_TYPE_NORMAL.
            rb_standard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            });

            // The satellite button selects MAP_TYPE_HYBRID, which shows imagery with labels,
            // rather than plain satellite.
            rb_satellite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
            });
            // The task is started only after map and url are set, because its doInBackground and
            // onPostExecute read both.
            NetworkTask networktask = new NetworkTask();
            networktask.execute();
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NearSitesActivity.this);
                    builder.setTitle(marker.getTitle());
                    // The dialog shows the snippet text before its first "/", which drawoverlays
                    // makes the other-language name. For example, the snippet "Y/k1" shows "Y".
                    builder.setMessage(marker.getSnippet().split("/")[0]);
                    marker.getTitle();
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    // display dialog box

                    builder.show();
                    // Returning true consumes the click, so the Maps API skips its default
                    // behaviour and only this dialog appears.
                    return true;
                }
            });

        }

    // For getting the distance between two points
    public static double GetDistance(double lat1, double lng1, double lat2, double lng2){
        // Each coordinate is divided by 1E6 first, so the inputs are expected in millionths of a
        // degree. The haversine formula then gives a central angle, which is scaled by an earth
        // radius of 6378.137 km and rounded to one decimal by multiplying by 10, rounding and
        // dividing by 10. For example, two points 1,000,000 units apart in latitude are one degree
        // apart: 0.0174533 rad × 6378.137 = 111.32 km, which becomes 111.3.
        double radLat1 = rad(lat1 / 1E6);
        double radLat2 = rad(lat2 / 1E6);
        double a = radLat1 - radLat2;
        double b = rad(lng1 / 1E6) - rad(lng2 / 1E6);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b/2),2)));
        s = s * 6378.137 * 10;
        s = Math.round(s);
        return s/10;
    }

    /**
     * Clears the map, then parses result_string as an array of objects with latitude, longitude,
     * name and keywords. It adds one marker per object while tracking the bounding box, then
     * centres on the box midpoint with a zoom chosen from the larger span.
     */
    public void drawoverlays()
    {
        map.clear();
        Log.d("Nearsites",result_string);
        try
        {
            // assign the maximum/minimum latitude/longitude
            JSONArray jsonarray = new JSONArray(result_string);
            int count = 0;
            // Each extreme starts at the opposite end of its valid range, so the first point sets
            // all four bounds.
            double max_longi=-180;
            double min_longi=180;
            double max_latit=-90;
            double min_latit=90;
            for (int j=0;j<jsonarray.length();j++)
            {
                JSONObject jsondata = jsonarray.getJSONObject(j);
                count=count+1;
                double latitude = jsondata.getDouble("latitude");
                double longitude = jsondata.getDouble("longitude");
                if (longitude>max_longi)
                    max_longi=longitude;
                if (longitude<min_longi)
                    min_longi=longitude;
                if (latitude>max_latit)
                    max_latit=latitude;
                if (latitude<min_latit)
                    min_latit=latitude;
                LatLng geopt = new LatLng(latitude,longitude);
                // Each name and keywords value is expected to contain "/". In the Chinese locale
                // the title is the first half of name, and otherwise the second half. The snippet
                // places the other half of name before "/" and follows it with the matching half
                // of keywords. For example, with name "X/Y" and keywords "k1/k2", the Chinese
                // locale gives title X and snippet "Y/k1".
                if (locale.contains(getString(R.string.chinese)))
                {
                    map.addMarker(new MarkerOptions().position(geopt).title(jsondata.getString("name").split("/")[0])
                            .snippet(jsondata.getString("name").split("/")[1]+"/"+jsondata.getString("keywords").split("/")[0])
                            .icon(BitmapDescriptorFactory.fromResource(this.pin)));
                }
                else
                {
                    map.addMarker(new MarkerOptions().position(geopt).title(jsondata.getString("name").split("/")[1])
                            .snippet(jsondata.getString("name").split("/")[0]+"/"+jsondata.getString("keywords").split("/")[1])
                            .icon(BitmapDescriptorFactory.fromResource(this.pin)));
                }

            }
            LatLng unesco=new LatLng(this.latit,this.longi);

            if (count!=0)
            {
                // The centre is the midpoint of the bounds. For example, latitudes 10 and 20 give
                // 15.
                unesco=new LatLng((max_latit+min_latit)/2,(max_longi+min_longi)/2);

                Log.e("LatLng",Double.toString(max_longi)+","+Double.toString(min_longi)+";"
                        +Double.toString(max_latit)+","+Double.toString(min_latit));
            }
            else
            {
                // For an empty array the user gets the in_trial toast and a single marker at the
                // passed-in site, and unesco stays at the site's coordinates.
                Toast.makeText(this,this.getString(R.string.in_trial), Toast.LENGTH_LONG).show();
                if (!locale.contains(getString(R.string.chinese)))
                {
                    map.addMarker(new MarkerOptions().position(unesco)
                            .title(this.name_en)
                            .snippet(this.name_tw + "/" + this.name_en)
                            .icon(BitmapDescriptorFactory.fromResource(this.pin)));
                }
                else
                {
                    map.addMarker(new MarkerOptions().position(unesco)
                            .title(this.name_tw)
                            .snippet(this.name_en + "/" + this.name_tw)
                            .icon(BitmapDescriptorFactory.fromResource(this.pin)));
                }
            }
            // With no points the spans keep their starting values of −180 and −360, so distance
            // becomes −1.8e8. That falls in the first branch, giving zoom 16 centred on the site.
            double delta_latit = max_latit-min_latit;
            double delta_longi = max_longi-min_longi;
            double distance;
            if (delta_latit>delta_longi)
                distance=delta_latit;
            else
                distance=delta_longi;
            // The larger span in degrees is scaled by one million before the threshold ladder. For
            // example, 0.02° becomes 20000 and gives zoom 14, and 2.5° becomes 2,500,000 and gives
            // zoom 7.
            distance = distance*1E6;
            int zoom_level;
            if (distance<5000)
                zoom_level=16;
            else if (distance<10000)
                zoom_level=15;
            else if (distance<30000)
                zoom_level=14;
            else if (distance<50000)
                zoom_level=13;
            else if (distance<100000)
                zoom_level=12;
            else if (distance<300000)
                zoom_level=11;
            else if (distance<500000)
                zoom_level=10;
            else if (distance<1000000)
                zoom_level=9;
            else if (distance<2000000)
                zoom_level=8;
            else if (distance<3000000)
                zoom_level=7;
            else if (distance<5000000)
                zoom_level=6;
            else
                zoom_level=5;

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(unesco, zoom_level));
        }
        catch(JSONException e)
        {
            // An empty or non-JSON body makes JSONArray throw, which ends up here. The map is
            // already cleared, so only the site's own marker is shown.
            LatLng unesco=new LatLng(this.latit,this.longi);
            if (!locale.contains(getString(R.string.chinese)))
            {
                map.addMarker(new MarkerOptions().position(unesco)
                        .title(this.name_en)
                        .snippet(this.name_tw + "/" + this.name_en)
                        .icon(BitmapDescriptorFactory.fromResource(this.pin)));
            }
            else
            {
                map.addMarker(new MarkerOptions().position(unesco)
                        .title(this.name_tw)
                        .snippet(this.name_en + "/" + this.name_tw)
                        .icon(BitmapDescriptorFactory.fromResource(this.pin)));
            }
            e.printStackTrace();
        }
    }

    /**
     * Converts degrees to radians.
     */
    private static double rad(double d)
    {
        return d * Math.PI / 180.0;
    }

    /**
     * Takes a View so it can act as a click handler, and closes this activity.
     */
    public void back(View v)
    {
        finish();
    }

    /**
     * Shows a progress dialog, runs a blocking HTTP GET of url on the background thread, and
     * appends the body to the activity's result_string. It then either draws a fallback marker or
     * calls drawoverlays on the UI thread.
     */
    class NetworkTask extends AsyncTask<String, Void, String>
    {
        ProgressDialog dialog;
        /**
         * wrong is set to 1 by doInBackground only on a protocol or IO exception, and
         * onPostExecute reads it. A non-200 status leaves it at 0 with result_string unchanged, so
         * drawoverlays then handles that content.
         */
        int wrong = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(NearSitesActivity.this, "Connecting", "Wait Please");
        }

        @Override
        protected String doInBackground(String... params)
        {
            HttpClient httpclient = new DefaultHttpClient();
            // The user agent sent with the request is taken from the system http.agent property.
            httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
                    System.getProperty("http.agent"));
            HttpGet request = new HttpGet(url);
            try
            {
                HttpResponse response = httpclient.execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    InputStreamReader isr = new InputStreamReader(response.getEntity().getContent());
                    BufferedReader br = new BufferedReader(isr);
                    String line = br.readLine();
                    while(line!=null)
                    {
                        // readLine removes line terminators, so the lines are joined with no
                        // separator. That works for JSON, where line breaks are only whitespace.
                        result_string = result_string + line;
                        line = br.readLine();
                    }
                    br.close();
                }
            } catch (ClientProtocolException e)
            {
                wrong = 1;
                e.printStackTrace();
            } catch (IOException e)
            {
                wrong = 1;
                e.printStackTrace();
            }
            // The connection manager is shut down after success and after a caught failure alike.
            // The method returns null because the body travels through result_string.
            httpclient.getConnectionManager().shutdown();
            return null;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (wrong == 1) {
                Toast.makeText(NearSitesActivity.this, NearSitesActivity.this.getString(R.string.in_trial), Toast.LENGTH_LONG).show();
                LatLng unesco=new LatLng(NearSitesActivity.this.latit,NearSitesActivity.this.longi);
                if (!locale.contains(getString(R.string.chinese)))
                {
                    map.addMarker(new MarkerOptions().position(unesco)
                            .title(NearSitesActivity.this.name_en)
                            .snippet(NearSitesActivity.this.name_tw + "/" + NearSitesActivity.this.name_en)
                            .icon(BitmapDescriptorFactory.fromResource(NearSitesActivity.this.pin)));
                }
                else
                {
                    map.addMarker(new MarkerOptions().position(unesco)
                            .title(NearSitesActivity.this.name_tw)
                            .snippet(NearSitesActivity.this.name_en + "/" + NearSitesActivity.this.name_tw)
                            .icon(BitmapDescriptorFactory.fromResource(NearSitesActivity.this.pin)));
                }
            }
            else
                drawoverlays();
            // The progress dialog is dismissed only after the fallback marker or the overlays have
            // been drawn.
            dialog.dismiss();
        }
    }

}

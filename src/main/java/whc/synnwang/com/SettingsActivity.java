/*
 * Lets the user pick a home location, shown as a marker on a Google map, and choose whether
 * location should come from GPS or from that manual home point. onCreate loads the saved choice
 * and coordinates from the WHC_PREF preferences. search geocodes the typed address with the
 * platform Geocoder and, if that finds nothing, with LocationTask against the web geocoding
 * service; back writes the result to the preferences. The change field links these steps: it is 1
 * at start and after a successful lookup, 0 after an empty field or a lookup that is still pending
 * or has failed, and back saves only when it is not 0.
 */
package whc.synnwang.com;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends FragmentActivity {
		   
	GeoPoint gp;
	EditText et_address;
	RadioButton rb_GPS,rb_manul;
	
	double latitude,longitude;
	String address=new String("");
	
	GoogleMap mapView;
	MapController controller;
	String locale;
	SharedPreferences settings;
	List<Overlay> mapOverlays;

	int change=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		
		//Title
    	ActionBar bar = getActionBar();
        bar.setTitle(getString(R.string.menu_settings));
        
        rb_GPS=(RadioButton)findViewById(R.id.radio0);
        rb_manul=(RadioButton)findViewById(R.id.radio1);
        
        et_address=(EditText)findViewById(R.id.editText1);
        settings=getSharedPreferences("WHC_PREF",MODE_PRIVATE);
        
        
        // With no saved value GPS is assumed, so the first run checks the GPS radio button.
        boolean GPS=settings.getBoolean("GPS", true);
      
        
        if(GPS==true){
        	rb_GPS.setChecked(true);
        }
        else
        {
        	 rb_manul.setChecked(true);
        	
        }
        
        
         
        // Coordinates are stored as strings and parsed here; the defaults apply only when a key is
        // absent.
        latitude=Double.valueOf(settings.getString("Home_Latitude", "25.040155"));
        longitude=Double.valueOf(settings.getString("Home_Longitude", "121.511961"));
        address=settings.getString("Home_Address", "Taipei, Taiwan");
        
        // An empty saved address leaves the field with its layout text.
        if(!address.equals("")){
           	et_address.setText(address);
         }        
       
        
        et_address.clearFocus();
        
        mapView=( (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.ggmap)).getMap();
    	locale= getResources().getConfiguration().locale.getDisplayName();
    	
    	mapView.clear();
    	
    	LatLng site_gp=new LatLng(latitude, longitude);
		Drawable drawable =this.getResources().getDrawable(R.drawable.smile);
		MyItemizedOverlay boothizedOverlay = new MyItemizedOverlay(drawable,this);
		
		// Zoom 15 is used here and after each successful lookup, so the map keeps the same scale.
		mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(site_gp, 15));
		mapView.addMarker((new MarkerOptions().position(site_gp).title("Home").snippet(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.smile))));
        
        
	}
	
	 public void search(View v) {
        //EdieText  is empty or not
        								  
        address=et_address.getText().toString();
		
        if(!(et_address.getText().toString().equals(""))){
       	Geocoder geocoder=new Geocoder(this);
       	List<Address> addresses = null ;
   
		try {
			// Asks for at most one match; an IOException only leaves addresses null, which routes
			// to the web fallback below.
			addresses = geocoder.getFromLocationName(et_address.getText().toString(), 1);
		} catch (IOException e) {
			e.printStackTrace();
		}		
			
			if(addresses != null && addresses.size()>0){
        		
				latitude=addresses.get(0).getLatitude();
       		 	longitude=addresses.get(0).getLongitude();
       		 
       		 	// A found address makes the coordinates saveable, and the step below switches the
       		 	// mode to manual.
       		 	change=1;       		 
         	
       		 	mapView.clear();
         	
       		 	LatLng search_gp=new LatLng(latitude, longitude);
       		 Drawable drawable =this.getResources().getDrawable(R.drawable.smile);
     		MyItemizedOverlay boothizedOverlay = new MyItemizedOverlay(drawable,this);
     		
       		mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(search_gp, 15));
       		mapView.addMarker((new MarkerOptions().position(search_gp).title("Home").snippet(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.smile))));

       		rb_manul.setChecked(true);
             
        	} 
			else{

     		// Blocks saving until LocationTask succeeds; if the web lookup also fails, back saves
     		// nothing, including the radio choice.
     		change=0;
     		LocationTask task=new LocationTask();
     		task.execute(address);
     		
			}
        }
		else{
        	// With nothing typed, back saves nothing until a later search succeeds.
        	change=0;
        	Toast.makeText(getApplicationContext(),getString(R.string.nolocation),
        			 Toast.LENGTH_SHORT).show();

		}
        
		InputMethodManager imm = (InputMethodManager)getSystemService(
				  Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden after every search attempt, whether or not it succeeded.
			imm.hideSoftInputFromWindow(et_address.getWindowToken(), 0);
		et_address.clearFocus();

     
     }
	 
	 public void back(View v) {  
 		 		 			      			    	 
		//Record settings
		if(change!=0){
 		 	SharedPreferences.Editor PE=settings.edit();
 		 
 		 	PE.putString("Home_Latitude",  Double.toString(latitude));
 		 	PE.putString("Home_Longitude", Double.toString(longitude));
 		 	PE.putString("Home_Address",   address);
 		 
 		 	if(rb_GPS.isChecked()){ //GPS
 		 		PE.putBoolean("GPS",true);
 		 	}
 		 	else{ //Manul
 		 		PE.putBoolean("GPS",false);
 		 	}
 		 
 		 	// commit writes synchronously before finish closes the screen.
 		 	PE.commit();				
		}
 		 		  
		finish();
      }   	
 
	class LocationTask extends AsyncTask<String, Void, String>{
		
		 ProgressDialog dialog;
		 String resultString=new String("");
		
		 @Override
	        protected void onPreExecute() {
	          super.onPreExecute();
	          dialog = ProgressDialog.show(SettingsActivity.this, "Connecting", "Wait Please");	            
	        }
		@Override
		protected String doInBackground(String... params) {
			// The one-argument encode uses the platform default charset.
			String url_address=URLEncoder.encode(params[0]);
        	    	
			String url="http://maps.googleapis.com/maps/api/geocode/json?address="+url_address+"&sensor=false";
    	 	 
			HttpClient hc = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
    	
			try {
				HttpResponse rp = hc.execute(get);
				// A response other than 200 leaves resultString empty, which makes the JSON parse
				// in onPostExecute throw and skip the update.
				if(rp.getStatusLine().getStatusCode()== HttpStatus.SC_OK) {
				//response success;
	
					InputStreamReader is = new InputStreamReader(rp.getEntity().getContent());
					BufferedReader in = new BufferedReader(is);
    			
					String line = in.readLine();

					while (line!=null){
					   resultString += line;
					   line = in.readLine();
					}
			
				}
    	
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			return null;
		}
		
		@Override
        protected void onPostExecute(String result){
			super.onPostExecute(result);
			try {
    		 
				// Runs on the main thread, so the map and the radio button can be changed here.
				JSONObject jobj = new JSONObject(resultString);
			
				// Only status "OK" updates the location, and only from the first result; any other
				// status leaves change at 0.
				if (jobj.getString("status").equals("OK") ){
    	  
					JSONObject location_obj =jobj.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
    	 
				    latitude=location_obj.getDouble("lat");
				    longitude=location_obj.getDouble("lng");
    	 			
				    change=1;
				    mapView.clear();
    	 		
				    LatLng search_gp=new LatLng(latitude, longitude);
 
					mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(search_gp, 15));
					mapView.addMarker((new MarkerOptions().position(search_gp).title("Home").snippet(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.smile))));

					rb_manul.setChecked(true);
    	 		
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	    	
			// Reached on both the success and the failure path, because the catch does not return.
			dialog.dismiss();
    	   
		}
    
	}
    

	

	
}

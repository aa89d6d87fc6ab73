/*
 * Lets the user choose a home location and pick GPS or manual positioning, saving both in the
 * WHC_PREF shared preferences. onCreate loads the saved home and radio choice, then requests the
 * map asynchronously; onMapReady centers on the stored home and marks it. search geocodes the
 * typed address with the platform Geocoder, and when that finds nothing it falls back to
 * LocationTask, which queries the Google geocoding web service in the background. Both paths
 * update the shared latitude, longitude and change fields, redraw the marker and select the manual
 * radio button. back writes those fields to preferences only when change is nonzero.
 */
package whc.synnwang.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends FragmentActivity implements OnMapReadyCallback {
	EditText et_address;
	private GoogleMap mMap;
	RadioButton rb_GPS, rb_manul;
	/**
	 * Current home coordinates: loaded from preferences in onCreate, overwritten by each
	 * successful search, and saved by back.
	 */
	double latitude, longitude;
	String address =new String("");
	/**
	 * Save flag read by back. Its start value of 1 lets the current values be saved; 0 means the
	 * last search found nothing, so back skips writing. A successful async lookup sets it back to
	 * 1.
	 */
	int change=1;
	SharedPreferences settings;
	String locale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		getActionBar().setTitle(getString(R.string.menu_settings));
		//取得widget
		rb_GPS=(RadioButton)findViewById(R.id.radio0);
		rb_manul=(RadioButton)findViewById(R.id.radio1);
		et_address=(EditText) findViewById(R.id.editText1);
		
		//讀取設定檔
		settings = getSharedPreferences("WHC_PREF", MODE_PRIVATE);
		if(settings.getBoolean("GPS", true))rb_GPS.setChecked(true);
		else rb_manul.setChecked(true);
		
		//讀取住家位置
        latitude=Double.valueOf(settings.getString("Home_Latitude", "25.040155"));
        longitude=Double.valueOf(settings.getString("Home_Longitude", "121.511961"));
        address=settings.getString("Home_Address", "Taipei, Taiwan");
        if(!address.equals(""))et_address.setText(address);
		
		//設定地圖
		et_address.clearFocus();
		SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.ggmap);
		// mMap stays null until onMapReady runs, which is why search and LocationTask check it
		// before drawing.
		fragment.getMapAsync(this);
	}
	//實作方法
	/**取得地圖物件(非同步onMapReady)*/
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		locale=getResources().getConfiguration().locale.getDisplayName();
		// clear removes any earlier marker so only one home marker shows; zoom 15 is also used
		// after every search.
		mMap.clear();
		
    	LatLng homeGPS = new LatLng(latitude,longitude);
        getResources().getDrawable(R.drawable.smile);
	    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(homeGPS, 15));
	    mMap.addMarker(new MarkerOptions().position(homeGPS)
	            .title("Home")
	            .snippet(address)
	            .icon(BitmapDescriptorFactory.fromResource(R.drawable.smile)));
     }
	/**搜尋字*/
	public void search(View view){
		//每次要搜尋位置就移除標記
		address=et_address.getText().toString();
		if(et_address.getText().toString().equals("")){
			change=0;
			Toast.makeText(getApplicationContext(), getString(R.string.nolocation), Toast.LENGTH_SHORT).show();
		}
		else {
			//有輸入文字
			Geocoder gc = new Geocoder(this);
	        List<Address> list=null;
			try {
				// Asks for at most one match. An IOException, such as when the network is
				// unavailable, leaves list null and sends the search to the web fallback.
				list = gc.getFromLocationName(et_address.getText().toString(), 1);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	        if(list != null && list.size() > 0){
	        	latitude=list.get(0).getLatitude();
        		longitude=list.get(0).getLongitude();
        		change=1;
        		// Before the map has loaded, onMapReady shows the new home instead.
        		if (mMap != null) {
        		mMap.clear();
        		LatLng home = new LatLng(latitude, longitude);
        		getResources().getDrawable(R.drawable.smile);
        	    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(home, 15));
        	    mMap.addMarker(new MarkerOptions().position(home)
        	            .title("Home")
        	            .snippet(address)
        	            .icon(BitmapDescriptorFactory.fromResource(R.drawable.smile)));
        		}
        	    // A found address means manual positioning, so the manual button is selected, and
        	    // back saves that choice.
        	    rb_manul.setChecked(true);
	        }
	        //如果沒找到地址，就用google 的URL查詢
	        else {
	        	// change is cleared before the task starts, so pressing back while the lookup is
	        	// still running saves nothing.
	        	change=0;
	        	SettingActivity.LocationTask lt = new SettingActivity.LocationTask();
	        	lt.execute(address);
			}
		}
		InputMethodManager inputMethodManager =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		//依附et_address那邊，所以軟鍵盤會收起來
        inputMethodManager.hideSoftInputFromWindow(et_address.getWindowToken(), 0);
        et_address.clearFocus();
	}
	/**儲存變更的值並回到首頁*/
	public void back(View view){
		// Example: if both the Geocoder and the web lookup fail, change stays 0, and back leaves
		// the old home, address and GPS choice untouched and just finishes.
		if(change!=0){
			SharedPreferences.Editor editor=settings.edit();
			editor.putString("Home_Latitude", Double.toString(latitude));
			editor.putString("Home_Longitude", Double.toString(longitude));
			editor.putString("Home_Address",address);
			if(rb_GPS.isChecked()){
				editor.putBoolean("GPS", true);
			}
			else{
				editor.putBoolean("GPS", false);
			}
	        
			editor.commit();
		}
		//回首頁
		finish();
	}
	//內部類別，用來取得使用者所輸入的地址經緯度
	class LocationTask extends AsyncTask<String , Void, String>{
		/**
		 * Shown from onPreExecute until the end of onPostExecute.
		 */
		ProgressDialog dialog;
		/**
		 * Response body filled by doInBackground. onPostExecute parses this field, not the
		 * returned value. The field stays empty on a failed request or a non-200 status, and
		 * parsing it then throws a JSONException that is caught, so nothing changes.
		 */
		String resultString=new String("");
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(SettingActivity.this, "Connecting", "Wait Please");
		}
		@Override
		protected String doInBackground(String... userAddress) {
			String url = "http://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(userAddress[0])+"&sensor=false";
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);

			try {
				HttpResponse response = client.execute(get);

				// Only an HTTP 200 body is read; its lines are joined without separators, which
				// JSON tolerates.
				if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					InputStreamReader iReader = new InputStreamReader(response.getEntity().getContent());
					BufferedReader bReader = new BufferedReader(iReader);
					String line = bReader.readLine();
					while (line != null) {
						resultString +=  line;
						line = bReader.readLine();
					}
					bReader.close();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Shutting the client down also releases a connection left open by a failed read.
				client.getConnectionManager().shutdown();
			}

			return null;
		}

		@Override
		protected void onPostExecute( String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(resultString);
				
				// Any status other than OK leaves the coordinates untouched and change at 0.
				if(jsonObject.getString("status").equals("OK")){
					JSONArray jsonArray = jsonObject.getJSONArray("results");

					// Uses the first result's geometry.location; its lat and lng become the new
					// home.
					JSONObject location = jsonArray.getJSONObject(0).
							getJSONObject("geometry").getJSONObject("location");
					latitude=location.getDouble("lat");
		    		longitude=location.getDouble("lng");
		    		change=1;
		    		// Before the map has loaded, onMapReady shows the new home instead.
		    		if (mMap != null) {
		    		mMap.clear();
		    		LatLng home = new LatLng(latitude, longitude);
		    	    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(home, 15));
		    	    mMap.addMarker(new MarkerOptions().position(home)
		    	            .title("Home")
		    	            .snippet(address)
		    	            .icon(BitmapDescriptorFactory.fromResource(R.drawable.smile)));
		    		}
		    	    rb_manul.setChecked(true);
				}
				}
				 catch (JSONException e) {
					e.printStackTrace();
				}
			// Placed after the try, so the dialog closes on both the success path and the
			// JSONException path.
			dialog.dismiss();
		}
	}
}

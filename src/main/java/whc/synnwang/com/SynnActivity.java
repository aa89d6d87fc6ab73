/*
 * Shows a list of blog posts about heritage sites. The posts arrive as a JSON array from the
 * server named by the homeurl string. Each post gets a bundled asset image, plus a name and
 * country looked up in the local w.db SQLite database. onCreate opens the database and starts
 * NewsTask, whose doInBackground fills the shared list field. onPostExecute binds that list to the
 * ListView and then closes the database, so the database must stay open until the task ends.
 * Tapping a row opens WebActivity with that post's url.
 */
package whc.synnwang.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynnActivity extends Activity{
	/**
	 * Accumulates the response body. Nothing resets it, and onCreate runs the task once.
	 */
	String str=new String("");
	/**
	 * Rows shared by the task, the adapter and the click handler. Each map has title and url, plus
	 * pic, name and country when they are found.
	 */
	ArrayList<HashMap<String, Object>> list =new ArrayList<HashMap<String, Object>>();
	ListView news_list;
//	数据库
	private SQLiteDatabase mSQLiteDatabase = null;
	private static final String DATABASE_NAME = "w.db";
    Cursor cursor;
	String[] news;
	String[] news_string;
	int datalength;
	SimpleAdapter blogadapter;
	TextView tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_synn);
	//打开或者创建数据库
    mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	news_list=(ListView)findViewById(R.id.listView1);
	tv=(TextView)findViewById(R.id.textView1);
	tv.setText("想要旅行的念頭停不住...");
	SynnActivity.NewsTask newsTask = new SynnActivity.NewsTask();

	((Button)findViewById(R.id.button2)).setText(getString(R.string.Back));
	newsTask.execute();		
	}

	//回到Home
	public void backhome(View view){
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// CLEAR_TOP returns to an existing MainActivity in the task and removes the activities
		// above it; finish also closes this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();  
	}
	public void map(View view){
	// Just returns to the previous screen.
	finish();
	}
    class NewsTask extends AsyncTask<String, Void, String> {
    	ProgressDialog dialog;
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		dialog=new ProgressDialog(SynnActivity.this);
    		dialog.setCancelable(false);
    		// Emptied before the background thread refills it.
    		list.clear();
    		 dialog=ProgressDialog.show(SynnActivity.this, "資料下載中", "資料下載中，請稍候！");
    		 //執行緒
    		    final Handler handler = new Handler();
    	        // The Handler is created on the UI thread, so the Runnable posted by the sleeping
    	        // thread runs there and may touch the dialog.
    	        final Runnable callback=new Runnable(){
    	        	public void run(){
    	        		dialog.dismiss();
    	            	}
    	        };

    	    //啟動執行緒，7秒後關閉對話框
    	    new Thread(){
    	      public void run(){
    	       try{
    	    	   // The dialog closes after 7 seconds even if the download is still running;
    	    	   // onPostExecute dismisses it as well.
    	    	   Thread.sleep(7000);
    	       } catch (InterruptedException e){
    	        e.printStackTrace();
    	       }
    	       handler.post(callback);
    	      }
    	     }.start();
    	    
    	}
    	@Override
    	protected String doInBackground(String... news) {
    		HttpClient client=new DefaultHttpClient();
    		client.getParams().setParameter(
					CoreProtocolPNames.USER_AGENT,
					System.getProperty("http.agent") );
    		String urlString=getString(R.string.homeurl)+"android_whc.php";
    		try {
				HttpResponse response=client.execute(new HttpGet(urlString));
				if(response.getStatusLine().getStatusCode()==HttpURLConnection.HTTP_OK){
					InputStreamReader iReader=new InputStreamReader(response.getEntity().getContent());
					BufferedReader bReader=new BufferedReader(iReader);
					String line=bReader.readLine();
					while(line != null){
						str=str+line;
						line=bReader.readLine();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A network error makes the body an empty array, which yields an empty list. A
				// non-200 status leaves str empty instead, so the JSONArray constructor throws and
				// the catch below handles it.
				str="[]";
			}
    		try {
				JSONArray jsonArray=new JSONArray(str);
				datalength=jsonArray.length();
				for(int i=0;i<datalength;i++){
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					HashMap<String, Object> item=new HashMap<String, Object>();
					String titlestr=jsonObject.getString("title");
					// Replaces a few numeric HTML character references in titles with the
					// full-width brackets, parentheses and comma written here.
					titlestr=titlestr.replace("&#12304;","【");
					titlestr=titlestr.replace("&#12305;","】");
					titlestr=titlestr.replace("&#65288;","（");
					titlestr=titlestr.replace("&#65289;","）");
					titlestr=titlestr.replace("&#65292;","，");
					item.put("title", titlestr);
					item.put("url", jsonObject.getString("url"));
					 //for blog images
					try {
					// The image asset is named after the post's unesco value; for example, 123
					// reads site_123.jpg. A missing file throws IOException, and the row then has
					// no pic.
					InputStream pic=getAssets().open("site_"+jsonObject.getString("unesco")+".jpg");
					item.put("pic", BitmapFactory.decodeStream(pic));
					pic.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
						// db
					//查詢名稱與國家
	            Cursor cursor=mSQLiteDatabase.rawQuery("SELECT  name_tw,states FROM list where id=?", new String[]{jsonObject.getString("unesco")});
	            if(cursor.moveToFirst()){
	            String name=cursor.getString(0);
	            String countrystr=cursor.getString(1);
	            item.put("name", name);
	            item.put("country", countrystr);
	            }
	        //关闭游标
	            cursor.close();
	            // Items are added one at a time, so a JSONException on a later entry keeps the
	            // earlier ones.
	            list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
			super.onPostExecute(result);
			//new一个adaptor
			blogadapter=new SimpleAdapter(
			SynnActivity.this, list,
			R.layout.synnbloglistview,
			new String[]{"pic","title","country","name"}, new int[]{R.id.img_heritage,R.id.blog_name,R.id.synn_country,R.id.synn_title});
		    // Keys and view ids pair by position: pic to img_heritage, title to blog_name, country
		    // to synn_country, name to synn_title. SimpleAdapter binds image views only from
		    // resource ids or text, so the binder sets the Bitmap itself; returning false keeps
		    // the default text binding for the other views.
		    blogadapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,String textRepresentation) {
			if(view.getId()==R.id.img_heritage){
			Bitmap bitmap=(Bitmap) data;
			ImageView iv=(ImageView) view;
			iv.setImageBitmap(bitmap);
			return true;
			}
			return false;
			}
		   });
			news_list.setAdapter(blogadapter);
			news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
				long id) {
			Bundle bundle=new Bundle();
			// position indexes list directly because the adapter is built on that same list.
			bundle.putString("url", (String)list.get(position).get("url"));
			Intent intent =new Intent(SynnActivity.this,WebActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent,0);
			             }
								});
							dialog.dismiss();
			           // 关闭数据库
			    mSQLiteDatabase.close();
			}
		}

}

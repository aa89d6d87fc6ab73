/*
 * Downloads an official news feed in a background task, parses the returned XML with XMLHandler
 * and lists each entry with an icon, title, snippet and date; tapping an entry opens its link in
 * OfficialWebViewsActivity. onCreate only reads the "from" extra and starts NewsTask. NewsTask
 * shows a progress dialog, builds an OfficalRSS off the main thread, then on the main thread
 * dismisses the dialog and passes official_rss.getResults() to showlist. The "from" value later
 * decides where the map button leads.
 */
package whc.synnwang.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class OfficalNewsActivity extends Activity{

	String str=new String("");
	
	String keywords=new String(""); 
	String unesco="";
	XMLGettersSetters data;
	int synn_blog_length=0;
	String search_url=new String("");
	
	//文字型態
	TextView tv;
	private SQLiteDatabase mSQLiteDatabase = null;
	private static final String DATABASE_NAME = "w.db";
	Cursor cursor;
	
	public String[][] synn_blog=new String[2][3];
	int timeout=1;
	int initialize=0;
	String results=new String("");
	String locale=new String("");
	
	ListView news_list;
	CheckBox favblog;
	Context mcontext;
	
	String str_date;
	String[] news;
	String[] news_string;
	ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
	
	    int current_size=0,start=0;
	    int from;
	    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_googleblog);
		mcontext=this;
		// Defaults to 0 when the caller sets no extra; only the value 2 changes what the map
		// button does.
		from=getIntent().getIntExtra("from", 0);
		news_list=(ListView)  findViewById(R.id.listView1);
		
		NewsTask task=new NewsTask();
		Button b_back=(Button)  findViewById(R.id.button2);
		b_back.setText(getString(R.string.Back));
		task.execute();
	
		
	
	}


	
	
	
	 /**
	  * Parsing fills the static XMLHandler.data, which is read afterwards; if parsing throws, the
	  * method returns early and the list is left as it was.
	  */
	 public void showlist(String results){
		 
		 
		 try {
	         SAXParserFactory saxPF = SAXParserFactory.newInstance();
	         SAXParser saxP = saxPF.newSAXParser();
	         XMLReader xmlR = saxP.getXMLReader();
	         
	         // Create the Handler to handle each of the XML tags.
	         XMLHandler myXMLHandler = new XMLHandler();
	         xmlR.setContentHandler(myXMLHandler);
	         xmlR.parse(new InputSource(new StringReader(results)));
	           
	        } catch (Exception e) {
	           return;
	        }
			 data=XMLHandler.data;
			 
			 
			 // Indexes are shifted: with five titles there are three rows, and row 0 takes title
			 // and link at index 2, description at index 1 and pubdate at index 0; fewer than
			 // three titles gives no rows.
			 for(int i=0;i< data.getTitle().size()-2 ;i++){
				
				 HashMap<String,Object> item=new HashMap<String,Object>();
				 String url=data.getLink().get(i+2);
		
					item.put("pic",R.drawable.unesco);
					
					// Strips bold tags and turns a few HTML entities back into characters, applied
					// in the order shown.
					item.put("food",data.getTitle().get(i+2).replace("<b>","").replace("</b>","").replace("&#39;","'").replace("&amp;","&").replace("&quot;","\"").replace("&lt;","<").replace("&gt;",">"));
					item.put("rating",data.getDescription().get(i+1).replace("<b>","").replace("</b>","").replace("<em>","").replace("</em>","").replace("&#39;","'").replace("&amp;","&").replace("&quot;","\"").replace("&lt;","<").replace("&gt;",">")+"...");
					// "url" is kept in the map for the click handler and is not among the keys the
					// adapter binds.
					item.put("url",url);
					item.put("date",data.getPubdate().get(i));
					
				
					
					
					// list is a field that is never cleared, so a second call would add its rows
					// after the first set.
					list.add(item);
					
			 }
		

			 ListView news_list=(ListView)findViewById(R.id.listView1);
			 // The from and to arrays pair by position: pic to img_cul, food to textView1, rating
			 // to text_promote, date to text_date.
			 SimpleAdapter blogadapter=new SimpleAdapter(mcontext,
					 			list ,
					 			R.layout.bloglistview,
					 			new String[]{"pic","food","rating","date"},new int[]{R.id.img_cul,R.id.textView1,R.id.text_promote,R.id.text_date});
			 
			 news_list.setAdapter(blogadapter);
			 news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	             @Override
	             public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                     // 取得使用者點選項目的資料
	            	 HashMap<String,Object> item=list.get(position); 
	                    
	               
	                     Bundle bundle=new Bundle();
					     // position indexes list directly, which holds because the adapter is
					     // built on that same list.
					     bundle.putString("url",(String)item.get("url"));
					     
			            
					     Intent enterintent = new Intent();
					     enterintent.setClass(OfficalNewsActivity.this, OfficialWebViewsActivity.class);
					     enterintent.putExtras(bundle);	
					     startActivityForResult(enterintent, 0);
			    	 
		 
	                 }
	             });	 

	 }
	 
	    class NewsTask extends AsyncTask<String, Void, String> {
		 ProgressDialog dialog;
		 String result_s=new String("");
		 OfficalRSS official_rss=null;
		
		 @Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(OfficalNewsActivity.this);
				dialog.setCancelable(false);
				// ProgressDialog.show creates and displays a new dialog, and this is the instance
				// that onPostExecute dismisses.
				dialog = ProgressDialog.show(
						OfficalNewsActivity.this,
						"資料下載中",
						"正在從網路上下載資料中，請稍候！");
				
				Handler progresshandler = new Handler();
				Runnable dismisser = new Runnable() {
					
					@Override
					public void run() {
						dialog.dismiss();
					}
				};
				
				
			}


		@Override
		protected String doInBackground(String... arg0) {
			
			// Built here so that its work runs off the main thread; onPostExecute reads it only
			// after this method returns.
			official_rss = new OfficalRSS();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		
		
			timeout=0;
			dialog.dismiss();
			showlist(official_rss.getResults());
		}
	}
	 
	 
	
	 public void backhome(View v){
		 Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 //使它們都bring to front和選到main menu
		 
		 startActivity(intent);
		 finish();
		
	 }
	 
     public void map(View v){ 	
     	timeout = 0;
         	
 		// When the screen was opened with from 2, the button goes to YearActivity instead of just
 		// returning to the previous screen.
 		if(from==2)
        		{
        	   Intent homeintent =new Intent();
        	   homeintent.setClass(this,  YearActivity.class);
        	   startActivity(homeintent);
        	   finish();
        		}
 		else{ 			
        		 finish();
 		}  	 				
         	 	
         }
 
   
	
}

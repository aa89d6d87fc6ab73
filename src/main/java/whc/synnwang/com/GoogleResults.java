/*
 * Builds a Google search URL from keywords, locale and a page number, fetches it on an AsyncTask,
 * and lets a caller wait in getResults until the task has finished reading the response into one
 * string. The constructor starts the download at once, so results are collected from the moment
 * the object exists. The volatile complete flag is the only handshake between the background
 * thread and the reader.
 */
package whc.synnwang.com;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GoogleResults  {
	
	private String search_url = new String("");
	private String results = new String("");
	private volatile boolean complete = false;
	private String start = new String("");
	
	GoogleResults(String keywords, String locale, String encoding, String unesco, int start)
	{
		try {
			
			search_url = "https://www.google.com/search?hl="+locale+"&q="+URLEncoder.encode(keywords+" \"Pixnet\" OR \"Blogspot\" OR \"Xuite\" OR \"Pchome\" OR \"udn\"", "utf8")+"&num=100&output=rss&tbs=sbd:1&lr=lang_"+locale;
			
			// Both branches append a fixed OR list of site names to the keywords and request 50
			// hits, and they differ only in the tbs value; the offset is start*50, so start 2 asks
			// for results from 100 on.
			if(unesco.equals("0")){
				search_url = "https://www.google.com/search?hl="+locale+"&q="+URLEncoder.encode(keywords+" \"Pixnet\" OR \"Blogspot\" OR \"Xuite\" OR \"Pchome\" OR \"udn\"", "utf8")+"&tbs=sbd:1,qdr:a&num=50&output=rss&uss=1&lr=lang_"+locale+"&start="+Integer.toString(start*50);
				
			}
			else{
				search_url = "https://www.google.com/search?hl="+locale+"&q="+URLEncoder.encode(keywords+" \"Pixnet\" OR \"Blogspot\" OR \"Xuite\" OR \"Pchome\" OR \"udn\"", "utf8")+"&tbs=sbd:0&num=50&uss=1&output=rss&lr=lang_"+locale+"&start="+Integer.toString(start*50);
			}
			
			
			

		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		NetTask ntask = new NetTask();
		ntask.execute(search_url,encoding);
	}
	
	/**
	 * Spins on the calling thread, with no sleep, until doInBackground sets complete, then returns
	 * the accumulated text.
	 */
	public String getResults(){
		while(complete==false);
		return results;
		
	}

	class NetTask extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {

				 String url = params[0];

		    	 HttpClient hc = new DefaultHttpClient();
		    	 try {
		    		HttpGet get = new HttpGet(url);
		    		HttpResponse rp = hc.execute(get);
		    		// On any status other than 200 nothing is appended and results stays empty;
		    		// otherwise lines are decoded with the charset the caller gave and joined
		    		// without line breaks.
		    		if(rp.getStatusLine().getStatusCode()== HttpStatus.SC_OK) {
		    			InputStreamReader is = new InputStreamReader(rp.getEntity().getContent(),params[1]);
		    			BufferedReader in = new BufferedReader(is);
		    			
		    			String line = in.readLine();
		    		
		    			while (line!=null){
		    				results += line;
		    				line = in.readLine();
		    				
		    			}
		    			in.close();
		    			
		    		}
				    
		    	 } catch (IOException e) {
		    		 e.printStackTrace();
		    		 results = "";
				}
				hc.getConnectionManager().shutdown();
				// Always signal completion so getResults() does not wait forever
				complete = true;
				return null;
			}

		}
}

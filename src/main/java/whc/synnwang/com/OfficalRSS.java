/*
 * Downloads the UNESCO news RSS feed once, when constructed, using an AsyncTask, and hands the
 * text out through getResults. getResults spins until the task sets the volatile complete flag.
 * Body lines accumulate in results, and complete is set after a non-200 status as well as after an
 * IOException.
 */
package whc.synnwang.com;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class OfficalRSS{

    private String search_url = new String("");
    private String results = new String("");
    /**
     * complete is volatile so that the write made in doInBackground becomes visible to the thread
     * looping in getResults.
     */
    private volatile boolean complete = false;

    OfficalRSS(){
        search_url = "http://whc.unesco.org/en/news/rss/";
        NetTask task = new NetTask();
        task.execute(search_url);
    }


    public String getResults(){
        // Blocks the calling thread until the download ends. After a failure or a non-200 status
        // it returns an empty string.
        while (!complete){
            // wait until the download has finished
        }
        return results;
    }

    class NetTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            String url = params[0];
            HttpClient httpclient = new DefaultHttpClient();

            try {
                HttpResponse response = httpclient.execute(new HttpGet(url));
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStreamReader isr = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
                    BufferedReader br = new BufferedReader(isr);
                    String line = br.readLine();
                    while (line != null) {
                        // readLine removes line breaks, so the feed is joined into one line.
                        results = results + line;
                        line = br.readLine();
                    }
                }
                complete = true;
            } catch (IOException e){
                e.printStackTrace();
                results = "";
                complete = true;
            }

            return null;
        }
    }
}

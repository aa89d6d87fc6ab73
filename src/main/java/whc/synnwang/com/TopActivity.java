/*
 * Shows its layout only long enough to start MainActivity with CLEAR_TOP, which brings an existing
 * instance forward and drops the activities above it, then finishes itself.
 */
package whc.synnwang.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TopActivity extends Activity {
	  
	  
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_area);
	        
	
	        
	        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			//使它們都bring to front和選到main menu
			startActivity(intent);
			finish();

		
	
		
	    }
}

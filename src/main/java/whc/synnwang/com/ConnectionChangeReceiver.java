/*
 * On each broadcast it receives, asks ConnectionDetector whether the device is connecting to the
 * internet and shows a short toast reading "Internet" or "No Internet" to match.
 */
package whc.synnwang.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectionDetector detector = new ConnectionDetector(context);
        Boolean success = detector.isConnectingToInternet();
        if(success.booleanValue()){
            Toast.makeText(context, "Internet",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context, "No Internet",Toast.LENGTH_SHORT).show();
        }

    }

}

/*
 * Displays the activity_blogs_en layout as a plain activity with no behavior beyond inflating it.
 */
package whc.synnwang.com;

import android.app.Activity;
import android.os.Bundle;

public class BlogsEnActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blogs_en);
    }
}

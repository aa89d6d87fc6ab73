/*
 * Opens the news list from the main screen, checks the rows built from the feed, and checks that
 * picking a row loads that item's page in a web view.
 */
package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static whc.synnwang.com.MainActivityTest.press;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

public class OfficialNewsActivityTest extends AppTestBase {

    @Test
    public void theNewsFeedIsListedAndARowOpensItsPage() {
        MainActivity main = startMain();
        press(main, "UNESCO news");
        OfficialNewsActivity news = next(main, OfficialNewsActivity.class);
        waitForTask();
        ListView items = news.findViewById(R.id.listView1);
        assertEquals(5, items.getAdapter().getCount());
        // Index 1 is the second item; its promote text is expected to end in four dots.
        View second = row(items, 1);
        assertEquals("Training course on risk preparedness for historic towns", text(second, R.id.textView1));
        assertEquals("A new course helps the people who look after historic towns plan for floods, fires and earthquakes....",
                text(second, R.id.text_promote));
        assertEquals("Mon, 28 Oct 2013 09:00:00 GMT", text(second, R.id.text_date));
        // Clicking the same row must start the web view activity, and its WebView must have last
        // loaded that item's news page.
        clickRow(items, 1);
        OfficialWebViewsActivity page = next(news, OfficialWebViewsActivity.class);
        assertEquals("http://whc.unesco.org/en/news/102/", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
    }
}

/*
 * Runs in the Traditional Chinese locale, where the blog screen opens; the one English run expects
 * the under-construction toast and no new screen. The tests open the post list from Main, a site
 * and a country, mark a post as favourite through WebActivity's check box, and read favorite_blog
 * and update_blog to see what the box queued and what reopening a site's posts sent.
 */
package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static whc.synnwang.com.MainActivityTest.press;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "zh-rTW")
public class BlogsActivityTest extends AppTestBase {

    static final String BLOGS = "Blogs";

    static ListView loaded(Activity from) {
        BlogsActivity blogs = next(from, BlogsActivity.class);
        // The list is filled by a task; once its progress dialog is gone, the adapter holds the
        // posts.
        waitForTask();
        return blogs.findViewById(R.id.listView1);
    }

    static String title(ListView posts, int pos) {
        return text(row(posts, pos), R.id.textView1);
    }

    /** Opens the row's post and taps its favourite check box. */
    static WebActivity toggle(ListView posts, int pos) {
        clickRow(posts, pos);
        // The list's context is the BlogsActivity showing it, so next reads what that screen
        // started.
        WebActivity web = next((Activity) posts.getContext(), WebActivity.class);
        web.findViewById(R.id.checkBox1).performClick();
        return web;
    }

    @Test
    public void newsListsAllPostsAndAMarkedPostIsAFavourite() {
        MainActivity main = startMain();
        press(main, BLOGS);
        ListView posts = loaded(main);
        assertEquals(11, posts.getAdapter().getCount());
        assertEquals("金山嶺長城的秋天", title(posts, 0)); // newest first
        WebActivity web = toggle(posts, 0);
        assertEquals("http://www.aiphonebot.com/synnblog/post/2.html", shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertEquals(1, count("SELECT count(*) FROM favorite_blog where site_id=438"));
        assertEquals(1, count("SELECT sum(blogs) FROM update_blog where site_id=438"));

        Activity blogs = (Activity) posts.getContext();
        // With one post marked, radio2 gives 1 + 11 = 12 rows and radio1 just the one.
        blogs.findViewById(R.id.radio2).performClick();
        assertEquals(12, posts.getAdapter().getCount()); // favourites, then all posts
        blogs.findViewById(R.id.radio1).performClick();
        assertEquals(1, posts.getAdapter().getCount());
        assertEquals("金山嶺長城的秋天", title(posts, 0));
        // The post is stored, so WebActivity opens with the box ticked and the tap unticks it,
        // deleting the row and queuing -1, which nets the earlier +1 to 0.
        assertFalse(((CheckBox) toggle(posts, 0).findViewById(R.id.checkBox1)).isChecked()); // unmarked
        assertEquals(0, count("SELECT count(*) FROM favorite_blog"));
        assertEquals(0, count("SELECT sum(blogs) FROM update_blog where site_id=438"));
    }

    @Test
    public void aSitesPostsSendTheCountersAndRefreshItsStats() {
        startMain();
        ListActivity site = start(ListActivity.class, site("Taj Mahal"));
        press(site, BLOGS);
        ListView posts = loaded(site);
        assertEquals("清晨的泰姬瑪哈陵", title(posts, 0)); // its only post
        // Read before the toggle, so the +1 queued for site 252 can be seen to reach its blogs
        // count once the site's posts are opened again.
        int blogs = count("SELECT blogs FROM list where id=252");
        toggle(posts, 0);
        press(site, BLOGS);
        loaded(site);
        assertEquals(0, count("SELECT count(*) FROM update_blog"));
        assertEquals(blogs + 1, count("SELECT blogs FROM list where id=252"));
    }

    @Test
    public void aCountrysPostsWithSpacesInItsName() {
        startMain();
        ListActivity site = start(ListActivity.class, site("Stonehenge, Avebury and Associated Sites"));
        // button1 on the site screen opens its country's list.
        site.findViewById(R.id.button1).performClick();
        CountryListActivity country = next(site, CountryListActivity.class);
        press(country, BLOGS);
        ListView posts = loaded(country);
        assertEquals(2, posts.getAdapter().getCount());
        assertEquals("倫敦塔與皇冠珠寶", title(posts, 0));
        assertEquals("夏至的巨石陣", title(posts, 1));
    }

    @Config(qualifiers = "en-rUS")
    @Test
    public void otherLocalesAreToldItIsUnderConstruction() {
        MainActivity main = startMain();
        press(main, BLOGS);
        assertEquals("This function is under construction.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void firstStartDownloadsTheSiteList() {
        startMain();
        assertTrue(count("SELECT count(*) FROM list") >= 55);
        // Areas arrive in Chinese and are rewritten to English outside a Chinese locale.
        assertEquals(0, count("SELECT count(*) FROM list where area not like '%-%' or area like '%洲%'"));
    }
}

/*
 * Tests cloud backup and restore on the screen reached from Main through Favourites and Cloud.
 * signIn feeds an email back through the picker result, yes confirms a button's dialog and waits
 * for its task, and keep posts a backup for an account directly. One test fills history and
 * favorite, uploads, empties the tables and downloads; the others check what a restore does when
 * nothing or only visits are kept, and that a refused upload is not reported as done.
 */
package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static whc.synnwang.com.MainActivityTest.press;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GoogleLoginActivityTest extends AppTestBase {

    static GoogleLoginActivity cloud(MainActivity main) {
        press(main, app().getString(R.string.Home_Favorite));
        FavoriteActivity favorites = next(main, FavoriteActivity.class);
        press(favorites, "Cloud");
        return next(favorites, GoogleLoginActivity.class);
    }

    /** Signs in a new account (the server's backups are shared) through the sign-in stand-in. */
    static String signIn(GoogleLoginActivity login) {
        // System.nanoTime makes the address new for each call, so no backup from another test is
        // found for it.
        String email = "backup" + System.nanoTime() + "@mail.example";
        login.findViewById(R.id.sign_in_button).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        // Hands the activity the picker's answer directly: RESULT_OK with the address in the email
        // extra.
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("email", email));
        return email;
    }

    /** Keeps a backup for the account on the server, as an earlier backup would have. */
    static void keep(String account, String json) throws Exception {
        // Posts a form with account and json fields to the backup script, both URL-encoded in
        // UTF-8 so the JSON's quotes and braces arrive intact; only a 200 reply counts.
        HttpURLConnection post = (HttpURLConnection) new URL(app().getString(R.string.homeurl) + "whc_backupvisited.php").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("account=" + URLEncoder.encode(account, "UTF-8") + "&json=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(200, post.getResponseCode());
    }

    static void yes(GoogleLoginActivity login, int button) {
        login.findViewById(button).performClick();
        // Confirms the alert dialog the button opened, then waits for the task's progress dialog
        // to close.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTask();
    }

    @Test
    public void signedInBackupThenRestoreBringsVisitsAndFavouritesBack() {
        MainActivity main = startMain();
        db().execSQL("INSERT INTO history (site_id,been_date,note) values (252,'2013-02-14','sunrise')");
        db().execSQL("INSERT INTO favorite (site_id,favdate) values (438,'2013-05-12')");
        GoogleLoginActivity login = cloud(main);
        // Upload and download stay disabled until an account is signed in.
        assertFalse(login.findViewById(R.id.bt_upload).isEnabled() || login.findViewById(R.id.bt_download).isEnabled());
        assertEquals(signIn(login), text(login.findViewById(R.id.tv_email).getRootView(), R.id.tv_email));
        assertTrue(login.findViewById(R.id.bt_upload).isEnabled() && login.findViewById(R.id.bt_download).isEnabled());
        yes(login, R.id.bt_upload);
        assertEquals(app().getString(R.string.backupsuccess), ShadowToast.getTextOfLatestToast());

        db().execSQL("DELETE FROM history");
        db().execSQL("DELETE FROM favorite");
        yes(cloud(main), R.id.bt_download); // still signed in
        // Each restored row keeps its site, date and note, and the favourite keeps its date.
        assertEquals(1, count("SELECT count(*) FROM history where site_id=252 and been_date='2013-02-14' and note='sunrise'"));
        assertEquals(1, count("SELECT count(*) FROM favorite where site_id=438 and favdate='2013-05-12'"));
    }

    @Test
    public void restoreWithNothingKeptSaysSoAndKeepsTheRecords() {
        MainActivity main = startMain();
        db().execSQL("INSERT INTO history (site_id,been_date,note) values (252,'2013-02-14','sunrise')");
        GoogleLoginActivity login = cloud(main);
        signIn(login);
        // A new account has no backup, so the restore fails and the local visit stays.
        yes(login, R.id.bt_download);
        assertEquals(app().getString(R.string.Restore_Fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("SELECT count(*) FROM history"));
    }

    @Test
    public void aNoteWithQuotesComesBackAndAReplyWithoutFavouritesKeepsTheRecords() throws Exception {
        MainActivity main = startMain();
        // Quotes, a backslash and a newline are characters JSON must escape, so the round trip
        // checks the escaping.
        String note = "say \"hi\" \\ bye\nagain";
        db().execSQL("INSERT INTO history (site_id,been_date,note) values (252,'2013-02-14',?)", new Object[]{note});
        GoogleLoginActivity login = cloud(main);
        String account = signIn(login);
        yes(login, R.id.bt_upload);
        db().execSQL("DELETE FROM history");
        yes(cloud(main), R.id.bt_download);
        assertEquals(1, count("SELECT count(*) FROM history where note=?", note));

        db().execSQL("INSERT INTO favorite (site_id,favdate) values (438,'2013-05-12')");
        // This backup has visits but no favourites entry; the restore is refused, and neither the
        // note's row nor the local favourite changes.
        keep(account, "{\"myvisited\":[{\"site_id\":1,\"been_date\":\"2014-01-01\",\"note\":\"x\"}]}");
        yes(cloud(main), R.id.bt_download);
        assertEquals(app().getString(R.string.Restore_Fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("SELECT count(*) FROM history where note=?", note));
        assertEquals(1, count("SELECT count(*) FROM favorite"));
    }

    @Test
    public void aBackupTheServerRefusesIsNotReportedAsDone() {
        GoogleLoginActivity login = cloud(startMain());
        login.findViewById(R.id.sign_in_button).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("email", " ")); // the server refuses a blank account
        yes(login, R.id.bt_upload);
        // The refusal shows the network message, and the screen stays open.
        assertEquals(app().getString(R.string.Network_unavailable_detail), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}

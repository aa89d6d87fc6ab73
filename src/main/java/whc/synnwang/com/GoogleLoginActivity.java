/*
 * Signs the user in with a Google account and uses that account's email as the key for backing up
 * and restoring the local history and favorite tables through a remote PHP endpoint. onStart and
 * the sign-in result both feed updateUI, which enables the upload and download buttons only while
 * an account is present and stores its email in phone_account. A backup serialises both tables
 * into the shared backup_json string on the UI thread, and BackupTask then posts it. A restore
 * runs RestoreTask, which fetches saved JSON into its body field and replaces both tables with it
 * in onPostExecute. Each task starts only after a confirmation dialog and a connectivity check
 * pass.
 */
package whc.synnwang.com;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UI state follows the signed-in account, and the two nested AsyncTasks read phone_account,
 * backup_json and locale from these fields, so those must be set before a task starts.
 */
public class GoogleLoginActivity extends Activity {


    /**
     * LargeAreaActivity opens the same file by name, so both screens read the same history data.
     */
    private static final String DATABASE_NAME = "w.db";
    TextView tv_email;
    SignInButton signInButton;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that onActivityResult matches to recognise the sign-in result; results arriving
     * with any other code are ignored there.
     */
    private static final int RC_SIGN_IN = 9001;
    Button bt_upload,bt_download;
    /**
     * Sent as the "account" form field by both tasks; updateUI overwrites it with the signed-in
     * account's email.
     */
    String phone_account ="" ;
    /**
     * Built by on_backup and read by BackupTask.doInBackground; cleared after a backup finishes
     * and after a restore reply parses.
     */
    String backup_json ="";
    /**
     * Display name of the device locale, used to pick the progress dialog language and also posted
     * with each backup.
     */
    String locale;

    private SQLiteDatabase mSQLiteDatabase = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_login);


        locale = getResources().getConfiguration().locale.getDisplayName();
        // Opened once here and used by both backup and restore for the life of the activity.
        mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);

        phone_account = "someone@mail.example";

        //set action bar
        ActionBar actionBar = this.getActionBar();
        actionBar.setTitle(getString(R.string.app_name));
        actionBar.setSubtitle(getString(R.string.app_cloud));
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.BLACK);
        actionBar.setBackgroundDrawable(colorDrawable);

        tv_email = (TextView)findViewById(R.id.tv_email);
        bt_upload = (Button)findViewById(R.id.bt_upload);
        bt_download = (Button)findViewById(R.id.bt_download);
        // Both buttons start disabled; only updateUI with a non-null account turns them on, so
        // backup and restore need a signed-in user.
        bt_upload.setEnabled(false);
        bt_download.setEnabled(false);
        bt_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                on_backup(view);
            }
        });
        bt_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                on_restore(view);
            }
        });

        // Requesting email makes account.getEmail() available, which updateUI stores as the backup
        // key.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.sign_in_button:
                        signIn();
                        break;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // A cached account from an earlier session enables the buttons without showing the sign-in
        // screen again.
        updateUI(account);
    }

    /**
     * The sign-in button is always toggled opposite to the upload and download buttons, so only
     * one path is open: sign in when the account is null, backup or restore otherwise.
     */
    public void updateUI(GoogleSignInAccount account){
        if (account != null){
            signInButton.setEnabled(false);
            tv_email.setText(account.getEmail());
            phone_account = account.getEmail();
            bt_download.setEnabled(true);
            bt_upload.setEnabled(true);
        }else{
            signInButton.setEnabled(true);
            tv_email.setText(getString(R.string.notlogin));
            bt_download.setEnabled(false);
            bt_upload.setEnabled(false);
        }

    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back through onActivityResult with RC_SIGN_IN as its request code.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, which sends control to the catch
            // and resets the UI to the signed-out state.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, show authenticated UI.
            updateUI(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("Exception Google", "signInResult:failed code=" + e.getStatusCode());
            updateUI(null);
        }
    }

    /**
     * Asks for confirmation showing the account. On YES it reads every row of history and favorite
     * into one JSON string, then starts BackupTask only if a connection is reported; otherwise it
     * shows a network dialog instead.
     */
    public void on_backup(View view) {
        AlertDialog.Builder ad = new AlertDialog.Builder(GoogleLoginActivity.this);
        ad.setTitle(getResources().getString(R.string.backup));
        ad.setMessage(
                getString(R.string.backup_account) + "\n" +
                        phone_account + "\n" +
                        getString(R.string.Backup_Notes));

        ad.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                // "where 1" matches every row, and ascending date order fixes the order of the
                // uploaded array. Columns are read by position: 0 index_id, 1 site_id, 2
                // been_date, 3 note.
                Cursor cursor = mSQLiteDatabase.rawQuery("select * from history where 1 order by been_date ASC", null);
                cursor.moveToFirst();
                // For one history row (1, 5, "d", "hi") and an empty favorite table the finished
                // string is
                // {"myvisited":[{"index_id":1,"site_id":5,"been_date":"d","note":"hi"}],"myfavorite":[]};
                // with both tables empty it is {"myvisited":[],"myfavorite":[]}.
                String myvisited = "{\"myvisited\":[";
                while (cursor.isAfterLast() == false) {
                    // Ids are written unquoted as JSON numbers. Only note passes through
                    // JSONObject.quote, which adds the surrounding quotes and escapes quotes,
                    // backslashes and control characters inside it.
                    myvisited = myvisited + "{\"index_id\":" + cursor.getString(0) + ",\"site_id\":" + cursor.getString(1) + ",\"been_date\":\"" + cursor.getString(2) + "\",\"note\":" + JSONObject.quote(cursor.getString(3)) + "}";

                    // The comma is added only when another row follows, so the array never ends in
                    // a trailing comma.
                    if (cursor.isLast() == false) {
                        myvisited = myvisited + ",";
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                myvisited = myvisited + "],\"myfavorite\":[";
                Cursor cursor2 = mSQLiteDatabase.rawQuery("select * from favorite where 1 order by favdate ASC", null);
                cursor2.moveToFirst();
                while (cursor2.isAfterLast() == false) {
                    // Favorite rows are read by position as index_id, site_id and favdate.
                    myvisited = myvisited + "{\"index_id\":" + cursor2.getString(0) + ",\"site_id\":" + cursor2.getString(1) + ",\"favdate\":\"" + cursor2.getString(2) + "\"}";
                    if (cursor2.isLast() == false) {
                        myvisited = myvisited + ",";
                    }
                    cursor2.moveToNext();
                }
                cursor2.close();


                myvisited = myvisited + "]}";
                backup_json = myvisited;
                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

                // Connectivity is checked after the JSON is built, so a failed check still leaves
                // backup_json set until the next backup attempt.
                Boolean isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    new BackupTask().execute();
                } else {
                    new AlertDialog.Builder(GoogleLoginActivity.this)
                            .setTitle(getString(R.string.Network_unavailable_title))
                            .setMessage(getString(R.string.Network_unavailable_detail))
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                        }
                                    }).show();
                }
            }
        });
        ad.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        ad.show();

    }

    /**
     * Follows the same confirm-then-check flow as on_backup, but reads no local data here;
     * RestoreTask does both the download and the table rewrite.
     */
    public void on_restore(View view) {
        AlertDialog.Builder ad = new AlertDialog.Builder(GoogleLoginActivity.this);
        ad.setTitle(getResources().getString(R.string.restore));
        ad.setMessage(
                getString(R.string.backup_account) + "\n" +
                        phone_account + "\n" +
                        getString(R.string.Restore_Notes));

        ad.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

                //跟伺服器連線
                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

                Boolean isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    new RestoreTask().execute();
                } else {
                    new AlertDialog.Builder(GoogleLoginActivity.this)
                            .setTitle(getString(R.string.Network_unavailable_title))
                            .setMessage(getString(R.string.Network_unavailable_detail))
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                        }
                                    }).show();
                }
            }
        });
        ad.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        ad.show();

    }
    /**
     * Downloads the backup for phone_account in doInBackground, then on the UI thread in
     * onPostExecute swaps the local tables for it.
     */
    class RestoreTask extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        /**
         * Reply text accumulated by doInBackground and parsed by onPostExecute; it stays empty
         * when the status is not 200 or the request throws.
         */
        String body = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(GoogleLoginActivity.this);
            dialog.setCancelable(false);

            // The progress dialog is in Chinese when the locale display name contains "中文" and in
            // English otherwise; onPostExecute dismisses it.
            if(locale.contains("中文")) {
                dialog = ProgressDialog.show(GoogleLoginActivity.this, "連線至伺服器更新資料",
                        "資料下載中，請稍候！");
            }else{
                dialog = ProgressDialog.show(GoogleLoginActivity.this, "Downloading your data...",
                        "Please Wait!");
            }


        }

        @Override
        protected String doInBackground(String... params) {
            String url = getString(R.string.homeurl) + "whc_restorevisited.php";
            /* 建立HTTP Post連線 */
            org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));

            HttpPost httpRequest = new HttpPost(url);
            // 加入 POST 參數，並利用UTF-8編碼進行urlEncode的動作
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Only the account email is posted; no JSON or locale is sent for a restore.
            nameValuePairs.add(new BasicNameValuePair("account", phone_account));

            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        HTTP.UTF_8));
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(
                                    httpResponse.getEntity().getContent()));
                    String line = reader.readLine();
                    // Lines are joined without separators, which leaves JSON content intact since
                    // line breaks between tokens are only whitespace.
                    for (; line != null; line = reader.readLine()) {
                        body += line;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // The task's result is not used; onPostExecute reads the body field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();

            JSONObject jsonobj;
            // Drop, rebuild and refill in one transaction: a reply that fails to parse part way
            // leaves history and favorite as they were.
            mSQLiteDatabase.beginTransaction();
            try {
                // An empty body, from a non-200 reply or a failed request, throws JSONException
                // here before any table is touched, so the user sees only the Restore_Fail toast.
                jsonobj = new JSONObject(body);
                // getString returns the array's JSON text, which is parsed again into a JSONArray.
                JSONArray myvisited = new JSONArray(jsonobj.getString("myvisited"));
                backup_json = "";

                //刪除原資料庫 建立新 table
                mSQLiteDatabase.execSQL("drop table history");
                // Rows are inserted below without index_id, so AUTOINCREMENT gives them fresh ids
                // rather than the uploaded ones.
                mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS history (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, been_date TEXT, note TEXT )");
                mSQLiteDatabase.execSQL("drop table favorite");
                mSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS favorite (index_id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, favdate TEXT )");

                //將 Myvisited 寫入資料庫
                for(int i = 0 ; i < myvisited.length() ; i++) {
                    JSONObject json = myvisited.getJSONObject(i);
                    // isNull is true both for a missing key and for a JSON null; such rows get the
                    // text 'add note here' as their note.
                    if(!json.isNull("note")){
                        mSQLiteDatabase.execSQL("INSERT INTO history (site_id,been_date,note) values (?,?,?)", new Object[]{json.getString("site_id"), json.getString("been_date"), json.getString("note")});
                    }else{
                        mSQLiteDatabase.execSQL("INSERT INTO history (site_id,been_date,note) values (?,?,'add note here')", new Object[]{json.getString("site_id"), json.getString("been_date")});
                    }
                }

                //將 myfavorite 寫入資料庫
                JSONArray myfavorite = new JSONArray(jsonobj.getString("myfavorite"));
                for(int i = 0 ; i < myfavorite.length(); i++){
                    JSONObject json = myfavorite.getJSONObject(i);
                    mSQLiteDatabase.execSQL("INSERT INTO favorite (site_id,favdate) values (?,?)", new Object[]{json.getString("site_id"), json.getString("favdate")});
                }

                // Marks the transaction for commit before finish(); endTransaction in finally then
                // commits it, or rolls back when a JSONException skipped this line.
                mSQLiteDatabase.setTransactionSuccessful();
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.Restore_Fail), Toast.LENGTH_SHORT).show();
            } finally {
                mSQLiteDatabase.endTransaction();
            }
        }
    }
    /**
     * Posts account, backup_json and locale as a UTF-8 form and reports "OK" only for a 200
     * status; null covers both other statuses and thrown exceptions.
     */
    class BackupTask extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(GoogleLoginActivity.this);
            dialog.setCancelable(false);

            // Unlike RestoreTask, the Chinese check here compares against the R.string.chinese
            // resource rather than a literal.
            if(locale.contains(getString(R.string.chinese))) {
                dialog = ProgressDialog.show(GoogleLoginActivity.this, "連線至伺服器更新資料",
                        "資料上傳中，請稍候！");
            }else{
                dialog = ProgressDialog.show(GoogleLoginActivity.this, "Uploading Data...",
                        "Please Wait!");
            }


        }

        @Override
        protected String doInBackground(String... params) {
            String url = getString(R.string.homeurl) + "whc_backupvisited.php";
            /* 建立HTTP Post連線 */
            org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));

            HttpPost httpRequest = new HttpPost(url);
            // 加入 POST 參數，並利用UTF-8編碼進行urlEncode的動作
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("account", phone_account));
            // on_backup filled backup_json on the UI thread before execute(), so it is complete
            // when read here.
            nameValuePairs.add(new BasicNameValuePair("json", backup_json));
            nameValuePairs.add(new BasicNameValuePair("locale", locale));

            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        HTTP.UTF_8));
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                // Only an OK answer means the server kept the backup.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return "OK";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared for both outcomes, so a retry rebuilds the JSON from the tables.
            backup_json = "";
            dialog.dismiss();
            // A null result shows the network-unavailable message and keeps the activity open for
            // another try; success closes it.
            if (result == null) {
                Toast.makeText(GoogleLoginActivity.this, getString(R.string.Network_unavailable_detail), Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(GoogleLoginActivity.this, getString(R.string.backupsuccess), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

}

/*
 * Fills a home-screen widget with one random row from the local "list" table, then adds a
 * downloaded picture for that row. onUpdate reads the row, sets the text views, pushes a first
 * update and starts ShowImageTask. The task downloads the image off the main thread, and
 * onPostExecute sets text and image and pushes a second update. The cursor, database, views,
 * manager, ids, locale and id are instance fields shared between onUpdate and the task, so the
 * cursor and database stay open until onPostExecute closes them.
 */
package whc.synnwang.com;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.impl.client.DefaultHttpClient;

public class Widget extends AppWidgetProvider {
	Cursor cursor;
	private SQLiteDatabase mSQLiteDatabase = null;
	private static final String DATABASE_NAME = "w.db";
	Button btn;
	RemoteViews updateViews;
	ImageView image;
	Bitmap bitmap;
	String locale;
	String id;
	final ShowImageTask task = new ShowImageTask();
	AppWidgetManager awm;
	int[] ids;
	Context mcontext;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		updateViews = new RemoteViews(context.getPackageName(),
				R.layout.widgetmain);

		locale = context.getResources().getConfiguration().locale
				.getDisplayName();
		mSQLiteDatabase = context.openOrCreateDatabase(DATABASE_NAME,
				Context.MODE_PRIVATE, null);

		awm = appWidgetManager;
		ids = appWidgetIds;
		// Random ordering with LIMIT 0,1 (offset 0, count 1) yields at most one row.
		cursor = mSQLiteDatabase
				.rawQuery(
						"SELECT * FROM list ORDER BY RANDOM()"
								+ " LIMIT " + 0 + "," + 1 + " ", null);
		mcontext = context;
		// No site yet (the list is downloaded on the app's first start with a network): nothing
		// to show.
		if (!cursor.moveToFirst()) {
			cursor.close();
			mSQLiteDatabase.close();
			return;
		}
		// The locale's display name picks the text columns: a name containing "中文" reads columns
		// 16 and 18, any other reads 3 and 4. Column 12 prefixes the title in both cases, and the
		// description is parsed as HTML.
		if (locale.contains("中文")) {
			updateViews.setTextViewText(R.id.now, cursor.getString(12) + " : "
					+ cursor.getString(16));
			updateViews
					.setTextViewText(R.id.descript, android.text.Html
							.fromHtml(cursor.getString(18)));

		} else {
			updateViews.setTextViewText(R.id.now, cursor.getString(12) + " : "
					+ cursor.getString(3));
			updateViews.setTextViewText(R.id.descript,
					android.text.Html.fromHtml(cursor.getString(4)));

		}

		// Column 1 becomes the image file suffix in the task's URL; for example, id "208" gives
		// site_208.jpg.
		id = cursor.getString(1);
		ShowImageTask task = new ShowImageTask();

		task.execute();

		// This first update shows the text before the download ends, so the widget has content
		// while the image loads.
		appWidgetManager.updateAppWidget(appWidgetIds, updateViews);

	}

	class ShowImageTask extends AsyncTask<String, Void, String> {

		URL imageURL = null;
		String status;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {

			DefaultHttpClient client = new DefaultHttpClient();

			try {

				imageURL = new URL("http://whc.unesco.org/uploads/sites/site_"
						+ id + ".jpg");

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}

			HttpURLConnection conn = null;
			try {

				conn = (HttpURLConnection) imageURL
						.openConnection();

				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();

				bitmap = BitmapFactory.decodeStream(is);
				is.close();

				status = "333";
			} catch (IOException e) {

				e.printStackTrace();
			} finally {
				// Disconnecting in finally releases the connection whether the read succeeded or
				// threw.
				if (conn != null)
					conn.disconnect();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The text is set again here, from the same cursor row, which therefore stays open and
			// on that row until this runs; the cursor and database are closed after it.
			if (locale.contains("中文")) {
				updateViews.setTextViewText(R.id.now, cursor.getString(12)
						+ " : " + cursor.getString(16));
				updateViews.setTextViewText(R.id.descript, android.text.Html
						.fromHtml(cursor.getString(18)));

			} else {
				updateViews.setTextViewText(R.id.now, cursor.getString(12)
						+ " : " + cursor.getString(3));
				updateViews.setTextViewText(R.id.descript,
						android.text.Html.fromHtml(cursor.getString(4)));

			}
			// On an IOException, bitmap is not assigned in doInBackground, so it keeps whatever
			// value the field already held.
			updateViews.setImageViewBitmap(R.id.widgetImage, bitmap);
			cursor.close();
			mSQLiteDatabase.close();

			// This second update replaces the first one and adds the image.
			awm.updateAppWidget(ids, updateViews);
		}

	}

}

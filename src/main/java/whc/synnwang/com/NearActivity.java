/*
 * Lists the 50 sites nearest to the current GPS fix, or failing that the saved home point, nearest
 * first. Each row shows the site's picture, distance, category icon, states value and favourite
 * heart. onCreate scans every row of the list table once, keeping a 50-slot buffer in
 * near_heritage and distance_array: a closer site overwrites the slot that find_max last marked as
 * farthest. sort then orders the slots by distance before the rows are built. Tapping a row looks
 * up the site's states by its English name and opens ListActivity with both values.
 */
package whc.synnwang.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NearActivity extends Activity {
    ListView area_list;
    TextView tv;
    SharedPreferences settings;

    /**
     * Display strings of the form "（N km）name", one per slot in sorted order; MyAdapter reads
     * them.
     */
    String[] areas;
    private static final String DATABASE_NAME = "w.db";//資料庫名稱
    private SQLiteDatabase mSQLiteDatabase = null;//db
    Cursor cursor;//指標
    int num_near = 50; //取得鄰近最近多少景點
    String[][] near_heritage = new String[num_near][6];  //0:英文名、1:中文名、2:狀態、3: ID、4:"C","N","C/N"
    /**
     * Distance in km of each slot's site; 20000 marks a slot not yet filled.
     */
    double[] distance_array = new double[num_near];
    /**
     * Distance of the farthest slot and its index, kept by find_max; a site must be strictly
     * closer than max_distance to enter the buffer.
     */
    double max_distance = 20000;
    int max_position = 0;
    /**
     * English names in slot order, so a list position maps straight to its site name.
     */
    String[] area_string;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near);

        settings = getSharedPreferences("WHC_PREF", MODE_PRIVATE);
        getActionBar().setTitle(getString(R.string.Home_Neighbor));

        //get parameter
        Boolean gps = settings.getBoolean("GPS", true);


        // Starting every slot at 20000 makes empty slots the farthest, so find_max hands them out
        // first, from index 0 upward.
        for(int i=0;i<num_near;i++){
            distance_array[i]=20000;
        }

        area_list = (ListView) findViewById(R.id.listView1);
        // The database stays open after this point; the favourite lookups below use it.
        mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        //抓取資料
        cursor = mSQLiteDatabase.rawQuery("SELECT name,name_tw,longitude,latitude,states,id,cshort FROM list where 1", null);
        //load the lists of area------------------------------------------------------------------
        final ArrayList<Map<String, Object>> lstVImageItem = new ArrayList<Map<String, Object>>();
        lstVImageItem.clear();

        //location
        LocationManager lms;
        lms = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //location
        Location l = null;
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asks for permission, and this creation lists the sites nearest the home point.
            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 200);
        }
        else
            l = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        lms = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        double cur_lng,cur_lat;
        // The GPS preference (default true) must be on, and a fix must also be present.
        if(l!=null && gps) {
            //將經緯度乘以1e6
            cur_lng = l.getLongitude() * 1E6;
            cur_lat = l.getLatitude() * 1E6;
        }
        else {
            // Double.valueOf throws NumberFormatException for a saved coordinate that is not a
            // number.
            cur_lat = Double.valueOf(settings.getString("Home_Latitude", "25.040155"))*1E6;
            cur_lng = Double.valueOf(settings.getString("Home_Longitude", "121.511961"))*1E6;
        }

        //抓取鄰近地區
        double dis;
        //-------讀取資料-------
        for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
            //將經緯度乘以1e6
            dis=GetDistance(cur_lat,cur_lng,cursor.getDouble(3)*1E6,cursor.getDouble(2)*1E6);

            //比目前最遠的還近，就取代最遠的那筆
            if(max_distance>dis){
                // Slots 0 and 1 take name and name_tw, then states, id and cshort fill slots 2 to
                // 4, overwriting every field of the evicted site.
                for(int i=0;i<2;i++)
                    near_heritage[max_position][i]=cursor.getString(i);

                near_heritage[max_position][2]=cursor.getString(4);
                near_heritage[max_position][3]=cursor.getString(5);
                near_heritage[max_position][4]=cursor.getString(6);
                distance_array[max_position] = dis;
            }
            // Example: once all 50 slots are full and the farthest, 812.4 km, sits in slot 7, a
            // 300.0 km site overwrites slot 7, and this rescan finds the new farthest.
            find_max();
        }
        cursor.close();
        // Sorting after the scan is needed because slots are filled in eviction order, not by
        // distance.
        sort();


        //------------------------------------------------------------------------------------------
        //put data into lstVImageItem
        String data = "";
        String names = "";
        for(int i=0;i<num_near;i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();

            Configuration config = this.getResources().getConfiguration();
            String locale = config.locale.getDisplayName();
            if (locale.contains("中文")) {
                // The distance is truncated, not rounded, so 111.3 shows as 111 km; the same text
                // goes into data and the year field.
                data += "（" + Integer.toString((int) distance_array[i])+" km）" +  near_heritage[i][1] + ";";
                listItem.put("year", Integer.toString((int) distance_array[i])+" km");
                listItem.put("name", near_heritage[i][1]);
            }
            else {
                data += "（" + Integer.toString((int) distance_array[i])+" km）" + near_heritage[i][0] + ";";
                listItem.put("year", Integer.toString((int) distance_array[i])+" km");
                listItem.put("name", near_heritage[i][0]);
            }
            // Names are collected in the same loop order as the list rows, so
            // area_string[position] matches the tapped row.
            names += near_heritage[i][0] + ";";
            //put image
            try {
                // Pictures are assets named site_<id>.jpg; when opening one throws IOException,
                // the launcher icon is used instead.
                listItem.put("pic", BitmapFactory.decodeStream(getAssets().open("site_" + near_heritage[i][3] + ".jpg")));
            } catch (IOException e) {
                e.printStackTrace();
                listItem.put("pic", BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
            }
            //put sign
            if(locale.contains(getString(R.string.chinese))){
                if(near_heritage[i][4].equals("C"))
                    listItem.put("type", R.drawable.cultural_c);
                else if(near_heritage[i][4].equals("N"))
                    listItem.put("type", R.drawable.natural_c);
                else
                    listItem.put("type", R.drawable.mixed_c);
            }
            else{
                if(near_heritage[i][4].equals("C"))
                    listItem.put("type", R.drawable.cultural_e);
                else if(near_heritage[i][4].equals("N"))
                    listItem.put("type", R.drawable.natural_e);
                else
                    listItem.put("type", R.drawable.mixed_e);
            }

            //put if_visited
            listItem.put("been", near_heritage[i][2]);
            //put favorite information
            Cursor cursor = mSQLiteDatabase.rawQuery("SELECT * FROM favorite where site_id="+near_heritage[i][3], null);
            cursor.moveToFirst();
            // Any row in favorite with this site_id shows a full heart; no row shows an empty one.
            if(cursor.getCount()==0)
                listItem.put("fav", R.drawable.empty_heart);
            else
                listItem.put("fav", R.drawable.full_heart);
            cursor.close();
            lstVImageItem.add(listItem);
        }



        //-----分割字串-----
        areas = data.split(";");
        // Splitting on semicolons gives one entry per slot, in the same order as lstVImageItem.
        area_string = names.split(";");
        // The keys map in order to the row views: pic to list_img, then name, year, type, been and
        // fav to the views listed after it.
        SimpleAdapter listImageItemAdapter = new SimpleAdapter(this,
                lstVImageItem,
                R.layout.near_list_item,//listItem的xml實現
                new String[]{"pic","name", "year","type","been","fav"},
                new int[] {R.id.list_img,R.id.list_name, R.id.list_year, R.id.list_type, R.id.list_visited, R.id.list_fav});
        // SimpleAdapter's own binding handles text and drawable resource ids but not a Bitmap.
        // This binder therefore sets list_img itself and returns false for every other view,
        // leaving them to the default binding.
        listImageItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder(){
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (view.getId()== R.id.list_img){
                    Bitmap bit = (Bitmap) data;
                    ImageView image = (ImageView) view;
                    image.setImageBitmap(bit);
                    return true;
                }
                return false;
            }
        });
        area_list.setAdapter(listImageItemAdapter);
        area_list.setOnItemClickListener( new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                Intent it= new Intent();
                Bundle b= new Bundle();
                b.putString("heritage",area_string[position]);
                mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
                // Looks the site up by its English name through a bound parameter; only states,
                // column 0, is passed on as country.
                cursor = mSQLiteDatabase.rawQuery("SELECT states, area FROM list where name = ?", new String[] { area_string[position] });
                cursor.moveToFirst();
                b.putString("country", cursor.getString(0));
                cursor.close();
                it.setClass(NearActivity.this,ListActivity.class);
                it.putExtras(b);
                // This activity stays on the back stack, so pressing back in ListActivity returns
                // to the list.
                startActivity(it);
            }
        });

    }
    /**
     * Selection sort of the 50 slots by ascending distance, swapping all six columns together so
     * each row stays whole. For example, with distances 5.2, 1.0 and 3.4 in slots 0 to 2, the
     * first pass finds 1.0 in slot 1 and swaps it into slot 0.
     */
    public void sort(){
        int small_index;
        double small;
        String tmp;
        for(int i=0;i<num_near;i++){
            small_index=i;
            small = 20000;
            for(int j=i;j<num_near;j++){
                if(distance_array[j]<small){
                    small=distance_array[j];
                    small_index=j;
                }
            }
            double dis_temp=distance_array[i];
            distance_array[i]=distance_array[small_index];
            distance_array[small_index]=dis_temp;

            tmp = near_heritage[i][0];
            near_heritage[i][0]=near_heritage[small_index][0];
            near_heritage[small_index][0]=tmp;

            tmp = near_heritage[i][1];
            near_heritage[i][1]=near_heritage[small_index][1];
            near_heritage[small_index][1]=tmp;

            tmp = near_heritage[i][2];
            near_heritage[i][2]=near_heritage[small_index][2];
            near_heritage[small_index][2]=tmp;

            tmp = near_heritage[i][3];
            near_heritage[i][3]=near_heritage[small_index][3];
            near_heritage[small_index][3]=tmp;

            tmp = near_heritage[i][4];
            near_heritage[i][4]=near_heritage[small_index][4];
            near_heritage[small_index][4]=tmp;

            tmp = near_heritage[i][5];
            near_heritage[i][5]=near_heritage[small_index][5];
            near_heritage[small_index][5]=tmp;
        }
    }
    /**
     * Scans all slots for the largest distance; ties keep the lowest index, so when every slot is
     * still 20000 it returns slot 0.
     */
    public void find_max(){
        max_distance = 0;
        max_position = 0;
        for(int i = 0;i<num_near;i++){
            if(max_distance<distance_array[i]){
                max_distance=distance_array[i];
                max_position=i;
            }

        }
    }
    /**
     * Converts degrees to radians.
     */
    private static double rad(double d)
    {
        return d * Math.PI / 180.0;
    }
    /**
     * Same haversine as in LocationActivity: inputs are degrees times 1E6, the radius is 6378.137
     * km and the result is rounded to 0.1 km; two identical points give 0.0.
     */
    public static double GetDistance(double lat1, double lng1, double lat2, double lng2)
    {
        lat1 = lat1 / 1E6;
        lng1 = lng1 / 1E6;
        lat2 = lat2 / 1E6;
        lng2 = lng2 / 1E6;
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
                Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
        s = s * 6378.137;// EARTH_RADIUS;
        s = Math.round(s * 10) / 10.0;
        return s;
    }
    /**
     * BaseAdapter over areas that shows each entry as a single-line TextView, using the Visited
     * background when history has a row for that slot's site id.
     */
    private class MyAdapter extends BaseAdapter {
        public MyAdapter(){

        }
        public int getCount() {
            return areas.length;
        }
        public Object getItem(int position){
            // Returns the position itself as the item.
            return position;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        //TextView顯示 Adapter
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView t = new TextView(getApplicationContext());
            // Even rows use listitem1 and odd rows listitem2, so position 3 gets listitem2.
            if(position%2==0){
                //for changing text color
                int colorvalue1 = getResources().getColor(R.color.listitem1);
                t.setTextColor(colorvalue1);
            }
            else{
                //for changing text color
                int colorvalue1 = getResources().getColor(R.color.listitem2);
                t.setTextColor(colorvalue1);
            }

            // The database is opened and closed again for each row rendered.
            mSQLiteDatabase = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            cursor = mSQLiteDatabase.rawQuery("SELECT * FROM history where  site_id = " + near_heritage[position][3], null);
            if(cursor.getCount()!=0){
                t.setBackgroundResource(R.color.Visited);
            }
            cursor.close();
            mSQLiteDatabase.close();

            t.setText(areas[position]);
            t.setTextSize(18);

            //單行顯示
            t.setSingleLine(true);

            //讓文字垂直置中
            t.setGravity(Gravity.CENTER_VERTICAL);
            return t;

        }


    }

    public void backhome(View v){
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity in the task and closes the
        // activities above it; finish removes this one as well.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }
}

/*
 * Keeps the app's local SQLite store in four tables: auth tokens, license entries keyed by
 * profile, license positions, and a cache of url-to-value pages with expiry times. Each data
 * method takes a helper, opens a writable database from it, runs one statement or query, and
 * closes that helper before returning. Inserts add rows and never replace them, while fetches read
 * the last row the query returns, so a repeated insert acts as the newer value. Raising
 * DATABASE_VERSION makes onUpgrade rebuild all four tables empty.
 */
package uk.telvovex.universalapp.myvin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

class DBHelper extends SQLiteOpenHelper {
	 String LOG_TAG = "myLogs";
	 /**
	  * SQLiteOpenHelper compares this with the version stored on disk and calls onUpgrade when
	  * this one is higher, which wipes every table.
	  */
	 private static final int DATABASE_VERSION = 4;
	 /**
	  * The schema strings are shared by onCreate and onUpgrade, so both build identical tables.
	  */
	 private String tbl_auth = "create table auth ("+
			 "id integer primary key,"+
			 "token text"+
			 ");";

	 private String tbl_license = "create table license ("+
			 "id integer primary key,"+
			 "url text,"+
			 "key text,"+
			 "profile text"+
			 ");";
	 /**
	  * licensepos has no id column, unlike the other three tables.
	  */
	 private String tbl_licensepos = "create table licensepos ("+
			 "pos text,"+
			 "prof text,"+
			 "posid text"+
			 ");";

	/**
	 * time_add and time_end hold Unix seconds written by insertRowsCache; value holds page JSON
	 * that fetchCache parses back.
	 */
	private String tbl_cache = "create table cache ("+
			"id integer primary key,"+
			"url text,"+
			"type text,"+
			"time_add integer,"+
			"time_end integer,"+
			"value text"+
			");";

	private Context contextDB;

	/**
	 * The database is named by Main.DBName and is opened only when a method first calls
	 * getWritableDatabase.
	 */
	public DBHelper(Context context) {
		super(context, Main.DBName , null, DATABASE_VERSION );
		contextDB = context;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(tbl_auth);
		db.execSQL(tbl_license);
		db.execSQL(tbl_licensepos);
		db.execSQL(tbl_cache);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// This holds whenever SQLiteOpenHelper calls for an upgrade. Every row in every table,
		// including tokens and licenses, is discarded.
		if (newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS 'auth'");
			db.execSQL("DROP TABLE IF EXISTS 'license'");
			db.execSQL("DROP TABLE IF EXISTS 'licensepos'");
			db.execSQL("DROP TABLE IF EXISTS 'cache'");
			db.execSQL(tbl_auth);
			db.execSQL(tbl_license);
			db.execSQL(tbl_licensepos);
			db.execSQL(tbl_cache);
		}

	}


	 //fetch and insert AUTH
	  public String fetchAuthDB(DBHelper dbHelper) {
		  // Returns the token from the last row the query returns, or an empty string when the
		  // table is empty.
		  SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		  String token_private="";
		  Cursor c = db.query("auth", null, null, null, null, null, null);
		  if (c.moveToLast()) {

		      // определяем номера столбцов по имени в выборке
		      int token_privateColIndex = c.getColumnIndex("token");

		        token_private = c.getString(token_privateColIndex);
		     

		    } else {
		     Log.d("0 rows", "0 rows");
		  }
		  c.close();
	      dbHelper.close();
		  return token_private;
		  
	  }
	  
	  /**
	   * Appends a token row; earlier tokens stay in the table, and fetchAuthDB reads the last one.
	   */
	  public void insertRowsAuthDB(DBHelper dbHelper, String TOKEN_PRIVATE) {
		  ContentValues cv = new ContentValues();
		  SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		      cv.put("token", TOKEN_PRIVATE);

		      db.insert("auth", null, cv);

	      dbHelper.close();
		  
	  }
//fetch and insert LICENSEPOS
	  public void insertRowslicensePosDB(DBHelper dbHelper, String pos , String posid , String prof) {
		  // Appends one position row; fetchlicensePosDB returns the values in the same order: pos,
		  // posid, prof.
		  ContentValues cv = new ContentValues();
		  SQLiteDatabase db = dbHelper.getWritableDatabase(); 
			  cv.put("pos", pos);
		      cv.put("posid", posid);
		      cv.put("prof", prof);
		      db.insert("licensepos", null, cv);

	      dbHelper.close();
		  
	  }
	  
	  
	  
	  /**
	   * Returns {pos, posid, prof} from the last row; all three are empty strings when the table
	   * is empty, indistinguishable from stored empty values.
	   */
	  public String[] fetchlicensePosDB(DBHelper dbHelper) {
		  SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		  String pos ="";
		  String posid ="";
		  String prof ="";
		  Cursor c = db.query("licensepos", null, null, null, null, null, null);
		  if (c.moveToLast()) {
			  	   // определяем номера столбцов по имени в выборке
			      int posColIndex = c.getColumnIndex("pos");
			      int posidColIndex = c.getColumnIndex("posid");
			      int profColIndex = c.getColumnIndex("prof");
			        pos = c.getString(posColIndex);
			        posid = c.getString(posidColIndex);
			        prof = c.getString(profColIndex);
			      
			    } else {
			     Log.d("0 rows", "0 rows");
			  }
		  c.close();
	      dbHelper.close();
	      String result[] = {pos,posid,prof};
		  return result;
		  
	  }



	  //fetch and insert LISENSE

	
	  public void insertRowsLicenseDB(DBHelper dbHelper, String url ,String key, String profile) {
		  // Appends a license row without checking for an existing row with the same profile;
		  // updateRowsLicenseDB changes a profile's rows in place instead.
		  ContentValues cv = new ContentValues();
		  SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		  Log.i("db",url+profile);
		      
		      cv.put("url", url);
		      cv.put("key", key);
		      cv.put("profile", profile);
		      
		     
		      long rowID = db.insert("license", null, cv);
		      dbHelper.close();
		      Log.d("ok", "row inserted, ID = " + rowID);
		  
	  }
	  
	  
	  /**
	   * Sets url and key on every row whose profile matches and returns how many changed; 0 means
	   * no row matched, and nothing is inserted.
	   */
	  public int updateRowsLicenseDB(DBHelper dbHelper ,String url ,String key, String profile) {
		  ContentValues cv = new ContentValues();
		  SQLiteDatabase db = dbHelper.getWritableDatabase();
		  String prof[] = {profile};
		  cv.put("url", url);
		  cv.put("key", key);
		  int count = db.update("license", cv,"profile=?", prof);
		  dbHelper.close();
		  return count;
		  
	  }
	  /**
	   * Deletes every license row for that profile and returns the count, which is 0 when none
	   * matched.
	   */
	  public int deleteRowsLicenseDB(DBHelper dbHelper, String profile) {
		  SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		  String prof[] = {profile};
		      
		      
		      int count = db.delete("license", "profile=?", prof);
		    dbHelper.close();
		      return count;
		  
	  }
	  
	  
	  
	  
	



	  /**
	   * When not null, profile supplies the single ? and must hold exactly one value; null selects
	   * every license row. Returns {url, key, profile} of the last row returned, or three empty
	   * strings when none match.
	   */
	  public String[] fetchlicenseDB(DBHelper dbHelper,String[] profile) {
		  SQLiteDatabase db = dbHelper.getWritableDatabase();
		  String url ="";
		  String key ="";
		  String prof ="";
		  Cursor c;
		  if (profile != null){
			   c = db.query("license", null, "profile=?", profile, null, null, null);  
		  }
		  else {
			  c = db.query("license", null, null, null, null, null, null);
		  }

		  if (c.moveToLast()) {

		      // определяем номера столбцов по имени в выборке
		      int urlColIndex = c.getColumnIndex("url");
		      int keyColIndex = c.getColumnIndex("key");
		      int profColIndex = c.getColumnIndex("profile");

				// The id is read only for logging here.
				int idColIndex = c.getColumnIndex("id");

		        url = c.getString(urlColIndex);
		        key = c.getString(keyColIndex);
		        prof = c.getString(profColIndex);
				Log.d("id rows",c.getString(idColIndex));
		     

		    } else {
		     Log.d("0 rows", "0 rows");
		  }
		  c.close();
		  Log.d("0 rows", url+prof);
	      dbHelper.close();
	      String result[] = {url,key,prof};
		  return result;
		  
	  }

    /**
     * Same lookup as fetchlicenseDB, but the row id is also returned as a fourth element, which is
     * an empty string when nothing matches.
     */
    public String[] fetchlicenseDBfirstload(DBHelper dbHelper,String[] profile) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String url ="";
        String key ="";
        String prof ="";
        String id ="";
        Cursor c;
        if (profile != null){
            c = db.query("license", null, "profile=?", profile, null, null, null);
        }
        else {
            c = db.query("license", null, null, null, null, null, null);
        }
        if (c.moveToLast()) {

            // определяем номера столбцов по имени в выборке
            int urlColIndex = c.getColumnIndex("url");
            int keyColIndex = c.getColumnIndex("key");
            int profColIndex = c.getColumnIndex("profile");
            int idColIndex = c.getColumnIndex("id");

            url = c.getString(urlColIndex);
            key = c.getString(keyColIndex);
            prof = c.getString(profColIndex);
            id = c.getString(idColIndex);


        } else {
            Log.d("0 rows", "0 rows");
        }
        c.close();
        Log.d("0 rows", url+prof);
        dbHelper.close();
        String result[] = {url,key,prof,id};
        return result;

    }


    /**
     * Joins the profile of every matching row, each followed by a colon: profiles "home" and
     * "work" give "home:work:". Returns null, not an empty string, when no row matches.
     */
    public String fetchAllLicense(DBHelper dbHelper,String[] profile) {
		  SQLiteDatabase db = dbHelper.getWritableDatabase();
		  String Profile = null;
		  Cursor c;
		  if (profile != null){
		  c = db.query("license", null, "profile=?", profile, null, null, null);
		  }
		  else { c = db.query("license", null, null, null, null, null, null); }
		  if (c.moveToFirst()) {
			  Profile = "";
			  int profileColIndex = c.getColumnIndex("profile");
			   do{ Profile += c.getString(profileColIndex)+":";
			    } while (c.moveToNext());   
		     } else {
		   Log.d("0 rows", "0 rows");
		}
		 c.close();
		 dbHelper.close();
		  
		 return Profile;
	  }



	  //fetch and insert CACHE
	  public void insertRowsCache(DBHelper dbHelper,String url,String value) {
		  ContentValues cv = new ContentValues();
		  SQLiteDatabase db = dbHelper.getWritableDatabase();
		  Calendar c = Calendar.getInstance();
		  // Seconds since the epoch, cast to int; time_end is 36000 seconds later, so time_add
		  // 1,000,000 gives time_end 1,036,000.
		  int time_add = (int) (c.getTimeInMillis() / 1000);
		  int time_end = (int) (c.getTimeInMillis() / 1000)+36000; //10 hour
		  cv.put("url", url);
		  cv.put("value", value);
		  cv.put("time_add", time_add);
		  cv.put("time_end", time_end);

		  // Rows are appended, so one url can hold several cache rows; fetchCache reads the last
		  // one and deleteCache removes them all.
		  db.insert("cache", null, cv);
		  dbHelper.close();

	  }


	  /**
	   * urlarg supplies the single ?, and its first element is logged before the query. Returns
	   * {url, value} from the last row for that url; value is null when no row exists or a temp
	   * page's time_end has passed.
	   */
	  public String[] fetchCache(DBHelper dbHelper,String urlarg[]) {
			Log.d("0 urlarg", urlarg[0]);
		  SQLiteDatabase db = dbHelper.getWritableDatabase();
		  String url ="";
		  String value ="";
		  Cursor c = db.query("cache", null, "url = ?", urlarg, null, null, null);
			if (c.moveToLast()) {

				// определяем номера столбцов по имени в выборке
				int urlColIndex = c.getColumnIndex("url");
				int valueColIndex = c.getColumnIndex("value");
				int time_endColIndex = c.getColumnIndex("time_end");

				url = c.getString(urlColIndex);
				value = c.getString(valueColIndex);
                Calendar ct = Calendar.getInstance();
                int tnow = (int) (ct.getTimeInMillis() / 1000);
                JsonActivity js = new JsonActivity();
                JSONObject objectPage;
                try {
                    objectPage = new JSONObject(value);

                    // Only temp pages expire. Other types are returned however old they are.
                    if (js.getCacheType(objectPage) == JsonActivity.CACHE_TEMP) {
                        // Expiry needs now to be strictly later: with time_end 1,036,000, a tnow
                        // of 1,036,000 still returns the value and 1,036,001 returns null.
                        if (tnow > c.getInt(time_endColIndex)) {
                            value = null;
                        }
                    }

                } catch (JSONException e) {
                    // A value that isn't valid JSON is returned as stored, with no expiry check.
                    e.printStackTrace();
                }

			} else {
				Log.d("0 rows", "0 rows");
				value =null;
			}
		  c.close();
	      dbHelper.close();
	      String result[] = {url,value};
		  return result;
		  
	  }

	  /**
	   * Removes every cache row for url and returns how many were removed.
	   */
	  public int deleteCache(DBHelper dbHelper, String url) {
			 Log.d("0 url", url); 
		  SQLiteDatabase db = dbHelper.getWritableDatabase();
			 String urlarg[] = {url};

			 int count = db.delete("cache", "url=?", urlarg);
			 dbHelper.close();
			 Log.d("ok", "rows deleted: " + count);
		     return count;
		  
	  }
}

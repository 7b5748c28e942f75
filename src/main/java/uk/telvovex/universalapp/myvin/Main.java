/*
 * Builds the app's root menu from the server's root page and routes each choice to its page, to
 * sign-out or to exit. onCreate reads the token and, in database mode, the base URL and licence
 * from the database, composes the shared URL, fetches the root page into objectPage and lists its
 * names and icons. The static fields are state shared with other screens: List reads THEME, URL,
 * pos, objectPage and the basic-auth account, and replaces objectPage as the user moves. A click
 * fetches the chosen page into objectPage before SelectIntent picks the screen to start.
 */
package uk.telvovex.universalapp.myvin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class Main extends SherlockActivity {
	public static int THEME = R.style.Theme_Sherlock_Light; 
	/**
	 * Id of the page picked in the root menu; List sends it as the page parameter of its requests.
	 */
	static String pos = "";
	ListView list;
	MainOneItem adapter;
	/**
	 * Page currently shown, replaced by each navigation here and in List.
	 */
	public static JSONObject objectPage;
	static String URL = "";
	public static String TOCKEN_PUBLIC = "";
	public static String TOCKEN_PRIVATE = "";
	public static String LICENSE = "";
	public static String URLFromDB;
	static final String KEY_NAMES = "artist";
	static final String KEY_ID = "id";
	static final String KEY_NAME = "artist";
	static final String KEY_DURATION = "duration";
	static final String KEY_SONG = "song";
	static final String KEY_THUMB_URL = "thumb_url";
	static final String KEY_TITLE = "title";
	static DBHelper dbHelper;
	/**
	 * 1 uses the fixed server URL; 0 takes URL and licence from the database and adds the OPTIONS
	 * menu item and the licence check.
	 */
	public static Integer 	UMCLIENT_LIVE_MODE = 1;
	public static String UMCLIENT_DP_URL = "https://appserver.example/umoc/";
	// Basic-auth account of the content server, if it asks for one; none is sent while the user is "".
	public static String UMCLIENT_HTTP_USER = "";
	public static String UMCLIENT_HTTP_PASSWORD = "";
	public static String Package = "uk.telvovex.universalapp.myvin";
	public static String DBName = "Myvin";
	public static final int REFRESH = 1;
	public static final int BACK_TO_PARRENT = 2;
	public static final int OPTIONS = 3;
	public static final int NEXT = 21;
	public static final int PREV = 20;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_main);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// permitAll lifts every StrictMode check for the UI thread, on which getPage is called
			// with the page URLs below.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		dbHelper = new DBHelper(this);
		TOCKEN_PRIVATE = dbHelper.fetchAuthDB(dbHelper);
		if(Main.UMCLIENT_LIVE_MODE==0){
			// Index 0 of the result is the base URL and index 1 the licence.
			URLFromDB = dbHelper.fetchlicensePosDB(dbHelper)[0];
			LICENSE = dbHelper.fetchlicensePosDB(dbHelper)[1];
			URL = URLFromDB + "?token_public" + TOCKEN_PUBLIC + "&private_token="+TOCKEN_PRIVATE;

		}else{
			URL = UMCLIENT_DP_URL + "?token_public" + TOCKEN_PUBLIC + "&private_token="+TOCKEN_PRIVATE;
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Another screen can restart this activity with extra "exit" set to "exit" to end the
			// whole process.
			String text = extras.getString("exit");
			if ("exit".equals(text)) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}
		ArrayList<HashMap<String, String>> mainList = new ArrayList<HashMap<String, String>>();
		JsonActivity js = new JsonActivity();
		objectPage = js.getPage(URL + "&page=root", Main.this,true);
		String[]  MainList = js.getListMain(objectPage);
		// Names at index 1 and icons at index 2 are colon-separated lists matched by position;
		// index 0 holds the page ids used on click.
		String[] names = MainList[1].split(":");
		// A colon before a port number belongs to its icon's host:port.
		String[] icon = MainList[2].split(":(?!\\d+/)");
		// Example: in "h/a.png:h:8080/b.png" only the first colon splits, giving "h/a.png" and
		// "h:8080/b.png".
		for (int i = 0; i < names.length; i++) {
			// creating new HashMap
			HashMap<String, String> map = new HashMap<String, String>();

			// adding each child node to HashMap key => value
			map.put(KEY_ID, KEY_TITLE + i);
			// Id, title and duration hold text built from the index alone; only name and icon come
			// from the page.
			map.put(KEY_TITLE, KEY_TITLE + i);
			map.put(KEY_NAME, names[i]);
			map.put(KEY_DURATION, "dur" + i);
			// Icons arrive without a scheme, so http is put in front.
			map.put(KEY_THUMB_URL, "http://" + icon[i]);
			
			// adding HashList to ArrayList
			mainList.add(map);
		}
		list = (ListView) findViewById(R.id.list);

		adapter = new MainOneItem(Main.this, mainList);
		list.setAdapter(adapter);
		TextView ad_banner = (TextView)findViewById(R.id.banner);
		ad_banner.setText("Powered by Appmaker");
		ad_banner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uriUrl = Uri.parse("http://www.appmaker.example");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				JsonActivity js = new JsonActivity();
				SelectIntent select = new SelectIntent();
				String[] MainList = js.getListMain(objectPage);
				String[] names = MainList[0].split(":");
				// A single id is taken to mean objectPage no longer holds the root page, since
				// List replaces it during navigation, so root is fetched again.
				if(names.length == 1) {
					objectPage = js.getPage(URL + "&page=root", Main.this,true);
					MainList = js.getListMain(objectPage);
				}
				names = MainList[0].split(":");
				// The clicked position indexes the id list, so ids and names must keep the same
				// order on the root page.
				pos = names[position];
				try {
					if (pos.equals("exit")) {
						finish();
					} else if (Main.UMCLIENT_LIVE_MODE==0&&!JsonActivity.md5(URLFromDB+"LICENSE_SALT_PLACEHOLDER").equals(LICENSE)) {
						Toast toast = Toast.makeText(Main.this,
								"Error! Incorrect license code! Please check your settings.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP, 25, 400);
						toast.show();
					} else if (pos.equals("sign_out")) {
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						// Clearing both tables then restarting makes the next onCreate read the
						// token afresh from an empty auth table.
						db.delete("auth", null, null);
						db.delete("cache", null, null);
						finish();
						startActivity(getIntent());
					} else {					
						objectPage = js.getPage(
								URL+ "&page=" + pos,Main.this,true);
						// A null page means it could not be loaded, so a toast is shown instead of
						// navigating.
						if (objectPage != null) {							
							startActivity(select.mainSelect(intent));						
						} else {
							Toast toast = Toast.makeText(Main.this,
									"Error page not found!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP, 25, 400);
							toast.show();
						}
					}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, REFRESH, 0, "Refresh").setIcon(R.drawable.ic_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if(Main.UMCLIENT_LIVE_MODE==0){
			menu.add(0, OPTIONS, 0, "OPTIONS").setIcon(R.drawable.key)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		 
			
			switch (item.getItemId()) {

			case REFRESH:
				// The helper is reopened before the cache table is cleared; restarting then
				// fetches the root page again.
				dbHelper.close();
				dbHelper = new DBHelper(this);
				dbHelper.getWritableDatabase().delete("cache", null, null);
				finish();
				startActivity(getIntent());
				break;
			case OPTIONS:
				Intent intentOPTIONS = new Intent(Main.this,Options.class);
				startActivity(intentOPTIONS);
				break;
			case android.R.id.home:
				Intent intentHome = new Intent(this, Main.class);
		        // CLEAR_TOP closes the screens stacked above Main in the task.
		        intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intentHome);
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
			}
		
		return ret;
	}
	
	@Override
	public void onDestroy() {
		list.setAdapter(null);
		// The static helper is closed with this activity; the next onCreate makes a new one.
		dbHelper.close();
		super.onDestroy();
	}
}

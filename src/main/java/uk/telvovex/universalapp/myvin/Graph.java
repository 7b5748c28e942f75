/*
 * Shows a line chart of the current page's graph rows in a WebView, with the chart drawn by the
 * Google Chart API from a URL built here. onCreate sets the theme, the layout and a custom action
 * bar view, then starts LoadViewTask. That task shows a spinner for about half a second, then runs
 * on the UI thread. There it reads the title, names, colours and points of each graph row of
 * Main.objectPage through JsonActivity and loads the chart URL. Back and Up both put the parent
 * page into the shared Main.objectPage before returning to Main.
 */
package uk.telvovex.universalapp.myvin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;

public class Graph extends SherlockActivity implements ActionBar.OnNavigationListener {
	
	String[] mLocations;
    TextView mSelected;
	private ProgressDialog progressDialog;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme must be applied before super.onCreate and setContentView, so that the views
		// inflated below use it.
		setTheme(Main.THEME);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web);
		ActionBar bar = getSupportActionBar();

		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);

		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.titleview, null);
	
		bar.setCustomView(v);
		bar.setDisplayShowCustomEnabled(true);

		// The task calls setContentView again when it finishes, so the chart views are looked up
		// in that fresh layout, not in this one.
		new LoadViewTask().execute();
	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
	
		mSelected.setText("Selected: " + mLocations[itemPosition]);
        return true;
	}
	
	/**
	 * Joins the items with commas, then cuts the trailing comma, so {"a","b"} gives "a,b," and
	 * then "a,b". An empty array leaves x as "", and substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	private String arr2str(String[] items) {
		String x = "";
		for (String str : items)
			x += str + ",";
		return x.substring(0, x.length() - 1);
	}
	
	private class LoadViewTask extends AsyncTask<Void, Integer, Void> {
	
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Graph.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false); // the dialog cannot be dismissed by the user
			progressDialog.setIndeterminate(false);
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// wait(100) may only be called while holding this object's monitor; without the
				// synchronized block it throws IllegalMonitorStateException.
				synchronized (this) {
					int counter = 0;
					// counter goes 0 to 4, so the loop waits five times for 100 ms each, about 500
					// ms in all, and publishes 25, 50, 75, 100 and 125.
					while (counter <= 4) {
						this.wait(100);
						counter++;
						publishProgress(counter * 25);

					}
					return null;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();

			setContentView(R.layout.web);
			// WebView
			JsonActivity js = new JsonActivity();
			try {
				TextView bar = (TextView) findViewById(R.id.title);
				bar.setText(js.getTitlePage(Main.objectPage));

						WebView myWebView = (WebView) findViewById(R.id.WebView);
						myWebView.getSettings().setJavaScriptEnabled(true);
						myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
						myWebView.getSettings().setBuiltInZoomControls(true);

				js.getGraphPoints(js.getGraphRows(Main.objectPage)[0]);
				String nameGraph = "";
				// Each row's name is URL-encoded and followed by "|", the legend separator; names
				// "A b" and "C" give "A%20b|C|".
				for(int x=0; x<js.getGraphRows(Main.objectPage).length; x++)
				{
					nameGraph += Uri.encode(js.getGraphNames(js.getGraphRows(Main.objectPage)[x]))+ "|";
					
				}
				
				String colorGraph = "";
				for(int x=0; x<js.getGraphRows(Main.objectPage).length; x++)
				{
					// Colours are joined with commas, one per row, in the same row order as the
					// names and points.
					colorGraph += js.getGraphColor(js.getGraphRows(Main.objectPage)[x])+ ",";
					
				}
				
				String pointsGraph =   "";
				
				for(int x=0; x<js.getGraphRows(Main.objectPage).length; x++)
				{
					// No separator is added between rows here, so rows stay apart only through the
					// text getGraphPoints returns; the trim below removes just the final character
					// of the whole string.
					pointsGraph += js.getGraphPoints(js.getGraphRows(Main.objectPage)[x]);
				}
				
				// Each of these drops the last character of the built string. When there are no
				// graph rows, reading them throws before this, and the catch below shows an error.
				nameGraph = nameGraph.substring(0, nameGraph.length() - 1);
				colorGraph = colorGraph.substring(0, colorGraph.length() - 1);
				pointsGraph = pointsGraph.substring(0, pointsGraph.length() - 1);
				
				Log.i("d",pointsGraph);
				// In this URL, cht=lxy asks for an XY line chart, chs sets 440x220 pixels, chd=t:
				// passes text-encoded data, chdl sets the legend labels and chdlp=b puts the
				// legend at the bottom.
				String chartUrl = "http://chart.apis.google.com/chart?chxt=y,x&chs=440x220&cht=lxy&chco="
				+colorGraph+"&chd=t:"+pointsGraph+"&chdl="+nameGraph+"&chdlp=b&chls=2,4,1|1&chma=5,5,5,25|10";
				
				myWebView.loadUrl(chartUrl);
				
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast toast = Toast.makeText(Graph.this, "Error, check your json data!", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 25, 400);
				toast.show();
			}
		}
	
	}

	// unzip function
		public static String unzipString(String zipped) throws Exception {
			// convert String into InputStream
			byte[] zippedString = zipped.getBytes("UTF-8");
			InputStream is = new ByteArrayInputStream(zippedString);
			// Unzip
			StringBuilder sb = new StringBuilder();
			String line = null;
			GZIPInputStream gis = new GZIPInputStream(is);
			InputStreamReader isr = new InputStreamReader(gis);
			BufferedReader br = new BufferedReader(isr);
			// readLine strips line terminators, so a multi-line result comes back with its lines
			// joined and nothing between them.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		}
	
	@Override
	public void onBackPressed() {
		
		JsonActivity js=new JsonActivity();
		String ParrentPage= js.getParrentPage(Main.objectPage);
	
		// Main.objectPage is replaced with the parent page before Main starts, so Main shows that
		// page.
		Main.objectPage= js.getPage(Main.URL+"&page="+ParrentPage, this, true);
		
		// finish is called before startActivity, so this activity is not left on the back stack
		// under Main.
		Intent intent = new Intent(this, Main.class);
		
		SelectIntent select = new SelectIntent();
		
		finish();
		
		startActivity(select.backPage(intent,ParrentPage));
	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.share_action_provider, menu);
		// Adds a Refresh button with id Main.REFRESH, which onOptionsItemSelected handles by
		// restarting this activity.
		menu.add(0, Main.REFRESH, 0, "Refresh").setIcon(R.drawable.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		// Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_item_share_action_provider_action_bar);

        // Fetch and store ShareActionProvider
        ShareActionProvider mShareActionProvider = (ShareActionProvider) item.getActionProvider();
        // The provider keeps its share-target ranking in this history file.
        mShareActionProvider.setShareHistoryFileName("share_history.xml");
	
		// Set the share Intent
		mShareActionProvider.setShareIntent(createShareIntent());
		return true;
	}

	private Intent createShareIntent() {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.setType("image/*");

		// The shared image is shared.png in the app's private files directory, which
		// getFileStreamPath resolves.
		Uri uri = Uri.fromFile(getFileStreamPath("shared.png"));

		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

		return shareIntent;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = false;
		switch (item.getItemId()) {

		case android.R.id.home:

			JsonActivity js=new JsonActivity();
			String ParrentPage= js.getParrentPage(Main.objectPage);
			// This does the same as onBackPressed: it loads the parent page into Main.objectPage, then
			// returns to Main.
			Main.objectPage= js.getPage(Main.URL+"&page="+ParrentPage, this, true);
		
			Intent intent = new Intent(this, Main.class);
			SelectIntent select = new SelectIntent();
			
			finish();
			
			startActivity(select.backPage(intent,ParrentPage));
			
			ret = true;
			
		break;
		
		case Main.REFRESH:

			// Refresh reuses this activity's own intent with the extras "button"="REFRESH" and
			// "bar"=Main.pos, so the new instance runs onCreate again and rebuilds the chart.
			finish();

			Intent i = getIntent();
			i.putExtra("button", "REFRESH");
			i.putExtra("bar", Main.pos);
			
			startActivity(i);
			
			ret = true;
			
			break;
		
		default:
			ret = super.onOptionsItemSelected(item);
		}

		return ret;

	}


	@Override
	public void onDestroy() {
		// Dismisses the dialog if the activity is destroyed while the task is still running, so
		// the dialog's window is not leaked.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}

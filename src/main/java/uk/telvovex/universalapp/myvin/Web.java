/*
 * Shows HTML content from the shared Main.objectPage in a WebView under a custom action-bar title.
 * onCreate sets up the bar and starts LoadViewTask. That task holds a non-cancellable spinner for
 * about half a second on a background thread, then on the UI thread sets the layout again, fills
 * the title and loads the HTML. The menu offers sharing of a stored image and a refresh that
 * restarts the activity. Back and home both load the parent page into Main.objectPage before
 * starting Main.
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;

public class Web extends SherlockActivity implements ActionBar.OnNavigationListener {
	
	TextView mSelected;
    String[] mLocations;
    /**
     * Created in LoadViewTask.onPreExecute and dismissed either when the task finishes or in
     * onDestroy.
     */
    private ProgressDialog progressDialog;
    
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		setTheme(Main.THEME);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.web);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		View actionbar = LayoutInflater.from(this).inflate(R.layout.titleview, null);
        getSupportActionBar().setCustomView(actionbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		// The page content is drawn only once this task completes, not here in onCreate.
		new LoadViewTask().execute();

	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		mSelected.setText("Selected: " + mLocations[itemPosition]);
        return true;
	}
	
	/**
	 * Gunzips the UTF-8 bytes of the given string and joins the decoded lines with no separators,
	 * so lines "ab" and "cd" give "abcd"; empty output gives null. Bytes without a gzip header
	 * make GZIPInputStream throw, passed on to the caller as Exception.
	 */
	public static String unzipString(final String zippedText) throws Exception {
		String outputString = null;
		final ByteArrayInputStream bais = new ByteArrayInputStream(zippedText
				.getBytes("UTF-8"));
		final GZIPInputStream gzis = new GZIPInputStream(bais);
		final InputStreamReader reader = new InputStreamReader(gzis);
		final BufferedReader in = new BufferedReader(reader);

		String read;
		while ((read = in.readLine()) != null) {
			outputString = (outputString == null) ? read : outputString + read;
		}
		return outputString;
	}
	
	@Override
	public void onBackPressed() {
		JsonActivity js = new JsonActivity();
		String ParrentPage = js.getParrentPage(Main.objectPage);
		// The parent page is loaded into Main.objectPage first, so Main starts with it; finish()
		// keeps this page off the back stack.
		Main.objectPage = js.getPage(Main.URL+"&page="+ParrentPage,this, true);
		Intent intent=new Intent(this, Main.class);
		SelectIntent select = new SelectIntent();
		finish();
		startActivity(select.backPage(intent, ParrentPage));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share item comes from the menu resource, while Refresh is added in code and always
		// shown.
		getSupportMenuInflater().inflate(R.menu.share_action_provider, menu);
		menu.add(0, Main.REFRESH, 0, "Refresh").setIcon(R.drawable.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem actionItem = menu.findItem(
                R.id.menu_item_share_action_provider_action_bar);
        ShareActionProvider actionProvider =
                (ShareActionProvider) actionItem.getActionProvider();
        actionProvider.setShareHistoryFileName(
                ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        // The share intent is built once, when the menu is created.
        actionProvider.setShareIntent(createShareIntent());
		return true;
	}
	
	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Uri uri = Uri.fromFile(getFileStreamPath("shared.png"));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        return shareIntent;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case Main.REFRESH:
				// Refresh restarts this activity through its own intent, which reruns onCreate and
				// LoadViewTask on the current Main.objectPage.
				finish();
				Intent i = getIntent();
				i.putExtra("button", "REFRESH");
				i.putExtra("bar", Main.pos);
				startActivity(i);
				return true;
			case android.R.id.home:
				JsonActivity js = new JsonActivity();
				String ParrentPage = js.getParrentPage(Main.objectPage);
				// Same path as onBackPressed: load the parent page, then start Main in place of
				// this page.
				Main.objectPage = js.getPage(Main.URL+"&page="+ParrentPage,this, true);
				Intent intent=new Intent(this, Main.class);
				SelectIntent select = new SelectIntent();
				finish();
				startActivity(select.backPage(intent, ParrentPage));
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
	}
	
	/**
	 * onPreExecute, onProgressUpdate and onPostExecute run on the UI thread and doInBackground on
	 * a worker, so the view setup waits until the delay ends.
	 */
	private class LoadViewTask extends AsyncTask<Void, Integer, Void> {
		
		//Before running code in separate thread
        @Override
        protected void onPreExecute() {
            //Create a new progress dialog
        	progressDialog = new ProgressDialog(Web.this);
        	//Set the progress dialog to display a spinner
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	//This dialog can't be canceled by pressing the back key
        	progressDialog.setCancelable(false);
        	//This dialog isn't indeterminate
        	progressDialog.setIndeterminate(false);
        	//Display the progress dialog
        	progressDialog.show();
        }
 
        //The code to be executed in a background thread.
		@Override
		protected Void doInBackground(Void... params) {
			// wait() needs this task's monitor, hence the synchronized block; the counter runs 0
			// to 4, so five 100 ms waits publish 25, 50, 75, 100 and 125.
			try {
             /* Delays the thread five times, 100 milliseconds each,
              * and updates the current progress.
              */
            	synchronized (this){
            		//Initialize an integer (that will act as a counter) to zero
            		int counter = 0;
            		//While the counter is not greater than four
        			while(counter <= 4){
        				//Wait 100 milliseconds
        				this.wait(100);
        				//Increment the counter
        				counter++;
        				//Set the current progress.
        				//This value is going to be passed to the onProgressUpdate() method.
        				publishProgress(counter*25);
        			}
            	}
            }
            catch (InterruptedException e) {
            	e.printStackTrace();
            }
			// Nothing is passed on; onPostExecute reads everything from Main.objectPage.
			return null;
		}
		
		//Update the progress
		@Override
        protected void onProgressUpdate(Integer... values) {
			//set the current progress of the progress dialog
             progressDialog.setProgress(values[0]);
        }
 
		//after executing the code in the thread
        @Override
        protected void onPostExecute(Void result) {
        	//close the progress dialog
           progressDialog.dismiss();
           //initialize the View
           setContentView(R.layout.web);
		   
		   JsonActivity js = new JsonActivity();
		   
		   
		   //get page title & web content
		   TextView title=(TextView)findViewById(R.id.title);
		   title.setText(js.getTitlePage(Main.objectPage));
           // rawHTML stays null if getWebContentPage throws, which leads to the error toast below
           // instead of a page.
           String rawHTML = null;
		try {
			rawHTML = js.getWebContentPage(Main.objectPage);
			 Log.i("rawHTML", rawHTML);
		} catch (JSONException e) {
			e.printStackTrace();
		}

           if(rawHTML==null){
         	Toast toast = Toast.makeText(Web.this, "Error, check your json data!", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 25, 400);
				toast.show();
           }else{
           //get WebView
           final WebView myWebView = (WebView) findViewById(R.id.WebView);
           //enable javascript
           final WebSettings webViewSettings = myWebView.getSettings();    
           webViewSettings.setJavaScriptEnabled(true);
           webViewSettings.setPluginState(WebSettings.PluginState.ON);
           // An anonymous subclass with no overrides, so only the base WebChromeClient behaviour
           // applies.
           myWebView.setWebChromeClient(new WebChromeClient() {
           });
           // Scrollbars overlay the content at the view's edge instead of taking layout space.
           myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
           //zoom
           myWebView.getSettings().setBuiltInZoomControls(true);
           
           //load page
           myWebView.loadDataWithBaseURL(null, rawHTML, "text/html", "utf-8", null);
           }
         }
	}

	/**
	 * Dismissing here keeps the dialog from outliving the activity's window if the activity is
	 * destroyed before the task ends.
	 */
	@Override
	public void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}

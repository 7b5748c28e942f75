/*
 * Shows one page of list rows from the shared Main.objectPage and loads further pages as the user
 * scrolls to the end. onCreate turns the current page into row maps in listItems and builds the
 * adapter, and LoadViewTask attaches it after a short spinner and installs the click and scroll
 * listeners. Reaching the end starts LoadDataTask, which fetches the next page over HTTP, replaces
 * Main.objectPage and appends its rows. A tap fetches the tapped row's page with AQuery and,
 * unless it is an error page, stores it in Main.objectPage before opening the next screen.
 */
package uk.telvovex.universalapp.myvin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;
import org.json.JSONObject;

public class List extends UMPage {
	int tab_position = 1;
	/**
	 * The first page is already in Main.objectPage, so LoadDataTask raises this before each
	 * request and the first fetch asks for page 2.
	 */
	int pageNumber = 1;
	static final String KEY_ID = "id"; 
    static final String KEY_TITLE = "title";
    static final String KEY_PIC_URL = "pic_url";
    static final String KEY_SUBTITLE = "subtitle";
    static final String KEY_DATE = "date";
    ListOneItem adapter;
    ListView list;
    /**
     * Filled in onCreate and extended in LoadDataTask.onPostExecute; the click listener maps a
     * tapped position to a row through it.
     */
    ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the most recently created dialog; each task and each tap replace it, and onDestroy
     * dismisses whatever it holds.
     */
    private ProgressDialog progressDialog;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated views use
		// it.
		setTheme(Main.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_navigation);
		final SelectIntent selectIntent = new SelectIntent();
        Intent int_back = new Intent();
        getSupportActionBar().setDisplayShowCustomEnabled(true);   
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        JsonActivity js = new JsonActivity();
		Action();
		// If the page cannot be read, pageData stays null and the else branch leaves this screen.
		String[][] pageData = null;
		try {
			pageData = js.getListPage(Main.objectPage);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(pageData!=null){
			View v = LayoutInflater.from(this).inflate(R.layout.titleview, null);
			getSupportActionBar().setCustomView(v);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			TextView Title= (TextView) findViewById(R.id.title);
	        Title.setText(js.getTitlePage(Main.objectPage));
			// The task is started before list and adapter are assigned below, but its
			// onPostExecute runs on the UI thread only after onCreate returns, so both are set by
			// then.
			new LoadViewTask().execute();
			
			Log.i("Main.pos", Main.pos);
			// Columns are read with the same indexes that LoadDataTask.getListPage fills: title,
			// subtitle, picture, date and item id.
			for(int i=0;i<pageData[0].length;i++){
						// A row titled "Error" is shown as a toast with its subtitle and is not
						// added to the list.
						if(pageData[0][i].equals("Error")){
							Toast toast = Toast.makeText(List.this, pageData[1][i],
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP, 25, 400);
							toast.show();
						}else{	
					HashMap<String, String> map = new HashMap<String, String>();
					// Both the id and the title keys hold the title; the item id used for
					// navigation is stored under "code".
					map.put(KEY_ID, pageData[0][i]);
					map.put(KEY_TITLE, pageData[0][i]);
					map.put(KEY_PIC_URL, "http://" + pageData[2][i]);
					map.put(KEY_SUBTITLE, pageData[1][i]);
					map.put(KEY_DATE, pageData[3][i]);
					map.put("code", pageData[4][i]);
					listItems.add(map);
						}
			}
			list = (ListView) findViewById(R.id.list);
			adapter = new ListOneItem(this, listItems);
		}else{
			// Without page data, an empty Intent goes to SelectIntent.mainSelect and whatever it
			// returns is started.
			startActivity(selectIntent.mainSelect(int_back));
		}
	}
	/**
	 * Fetches and parses the next page off the UI thread, then appends its rows on the UI thread
	 * and refreshes the adapter.
	 */
	class LoadDataTask extends AsyncTask<Void, Void, Void>{
		
		// Rows of the next page, added to the adapter's data on the UI thread in onPostExecute.
		ArrayList<HashMap<String, String>> nextItems = new ArrayList<HashMap<String, String>>();
		
        @Override
        protected void onCancelled(){
        }
             
        @Override
        protected void onPreExecute(){ 
        	progressDialog = new ProgressDialog(List.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            // Incremented on the UI thread before doInBackground builds the URL from it.
            pageNumber++;
        }
 
        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
            	
                // For example, the first scroll to the end requests Main.URL + "&page=" + Main.pos
                // + "&p=2".
                String url = Main.URL + "&page=" + Main.pos + "&p=" + pageNumber;
                try {
    				// Replacing the shared page lets the scroll listener's paging check and the
    				// click listener see the newest page.
    				Main.objectPage = new JSONObject(executeHttpGet(url));
    			} catch (Exception e) {
    				e.printStackTrace();
    				// The page could not be fetched: the next scroll to the end asks for it again.
    				pageNumber--;
    				return null;
    			}
                String[][] pageData = null;
        		try {
        			pageData = getListPage(Main.objectPage);
        		} catch (JSONException e1) {
        			e1.printStackTrace();
        		}
        		if(pageData!=null){
        			for(int i=0;i<pageData[0].length;i++){
        					HashMap<String, String> map = new HashMap<String, String>();
        					map.put(KEY_ID, pageData[0][i]);
        					map.put(KEY_TITLE, pageData[0][i]);
        					map.put(KEY_PIC_URL, "http://" + pageData[2][i]);
        					map.put(KEY_SUBTITLE, pageData[1][i]);
        					map.put(KEY_DATE, pageData[3][i]);
        					map.put("code", pageData[4][i]);
        					nextItems.add(map);
        			}
        		}
            }
            return null;
        }
        /**
         * Sends a GET with an "android" user agent and returns the whole body, each line ended
         * with the platform line separator; any network or URI error is thrown to the caller.
         */
        public String executeHttpGet(String URL) throws Exception {
    		BufferedReader in = null;
    		try {
    			HttpClient client = new DefaultHttpClient();
    			client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
    					"android");
    			HttpGet request = new HttpGet();
    			request.setHeader("Content-Type", "text/plain; charset=utf-8");
    			// A Basic authorization header is added only when a user name is configured.
    			if (Main.UMCLIENT_HTTP_USER.length() > 0) {
    				request.addHeader(BasicScheme.authenticate(
    						new UsernamePasswordCredentials(Main.UMCLIENT_HTTP_USER, Main.UMCLIENT_HTTP_PASSWORD),
    						"UTF-8", false));
    			}
    			request.setURI(new URI(URL));
    			HttpResponse response = client.execute(request);
    			in = new BufferedReader(new InputStreamReader(response.getEntity()
    					.getContent()), 8192);
    			StringBuffer sb = new StringBuffer("");
    			String line = "";
    			String NL = System.getProperty("line.separator");
    			while ((line = in.readLine()) != null) {
    				sb.append(line + NL);
    			}
    			in.close();

    			return sb.toString();

    		} finally {
    			// The reader is closed again here so it is also released when reading throws.
    			if (in != null) {
    				try {
    					in.close();
    				} catch (IOException e) {
    					Log.d("BBB", e.toString());
    				}
    			}
    		}
    	}
        /**
         * Returns a 5-by-n table of the "rows" entries in numeric key order: title, subtitle,
         * picture, date and item_id.
         */
        public String[][] getListPage(JSONObject objectPage) throws JSONException{
    		JSONObject objectList = objectPage.getJSONObject("rows");
    		String namesText = "";
    		namesText += objectList.names();
    		// The names array prints as, for example, ["2","10"]; cutting two characters from each
    		// end leaves 2","10, which splits on "," into 2 and 10.
    		String[]names = namesText.substring(2, namesText.length() - 2).split("\",\"");
    		int[] results = new int[names.length];
    		for(int i = 0; i < names.length; ++i) {
                try {
                    // A key that is not a number leaves 0 in its slot, so its row is looked up
                    // under "0".
                    results[i] = Integer.parseInt(names[i]);
                } catch(NumberFormatException nfe) {
                };
            }
    		// Sorting as integers orders keys 1, 2, 10 rather than the text order 1, 10, 2.
    		Arrays.sort(results);
    		for(int i = 0; i < results.length; ++i) {
                names[i] = Integer.toString(results[i]);
            }
    		String[][]result = new String[5][names.length];
    		for(int i = 0; i < names.length; ++i) {
    			result[0][i] = objectList.getJSONObject(names[i]).get("title").toString();
    			result[1][i] = objectList.getJSONObject(names[i]).get("subtitle").toString();
    			result[2][i] = objectList.getJSONObject(names[i]).get("picture").toString();
    			result[3][i] = objectList.getJSONObject(names[i]).get("date").toString();
    			result[4][i] = objectList.getJSONObject(names[i]).get("item_id").toString();
            }
    										
    		return result;
    	}
        @Override
        protected void onPostExecute(Void result){
            // Runs on the UI thread, so listItems is only changed on the thread the adapter reads
            // it from.
            progressDialog.dismiss();
            list = (ListView) findViewById(R.id.list);
			listItems.addAll(nextItems);
			adapter.notifyDataSetChanged();
			Log.i("size",listItems.size()+"");
            super.onPostExecute(result);
        }
    }
	/**
	 * Shows a spinner for a short fixed wait, then attaches the adapter and installs the click and
	 * scroll listeners.
	 */
	private class LoadViewTask extends AsyncTask<Void, Integer, Void>
	{
	    @Override
	    protected void onPreExecute()
	    {
	        progressDialog = new ProgressDialog(List.this);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.setCancelable(false);
	        progressDialog.setIndeterminate(false);
	        progressDialog.show();
	    }
	   
	    //Short artificial delay while the dialog is shown
	    @Override
	    protected Void doInBackground(Void... params)
	    {
	        try
	        {
	            synchronized (this)
	            {
	                int counter = 0;
	                // Sixteen waits of 30 ms, about 480 ms, publishing 25 up to 400.
	                while(counter <= 15)
	                {
	                    this.wait(30);
	                    counter++;
	                    publishProgress(counter*25);                    
	                }
	            }  
	        }
	        catch (InterruptedException e)
	        {
	            e.printStackTrace();
	        }
	        return null;
	    }
	   
	    @Override
	    protected void onProgressUpdate(Integer... values)
	    {
	    	progressDialog.setProgress(values[0]);  
	    }
	   
	    @Override
	    protected void onPostExecute(Void result)
	    {
	    	progressDialog.dismiss();
	    	// The adapter built in onCreate reaches the list only here, after the wait.
	    	list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					final JsonActivity js = new JsonActivity();
					try {
						// This parse only feeds the log line; if it throws, the tap sends no
						// request.
						String[][] pageData = js.getListPage(Main.objectPage);
						Log.i("end", pageData[4].length+"  "+position);
						// The position indexes listItems, so rows appended by LoadDataTask resolve
						// to their own item ids.
						String pos =listItems.get(position).get("code"); 
						String url = Main.URL + "&page=" + Main.pos + "&id=" + pos;
						progressDialog = new ProgressDialog(List.this);
			            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			            progressDialog.setCancelable(false);
			            progressDialog.setIndeterminate(false);
						AQuery aq = new AQuery(List.this);
						// 15 minutes is 900000 ms, the age up to which AQuery may reuse a cached
						// response for the same URL.
						long expire = 15 * DateUtils.MINUTE_IN_MILLIS;
						aq.progress(progressDialog).ajax(url, String.class, expire,
								new AjaxCallback<String>() {

									@Override
									public void callback(String url, String html,
											AjaxStatus status) {
										JSONObject json = null;
										try {
											// A null or non-JSON response leaves json null and
											// ends in the toast below.
											json = new JSONObject(html);
										} catch (Exception e) {
											e.printStackTrace();
										}
										final Intent intent = new Intent();
										if (json != null) {
											// An error page leaves Main.objectPage on this list's page.
											if(js.getTypePage(json).equals("error")){
												Toast toast = Toast.makeText(List.this, "Error page not found!",
														Toast.LENGTH_LONG);
												toast.setGravity(Gravity.TOP, 25, 400);
												toast.show();
											}else{
											// Stored before the next activity starts so that it
											// reads the tapped row's page.
											Main.objectPage = json;
											SelectIntent select = new SelectIntent();
											Log.i("sd", "sd");
											startActivity(select.mainSelect(intent));
											}
										} else {
											Toast toast = Toast.makeText(List.this, "Error page not found!",
													Toast.LENGTH_LONG);
											toast.setGravity(Gravity.TOP, 25, 400);
											toast.show();
										}
									}
								});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				private int currentVisibleItemCount;
				private int currentScrollState;
				private int currentFirstVisibleItem;
				private int totalItemCount;

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					 this.currentScrollState = scrollState;
					 this.isScrollCompleted();
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					this.currentFirstVisibleItem = firstVisibleItem;
					 // Holds the index just past the last visible row, e.g. first 5 plus 6 visible
					 // gives 11, so equality with totalItemCount means the last row is on screen.
					 this.currentVisibleItemCount = firstVisibleItem + visibleItemCount;
					 this.totalItemCount = totalItemCount;
					 
				}
				 // Loads the next page once the list rests at its end and more pages remain
				 private void isScrollCompleted() {
					 JsonActivity js = new JsonActivity();
					 try {
						// Checked only on scroll state changes, so a load starts once scrolling
						// stops at the end, not on every scroll step.
						if (( this.currentVisibleItemCount ==  this.totalItemCount ) && ( this.currentScrollState == SCROLL_STATE_IDLE)) { 
							 // A load needs paging turned on ("1") and the two values from
							 // getPagingPage to differ.
							 if(js.getPaging(Main.objectPage).equals("1")){
							 if(!js.getPagingPage(Main.objectPage)[0].equals(js.getPagingPage(Main.objectPage)[1])){
								 new LoadDataTask().execute();
							 }
							 }
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				  }
			});
		}
	}
	/**
	 * Opens the activity named Main.Package + ".one" without passing the clicked row.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.setClassName(Main.Package, Main.Package + ".one");
	    startActivity(intent);
	    
	  }
	@Override
	public void onDestroy() {
				// Dismisses the last dialog so it is not left attached to a destroyed window.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onDestroy();
	}
}

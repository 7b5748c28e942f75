/*
 * Loads JSON page descriptions by URL, either from a local cache through DBHelper or over HTTP,
 * and unpacks their fields into strings and arrays. getPage may first check a licence hash, then
 * getPagestr looks the URL up in the cache, downloads on a miss through a loadData task (blocking
 * on its result), and stores or refreshes the page according to its "cache" field as read by
 * getCacheType. Several getters turn an object whose keys are integers into values in ascending
 * numeric key order, using the shared str field as scratch. md5 supplies the hex digest used by
 * the licence check.
 */
package uk.telvovex.universalapp.myvin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonActivity extends Activity
{
	/**
	 * str is scratch space overwritten by every key-sorting getter; page also receives the last
	 * body read by executeHttpGet.
	 */
	String str = "", page;
	TextView textView, textView1;
	Button button, buttonClear;
	/**
	 * Cache policy codes. getCacheType maps the page values "temp", "perm" and "nevr" to the first
	 * three and falls back to CACHE_TEMP (0) for anything else.
	 */
	public static final int CACHE_TEMP = 0;
	public static final int CACHE_PERM = 1;
	public static final int CACHE_NEVR = 2;
	public static final int CACHE_INST = 3;
	
	/**
	 * Returns the parsed page from getPagestr, or null when the licence check fails in mode 0 or
	 * loading throws.
	 */
	public JSONObject getPage(String url, Context context, boolean dialog_enable) {
		JSONObject objectPage = null;
		if(Main.UMCLIENT_LIVE_MODE == 0)
		{
			try {
				// In mode 0 a page is loaded only when the MD5 of Main.URLFromDB followed by the
				// literal "LICENSE_SALT" equals Main.LICENSE; otherwise no lookup or request is
				// made.
				if(md5(Main.URLFromDB+"LICENSE_SALT").equals(Main.LICENSE))
				{
					try {		    	   	
						DBHelper dbHelper2 = Main.dbHelper;		
						objectPage = getPagestr(url, dbHelper2, context, dialog_enable);
					} catch (Exception e) {
						Log.i("Error w/file: ","error");
					}
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		else
		{
			try {		    	   	
				DBHelper dbHelper2 = Main.dbHelper;		
				objectPage = getPagestr(url, dbHelper2, context, dialog_enable);
			} catch (Exception e) {
				Log.i("Error w/file: ","error");
			}
		}
		return objectPage;
	}
	
	/**
	 * Uses one loadData per call; it is executed at most once, either on a cache miss or for a
	 * cached "nevr" page, never both.
	 */
	public JSONObject getPagestr(String url, DBHelper dbHelper, Context context, boolean dialog_enable) {
		
		boolean typeDBorHTTPget = false;
		JSONObject objectPage = null;
		loadData loader = new loadData(context, dialog_enable);

		String page = "";
		String [] argument = {url};
		// Index 1 of the cached row holds the stored body; null there is treated as a cache miss.
		page = dbHelper.fetchCache(dbHelper, argument)[1];
		if(page == null)
		{
			try {
				// get() blocks until doInBackground finishes. A failed download yields "", so the
				// JSONObject constructor below throws, the exception is logged, and null is
				// returned.
				page = loader.execute(url).get();
				typeDBorHTTPget = true;
			} catch (Exception e6) {
				e6.printStackTrace();
			}
		}
		try {		    	   	
					
			objectPage = new JSONObject(page);
			
			int type = getCacheType(objectPage);
			
			// Only freshly downloaded pages are written to the cache, and only when marked temp or
			// perm; a "nevr" page is not stored.
			if(typeDBorHTTPget)//если скачан с INTERNETa
			{
				if(type == CACHE_TEMP)
				{					
					dbHelper.insertRowsCache(dbHelper, url, page);
				}
				else if(type == CACHE_PERM)
				{	
					dbHelper.insertRowsCache(dbHelper, url, page);
				}
				
			}
			//скачан с БД
			else
			{
				//если страницу нельзя брать из кэша
				if(type == CACHE_NEVR)
				{										
					// A cached page marked "nevr" is downloaded again. The loader can run here
					// because this branch is reached only when the cache supplied the page, so it
					// was not executed above.
					page = loader.execute(url).get();
				}
				// Parsed again so the returned object reflects the new body when one was fetched.
				objectPage = new JSONObject(page);
			}
			
		}catch(Exception je) {
			Log.i("Error w/file: ",je.toString());
		}
		
		
		Log.i("url",url);
		Log.i("page",page);
		
		return objectPage;
	}
	
	/**
	 * A missing "cache" key throws inside the try and leaves the default 0, so such a page is
	 * treated as CACHE_TEMP.
	 */
	public int getCacheType(JSONObject objectPage)
	{		
		int type = 0;
		
		try {		    	   	
			
			if(objectPage.get("cache").toString().equals("temp"))
			{
				type = CACHE_TEMP;
			}
			else if(objectPage.get("cache").toString().equals("perm"))
			{	
				type = CACHE_PERM;
			}
			else if(objectPage.get("cache").toString().equals("nevr"))
			{
				type = CACHE_NEVR;
			}
			
		}catch(Exception je) {
			Log.i("Error w/file: ","error: "+je.getMessage());
		}
		
		return type;
	}
	
	/**
	 * Returns three colon-terminated strings of code, name and icon for each entry of "pages", in
	 * numeric key order.
	 */
	public String[] getListMain(JSONObject objectPage)
	{
		String Code = "", Name = "", Icon = "";
		try {		    	   	
			
			JSONObject objectList = objectPage.getJSONObject("pages");
			str = "";
			str += objectList.names();
			// names() prints as a JSON array such as ["3","1","10"]; cutting two characters from
			// each end and splitting on "," leaves the bare keys 3, 1 and 10.
			String[] sub1 = str.substring(2, str.length()-2).split("\",\"");
			int[] nums = new int[sub1.length];
		    for (int i = 0; i < sub1.length; i++) {
		      try {
		        // Keys must be decimal integers; one that fails to parse leaves 0 in its slot.
		        nums[i] = Integer.parseInt(sub1[i]);
		      } catch (NumberFormatException nfe) {};
		    }
		    // Sorting numerically gives 1, 3, 10, where a string sort would give 1, 10, 3.
		    Arrays.sort(nums);
		    for(int i = 0; i<nums.length; i++)
		    {
		    	sub1[i] = Integer.toString(nums[i]);
		    }
		    
			for(int i=0; i<sub1.length; i++)
			{				
				// Each value gets a trailing colon, so codes "home" and "news" become
				// "home:news:".
				Code += objectList.getJSONObject(sub1[i]).get("code").toString()+":";
				Name += objectList.getJSONObject(sub1[i]).get("name").toString()+":";
				Icon += objectList.getJSONObject(sub1[i]).get("icon").toString()+":";
			}
			
			Log.i("Icon: ",Icon);
			
		}catch(Exception je) {
			Log.i("Error w/file: ","kk");
		}
		
		// Any exception stops the loop and returns what was built so far.
		return new String[] {Code, Name, Icon};
	}
	
	public String[][] getListPage(JSONObject objectPage) throws JSONException
	{
		JSONObject objectList = objectPage.getJSONObject("rows");
		// An empty object's names() is null, which would print as "null" and yield a key that does
		// not exist, so five empty columns are returned instead.
		if (objectList.length() == 0) {
			return new String[5][0];
		}
		
		str = "";
		str += objectList.names();
		String[] sub1 = str.substring(2, str.length()-2).split("\",\"");
		int[] nums = new int[sub1.length];
	    for (int i = 0; i < sub1.length; i++) {
	      try {
	        nums[i] = Integer.parseInt(sub1[i]);
	      } catch (NumberFormatException nfe) {};
	    }
	    Arrays.sort(nums);
	    for(int i = 0; i<nums.length; i++)
	    {
	    	sub1[i] = Integer.toString(nums[i]);
	    }
	    
	    // Column-major: result[0..4][i] hold title, subtitle, picture, date and item_id of the
	    // i-th row.
	    String[][] result = new String[5][sub1.length];
		for (int i = 0; i<sub1.length; i++) 
		{
			result[0][i] = objectList.getJSONObject(sub1[i]).get("title").toString();
			result[1][i] = objectList.getJSONObject(sub1[i]).get("subtitle").toString();
			result[2][i] = objectList.getJSONObject(sub1[i]).get("picture").toString();
			result[3][i] = objectList.getJSONObject(sub1[i]).get("date").toString();
			result[4][i] = objectList.getJSONObject(sub1[i]).get("item_id").toString();
	    }
		
		return result;
	}
	
	/**
	 * Reads "balloons" in numeric key order; rows 0 to 3 of the result hold title, latitude, the
	 * "longtitude" value and code.
	 */
	public String[][] getMapPage(JSONObject objectPage) throws JSONException
	{
		JSONObject objectList = objectPage.getJSONObject("balloons");
		str = "";
		str += objectList.names();
		String[] sub1 = str.substring(2, str.length()-2).split("\",\"");
		int[] nums = new int[sub1.length];
	    for (int i = 0; i < sub1.length; i++) {
	      try {
	        nums[i] = Integer.parseInt(sub1[i]);
	      } catch (NumberFormatException nfe) {};
	    }
	    Arrays.sort(nums);
	    for(int i = 0; i<nums.length; i++)
	    {
	    	sub1[i] = Integer.toString(nums[i]);
	    }
		String[][] result = new String[5][sub1.length];
		
		for (int i = 0; i<sub1.length; i++) 
		{
			result[0][i] = objectList.getJSONObject(sub1[i]).get("title").toString();
			result[1][i] = objectList.getJSONObject(sub1[i]).get("latitude").toString();
			result[2][i] = objectList.getJSONObject(sub1[i]).get("longtitude").toString();
			result[3][i] = objectList.getJSONObject(sub1[i]).get("code").toString();
	    }
		return result;
	}
	
	public JSONArray getAccordionPage(JSONObject objectPage) throws JSONException
	{
		return objectPage.getJSONArray("rows");
	}
	
	public JSONArray getTablePage(JSONObject objectPage) throws JSONException
	{
		return objectPage.getJSONArray("rows");
	}	
	
	/**
	 * Returns the values of "width" ordered by numeric key, one per table column.
	 */
	public String[] getTableWidthPage(JSONObject objectPage) throws JSONException
	{
		JSONObject objectList = objectPage.getJSONObject("width");
		str = "";
		str += objectList.names();
		
		String[] sub1 = str.substring(2, str.length()-2).split("\",\"");
		Log.i("sub1]",objectList.names().toString());
		int[] nums = new int[sub1.length];
	    for (int i = 0; i < sub1.length; i++) {
	      try {
	        nums[i] = Integer.parseInt(sub1[i]);
	      } catch (NumberFormatException nfe) {};
	    }
	    Arrays.sort(nums);
	    for(int i = 0; i<nums.length; i++)
	    {
	    	sub1[i] = Integer.toString(nums[i]);
	    }
	    
	    String[] Width = new String[sub1.length];
		for (int i = 0; i<sub1.length; i++) 
		{
			Width[i] = objectList.get(sub1[i]).toString();
	    }		
		
		return Width;
	}
	
	/**
	 * Unlike the other readers this works on the given object itself, returning its values in
	 * numeric key order.
	 */
	public String[] getTableRowPage(JSONObject objectPage) throws JSONException
	{
		
		str = "";
		str += objectPage.names();
		
		String[] sub1 = str.substring(2, str.length()-2).split("\",\"");
		Log.i("sub1]",objectPage.names().toString());
		int[] nums = new int[sub1.length];
	    for (int i = 0; i < sub1.length; i++) {
	      try {
	        nums[i] = Integer.parseInt(sub1[i]);
	      } catch (NumberFormatException nfe) {};
	    }
	    Arrays.sort(nums);
	    for(int i = 0; i<nums.length; i++)
	    {
	    	sub1[i] = Integer.toString(nums[i]);
	    }
	    
		String[] Row =  new String[sub1.length];	
	    		
	    
		for (int i = 0; i<sub1.length; i++) 
		{
			Row[i] = objectPage.get(sub1[i]).toString();
	    }		
		
		return Row;
	}

	public String getGraphNames(JSONObject objectPage) throws JSONException
	{
		return objectPage.get("name_line").toString();
	}
	
	public String getGraphColor(JSONObject objectPage) throws JSONException
	{
		return objectPage.get("color_line").toString();
	}
	
	
	/**
	 * Joins x values and y values with commas, each ordered by numeric key, into "x|y|"; x
	 * {"1":5,"2":7} and y {"1":3,"2":4} give "5,7|3,4|".
	 */
	public String getGraphPoints(JSONObject objectPage) throws JSONException
	{
		
		JSONObject objectList = objectPage.getJSONObject("points");
		JSONObject objectListX = objectList.getJSONObject("x");
		JSONObject objectListY = null;
		str = "";
		str += objectListX.names();
		String points="", pointsY="";
		String[] sub1 = str.substring(2, str.length()-2).split("\",\"");
		int[] nums = new int[sub1.length];
	    for (int i = 0; i < sub1.length; i++) {
	      try {
	        nums[i] = Integer.parseInt(sub1[i]);
	      } catch (NumberFormatException nfe) {};
	    }
	    Arrays.sort(nums);
	    for(int i = 0; i<nums.length; i++)
	    {
	    	sub1[i] = Integer.toString(nums[i]);
	    }
	    
		for (int i = 0; i<sub1.length; i++) 
		{
			points += objectListX.get(sub1[i]).toString()+",";
	    }	
		
		objectListY = objectList.getJSONObject("y");
		str = "";
		str += objectListY.names();
		
		sub1 = str.substring(2, str.length()-2).split("\",\"");
		nums = new int[sub1.length];
	    for (int i = 0; i < sub1.length; i++) {
	      try {
	        nums[i] = Integer.parseInt(sub1[i]);
	      } catch (NumberFormatException nfe) {};
	    }
	    Arrays.sort(nums);
	    for(int i = 0; i<nums.length; i++)
	    {
	    	sub1[i] = Integer.toString(nums[i]);
	    }
		for (int i = 0; i<sub1.length; i++) 
		{
			pointsY += objectListY.get(sub1[i]).toString()+",";
	    }	
		
		// Drops the trailing comma added by each loop.
		points = points.substring(0, points.length()-1);
		pointsY = pointsY.substring(0, pointsY.length()-1);
		points += "|" + pointsY + "|";
		
		
		return points;
	}
	
	/**
	 * Returns the row objects of "rows" in numeric key order without unpacking them.
	 */
	public JSONObject[] getGraphRows(JSONObject objectPage) throws JSONException
	{
		
		JSONObject objectList = objectPage.getJSONObject("rows");
		str = "";
		str += objectList.names();
		
		String[] sub1 = str.substring(2, str.length()-2).split("\",\"");
		Log.i("sub1]",objectList.names().toString());
		int[] nums = new int[sub1.length];
	    for (int i = 0; i < sub1.length; i++) {
	      try {
	        nums[i] = Integer.parseInt(sub1[i]);
	      } catch (NumberFormatException nfe) {};
	    }
	    Arrays.sort(nums);
	    for(int i = 0; i<nums.length; i++)
	    {
	    	sub1[i] = Integer.toString(nums[i]);
	    }
	    
		JSONObject[] rows = new JSONObject[sub1.length];
		for (int i = 0; i<sub1.length; i++) 
		{
			rows[i] = objectList.getJSONObject(sub1[i]);
	    }		
		
		return rows;
	}
	
	/**
	 * Returns colon-terminated title and code strings for "submenu" entries in numeric key order.
	 */
	public String[] getSubmenu(JSONObject objectPage) throws JSONException
	{
		String Title="", Code="";
		
		JSONObject objectList = objectPage.getJSONObject("submenu");
		
		str = "";
		str += objectList.names();
		String[] sub1 = str.substring(2, str.length()-2).split("\",\"");
		int[] nums = new int[sub1.length];
	    for (int i = 0; i < sub1.length; i++) {
	      try {
	        nums[i] = Integer.parseInt(sub1[i]);
	      } catch (NumberFormatException nfe) {};
	    }
	    Arrays.sort(nums);
	    for(int i = 0; i<nums.length; i++)
	    {
	    	sub1[i] = Integer.toString(nums[i]);
	    }
		for(int i=0; i<sub1.length; i++)
		{				
			Title += objectList.getJSONObject(sub1[i]).get("title").toString()+":";
			Code  += objectList.getJSONObject(sub1[i]).get("code").toString()+":";
			
		}
	    
		return new String[] {Title,Code};
	}
	
	public String[] getFormPage(JSONObject objectPage) throws JSONException
	{
		String Title="", Type="", Name="", Value="", Multiline="";
		
		JSONObject objectList = objectPage.getJSONObject("fields");
		str = "";
		str += objectList.names();
		String[] sub1 = str.substring(2, str.length()-2).split("\",\"");
		int[] nums = new int[sub1.length];
	    for (int i = 0; i < sub1.length; i++) {
	      try {
	        nums[i] = Integer.parseInt(sub1[i]);
	      } catch (NumberFormatException nfe) {};
	    }
	    Arrays.sort(nums);
	    for(int i = 0; i<nums.length; i++)
	    {
	    	sub1[i] = Integer.toString(nums[i]);
	    }
	    for (int i = 0; i<sub1.length; i++) 
		{
			Title += objectList.getJSONObject(sub1[i]).get("title").toString()+":";
			Value += objectList.getJSONObject(sub1[i]).get("value").toString()+":";
			Type += objectList.getJSONObject(sub1[i]).get("type").toString()+":";
			Name += objectList.getJSONObject(sub1[i]).get("name").toString()+":";
			Multiline += objectList.getJSONObject(sub1[i]).get("multiline").toString()+":";
		}
		// The array order is Type, Title, Value, Name, Multiline, which differs from the order the
		// fields are read above.
		return new String[] {Type,Title,Value,Name,Multiline};
	}
	
	/**
	 * Returns "" when the page has no "type" key.
	 */
	public String getTypePage(JSONObject objectPage)
	{					
		String Type="";
		
		try {		    	   	
			
			Type = objectPage.get("type").toString();
			
			
		}catch(JSONException je) {
			Log.i("Error w/file: ","error: "+je.getMessage());
		}
		
		return Type;
	}
	
	public String getTitlePage(JSONObject objectPage)
	{					
		String Title="";
		
		try {		    	   	
			
			Title = objectPage.get("name").toString();
			
			
		}catch(Exception je) {
			Log.i("Error w/file: ","error: "+je.getMessage());
		}
		
		return Title;
	}
	
		
	
	public String getWebContentPage(JSONObject objectPage) throws JSONException
	{
		return objectPage.get("content").toString();
	}
	
	public String getWebCodePage(JSONObject objectPage) throws JSONException
	{
		return objectPage.get("code").toString();
	}
	
	public String getSearchable(JSONObject objectPage) throws JSONException
	{
		return objectPage.get("searchable").toString();
	}
	
	public String getPaging(JSONObject objectPage) throws JSONException
	{
		return objectPage.get("load_more").toString();
	}
	
	/**
	 * Element 0 is the current page and element 1 the total.
	 */
	public String[] getPagingPage(JSONObject objectPage) throws JSONException
	{		
		return new String[] {objectPage.get("page_current").toString(), objectPage.get("page_total").toString()};
	}
	
	public String getTokenPrivate(JSONObject objectPage) throws JSONException
	{
		return objectPage.get("private_token").toString();
	}
	
	public String getAuthorized(JSONObject objectPage) throws JSONException
	{
		return objectPage.get("authorized").toString();
	}
	
	public String getVideoURL(JSONObject objectPage) throws JSONException
	{
		return objectPage.get("source").toString();
	}
	
	/**
	 * Returns "" when "parent_page" is missing.
	 */
	public String getParrentPage(JSONObject objectPage)
	{
		String parent_page = "";
		try {		    	   	

			parent_page = objectPage.get("parent_page").toString();

		}catch(JSONException je) {
			Log.i("Error w/file: ","error: "+je.getMessage());
		}
		return parent_page;
	}
		   
	
	//Load Dialog	
	public class loadData extends AsyncTask<String, Integer, String> {        
        private ProgressDialog dialog;
        private boolean dialog_enable;
        /**
         * The dialog is built with the caller's context but shown in onPreExecute only when
         * dialog_enable is true.
         */
        public loadData(Context context, boolean dialog_enable){
            this.dialog = new ProgressDialog(context);
            this.dialog_enable = dialog_enable;        
        }

        protected void onPreExecute(){                    
        	if(dialog_enable)
        	{
        		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
        		dialog.show();
        	}
        }
        @Override
        protected String doInBackground(String... url) {
        	String page = "";
        	try {
				// Any exception is logged and "" is returned, which callers see as an unparsable
				// page.
				page = executeHttpGet(url[0]);
			} catch (Exception e) {				
				
				e.printStackTrace();
			}        	
        	return page;
        }
        protected void onPostExecute(String result) {       
        	// dismiss runs whether or not the dialog was shown.
        	dialog.dismiss(); 
        }
        
        
        //Execute URL
    	public String executeHttpGet(String URL) throws Exception {
		    // Returns the response body as text, with the connection set up as below.
		    BufferedReader in = null;
		    try {
		        HttpParams httpParameters = new BasicHttpParams();
		        
		        // Both the connect timeout and the read timeout are 15000 ms.
		        int timeoutConnection = 15000;
		        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		        
		        int timeoutSocket = 15000;
		        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		        
		        HttpClient client = new DefaultHttpClient(httpParameters);
		        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android"); 
		        
		        HttpGet request = new HttpGet();
		        
		        request.setHeader("Content-Type", "text/plain; charset=utf-8");
		        // A Basic authorization header is sent only when an HTTP user is configured.
		        if (Main.UMCLIENT_HTTP_USER.length() > 0) {
		        	request.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(
		        			Main.UMCLIENT_HTTP_USER, Main.UMCLIENT_HTTP_PASSWORD), "UTF-8", false));
		        }
		        request.addHeader("Accept-Encoding","gzip");
		        
		        request.setURI(new URI(URL));
		        
		        HttpResponse response = client.execute(request);
		        
		        InputStream instream = response.getEntity().getContent();
		        
		        Header contentEncoding = response.getFirstHeader("Content-Encoding");
		        // The stream is unzipped only when the server reports gzip encoding, since
		        // requesting it does not guarantee it.
		        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
		            instream = new GZIPInputStream(instream);
		        }
		        in = new BufferedReader(new InputStreamReader(
				        instream), 8192);
				StringBuffer sb = new StringBuffer("");
				String l = "";
				String nl = System.getProperty("line.separator");
				while ((l = in.readLine()) != null) {
					// A separator is appended after every line, including the last, so lines "a"
					// and "b" become "a\nb\n" on a system whose separator is "\n".
					sb.append(l + nl);
				}
				in.close();
				// Also stores the body in the enclosing activity's page field.
				page = sb.toString();
				Log.i("page", "jj"+page);
				
			    return page;
			    
		    }catch (Throwable e)
		    {
		        // If closing the reader fails, a toast is shown and an error message is returned
		        // as the body; otherwise the original throwable propagates to doInBackground.
		        if (in != null) {
		          try {
		              in.close();
		              
		            } catch (IOException e1) {
		              Log.d("BBB", e1.toString());
		              Toast toast = Toast.makeText(JsonActivity.this, "Error check your internet connection!", Toast.LENGTH_LONG);
		              toast.setGravity(Gravity.TOP, 25, 400);
		              toast.show();
		              
		              page = "Error check your internet connection!";
		              return page;
		            }
		          }    
			    throw e;
		    }
	   }    
	}
    
    
	/**
	 * Returns the lowercase 32-digit hex MD5 of s encoded in the platform default charset, or null
	 * when s is null.
	 */
	public static String md5(final String s) throws NoSuchAlgorithmException 
    {
    	
        if(s!=null) {
        
        final MessageDigest digest = MessageDigest.getInstance("MD5");
        
        digest.update(s.getBytes());
        
        final byte messageDigest[] = digest.digest();
       
       /* Create Hex String*/
       final BigInteger number           = new BigInteger(1, messageDigest);
       String hexString        = number.toString(16);
       
       // BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints 31 digits and
       // gets one "0" prepended.
       while(hexString.length() < 32) {
           hexString = "0" + hexString;
       }
       return hexString;
        } else
            return s;
       
    }	
	
	/**
	 * Shows a long toast near the top of the screen with a fixed connection error message.
	 */
	public void exceptionErrorData(Context context)
	{
		Toast toast = Toast.makeText(context, "Error internet connection!", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 25, 400);
		toast.show();
	};
	
	public String getSubmenuId(JSONObject object)
	{
		String submenu_id = null;
		try {
			submenu_id = object.get("submenu_id").toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// get throws rather than returning null for a missing key, so this turns the
		// caught-exception case into "".
		if(submenu_id == null)
			submenu_id = "";
		
		return submenu_id;
	}
	
}

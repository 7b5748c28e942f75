/*
 * Builds an input screen at run time from the page held in Main.objectPage: either a fixed login
 * form or a form whose fields come from parallel colon-separated lists returned by
 * JsonActivity.getFormPage. Each EditText and CheckBox is added to the linform layout and tagged
 * with its field name. On submit or sign-in, LoadViewTask reads every child back through getText,
 * builds a JSON object from the name/value pairs, adds Base64 JPEGs of the files listed in the
 * "images" extra, and posts it form-encoded. The reply replaces Main.objectPage, and onPostExecute
 * then opens the next screen, stores the private token, or reloads the form. Picking an image
 * sends the entered values out as the "values" extra, and onCreate reads that extra back to refill
 * the text fields.
 */
package uk.telvovex.universalapp.myvin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.iharder.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that builds either a login screen or a form from the current page in Main.objectPage at run
 * time, and posts the entries as JSON.
 */
public class Form extends SherlockActivity implements View.OnClickListener {
	private static final int SELECT_PICTURE = 0;
	/**
	 * These ids are given to the generated buttons so that onClick can tell them apart by getId.
	 */
	private static final int SUBMIT = 9000;
	private static final int SIGN_IN = 9001;
	private static final int IMAGE = 9002;
	private ProgressDialog progressDialog;
	private ImageView[] imageViews = new ImageView[5];
	private ImageView imageView;
	/**
	 * Colon-separated image file paths taken from the "images" extra. An empty string means no
	 * images, so neither thumbnails nor uploads are made.
	 */
	private String images = "";
	DBHelper dbHelper = new DBHelper(this);
	public AQuery aq;
	/**
	 * Holds the form-encoded parameters for the post. sendJson puts one entry, keyed
	 * "form_elements" or "authorization", whose value is the JSON text. The map belongs to the
	 * activity, so an entry put by an earlier post stays in it for later posts.
	 */
	Map<String, String> kvPairs = new HashMap<String, String>();
	/**
	 * Set by onActivityResult and recycled on the submit path of onPostExecute.
	 */
	Bitmap bitmap = null;
	/**
	 * Holds the values passed in the "values" extra. Index 0 is left empty, and text fields read
	 * from index 1 upward.
	 */
	String[] datafromForm = new String[50];

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that it applies to the
		// views they inflate.
		setTheme(Main.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// JsonActivity is used here only as a helper that reads fields out of the page JSON; it is
		// not started as an activity.
		JsonActivity js = new JsonActivity();
		View actionbar = LayoutInflater.from(this).inflate(R.layout.titleview,
				null);
		getSupportActionBar().setCustomView(actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		TextView Title = (TextView) findViewById(R.id.title);
		Title.setText(js.getTitlePage(Main.objectPage));
		Boolean key = false;
		Bundle extras = getIntent().getExtras();
		// Without extras this stays an array of 50 nulls. With extras it is replaced by the
		// "values" array, which Bundle.getStringArray returns as null when that key is absent.
		String[] dataValues = new String[50];
		if (extras != null) {
			dataValues = extras.getStringArray("values");
			key = extras.getBoolean("key");
			String button = extras.getString("button");
			images = extras.getString("images");
			// A refresh reloads the page into Main.objectPage before the form is built from it.
			if("REFRESH".equals(button)){
				String pos = extras.getString("position");
				 Main.objectPage = js.getPage(Main.URL + "&page=" + pos, this, true);
			}
		}
		datafromForm = dataValues;
		// key selects the login form instead of the form described by Main.objectPage.
		if (!key) {
			getFormFromJson();
		} else {
			AuthPage();
		}
		aq = new AQuery(this);
	}

	protected void AuthPage() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.linform);
		TextView TextLogin = new TextView(this);
		TextLogin.setText("Login");
		ll.addView(TextLogin);
		EditText et = new EditText(this);
		et.setTag("login");
		ll.addView(et);
		TextView TextPass = new TextView(this);
		TextPass.setText("Password");
		ll.addView(TextPass);
		EditText etPass = new EditText(this);
		etPass.setTag("password");
		ll.addView(etPass);
		Button b = new Button(this);
		b.setText("Sign in");
		b.setId(SIGN_IN);
		b.setOnClickListener(this);
		ll.addView(b);
	}

	/**
	 * Reads five colon-separated lists from getFormPage: [0] types, [1] titles, [2] a list not
	 * used here, [3] names, and [4] multiline flags. Entry i of each list describes field i, so
	 * every list must have at least as many entries as the type list. For example, types
	 * "textfield:checkbox:submit" with names "email:agree:send" give an EditText tagged email, a
	 * CheckBox tagged agree and a button tagged send.
	 */
	protected void getFormFromJson() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.linform);
		JsonActivity js = new JsonActivity();
		String str[] = null;
		try {
			str = js.getFormPage(Main.objectPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// str stays null when getFormPage threw, and then no fields are built.
		if (str == null) {
			Toast toast = Toast.makeText(this, "Error, check your json data!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 25, 400);
			toast.show();
		} else {
			String Name[] = str[3].split(":");
			String Correct[] = str[2].split(":");
			String Title[] = str[1].split(":");
			String type[] = str[0].split(":");
			String Multiline[] = str[4].split(":");
			// The IMAGE handler numbers the values of the text fields and check boxes from 1, in
			// field order, and slot counts those fields here.
			int slot = 0;
			for (int i = 0; i < type.length; i++) {
				if (type[i].equals("textfield")) {
					TextView Text = new TextView(this);
					Text.setText(Title[i]);
					ll.addView(Text);
					String text = "";
					slot++;
					if (datafromForm != null) {
						// For example, with a check box before the first text field, the check box
						// takes slot 1 and the text field reads index 2. Check box states are not
						// restored, but each box still uses up a slot. The passed array must be
						// longer than the number of text fields and check boxes.
						text = datafromForm[slot];
					}
					Log.i("textfield" + i, "" + text);
					EditText et = new EditText(this);
					et.setTag(Name[i]);
					et.setText(text);
					// A flag of "1" lets the field grow to 10 lines; any other value keeps it to
					// one line.
					if (Multiline[i].equals("1")) {
						et.setMaxLines(10);
					} else {
						et.setMaxLines(1);
					}
					ll.addView(et);
				}
				if (type[i].equals("checkbox")) {
					slot++;
					CheckBox cb = new CheckBox(this);
					cb.setText(Title[i]);
					cb.setTag(Name[i]);
					ll.addView(cb);
				}
				if (type[i].equals("image")) {
					LinearLayout pic = new LinearLayout(this);
					Button b = new Button(this);
					b.setText(Title[i]);
					b.setTag(Name[i]);
					b.setId(IMAGE);
					b.setOnClickListener(this);
					ll.addView(b);
					// Shows one thumbnail for each stored path, in a row below the image button.
					// Each file is decoded with sampling aimed at about 80x60.
					if(!images.equals("")){
						String imgArr[] = images.split(":");
						for(int j =0;j<imgArr.length;j++){
								Bitmap bitmap = decodeSampledBitmapFromFile(imgArr[j], 80, 60);						
								ImageView thumbnail = new ImageView(this);
								Log.i("srt", imgArr[j]);
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								// The bitmap is compressed to JPEG at quality 80 and decoded
								// again, so the thumbnail shows the image as it looks after
								// compression.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
								byte[] imageBytes = bos.toByteArray();
								bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
								thumbnail.setImageBitmap(bitmap);
								pic.addView(thumbnail);
						}
					}
					ll.addView(pic);
				}
				if (type[i].equals("submit")) {
					Button b = new Button(this);
					b.setText(Title[i]);
					b.setTag(Name[i]);
					b.setId(SUBMIT);
					b.setOnClickListener(this);
					ll.addView(b);
				}
			}
		}
	}

	/**
	 * On RESULT_OK, the chosen image is decoded through getPath with sampling aimed at 800x600. It
	 * is then passed through the same JPEG round trip at quality 80 and shown 100 pixels high.
	 * requestCode is not checked, so any successful result takes this path.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			bitmap = getPath(data.getData());
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			byte[] imageBytes = bos.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
					imageBytes.length);

			imageView.setImageBitmap(bitmap);
			imageView.getLayoutParams().height = 100;
		}

	}

	/**
	 * Looks up the MediaStore DATA column for the returned uri to find the file path. It stores
	 * that path as the R.id.filepath tag of imageView, then decodes the file with sampling.
	 */
	private Bitmap getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String filePath = cursor.getString(column_index);
		imageView.setTag(R.id.filepath, filePath);
		return decodeSampledBitmapFromFile(filePath, 800, 600);
	}

	/**
	 * Decodes in two passes. The first pass reads only the image bounds into options, and the
	 * second decodes the pixels at the sample size those bounds give, which avoids loading the
	 * full image.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename,
			int reqWidth, int reqHeight) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Picks the smaller of the rounded height and width ratios, so both sides stay near or above
	 * the request. Example: a 1000x500 image with a request of 80x60 gives a height ratio of
	 * round(8.33)=8 and a width ratio of round(12.5)=13, so the sample size is 8 (125x62). An
	 * image that already fits returns 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Returns {name, value} for child i of parent. A CheckBox gives its tag and "1" or "0", and an
	 * EditText gives its tag and its text. A RadioGroup or ToggleButton gives "" and "". Labels,
	 * buttons and picture rows give an empty name and a null value, which callers use to skip
	 * them.
	 */
	private String[] getText(ViewGroup parent, int i) {
		String name = "";
		String value = "";
		View child = parent.getChildAt(i);
		if (child instanceof RadioGroup) {
			// name and value stay ""
		} else if (child instanceof CheckBox) {
			CheckBox cb = (CheckBox) child;
			Integer cb_value = (cb.isChecked() ? 1 : 0);
			name = cb.getTag().toString();
			value = cb_value.toString();
		} else if (child instanceof EditText) {
			EditText et = (EditText) child;
			name = et.getTag().toString();
			value = et.getText().toString();
			if (value == null) {
				value = "";
			}
		} else if (child instanceof ToggleButton) {
			// name and value stay ""
		} else {
			value = null;
		}
		if (child instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) child;
			getText(group, i);
		}
		return new String[] { name, value };
	}

	/**
	 * Both post paths send the page web code from Main.objectPage. The second task argument,
	 * "false" for submit and "true" for sign-in, chooses the JSON form name in sendJson and the
	 * branch taken in onPostExecute.
	 */
	public void onClick(View v) {
		JsonActivity js = new JsonActivity();
		switch (v.getId()) {
		case SUBMIT:
			try {
				String page = js.getWebCodePage(Main.objectPage);
				String send_to = js.getSubmenuId(Main.objectPage);
				new LoadViewTask().execute(Main.URL + "&page=" + page
						+ "&form_elements=1&submenu_id=" + send_to, "false");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case SIGN_IN:
			try {
				String page = js.getWebCodePage(Main.objectPage);
				new LoadViewTask().execute(Main.URL + "&page=" + page
						+ "&form_elements=1", "true");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case IMAGE: {
			LinearLayout root = (LinearLayout) findViewById(R.id.linform);
			// This local array hides the field. It has one slot more than the child count so that
			// values start at index 1, matching the slot numbering in getFormFromJson. Example:
			// children [label, EditText "a", checked CheckBox, Button] give [null, "a", "1", null,
			// null].
			String[] datafromForm = new String[root.getChildCount() + 1];
			int k = 0;
			String[] value;
			for (int i = 0; i < root.getChildCount(); i++) {
				value = getText(root, i);
				if (value[1] != null) {
					k++;
					datafromForm[k] = value[1];
				}
			}
			Intent intent = new Intent();
			// The gallery activity is resolved by class name inside Main.Package.
			intent.setClassName(Main.Package, Main.Package
					+ ".AndroidCustomGalleryActivity");
			intent.putExtra("values", datafromForm);
			// This activity closes here, so the entered values survive only in the "values" extra.
			finish();
			startActivity(intent);
		}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Refresh item uses the Main.REFRESH id, which onOptionsItemSelected handles.
		menu.add(0, Main.REFRESH, 0, "Refresh").setIcon(R.drawable.ic_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public void onBackPressed() {
		JsonActivity js = new JsonActivity();
		String ParrentPage = js.getParrentPage(Main.objectPage);
		// Loads the parent page into Main.objectPage before Main is started for it.
		Main.objectPage = js.getPage(Main.URL + "&page="+ParrentPage, this, true);
		Intent intent = new Intent(this, Main.class);
		// The parent page is loaded first and then passed to backPage, so Main is started for the
		// page now held in Main.objectPage.
		SelectIntent select = new SelectIntent();
		this.finish();		
		this.startActivity(select.backPage(intent, ParrentPage));
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// The home button follows the same path as onBackPressed.
		case android.R.id.home:
			JsonActivity js = new JsonActivity();
			String ParrentPage = js.getParrentPage(Main.objectPage);
			Main.objectPage = js.getPage(Main.URL + "&page="+ParrentPage, this, true);
			Intent intent = new Intent(this, Main.class);
			SelectIntent select = new SelectIntent();
			this.finish();		
			this.startActivity(select.backPage(intent, ParrentPage));
			break;
		// Restarts this activity with its own intent, so extras such as key, values and images
		// carry over. The added "REFRESH" and position extras make onCreate reload the page before
		// it builds the form.
		case Main.REFRESH:
			finish();
			Intent i = getIntent();
			i.putExtra("button", "REFRESH");
			i.putExtra("position", Main.pos);
			 startActivity(i);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * params[0] is the post URL and params[1] is the "true"/"false" sign-in flag. The flag is
	 * returned from doInBackground so that onPostExecute can choose its branch.
	 */
	private class LoadViewTask extends AsyncTask<String, Integer, String> {
		// Set when the post fails or its answer is not JSON.
		private boolean failed = false;

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before the post and shows a spinner that the user
			// cannot cancel.
			progressDialog = new ProgressDialog(Form.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.show();
		}

		
		@Override
		protected String doInBackground(String... params) {
			sendJson(params[0], params[1]);
			// After the post, the loop waits 100 ms five times and publishes 25, 50, 75, 100 and
			// 125 as progress 1 through 5, which adds about half a second.
			int progress = 0;
			try {
				synchronized (this) {
					while (progress <= 4) {
						this.wait(100);
						++progress;
						publishProgress(progress * 25);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return params[1];
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			JsonActivity js = new JsonActivity();
			// A post that failed keeps the form open with what was entered.
			if (failed) {
				js.exceptionErrorData(Form.this);
				return;
			}
			// "false" marks the submit path. The form closes, and the next screen opens only when
			// Main.objectPage is set.
			if (result.equals("false")) {
			// Frees the bitmap picked in onActivityResult before the form closes.
			if(bitmap!=null)
			       bitmap.recycle();
				Form.this.finish();
				Intent intentform = new Intent();
				if(Main.objectPage!=null){
					SelectIntent select = new SelectIntent();
					startActivity(select.mainSelect(intentform));
				}
			} else {
				DBHelper dbHelper = new DBHelper(Form.this);
				String Auth;
				try {
					Auth = js.getAuthorized(Main.objectPage);
					// On success the private token is stored, the cached pages are cleared and the
					// parent page opens. Otherwise the login form is reloaded.
					if (Auth.equals("true")) {
						// The token is read from the reply that sendJson stored in
						// Main.objectPage.
						Main.TOCKEN_PRIVATE = js.getTokenPrivate(Main.objectPage);
						dbHelper.insertRowsAuthDB(dbHelper,
								Main.TOCKEN_PRIVATE);
						SQLiteDatabase mainDB = dbHelper.getWritableDatabase();
						// A null where clause deletes every row of the cache table.
						mainDB.delete("cache", null, null);
						dbHelper.close();
						SelectIntent select = new SelectIntent();
					    String ParrentPage = js.getParrentPage(Main.objectPage);
						Form.this.finish();
						Intent intent = new Intent();						
					    startActivity(select.backPage(intent, ParrentPage));
					} else {
						//Failure to login page
						Toast toast= Toast.makeText(Form.this, "Incorrect login or password!",Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP, 25, 400);
						toast.show();												
						finish();
						Intent i = getIntent();				
						i.putExtra("button", "REFRESH");
						i.putExtra("position", Main.pos);				
						startActivity(i);
				}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast toast = Toast.makeText(Form.this, "Error, check your json data!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 25, 400);
					toast.show();
				}
			}
		}

		/**
		 * Copies the map into name/value pairs, form-url-encodes them, and runs the POST on a new
		 * DefaultHttpClient, returning the body as a string. The pairs follow HashMap iteration
		 * order. A null or empty map sends nothing and returns null, as does any caught exception.
		 */
		public String doPost(String url, Map<String, String> kvPairs) {
			String responseText = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				if (kvPairs != null && kvPairs.isEmpty() == false) {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							kvPairs.size());
					Iterator<String> itKeys = kvPairs.keySet().iterator();
					while (itKeys.hasNext()) {
						String k = itKeys.next();
						String v = kvPairs.get(k);
						nameValuePairs.add(new BasicNameValuePair(k, v));
					}
					/* Encoding data */
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					responseText = EntityUtils.toString(entity);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return responseText;
		}

		/**
		 * Builds one JSON object from every child of linform that getText names, keyed by the
		 * field tags. Auth chooses whether that object goes under "form_elements" or
		 * "authorization".
		 */
		protected void sendJson(String URL, String Auth) {
			String formName;
			if (Auth.equals("false")) {
				formName = "form_elements";
			} else {
				formName = "authorization";
			}
			JSONObject json = new JSONObject();

			try {
				String[] datafromForm;
				LinearLayout root = (LinearLayout) findViewById(R.id.linform);
				for (int i = 0; i < root.getChildCount(); i++) {
					datafromForm = getText(root, i);
					if (datafromForm[0] != "") {
						json.put(datafromForm[0], datafromForm[1]);
					}
				}
				if (Auth.equals("false")&&!images.equals("")) {
					
					String imgArr[] = images.split(":");
					//reduce the size of the uploaded images
					for(int j=0;j<imgArr.length;j++){
					BitmapFactory.Options bounds = new BitmapFactory.Options();
					bounds.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imgArr[j], bounds);
           			// The width and height are halved by integer division before the decode. For
           			// example, a 2000x1500 file asks for 1000x750, both ratios round to 2, and the
           			// upload is about 1000x750. It is compressed as JPEG at quality 70 and stored
           			// under "image0", "image1" and so on, in path order.
           			float width = bounds.outWidth/2;
           			float height = bounds.outHeight/2;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					Bitmap bitmap1 = decodeSampledBitmapFromFile(imgArr[j], (int) width , (int) height);
					bitmap1.compress(Bitmap.CompressFormat.JPEG, 70, bos);
					String encodedImage = Base64.encodeBytes(bos.toByteArray());
					json.put("image" + j, encodedImage);
					Log.i("log_tag",  encodedImage);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The whole JSON text is sent as the value of a single form parameter.
			kvPairs.put(formName, json.toString());

			try {
				String responseText = doPost(URL, kvPairs);
				// If the post returned nothing or the body is not JSON, the exception is caught
				// here, Main.objectPage keeps its previous page and onPostExecute shows an error.
				Main.objectPage = new JSONObject(responseText);
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}

		}
	}

	@Override
	public void onDestroy() {
		// Dismisses a dialog that may still be showing if the activity is destroyed while a post
		// is running.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}

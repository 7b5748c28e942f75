/*
 * Base activity for pages whose content and controls come from the shared Main.objectPage.
 * onCreateOptionsMenu turns that page's flags into search, refresh, submenu and paging items.
 * onOptionsItemSelected and onQueryTextSubmit either fetch a page into Main.objectPage directly or
 * write "button", "position", "submenu" and "search" extras onto the activity's own intent, then
 * finish and restart it. A subclass calls Action() in onCreate to turn those extras into the fetch
 * before it reads the page. Back and home both load the parent page and start Main.
 */
package uk.telvovex.universalapp.myvin;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.SearchView;

import org.json.JSONException;

/**
 * Base activity for JSON-driven pages. It builds the action bar from flags in Main.objectPage and
 * reloads by finishing and restarting itself with intent extras.
 */
public class UMPage extends SherlockActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

	private SuggestionsAdapter mSuggestionsAdapter;
	private static final String[] COLUMNS = new String[] {
		BaseColumns._ID,
		SearchManager.SUGGEST_COLUMN_TEXT_1
	};
	int tab_position = 1;

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Built from the action bar's themed context so the search field matches the bar's
		// styling; it reports queries and suggestion picks back to this activity.
		SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint("Search");
		searchView .setOnQueryTextListener(this);
		searchView .setOnSuggestionListener(this);
		
		JsonActivity js = new JsonActivity();
		try {
			// Search appears only when the page's searchable flag is exactly "1"; a JSONException
			// just leaves it out.
			if(js.getSearchable(Main.objectPage).equals("1")){
				menu.add("Search")
				.	setIcon(R.drawable.abs__ic_search)
				.	setActionView(searchView)
				.	setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		menu.add(0, Main.REFRESH, 0, "Refresh").setIcon(R.drawable.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		try {
			// Element 0 of getSubmenu holds colon-separated titles and element 1 the matching
			// codes; title i gets item id 100+i, so for "News:Sport" the items are 100 and 101,
			// and onOptionsItemSelected maps id 101 back to the second code.
			String[] title = js.getSubmenu(Main.objectPage)[0].split(":");
			// The submenu has an empty title and shows only the share icon.
			SubMenu subMenu1 = menu.addSubMenu("");
			for(int i=0;i<title.length;i++){
				subMenu1.add(0, (i + 100), 0, title[i]);
			}
			MenuItem subMenu1Item = subMenu1.getItem();
			subMenu1Item.setIcon(R.drawable.ic_title_share_default);
			subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		try {
			// Paging controls appear when the paging flag is "0"; the middle item shows
			// current/total from getPagingPage, e.g. "3/7".
			if(js.getPaging(Main.objectPage).equals("0")){
				menu.add(0, Main.PREV, 0, "page_prev").setIcon(R.drawable.left).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add(0, 9, 0, "page").setTitle(js.getPagingPage(Main.objectPage)[0]+"/"+js.getPagingPage(Main.objectPage)[1]).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add(0, Main.NEXT, 0, "page_next").setIcon(R.drawable.right).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Turns restart extras into a fetch into Main.objectPage.
	 */
	public void Action() {
		JsonActivity js = new JsonActivity();
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			// Paging drops "button" but may leave "search" or "submenu" behind.
			String button = extras.getString("button", "");
			String search = extras.getString("search");
			// REFRESH and sub each refetch the page named by the "position" extra; sub also adds
			// the submenu id.
			if(button.equals("REFRESH")){
				String pos = extras.getString("position");
				Main.objectPage = js.getPage(Main.URL+"&page="+pos, this, true);
			}
			if(button.equals("sub") && extras.getString("submenu")!=null){
				String pos = extras.getString("position");
				String submenu_id = extras.getString("submenu");
				Main.objectPage = js.getPage(Main.URL+"&page="+pos+"&submenu_id="+submenu_id, this, true);
				Log.i("Main.URL", Main.URL+"&page="+pos+"&submenu_id="+submenu_id);
			}
			// When a search extra is present, this fetch replaces the plain REFRESH result loaded
			// just above.
			if(button.equals("REFRESH") && search!=null){
				String pos = extras.getString("position");
				// The query is URL-encoded: "red car" becomes "red%20car", and "&" becomes "%26".
				search=Uri.encode(search);
				Main.objectPage = js.getPage(Main.URL+"&page="+pos+"&search="+search, this, true);
				Log.i("Main.URL", Main.URL+"&page="+pos+"&search="+search);
			}
		}
	}

	@Override
	public void onBackPressed() {
		JsonActivity js = new JsonActivity();
		// The parent page is fetched into Main.objectPage before Main starts, so Main opens with it
		// already loaded.
		String ParrentPage = js.getParrentPage(Main.objectPage);
		Main.objectPage = js.getPage(Main.URL+"&page="+ParrentPage, this, true);
		Intent intent=new Intent(this, Main.class);
		SelectIntent select = new SelectIntent();
		// Finishing before starting Main keeps this page out of the back stack.
		finish();
		startActivity(select.backPage(intent, ParrentPage));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		JsonActivity js = new JsonActivity();
		try {
			// A submenu pick restarts this activity with button "sub", the page's web code and the
			// code at the same index as the picked title.
			String[] code = js.getSubmenu(Main.objectPage)[1].split(":");
			for(int i=0;i<code.length;i++){
				if(item.getItemId()==(i + 100)){
					finish();
		    		Intent intent=getIntent();
		    		intent.putExtra("button", "sub");
		    		intent.putExtra("position", js.getWebCodePage(Main.objectPage));
					intent.putExtra("submenu", code[i]);
					startActivity(intent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// getIntent() returns this activity's own intent, so extras put on it carry over to the
		// restart, together with any left from earlier restarts.
		Intent i = getIntent();
		switch (item.getItemId()) {
			case android.R.id.home:
				String ParrentPage = js.getParrentPage(Main.objectPage);
				Main.objectPage = js.getPage(Main.URL+"&page="+ParrentPage, this, true);
				Intent intent=new Intent(this, Main.class);
				SelectIntent select = new SelectIntent();
				finish();
				startActivity(select.backPage(intent, ParrentPage));
				return true;
			case Main.REFRESH:
				// Without a connected mobile or Wi-Fi network, only a toast appears and the
				// current page stays.
				if(check_internet()==false){
					Toast toast = Toast.makeText(this, "Check internet connection!",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 25, 400);
					toast.show();
				}else{
					finish();
					i.putExtra("button", "REFRESH");
					try {
						i.putExtra("position", js.getWebCodePage(Main.objectPage));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					DBHelper dbHelper = new DBHelper(this);
					// The cache entry keyed by Main.URL plus "&page=" and Main.pos is deleted
					// before the restart refetches.
					dbHelper.deleteCache(dbHelper, Main.URL+"&page="+Main.pos);
					// A "search" extra from an earlier query stays on the intent, so refresh
					// repeats that search in Action().
					i.removeExtra("submenu");
					startActivity(i);
				}
				return true;
			case Main.PREV:
				
				try {
					// Page 1 has no previous page. On page 3 this fetches p=2 here, then drops
					// "button" and "position" so that Action() on restart does not overwrite the
					// fetched page.
					if(Integer.parseInt(js.getPagingPage(Main.objectPage)[0]) != 1){
						int cur_page = Integer.parseInt(js.getPagingPage(Main.objectPage)[0]);
						cur_page=cur_page-1;
						Main.objectPage = js.getPage(Main.URL+"&page="+Main.pos+"&p="+cur_page, this, true);
						finish();
						i.removeExtra("button");
						i.removeExtra("position");
						startActivity(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			case Main.NEXT:

				try {
					// Moves forward only while current differs from total: "3/7" fetches p=4,
					// while "7/7" does nothing.
					if(Integer.parseInt(js.getPagingPage(Main.objectPage)[0]) != Integer.parseInt(js.getPagingPage(Main.objectPage)[1])){
						int cur_page = Integer.parseInt(js.getPagingPage(Main.objectPage)[0]);
						cur_page=cur_page+1;
						Main.objectPage = js.getPage(Main.URL+"&page="+Main.pos+"&p="+cur_page, this, true);
						finish();
						i.removeExtra("button");
						i.removeExtra("position");
						startActivity(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		// A submitted query restarts with button REFRESH, so Action() first fetches Main.pos
		// plainly and then again with the encoded query.
		finish();
		Intent i = getIntent();
		i.putExtra("button", "REFRESH");
		i.putExtra("position", Main.pos);
		i.putExtra("search", query);
		startActivity(i);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing, and below it suggestion highlighting, to SearchView's
		// default handling.
		return false;
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		Cursor c = (Cursor) mSuggestionsAdapter.getItem(position);
		String query = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
		return true;
	}

	/**
	 * Binds each suggestion row's SUGGEST_COLUMN_TEXT_1 value into a single-line list item; flag
	 * value 0 turns on neither auto-requery nor the content observer.
	 */
	private class SuggestionsAdapter extends CursorAdapter {

		@SuppressLint("NewApi")
		public SuggestionsAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView tv = (TextView)view;
			final int textIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);			
			tv.setText(cursor.getString(textIndex));
		}
		
	}

	/**
	 * Returns true as soon as the mobile or the Wi-Fi network reports CONNECTED, checking mobile
	 * first; a missing network type or any exception gives false.
	 */
	public boolean check_internet() {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null
					&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
				status = true;
				return status;
			}
			netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (netInfo != null
					&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
				status = true;
				return status;
			}
			return status;
		} catch (Exception e) {
			e.printStackTrace();
			return status;
		}

	}
}

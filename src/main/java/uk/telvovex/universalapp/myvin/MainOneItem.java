/*
 * A BaseAdapter over a list of string maps, one map per row; ListOneItem reuses its fields and
 * counting with another row layout.
 */
package uk.telvovex.universalapp.myvin;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter of Main's menu: each entry's name and icon, the icon loaded with AQuery.
 */
public class MainOneItem extends BaseAdapter {
	protected ArrayList<HashMap<String, String>> data;
	protected LayoutInflater inflater;

	public MainOneItem(Activity activity, ArrayList<HashMap<String, String>> data) {
		// The list is kept, not copied, so rows the caller later adds to it are what getCount and
		// getView see.
		this.data = data;
		inflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so it names a row only until data changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = inflater.inflate(R.layout.main_one_item, parent, false);
		}
		HashMap<String, String> entry = data.get(position);
		AQuery aq = new AQuery(vi);
		aq.id(R.id.name).text(entry.get(Main.KEY_NAME));
		aq.id(R.id.icon).image(entry.get(Main.KEY_THUMB_URL));
		return vi;
	}
}

/*
 * Shares MainOneItem's row list, count and inflater, and only replaces getView, which fills a
 * list_one_item row from one map under List's four keys.
 */
package uk.telvovex.universalapp.myvin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter of List: each row's title, subtitle, date and picture, the picture loaded with AQuery.
 */
public class ListOneItem extends MainOneItem {

	public ListOneItem(Activity activity, ArrayList<HashMap<String, String>> data) {
		super(activity, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused as it is; all four views are set on every call, so it never
		// keeps an earlier row's values.
		if (vi == null) {
			vi = inflater.inflate(R.layout.list_one_item, parent, false);
		}
		HashMap<String, String> row = data.get(position);
		AQuery aq = new AQuery(vi);
		aq.id(R.id.row_title).text(row.get(List.KEY_TITLE));
		aq.id(R.id.subtitle).text(row.get(List.KEY_SUBTITLE));
		aq.id(R.id.date).text(row.get(List.KEY_DATE));
		aq.id(R.id.picture).image(row.get(List.KEY_PIC_URL));
		return vi;
	}
}

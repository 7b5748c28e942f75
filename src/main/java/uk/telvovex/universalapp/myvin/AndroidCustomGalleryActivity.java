/*
 * onCreate fills checkBoxes in folder listing order and tags each box with its file's path.
 * onClick walks that same list, so the field is the only link between the two methods. The
 * "values" extra is handed on unread.
 */
package uk.telvovex.universalapp.myvin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks pictures for a form: each file in the public Pictures folder is shown with a check box,
 * and "Select" reopens Form with the values it got and the chosen paths joined by ":".
 */
public class AndroidCustomGalleryActivity extends SherlockActivity implements View.OnClickListener {
	private ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(Main.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		LinearLayout ll = (LinearLayout) findViewById(R.id.linform);
		Button select = new Button(this);
		select.setText("Select");
		select.setOnClickListener(this);
		// The button is added before any row, so it is always child 0 of linform and picture rows
		// start at child 1.
		ll.addView(select);
		File[] pictures = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).listFiles();
		// listFiles gives null when the folder is missing or unreadable; then only the button
		// shows.
		if (pictures != null) {
			for (File picture : pictures) {
				LinearLayout row = new LinearLayout(this);
				ImageView thumbnail = new ImageView(this);
				thumbnail.setImageBitmap(Form.decodeSampledBitmapFromFile(picture.getPath(), 80, 60));
				row.addView(thumbnail);
				CheckBox cb = new CheckBox(this);
				cb.setTag(picture.getPath());
				row.addView(cb);
				ll.addView(row);
				checkBoxes.add(cb);
			}
		}
	}

	public void onClick(View v) {
		String images = "";
		for (CheckBox cb : checkBoxes) {
			if (cb.isChecked()) {
				// ":" goes only between paths: ticking a and b gives "a:b", and ticking none gives
				// "".
				images += (images.equals("") ? "" : ":") + cb.getTag();
			}
		}
		Intent intent = new Intent(this, Form.class);
		intent.putExtra("values", getIntent().getStringArrayExtra("values"));
		intent.putExtra("images", images);
		finish();
		startActivity(intent);
	}
}

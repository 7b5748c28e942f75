/*
 * Builds its screen in code on the form layout: a label and field for the URL, then the same for
 * the key, then Save. They are appended in that order, so Save is always the last child. Save
 * stores both texts as typed, with no check, and returns to Main.
 */
package uk.telvovex.universalapp.myvin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Settings of licensed mode: the server URL and the licence key. Save stores them with
 * DBHelper.insertRowslicensePosDB and goes back to Main, which reads them with fetchlicensePosDB.
 */
public class Options extends SherlockActivity implements View.OnClickListener {
	/**
	 * Read only in onClick; MainTest sets their text directly.
	 */
	EditText url, key;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(Main.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		LinearLayout ll = (LinearLayout) findViewById(R.id.linform);
		TextView textUrl = new TextView(this);
		textUrl.setText("Server URL");
		ll.addView(textUrl);
		url = new EditText(this);
		ll.addView(url);
		TextView textKey = new TextView(this);
		textKey.setText("Licence key");
		ll.addView(textKey);
		key = new EditText(this);
		ll.addView(key);
		Button save = new Button(this);
		save.setText("Save");
		save.setOnClickListener(this);
		ll.addView(save);
	}

	public void onClick(View v) {
		DBHelper dbHelper = new DBHelper(this);
		dbHelper.insertRowslicensePosDB(dbHelper, url.getText().toString(),
				key.getText().toString(), "");
		finish();
		Intent intent = new Intent(this, Main.class);
		// With CLEAR_TOP, a Main already in the task has the screens above it closed, instead of a
		// second Main being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}

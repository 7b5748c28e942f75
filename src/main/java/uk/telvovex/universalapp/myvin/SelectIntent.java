/*
 * Turns the type of the page in Main.objectPage into a screen class name under Main.Package. It
 * writes that name into the intent it is given and returns the same intent, so the page must be
 * loaded before mainSelect runs.
 */
package uk.telvovex.universalapp.myvin;

import android.content.Intent;

/**
 * Picks the screen that shows the page in Main.objectPage from its "type". Any other type opens Main.
 */
public class SelectIntent {

	public Intent mainSelect(Intent intent) {
		JsonActivity js = new JsonActivity();
		String type = js.getTypePage(Main.objectPage);
		// Any type not matched below, such as "error", keeps Main.
		String screen = "Main";
		if (type.equals("list")) {
			screen = "List";
		} else if (type.equals("table")) {
			screen = "Table";
		} else if (type.equals("accordion")) {
			screen = "Accordion";
		} else if (type.equals("web")) {
			screen = "Web";
		} else if (type.equals("graph")) {
			screen = "Graph";
		} else if (type.equals("form") || type.equals("auth")) {
			// The sign-in page is a Form with "key" true; a plain form starts with no images.
			screen = "Form";
			intent.putExtra("key", type.equals("auth"));
			intent.putExtra("images", "");
		}
		// With type "table" this gives Main.Package + ".Table".
		intent.setClassName(Main.Package, Main.Package + "." + screen);
		return intent;
	}

	/**
	 * The caller has already loaded the parent page into Main.objectPage. The root page, or none, is
	 * Main.
	 */
	public Intent backPage(Intent intent, String parent) {
		if (parent.equals("root") || parent.equals("")) {
			intent.setClassName(Main.Package, Main.Package + ".Main");
			return intent;
		}
		return mainSelect(intent);
	}
}

package uk.telvovex.universalapp.myvin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import contentserver.ContentServer;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the device that hosts the app: Robolectric runs the activities; this starts the
 * stand-in content server (ContentServer) and points Main at it, taps, follows the screens that an
 * activity starts, and reads what a screen shows.
 */
public class Host {
	public static ContentServer server;

	/** Brings Main up on the content server, as a device starts the app. */
	public static Main start() throws Exception {
		if (server == null) {
			server = new ContentServer(0);
		}
		Main.UMCLIENT_DP_URL = server.url();
		Main.UMCLIENT_LIVE_MODE = 1;
		Main.objectPage = null;
		Main.pos = "";
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Taps the menu entry of that name, as a finger does. */
	public static void tap(Main main, String name) {
		for (int i = 0; i < main.adapter.getCount(); i++) {
			if (name.equals(((HashMap<?, ?>) main.adapter.getItem(i)).get(Main.KEY_NAME))) {
				// Unlike a tap on a device, this click passes no row view and gives the position
				// as the id instead of the adapter's item id, so a listener that reads its view
				// argument gets null.
				main.list.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		throw new IllegalArgumentException("No menu entry " + name);
	}

	/** Brings up the screen that the activity started last, and lets its tasks finish. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Runs the main looper for 1.5 s of real time, while background tasks and fetches end. */
	public static void settle() {
		// On a device the main looper runs all the time, but here posted main-thread work runs
		// only inside this loop, so anything still pending after the 75 steps waits for the next
		// settle.
		for (int i = 0; i < 75; i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The texts that the screen shows, one a line, the rows of its lists included, and its last toast. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName() + "\n");
		texts(activity.getWindow().getDecorView(), out);
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
			ShadowToast.reset();
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append("\n");
		} else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
			out.append("web: ").append(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data).append("\n");
		} else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
			out.append("web: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("\n");
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				texts(list.getAdapter().getView(i, null, list), out);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}

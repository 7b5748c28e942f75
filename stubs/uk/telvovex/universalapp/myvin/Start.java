package uk.telvovex.universalapp.myvin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in its host, Robolectric, on the stand-in content server, and prints
 * what each screen shows. mvn -B -q test -Dtest=Start [-Dopen="Menu entry"[,"Next entry"...]]
 * With -Dopen it taps those menu entries in turn on Main, printing each screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Main main = Host.start();
		System.out.println(Host.screen(main));
		String open = System.getProperty("open", "");
		for (String entry : open.split(",")) {
			if (entry.trim().length() > 0) {
				Host.tap(main, entry.trim());
				Activity screen = Host.next(main);
				if (screen == null) {
					System.out.println(main.isFinishing() ? "Main closed\n" : Host.screen(main));
				} else {
					System.out.println(Host.screen(screen));
					main = screen instanceof Main ? (Main) screen : main;
				}
			}
		}
	}
}

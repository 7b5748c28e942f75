/*
 * Tests Main against ContentServer: the root menu, opening entries, exit, sign-out, refresh,
 * licensed mode set through Options, and DBHelper's licence and cache tables. cached counts the
 * rows of the cache table, which the refresh and sign-out tests read before and after each action.
 */
package uk.telvovex.universalapp.myvin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.telvovex.universalapp.myvin.ListTest.UNREACHABLE;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The menu, its entries, refresh and licensed mode; the page cache under them. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private static long cached() {
		return DatabaseUtils.queryNumEntries(Main.dbHelper.getReadableDatabase(), "cache");
	}

	@Test
	public void startListsTheRootEntriesWithIconsAndTheBannerOpensTheMakersLink() throws Exception {
		Main main = Host.start();
		// The root page has 9 entries.
		assertEquals(9, main.adapter.getCount());
		HashMap<?, ?> first = (HashMap<?, ?>) main.adapter.getItem(0);
		assertEquals("Wines", first.get(Main.KEY_NAME));
		assertEquals(Host.server.url().replace("umoc/", "img/wines.png"), first.get(Main.KEY_THUMB_URL));
		// Starting sends no Authorization header.
		assertNull(Host.server.authorization);
		main.findViewById(R.id.banner).performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.appmaker.example", browser.getDataString());
	}

	@Test
	public void anEntryOpensTheScreenOfItsPageType() throws Exception {
		Main main = Host.start();
		Host.tap(main, "Wines");
		assertTrue(Host.next(main) instanceof List);
		// Main.pos holds the code of the page last opened.
		assertEquals("wines", Main.pos);
	}

	@Test
	public void aPageThatCantBeHadShowsAToast() throws Exception {
		Main main = Host.start();
		Main.URL = UNREACHABLE;
		Host.tap(main, "Wines");
		assertEquals("Error page not found!", ShadowToast.getTextOfLatestToast());
		// A failed fetch starts no screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void exitClosesMain() throws Exception {
		Main main = Host.start();
		Host.tap(main, "Exit");
		assertTrue(main.isFinishing());
	}

	@Test
	public void signOutDeletesTheTokenAndRestartsMain() throws Exception {
		Main main = Host.start();
		Main.dbHelper.insertRowsAuthDB(Main.dbHelper, "token-1");
		Host.tap(main, "Sign out");
		assertEquals("", Main.dbHelper.fetchAuthDB(Main.dbHelper));
		// Sign-out also empties the page cache.
		assertEquals(0, cached());
		assertTrue(main.isFinishing());
		assertTrue(Host.next(main) instanceof Main);
	}

	@Test
	public void refreshDropsTheCachedPagesAndReloadsTheRoot() throws Exception {
		Main main = Host.start();
		// Only the root page is cached after start; refresh empties the table, and the reload
		// caches the root again.
		assertEquals(1, cached());
		shadowOf(main).clickMenuItem(Main.REFRESH);
		assertEquals(0, cached());
		Main again = (Main) Host.next(main);
		assertEquals(9, again.adapter.getCount());
		assertEquals(1, cached());
	}

	@Test
	public void licensedModeStoresTheOptionsAndRefusesAWrongKey() throws Exception {
		Host.start();
		// Set before a new Main is built, so that Main starts in licensed mode and offers the
		// Options item.
		Main.UMCLIENT_LIVE_MODE = 0;
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(Main.OPTIONS);
		Options options = (Options) Host.next(main);
		options.url.setText(Host.server.url());
		options.key.setText("not-a-key");
		LinearLayout form = (LinearLayout) options.findViewById(R.id.linform);
		((Button) form.getChildAt(form.getChildCount() - 1)).performClick();
		main = (Main) Host.next(options);
		assertEquals(Host.server.url(), Main.URLFromDB);
		assertEquals("not-a-key", Main.LICENSE);
		// Main has loaded no page with these settings.
		assertNull(Main.objectPage);
		Host.tap(main, "");
		assertEquals("Error! Incorrect license code! Please check your settings.", ShadowToast.getTextOfLatestToast());
		assertNull(Main.objectPage);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void licenceProfilesAreListedEachFollowedByAColon() throws Exception {
		Host.start();
		DBHelper db = Main.dbHelper;
		assertNull(db.fetchAllLicense(db, null));
		db.insertRowsLicenseDB(db, "http://a.example/", "k1", "shop");
		db.insertRowsLicenseDB(db, "http://b.example/", "k2", "cellar");
		// Profile names come in insertion order, each followed by ":"; with no profiles the result
		// is null rather than "".
		assertEquals("shop:cellar:", db.fetchAllLicense(db, null));
	}

	@Test
	public void cacheKeepsTempForTenHoursPermForGoodAndNevrNot() throws Exception {
		Main main = Host.start();
		DBHelper db = Main.dbHelper;
		JsonActivity js = new JsonActivity();
		for (String code : new String[] {"about", "rioja", "members"}) {
			JSONObject page = js.getPagestr(Main.URL + "&page=" + code, db, main, false);
			// The members page is served as the sign-in page, code "signin", because no token is
			// sent.
			assertEquals(code.equals("members") ? "signin" : code, page.getString("code"));
		}
		// Nothing is cached for the members URL.
		assertNull(db.fetchCache(db, new String[] {Main.URL + "&page=members"})[1]);
		ContentValues past = new ContentValues();
		// time_end is in whole seconds, and this sets it one second before now, so every cached
		// row is already out of date: 5,500 ms gives 5 − 1 = 4.
		past.put("time_end", (int) (System.currentTimeMillis() / 1000) - 1);
		db.getWritableDatabase().update("cache", past, null, null);
		// Past its time_end, "about" is no longer returned, while "rioja" still is.
		assertNull(db.fetchCache(db, new String[] {Main.URL + "&page=about"})[1]);
		assertNotNull(db.fetchCache(db, new String[] {Main.URL + "&page=rioja"})[1]);
	}
}

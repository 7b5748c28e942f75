/*
 * Tests the list screen on ContentServer's Wines page and the paging and action bar of the Price
 * list table. The other test classes import its helpers. menu builds an ABS MenuBuilder and passes
 * it to the page's own onCreateOptionsMenu, so items can be found by id and their titles read.
 */
package uk.telvovex.universalapp.myvin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.AbsListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The list screen and the action bar of list, table and accordion pages. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

	/** A server address that refuses every fetch. */
	static final String UNREACHABLE = "http://127.0.0.1:1/umoc/?token_public&private_token=";

	/**
	 * Starts Main, taps the entry with that label and returns the screen Main started from it.
	 */
	static Activity open(String entry) throws Exception {
		Main main = Host.start();
		Host.tap(main, entry);
		return Host.next(main);
	}

	/** Brings up that screen on the page given, as SelectIntent does for a fetched page. */
	static <T extends Activity> T show(Class<T> screen, String page) throws Exception {
		Host.start();
		// Set after Host.start and before the build, since the screen takes its page from
		// Main.objectPage as it is created.
		Main.objectPage = new JSONObject(page);
		T activity = Robolectric.buildActivity(screen).setup().get();
		Host.settle();
		return activity;
	}

	static void scrollToTheEnd(List list) {
		// The list's own scroll listener is called by hand with the first row at 0 and every row
		// visible: with 4 rows, onScroll(list, 0, 4, 4). The idle state follows as a separate
		// call.
		AbsListView.OnScrollListener scroll = shadowOf(list.list).getOnScrollListener();
		int count = list.list.getAdapter().getCount();
		scroll.onScroll(list.list, 0, count, count);
		scroll.onScrollStateChanged(list.list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The action bar that the page builds, as ABS hands it over. */
	static MenuBuilder menu(SherlockActivity page) {
		MenuBuilder menu = new MenuBuilder(page);
		page.onCreateOptionsMenu(menu);
		return menu;
	}

	static String titles(MenuBuilder menu) {
		String titles = "";
		for (int i = 0; i < menu.size(); i++) {
			// Each title ends with ";", giving for example "Search;Refresh;".
			titles += menu.getItem(i).getTitle() + ";";
		}
		return titles;
	}

	/** Selects the action bar item with that id and brings up the screen it starts. */
	static Activity select(SherlockActivity page, int id) throws Exception {
		page.onOptionsItemSelected(menu(page).findItem(id));
		// Null when the item started no screen, as PREV on the first page shows.
		return Host.next(page);
	}

	@Test
	public void listShowsEachRowsTitleSubtitleDateAndPicture() throws Exception {
		List list = (List) open("Wines");
		assertEquals(4, list.list.getAdapter().getCount());
		assertTrue(Host.screen(list).contains("Rioja Reserva\nSpain, red\n2019\nChablis\n"));
		assertEquals("http://" + Host.server.url().substring(7).replace("umoc/", "img/w1.png"),
				list.listItems.get(0).get(List.KEY_PIC_URL));
	}

	@Test
	public void tappingARowOpensItsPage() throws Exception {
		List list = (List) open("Wines");
		list.list.performItemClick(null, 1, 1);
		Host.settle();
		Activity item = Host.next(list);
		assertTrue(item instanceof Web);
		assertTrue(Host.screen(item).contains("Chardonnay from Burgundy."));
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPage() throws Exception {
		List list = (List) open("Wines");
		scrollToTheEnd(list);
		Host.settle();
		// The first page has 4 rows and page 2 adds 2. A third request is past the end, where
		// ContentServer returns no rows, so the count stays 6.
		assertEquals(6, list.list.getAdapter().getCount());
		assertEquals("Retsina", list.listItems.get(5).get(List.KEY_TITLE));
		scrollToTheEnd(list);
		Host.settle();
		assertEquals(6, list.list.getAdapter().getCount());
	}

	@Test
	public void searchKeepsTheMatchingRowsAndARowWithoutAPageShowsAnError() throws Exception {
		List list = (List) open("Wines");
		assertTrue(titles(menu(list)).startsWith("Search;Refresh;"));
		// The server matches titles in any case, so "RETSINA" finds Retsina.
		list.onQueryTextSubmit("RETSINA");
		List found = (List) Host.next(list);
		assertEquals(1, found.listItems.size());
		found.list.performItemClick(null, 0, 0);
		Host.settle();
		// The found row opens no page: the toast shows, no screen starts and objectPage is still
		// the Wines page.
		assertEquals("Error page not found!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(found).getNextStartedActivity());
		assertEquals("wines", Main.objectPage.getString("code"));
	}

	@Test
	public void aRowWhosePageCantBeFetchedShowsAnError() throws Exception {
		List list = (List) open("Wines");
		Main.URL = UNREACHABLE;
		list.list.performItemClick(null, 1, 1);
		Host.settle();
		assertEquals("Error page not found!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aListPageWithoutRowsShowsAnEmptyList() throws Exception {
		// "rows":{} is an empty object, so there is nothing to show and no screen is started.
		List list = show(List.class, "{\"type\":\"list\",\"name\":\"Empty\",\"rows\":{}}");
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(0, list.list.getAdapter().getCount());
	}

	@Test
	public void aNextPageThatCantBeFetchedAddsNoRows() throws Exception {
		List list = (List) open("Wines");
		Main.URL = UNREACHABLE;
		scrollToTheEnd(list);
		Host.settle();
		assertEquals(4, list.listItems.size());
	}

	@Test
	public void theNextPagesRowsJoinTheListOnTheMainThread() throws Exception {
		List list = (List) open("Wines");
		ArrayList<Runnable> background = new ArrayList<Runnable>();
		// AsyncTask background jobs are collected instead of run. Running the job alone leaves 4
		// rows; the 2 new ones join only when the main looper runs.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		scrollToTheEnd(list);
		background.get(0).run();
		assertEquals(4, list.listItems.size());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, list.listItems.size());
	}

	@Test
	public void closingTheListWhileItLoadsDismissesItsDialog() throws Exception {
		Main main = Host.start();
		Host.tap(main, "Wines");
		// Built from Main's started intent without settling, so its loading dialog is still
		// showing.
		ActivityController<List> list = Robolectric.buildActivity(List.class, shadowOf(main).getNextStartedActivity()).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		list.pause().stop().destroy();
		assertFalse(loading.isShowing());
		Host.settle();
	}

	@Test
	public void submenuItemLoadsItsPageAndAnErrorRowShowsItsSubtitle() throws Exception {
		List list = (List) open("Wines");
		// Item 100 opens the offers page; its error row comes up as a toast of its subtitle and
		// adds no row.
		List offers = (List) select(list, 100);
		assertEquals("offers", Main.objectPage.getString("code"));
		assertEquals("No offers this week", ShadowToast.getTextOfLatestToast());
		assertEquals(0, offers.listItems.size());
		assertFalse(titles(menu(offers)).contains("Search"));
	}

	@Test
	public void refreshDropsThePagesCacheAndRefetchesIt() throws Exception {
		List list = (List) open("Wines");
		String url = Main.URL + "&page=wines";
		list.onOptionsItemSelected(menu(list).findItem(Main.REFRESH));
		// Refresh deletes the cached row at once. fetchCache gives null in slot 1 for a page that
		// is not cached, and the URL in slot 0 once it is cached again.
		assertNull(Main.dbHelper.fetchCache(Main.dbHelper, new String[] {url})[1]);
		List again = (List) Host.next(list);
		assertEquals(4, again.listItems.size());
		assertEquals(url, Main.dbHelper.fetchCache(Main.dbHelper, new String[] {url})[0]);
	}

	@Test
	public void pagingMovesBetweenPagesAndStopsAtTheEnds() throws Exception {
		Table table = (Table) open("Price list");
		// The bar ends with previous, the "current/total" counter (item 9) and next.
		assertTrue(titles(menu(table)).endsWith("page_prev;1/2;page_next;"));
		assertNull(select(table, Main.PREV));
		Table second = (Table) select(table, Main.NEXT);
		assertTrue(Host.screen(second).contains("Wine\nPrice\nRiesling Kabinett\n14.00\nMalbec\n12.50\n"));
		assertEquals("2/2", menu(second).findItem(9).getTitle());
		assertNull(select(second, Main.NEXT));
		select(second, Main.PREV);
		assertEquals("1", Main.objectPage.getString("page_current"));
	}

	@Test
	public void pagingAfterASearchLoadsTheNextPage() throws Exception {
		Table table = (Table) open("Price list");
		// Paging counts only the matches: the search "a" still spans two pages.
		table.onQueryTextSubmit("a");
		Table found = (Table) Host.next(table);
		assertEquals("1/2", menu(found).findItem(9).getTitle());
		Table next = (Table) select(found, Main.NEXT);
		assertEquals("2", Main.objectPage.getString("page_current"));
		assertTrue(Host.screen(next).contains("Malbec"));
	}

	@Test
	public void upAndBackGoToTheParentPage() throws Exception {
		List list = (List) open("Wines");
		((List) select(list, 100)).onBackPressed();
		assertEquals("wines", Main.objectPage.getString("code"));
		List parent = (List) Host.next(list);
		MenuBuilder menu = menu(parent);
		// Up is sent as an android.R.id.home item; from Wines, whose parent is the root, it opens
		// Main.
		parent.onOptionsItemSelected(menu.add(0, android.R.id.home, 0, "Up"));
		assertTrue(Host.next(parent) instanceof Main);
	}
}

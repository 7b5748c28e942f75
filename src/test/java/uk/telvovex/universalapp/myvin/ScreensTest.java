/*
 * Tests the Table, Accordion, Web and Graph screens with ListTest's helpers. The checks read text
 * through Host.screen, views under R.id.mainlayout and the pages' ABS menus.
 */
package uk.telvovex.universalapp.myvin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.telvovex.universalapp.myvin.ListTest.menu;
import static uk.telvovex.universalapp.myvin.ListTest.open;
import static uk.telvovex.universalapp.myvin.ListTest.select;
import static uk.telvovex.universalapp.myvin.ListTest.show;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The table, accordion, web and graph screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void tableShowsTheGridWithABoldHeaderRowAndCellsWeightedByWidth() throws Exception {
		Table table = (Table) open("Price list");
		// Cells are read row by row, header row first.
		assertTrue(Host.screen(table).contains("Wine\nPrice\nRioja Reserva\n18.00\nChablis\n21.50\nBarolo\n39.00\n"));
		// The grid is child 0 of mainlayout and the header row is grid child 1, with its cells at
		// children 1 and 3. The first data row is grid child 3.
		LinearLayout grid = (LinearLayout) ((LinearLayout) table.findViewById(R.id.mainlayout)).getChildAt(0);
		LinearLayout header = (LinearLayout) grid.getChildAt(1);
		TextView wine = (TextView) header.getChildAt(1);
		assertEquals("Wine", wine.getText().toString());
		assertEquals(Typeface.BOLD, wine.getTypeface().getStyle());
		// Column weights: Wine takes 2 and Price 1, so Wine is twice as wide.
		assertEquals(2f, ((LinearLayout.LayoutParams) wine.getLayoutParams()).weight, 0);
		assertEquals(1f, ((LinearLayout.LayoutParams) header.getChildAt(3).getLayoutParams()).weight, 0);
		TextView rioja = (TextView) ((LinearLayout) grid.getChildAt(3)).getChildAt(1);
		// A data cell is not bold, and no typeface at all counts as not bold.
		assertFalse(rioja.getTypeface() != null && rioja.getTypeface().isBold());
	}

	@Test
	public void aTableSearchThatMatchesNothingStillShowsTheHeaderRow() throws Exception {
		Table table = (Table) open("Price list");
		table.onQueryTextSubmit("zzz");
		// The server keeps row 0 of a table whatever the search matches, so the screen still shows
		// it.
		assertTrue(Host.screen(Host.next(table)).contains("Wine\nPrice\n"));
	}

	@Test
	public void accordionShowsEveryEntryBeyondTheTenth() throws Exception {
		String rows = "";
		for (int i = 1; i <= 11; i++) {
			// "," goes only between rows, giving 11 rows with empty sub_row lists.
			rows += (i > 1 ? "," : "") + "{\"title\":\"Region " + i + "\",\"subtitle\":\"\",\"date\":\"\",\"sub_row\":[]}";
		}
		Accordion accordion = show(Accordion.class, "{\"type\":\"accordion\",\"name\":\"Regions\",\"rows\":[" + rows + "]}");
		// One child per entry: all 11, none dropped past the tenth.
		assertEquals(11, ((LinearLayout) accordion.findViewById(R.id.mainlayout)).getChildCount());
	}

	@Test
	public void accordionHeaderShowsAndHidesItsSubTable() throws Exception {
		Accordion accordion = (Accordion) open("Regions");
		assertTrue(Host.screen(accordion).contains("Spain\nRioja, Ribera del Duero\n2024\nFrance\n"));
		View spain = ((LinearLayout) accordion.findViewById(R.id.mainlayout)).getChildAt(0);
		assertFalse(Host.screen(accordion).contains("Rioja\nred\n63,000 ha\nDOCa\n"));
		spain.performClick();
		// Spain's sub rows appear between its own lines and France.
		assertTrue(Host.screen(accordion).contains("2024\nRioja\nred\n63,000 ha\nDOCa\nRibera\nred\n23,000 ha\nDO\nFrance\n"));
		spain.performClick();
		// A second click hides them again.
		assertFalse(Host.screen(accordion).contains("DOCa"));
	}

	@Test
	public void webShowsItsTitleAndContentAndSharesRefreshesAndGoesBack() throws Exception {
		Web web = (Web) open("About us");
		assertTrue(Host.screen(web).contains(
				"web: <h2>Myvin</h2><p>Wines from small growers, delivered to your door.</p>\nMyvin\nAbout us\n"));
		MenuBuilder menu = menu(web);
		// The share item carries the ABS ShareActionProvider.
		assertTrue(menu.findItem(R.id.menu_item_share_action_provider_action_bar).getActionProvider() instanceof ShareActionProvider);
		Web again = (Web) select(web, Main.REFRESH);
		assertTrue(Host.screen(again).contains("Wines from small growers"));
		again.onBackPressed();
		// Back from About, opened from Main, returns to Main.
		assertTrue(Host.next(again) instanceof Main);
	}

	@Test
	public void webPageWithoutContentShowsAnError() throws Exception {
		List list = (List) open("Wines");
		// Position 2, Barolo, opens a web page with no content: the toast shows and no "web: "
		// text is drawn.
		list.list.performItemClick(null, 2, 2);
		Host.settle();
		Web barolo = (Web) Host.next(list);
		assertEquals("Error, check your json data!", ShadowToast.getTextOfLatestToast());
		assertFalse(Host.screen(barolo).contains("web: "));
	}

	@Test
	public void graphLoadsTheChartBuiltFromItsRows() throws Exception {
		Graph graph = (Graph) open("Sales");
		// The screen text holds the chart address: the rows' series joined by "|" in chd, colours
		// in chco and the legend in chdl.
		assertTrue(Host.screen(graph).contains("chco=C62828,F9A825&chd=t:10,20,30|40,55,70|10,20,30|30,35,50&chdl=Red|White&"));
		assertTrue(menu(graph).findItem(R.id.menu_item_share_action_provider_action_bar).getActionProvider() instanceof ShareActionProvider);
		Graph again = (Graph) select(graph, Main.REFRESH);
		assertTrue(Host.screen(again).contains("chdl=Red|White"));
		MenuBuilder menu = menu(again);
		// Up from the graph opens Main.
		again.onOptionsItemSelected(menu.add(0, android.R.id.home, 0, "Up"));
		assertTrue(Host.next(again) instanceof Main);
	}

	@Test
	public void graphWithoutRowsKeepsItsScreen() throws Exception {
		Graph graph = show(Graph.class, "{\"type\":\"graph\",\"name\":\"Sales\",\"rows\":{}}");
		// With "rows":{} the screen stays, showing the page name.
		assertTrue(Host.screen(graph).contains("Sales"));
	}
}

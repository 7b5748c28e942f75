/*
 * Drives Form through ContentServer's Contact and Members entries and reads what the server
 * received from Host.server.submissions. Fields are found by their tag under linform and buttons
 * by id: 9000 sends the form, 9001 signs in and 9002 opens the picture gallery. Main's static URL,
 * objectPage, dbHelper and TOCKEN_PRIVATE carry state between the screens and the checks.
 */
package uk.telvovex.universalapp.myvin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.telvovex.universalapp.myvin.ListTest.UNREACHABLE;
import static uk.telvovex.universalapp.myvin.ListTest.open;
import static uk.telvovex.universalapp.myvin.ListTest.select;

import android.app.Activity;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forms, sign-in and attaching pictures. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

	/**
	 * The tag is the field's name; a tag on a view that is not an EditText throws
	 * ClassCastException.
	 */
	static void type(Activity form, String tag, String text) {
		((EditText) form.findViewById(R.id.linform).findViewWithTag(tag)).setText(text);
	}

	/**
	 * Host.settle runs between the click and Host.next. The result is null when the click started
	 * no screen, as the unreachable-server test checks.
	 */
	static Activity click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		Host.settle();
		return Host.next(screen);
	}

	static JSONObject lastSubmission() {
		return Host.server.submissions.get(Host.server.submissions.size() - 1);
	}

	@Test
	public void submitPostsTheFieldsAndOpensTheAnswer() throws Exception {
		Form form = (Form) open("Contact");
		type(form, "name", "Ann");
		type(form, "message", "Two cases, please");
		((CheckBox) form.findViewById(R.id.linform).findViewWithTag("offers")).setChecked(true);
		Activity answer = click(form, 9000);
		assertTrue(form.isFinishing());
		JSONObject sent = lastSubmission();
		assertEquals("Ann", sent.getString("name"));
		assertEquals("Two cases, please", sent.getString("message"));
		// A ticked check box is sent as "1", and without a picture no image0 key is sent.
		assertEquals("1", sent.getString("offers"));
		assertFalse(sent.has("image0"));
		assertTrue(answer instanceof Web);
		assertTrue(Host.screen(answer).contains("<li>name: Ann</li>"));
	}

	@Test
	public void aSubmitThatCantBeSentKeepsTheFormAndShowsAnError() throws Exception {
		Form form = (Form) open("Contact");
		type(form, "name", "Ann");
		// Set after the form is open, so only the submit fails.
		Main.URL = UNREACHABLE;
		assertNull(click(form, 9000));
		assertFalse(form.isFinishing());
		assertEquals("Error internet connection!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInStoresTheTokenThatOpensPagesBehindIt() throws Exception {
		Form signIn = (Form) open("Members");
		assertTrue(Host.screen(signIn).contains("Login\nPassword\nSign in\n"));
		type(signIn, "login", "demo");
		type(signIn, "password", "demo123");
		Main main = (Main) click(signIn, 9001);
		String token = Main.dbHelper.fetchAuthDB(Main.dbHelper);
		// The server's token is a random UUID string of 36 characters: 32 hex digits and 4
		// hyphens.
		assertEquals(36, token.length());
		assertEquals(token, Main.TOCKEN_PRIVATE);
		Host.tap(main, "Members");
		// Once the token is stored, the same entry gives the members page instead of the sign-in
		// form.
		assertTrue(Host.screen(Host.next(main)).contains("Members' prices"));
	}

	@Test
	public void wrongLoginShowsAnErrorAndTheSignInFormAgain() throws Exception {
		Form signIn = (Form) open("Members");
		type(signIn, "login", "demo");
		type(signIn, "password", "wrong");
		Form again = (Form) click(signIn, 9001);
		assertEquals("Incorrect login or password!", ShadowToast.getTextOfLatestToast());
		// A refused login stores no token, so the auth store still reads "".
		assertEquals("", Main.dbHelper.fetchAuthDB(Main.dbHelper));
		assertEquals("signin", Main.objectPage.getString("code"));
		assertNotNull(again.findViewById(R.id.linform).findViewWithTag("password"));
	}

	@Test
	public void refreshReloadsTheForm() throws Exception {
		Form form = (Form) open("Contact");
		Form again = (Form) select(form, Main.REFRESH);
		assertEquals("contact", Main.objectPage.getString("code"));
		assertNotNull(again.findViewById(R.id.linform).findViewWithTag("message"));
	}

	@Test
	public void chosenPicturesShowAsThumbnailsAndAreSent() throws Exception {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		InputStream png = getClass().getResourceAsStream("/placeholder.png");
		// Copies the bundled placeholder.png into Pictures byte by byte, so the gallery has one
		// file to list.
		FileOutputStream out = new FileOutputStream(new File(pictures, "cellar.png"));
		for (int b; (b = png.read()) >= 0; ) {
			out.write(b);
		}
		out.close();
		Form form = (Form) open("Contact");
		type(form, "name", "Ann");
		type(form, "message", "Two cases");
		Activity gallery = click(form, 9002);
		LinearLayout choices = (LinearLayout) gallery.findViewById(R.id.linform);
		((CheckBox) ((LinearLayout) choices.getChildAt(1)).getChildAt(1)).setChecked(true);
		Form withPicture = (Form) Host.next(pick(gallery));
		// One ticked picture gives its path alone, with no ":".
		assertEquals(new File(pictures, "cellar.png").getPath(), withPicture.getIntent().getStringExtra("images"));
		// The typed values come back through the gallery in the "values" extra.
		assertEquals("Ann", ((EditText) withPicture.findViewById(R.id.linform).findViewWithTag("name")).getText().toString());
		assertEquals("Two cases", ((EditText) withPicture.findViewById(R.id.linform).findViewWithTag("message")).getText().toString());
		assertTrue(thumbnails(withPicture).getChildAt(0) instanceof ImageView);
		click(withPicture, 9000);
		// The server reads image fields as Base64 and reports their decoded size in its answer.
		assertTrue(lastSubmission().getString("image0").length() > 0);
	}

	/** The row of thumbnails under the form's image button. */
	static LinearLayout thumbnails(Activity form) {
		LinearLayout fields = (LinearLayout) form.findViewById(R.id.linform);
		return (LinearLayout) fields.getChildAt(fields.indexOfChild(fields.findViewWithTag("pictures")) + 1);
	}

	static Activity pick(Activity gallery) {
		((LinearLayout) gallery.findViewById(R.id.linform)).getChildAt(0).performClick();
		return gallery;
	}

	@Test
	public void withNoPicturesSelectReturnsToTheFormWithoutAny() throws Exception {
		Form form = (Form) open("Contact");
		Activity gallery = click(form, 9002);
		// Only the Select button is shown, since the Pictures folder holds no files in this test.
		assertEquals(1, ((LinearLayout) gallery.findViewById(R.id.linform)).getChildCount());
		Form back = (Form) Host.next(pick(gallery));
		assertEquals("", back.getIntent().getStringExtra("images"));
		assertEquals(0, thumbnails(back).getChildCount());
	}
}

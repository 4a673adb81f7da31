/*
 * Drives SmsTemplate under Robolectric against the default templates from the sms_templates string
 * array. It checks that a first open stores and lists them, and that the add, edit and delete
 * dialogs change both the list and the stored rows. It also checks that empty text or a cancel
 * changes nothing, and that picking a row saves it to shared preferences and closes the screen.
 * Stored rows are read back through DatabaseHandler.getAllSms, so each is compared as "text;id".
 */
package com.media.voice.call.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsTemplateTest {

	String[] templates = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.sms_templates);

	static SmsTemplate open() {
		return Robolectric.buildActivity(SmsTemplate.class).setup().get();
	}

	static ListView list(SmsTemplate activity) {
		return (ListView) activity.findViewById(R.id.listSmsTemp);
	}

	static View row(SmsTemplate activity, int pos) {
		// Passes no view to reuse, so each call builds a fresh row and its buttons are clicked on
		// that view rather than one shown in the list.
		return list(activity).getAdapter().getView(pos, null, list(activity));
	}

	static String rowText(SmsTemplate activity, int pos) {
		return ((TextView) row(activity, pos).findViewById(R.id.txtSms)).getText().toString();
	}

	static List<String> stored(SmsTemplate activity) {
		return new DatabaseHandler(activity).getAllSms();
	}

	/** Clicks a view, then returns the dialog that it opened. */
	static AlertDialog dialogFrom(View view) {
		view.performClick();
		// Returns the most recently shown dialog, which is the one this click opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idles the main looper so anything the click posted has run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog typeIn(AlertDialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.editSmsTemp)).setText(text);
		return dialog;
	}

	@Test
	public void firstOpenStoresAndListsTheTemplates() {
		SmsTemplate activity = open();

		assertEquals(templates.length, list(activity).getAdapter().getCount());
		for (int i = 0; i < templates.length; i++) {
			assertEquals(templates[i], rowText(activity, i));
			// A fresh database gives the templates ids 1 to n in array order, hence i + 1.
			assertEquals(templates[i] + ";" + (i + 1), stored(activity).get(i));
		}
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}

	@Test
	public void laterOpenStoresNothingAgain() {
		// The first open has already stored the templates; the second must not add them again.
		open();
		SmsTemplate activity = open();
		assertEquals(templates.length, stored(activity).size());
		assertEquals(templates.length, list(activity).getAdapter().getCount());
	}

	@Test
	public void addStoresAndListsTheText() {
		SmsTemplate activity = open();
		AlertDialog dialog = dialogFrom(activity.findViewById(R.id.btnAdd));
		assertEquals("Set Template", shadowOf(dialog).getTitle().toString());

		press(typeIn(dialog, "Call you soon"), AlertDialog.BUTTON_POSITIVE);

		// The new template gets the next id, n + 1, and appears after the defaults.
		assertEquals("Call you soon;" + (templates.length + 1), stored(activity).get(templates.length));
		assertEquals("Call you soon", rowText(activity, templates.length));
	}

	@Test
	public void editUpdatesTheTextUnderTheSameId() {
		SmsTemplate activity = open();
		AlertDialog dialog = dialogFrom(row(activity, 1).findViewById(R.id.btnEdit));
		assertEquals("Edit Template", shadowOf(dialog).getTitle().toString());
		assertEquals(templates[1], ((EditText) dialog.findViewById(R.id.editSmsTemp)).getText().toString());

		// The text contains ';' on purpose; the stored string keeps it, with the unchanged id 2
		// after the last ';'.
		press(typeIn(dialog, "On my way; 5 min"), AlertDialog.BUTTON_POSITIVE);

		assertEquals("On my way; 5 min;2", stored(activity).get(1));
		assertEquals("On my way; 5 min", rowText(activity, 1));
		dialog = dialogFrom(row(activity, 1).findViewById(R.id.btnEdit));
		assertEquals("On my way; 5 min", ((EditText) dialog.findViewById(R.id.editSmsTemp)).getText().toString());
	}

	@Test
	public void deleteAsksAndYesDeletes() {
		SmsTemplate activity = open();
		AlertDialog dialog = dialogFrom(row(activity, 0).findViewById(R.id.btnDelete));
		assertEquals("Do you want to delete this sms template?", shadowOf(dialog).getMessage().toString());

		press(dialog, AlertDialog.BUTTON_POSITIVE);

		assertEquals(templates.length - 1, stored(activity).size());
		// Removing row 0 moves the second default up to position 0.
		assertEquals(templates[1], rowText(activity, 0));
	}

	@Test
	public void emptyTextAndNoChangeNothing() {
		SmsTemplate activity = open();
		List<String> before = stored(activity);

		press(typeIn(dialogFrom(activity.findViewById(R.id.btnAdd)), ""), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());
		// Clears the first toast so the edit check cannot pass on it.
		ShadowToast.reset();
		press(typeIn(dialogFrom(row(activity, 0).findViewById(R.id.btnEdit)), ""), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());
		press(dialogFrom(row(activity, 0).findViewById(R.id.btnDelete)), AlertDialog.BUTTON_NEGATIVE);

		assertEquals(before, stored(activity));
		assertEquals(templates.length, list(activity).getAdapter().getCount());
	}

	@Test
	public void pickStoresTheEntryAndCloses() {
		SmsTemplate activity = open();
		// Position 2 holds the third default, whose id is 3.
		list(activity).performItemClick(row(activity, 2), 2, 0);

		// The preference holds the same "text;id" form that getAllSms returns.
		assertEquals(templates[2] + ";3", PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("key_sms_template", null));
		assertTrue(activity.isFinishing());
	}
}

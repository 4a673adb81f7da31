/*
 * Drives PlayerActivity under Robolectric. Each test writes call rows straight into the calls
 * table, then starts the activity with the chosen row and its position as intent extras, and
 * clicks its buttons. It then checks the shown texts, the icons' resource ids and the state of the
 * fragment's MediaPlayer. ShadowMediaPlayer plays the registered recordings, and waitFor moves the
 * main looper's clock so timed updates and playback completion happen without real waiting.
 */
package com.media.voice.call.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	Context context = RuntimeEnvironment.getApplication();
	/**
	 * Uses the same database name as any DatabaseHandler, so it reads and writes the rows the
	 * activity works on, as the delete test checks.
	 */
	DatabaseHandler db = new DatabaseHandler(context);

	@Before
	public void registerRecordings() {
		// ShadowMediaPlayer needs each data source registered before a player uses it; each
		// recording gets a 125000 ms duration and no prepare delay, which is why the total time
		// reads 02:05.
		for (String name : new String[] { "A", "B", "C" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(name)),
					new ShadowMediaPlayer.MediaInfo(125000, 0));
	}

	static String path(String name) {
		return "/sdcard/calls/" + name + ".amr";
	}

	/**
	 * Writes raw column names, so they must match DatabaseHandler's; ids follow insertion order,
	 * so position 0 is the first name inserted.
	 */
	void insertCall(String name, String photoUri) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("number", "555-" + name);
		values.put("call_time", "1700000000000");
		values.put("record_path", path(name));
		values.put("photo_uri", photoUri);
		db.getWritableDatabase().insert("calls", null, values);
	}

	void insertCalls(String... names) {
		for (String name : names)
			insertCall(name, "NA");
	}

	ActivityController<PlayerActivity> start(int pos) {
		List<CallRecord> calls = db.getCallHistory();
		// pos must be below the number of inserted calls, or get throws before the activity
		// starts.
		Intent intent = new Intent(context, PlayerActivity.class)
				.putExtra("callRecord", calls.get(pos)).putExtra("pos", pos);
		// setup runs the activity through create, start and resume, so its views are ready once
		// this returns.
		return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
	}

	PlayerActivity open(int pos) {
		return start(pos).get();
	}

	static String text(PlayerActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int iconOf(PlayerActivity activity, int id) {
		// Gives the resource id the drawable was loaded from, so it only identifies drawables that
		// were set from a resource.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static MediaPlayer playerOf(PlayerActivity activity) {
		return ((PlayerActivity.PlaceholderFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.container)).mediaPlayer;
	}

	static void click(PlayerActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void waitFor(long millis) {
		// Runs every main-looper task that falls due within the given time, moving the looper's
		// clock forward by that much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void openShowsTheCallAndItsPhoto() {
		// The photo is a resource URI of ic_menu_call, so the image view must end up showing that
		// drawable.
		insertCall("A", "android.resource://com.media.voice.call.audiorecorder/" + android.R.drawable.ic_menu_call);
		PlayerActivity activity = open(0);

		assertEquals("A", text(activity, R.id.txtName));
		assertEquals("555-A", text(activity, R.id.txtNumber));
		assertEquals(new SimpleDateFormat("hh:mm a, MMM dd,yyyy").format(new Date(1700000000000L)),
				text(activity, R.id.txtCallTime));
		assertEquals(path("A"), text(activity, R.id.txtRecordPath));
		assertEquals(android.R.drawable.ic_menu_call, iconOf(activity, R.id.imgPhoto));
	}

	@Test
	public void photoUriNaLeavesTheImageAlone() {
		insertCalls("A");
		assertEquals(android.R.drawable.ic_menu_myplaces, iconOf(open(0), R.id.imgPhoto));
	}

	@Test
	public void playShowsProgressPauseStopsAndCompletionResets() {
		insertCalls("A");
		PlayerActivity activity = open(0);

		click(activity, R.id.btnPlay);
		assertTrue(playerOf(activity).isPlaying());
		assertEquals("02:05", text(activity, R.id.txtTotalTime));
		assertEquals(android.R.drawable.ic_media_pause, iconOf(activity, R.id.btnPlay));
		// After 30000 of 125000 ms the seek bar reads 30000 / 125000 * 100 = 24.
		waitFor(30000);
		assertEquals("00:30", text(activity, R.id.txtTime));
		assertEquals(24, ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress());

		click(activity, R.id.btnPlay);
		assertFalse(playerOf(activity).isPlaying());
		assertEquals(android.R.drawable.ic_media_play, iconOf(activity, R.id.btnPlay));

		click(activity, R.id.btnPlay);
		assertTrue(playerOf(activity).isPlaying());
		// Resuming after a pause continues from where playback stopped, not from 0.
		assertTrue(playerOf(activity).getCurrentPosition() >= 30000);
		// 126000 ms from a position of at least 30000 runs past the 125000 ms end, so completion
		// fires and the button goes back to play.
		waitFor(126000);
		assertFalse(playerOf(activity).isPlaying());
		assertEquals(android.R.drawable.ic_media_play, iconOf(activity, R.id.btnPlay));

		// After completion, play starts again from position 0.
		click(activity, R.id.btnPlay);
		assertTrue(playerOf(activity).isPlaying());
		assertEquals(0, playerOf(activity).getCurrentPosition());
	}

	@Test
	public void prevAndNextShowAndPlayTheNeighbour() {
		insertCalls("A", "B", "C");
		// Opens the middle one of three, so both neighbours exist.
		PlayerActivity activity = open(1);

		click(activity, R.id.btnNext);
		assertEquals("C", text(activity, R.id.txtName));
		assertEquals(DataSource.toDataSource(path("C")), shadowOf(playerOf(activity)).getDataSource());
		assertTrue(playerOf(activity).isPlaying());

		click(activity, R.id.btnPrev);
		assertEquals("B", text(activity, R.id.txtName));
		assertEquals(DataSource.toDataSource(path("B")), shadowOf(playerOf(activity)).getDataSource());
	}

	@Test
	public void prevAtTheFirstAndNextAtTheLastStayPut() {
		insertCalls("A", "B");
		PlayerActivity activity = open(0);
		// At position 0, prev changes nothing; two nexts from 0 stop at the last of the two calls.
		click(activity, R.id.btnPrev);
		assertEquals("A", text(activity, R.id.txtName));

		click(activity, R.id.btnNext);
		click(activity, R.id.btnNext);
		assertEquals("B", text(activity, R.id.txtName));
	}

	@Test
	public void deleteShowsTheFollowingOrElseThePreviousCallAndClosesAfterTheLast() {
		insertCalls("A", "B", "C");
		PlayerActivity activity = open(0);

		// Deleting A shows the following call, B, which now sits at position 0 of the history.
		click(activity, R.id.btnDelete);
		assertEquals("B", text(activity, R.id.txtName));
		assertEquals(2, db.getCallHistory().size());
		assertEquals("B", db.getCallHistory().get(0).getName());
		assertFalse(activity.isFinishing());

		click(activity, R.id.btnNext);
		// C is last, so deleting it falls back to the previous call, B; deleting B then leaves no
		// calls and closes the screen.
		click(activity, R.id.btnDelete);
		assertEquals("B", text(activity, R.id.txtName));
		click(activity, R.id.btnDelete);
		assertTrue(db.getCallHistory().isEmpty());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homeClosesTheScreenAndClosingReleasesThePlayer() {
		insertCalls("A");
		ActivityController<PlayerActivity> controller = start(0);
		PlayerActivity activity = controller.get();
		MediaPlayer player = playerOf(activity);
		click(activity, R.id.btnHome);
		assertTrue(activity.isFinishing());

		// Destroying the activity must release its player, which ShadowMediaPlayer reports as END.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}

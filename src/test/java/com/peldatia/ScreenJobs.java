/*
 * Drives one screen through the jobs that every screen shares, working through its views, menus
 * and context menu as a user would. A subclass names the screen. JUnit makes a new instance for
 * each test, so the fields open a fresh Host, screen and bound AudioService every time. Each
 * helper acts on the activity and then settles the host. The tests then check the views, the
 * AudioService, toasts, started intents and dialogs. Reflection reaches the adapter's playlist,
 * the share provider and the screen's own playlist manager.
 */
package com.peldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.media.RingtoneManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.SubMenu;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs that every screen offers (shared/SCREEN_JOBS.md), each through the screen as Host
 * starts it. A screen's own test names the screen and where its code does a job its own way.
 */
abstract class ScreenJobs {

	final Host host = new Host();
	/**
	 * The subclass name without "Test". For Audio68053Test it is Audio68053, which managerMethod
	 * builds a class name from and which the track info test expects as the album.
	 */
	final String name = getClass().getSimpleName().replace("Test", "");
	/**
	 * Field initializers run in order while the object is built, so screen() is called before the
	 * subclass's own fields are set, and an override must not read them. The activity and audio
	 * fields follow from this controller.
	 */
	final ActivityController<? extends Activity> controller = host.open(screen());
	/**
	 * Only the first activity. After controller.recreate() a test must take controller.get()
	 * again, because this field and every helper keep pointing at the old one.
	 */
	final Activity activity = controller.get();
	final AudioService audio = host.bind(AudioService.class);
	/**
	 * Set only by the live stream test. It is stopped after each test so that its port and threads
	 * don't outlive that test.
	 */
	private StreamServer streamServer;

	abstract Class<? extends Activity> screen();

	@After
	public void stopStreamServer() {
		if (streamServer != null) {
			streamServer.stop();
		}
	}

	ListView list() {
		return activity.findViewById(android.R.id.list);
	}

	String text(int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	/**
	 * click, menu, context and playRow all end with host.settle(), so the checks that follow run
	 * only after it.
	 */
	void click(int id) {
		activity.findViewById(id).performClick();
		host.settle();
	}

	void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		host.settle();
	}

	/** A row's context menu entry, which the screen tells by its group. */
	void context(int group, int row) {
		// The item's id carries the row and its group carries the entry: context(4, 3) shares row
		// 3, and context(6, 0) asks for row 0's track info.
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		activity.onContextItemSelected(item);
		host.settle();
	}

	/** The options menu, as Android builds it for the action bar. */
	Menu optionsMenu() {
		// A new menu on each call. The create hook fills it and the prepare hook then updates it,
		// in that order, so opensWithItsPlaylist builds the menu twice.
		Menu menu = new com.android.internal.view.menu.MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	void playRow(int row) {
		shadowOf(list()).performItemClick(row);
		host.settle();
	}

	int rows() {
		return list().getAdapter().getCount();
	}

	String row(int row) {
		// Every adapter item is taken to be an AudioItem; any other kind throws
		// ClassCastException.
		return ((AudioItem)list().getAdapter().getItem(row)).getTitle();
	}

	boolean visible(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A static member of the screen's playlist manager, which each names its own way. */
	Method managerMethod(Class<?> parameter, String... names) throws Exception {
		// Class.forName throws if the screen has no class by that name, for example
		// com.peldatia.Audio68053_PlaylistManager. Host.staticMethod gets the parameter type and
		// the candidate names.
		return Host.staticMethod(Class.forName("com.peldatia." + name + "_PlaylistManager"), parameter, names);
	}

	/** The status that the screen's playlist manager stored last. */
	PlaylistStatus status() throws Exception {
		// The method is static, so the receiver is null and the activity is the one argument,
		// matched against a ContextWrapper parameter.
		return (PlaylistStatus)managerMethod(ContextWrapper.class, "readStatus", "getStatus").invoke(null, activity);
	}

	@Test
	public void opensWithItsPlaylist() {
		// Every screen carries the same four rows, the last being the live stream at row 3.
		assertEquals(4, rows());
		assertEquals("Tone 1", row(0));
		assertEquals("Live tones", row(3));
		assertNotNull(((ImageView)activity.findViewById(R.id.background_image)).getDrawable());
		assertNotNull(activity.findViewById(R.id.seekbar));
		assertNotNull(((SherlockListActivity)activity).getSupportActionBar());
		assertNotNull(optionsMenu().findItem(R.id.stop));
		assertNotNull(optionsMenu().findItem(R.id.about));
	}

	@Test
	public void playingARowPlaysItsTrack() {
		playRow(1);
		assertTrue(audio.isPlaying());
		assertEquals("Tone 2", audio.getCurrentItem().getTitle());
		assertEquals("Tone 2", text(R.id.track_title));
		assertEquals("0:01", text(R.id.time_total));
		// The seek bar's range is the track's length in milliseconds.
		assertEquals(Host.TONE_MILLISECONDS, ((SeekBar)activity.findViewById(R.id.seekbar)).getMax());
		assertTrue(visible(R.id.pause));
		assertFalse(visible(R.id.play));
	}

	@Test
	public void pauseStopPreviousAndNext() {
		playRow(0);
		click(R.id.pause);
		assertTrue(audio.isPaused());
		assertTrue(visible(R.id.play));
		click(R.id.play);
		assertTrue(audio.isPlaying());
		click(R.id.next);
		assertEquals("Tone 2", audio.getCurrentItem().getTitle());
		click(R.id.prev);
		assertEquals("Tone 1", audio.getCurrentItem().getTitle());
		menu(R.id.stop);
		assertTrue(audio.isStopped());
	}

	@Test
	public void withoutTheServiceNextAndPreviousMoveTheCurrentRow() {
		// With the service's playlist gone, next and prev move only the screen's own playlist
		// index, one step each way, and the service keeps reporting the item it had.
		audio.setPlaylist(null);
		Playlist playlist = audioPlaylist();
		int row = playlist.getCurrentIndex();
		AudioItem playing = audio.getCurrentItem();
		click(R.id.next);
		assertEquals(row + 1, playlist.getCurrentIndex());
		click(R.id.prev);
		assertEquals(row, playlist.getCurrentIndex());
		assertTrue(AudioItem.isSameItem(playing, audio.getCurrentItem()));
	}

	/** The screen's playlist, as its list shows it. */
	Playlist audioPlaylist() {
		return audioPlaylist(activity);
	}

	static Playlist audioPlaylist(Activity screen) {
		// Reads the adapter's private field named playlist, so renaming that field breaks every
		// test that uses it. It is static so that it can read from any screen passed in.
		return ReflectionHelpers.getField(((ListView)screen.findViewById(android.R.id.list)).getAdapter(), "playlist");
	}

	@Test
	public void seekingMovesThePlayerAndTheCurrentTime() {
		playRow(0);
		SeekBar seekBar = activity.findViewById(R.id.seekbar);
		// setProgress alone doesn't reach the listener as a user change, so the test calls
		// onProgressChanged with fromUser true itself. 1200 ms shows as 0:01, and playback goes on
		// after the seek, hence the at-least check.
		seekBar.setProgress(1200);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1200, true);
		Host.wait(1);
		assertTrue(audio.getCurrentPosition() >= 1200);
		assertEquals("0:01", text(R.id.time_current));
	}

	@Test
	public void theCurrentTimeBlinksOnlyWhilePaused() {
		playRow(0);
		for (int i = 0; i < 2; i++) {
			Host.wait((int)ProgressTimer.PERIOD_MILLISECONDS);
			assertTrue(visible(R.id.time_current));
		}
		click(R.id.pause);
		Host.wait((int)ProgressTimer.PERIOD_MILLISECONDS);
		// Comparing two periods in a row, instead of expecting a fixed state, holds whichever
		// phase the blink was in when pause was pressed.
		boolean shown = visible(R.id.time_current);
		Host.wait((int)ProgressTimer.PERIOD_MILLISECONDS);
		assertTrue(shown != visible(R.id.time_current));
		click(R.id.play);
		// Play shows the time again at once, before another period passes.
		assertTrue(visible(R.id.time_current));
		Host.wait((int)ProgressTimer.PERIOD_MILLISECONDS);
		assertTrue(visible(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatAreToggledStoredAndFollowed() {
		playRow(0);
		click(R.id.indicator_shuffle_box);
		assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SHUFFLE, audio.getPlaylistMode());
		click(R.id.indicator_shuffle_box);
		assertEquals(PlaylistMode.SEQUENTIAL, audio.getPlaylistMode());

		// From its starting mode, each press moves repeat to ONE_TRACK, then ALL_TRACKS, then OFF.
		click(R.id.indicator_repeat_box);
		assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, audio.getRepeatMode());

		menu(R.id.repeat_mode_single);
		assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
		// The mode is stored by its enum name in the preferences file com.peldatia.AudioActivity,
		// which is the same file for every screen.
		assertEquals(RepeatMode.ONE_TRACK.name(), activity.getSharedPreferences("com.peldatia.AudioActivity", Context.MODE_PRIVATE)
														 .getString("REPEAT_MODE", null));
		// A tone's length plus 100 ms carries playback past the end of Tone 1. With ONE_TRACK it
		// must start Tone 1 again rather than Tone 2.
		Host.wait(Host.TONE_MILLISECONDS + 100);
		assertEquals("Tone 1", audio.getCurrentItem().getTitle());
		assertTrue(audio.isPlaying());
		menu(R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, audio.getPlaylistMode());
	}

	Dialog waitForDialog(int id) {
		// The dialog must both exist and be showing; one that exists but is hidden doesn't end the
		// wait.
		host.until(() -> (shadowOf(activity).getDialogById(id) != null) && shadowOf(activity).getDialogById(id).isShowing());
		return shadowOf(activity).getDialogById(id);
	}

	String dialogText(Dialog dialog, int id) {
		TextView view = dialog.findViewById(id);
		// A hidden field reads as empty whatever text it holds, so a check can't pass on hidden
		// text.
		return (view.getVisibility() == View.VISIBLE) ? view.getText().toString() : "";
	}

	@Test
	public void trackInfoShowsTheTagsOfATrack() {
		context(6, 0);
		Dialog info = waitForDialog(2);
		assertEquals("Tone 1", dialogText(info, R.id.title_text));
		assertEquals("Peldatia", dialogText(info, R.id.artist_text));
		// The album tag is the screen's name, e.g. Audio68053.
		assertEquals(name, dialogText(info, R.id.album_text));
		assertEquals("2011", dialogText(info, R.id.year_text));
	}

	@Test
	public void trackInfoOfALiveStreamWhileItPlaysShowsItsServersStatus() throws Exception {
		InputStream tone = activity.getAssets().open("Audio68053/playlist_487280_408968_68053/track1.ogg");
		streamServer = new StreamServer(18000, tone.readAllBytes(), Host.TONE_MILLISECONDS, "Tone 1");
		playRow(3);
		// The device's player listens to the stream.
		try (InputStream listening = new URL(audio.getCurrentItem().getUri()).openStream()) {
			// Asked while the connection above is open, so the server counts one current listener.
			context(6, 3);
			Dialog info = waitForDialog(2);
			assertTrue(dialogText(info, R.id.title_text).contains("Tone 1"));
			String status = dialogText(info, R.id.shoutcast_text);
			assertTrue(status, status.contains(activity.getString(R.string.metadata_status_online)));
			assertTrue(status, status.contains(activity.getString(R.string.metadata_current_listeners, 1, 1)));
			assertTrue(status, status.contains(activity.getString(R.string.metadata_max_listeners, StreamServer.MAX_LISTENERS)));
		}
	}

	@Test
	public void cancellingTheLookUpCancelsIt() {
		List<Runnable> lookUps = new ArrayList<Runnable>();
		// Look-ups are queued in the list instead of running, so the test can cancel dialog 3
		// before the one queued task runs.
		ShadowPausedAsyncTask.overrideExecutor(lookUps::add);
		context(6, 0);
		shadowOf(activity).getDialogById(3).cancel();
		host.settle();
		assertTrue(lookUps.size() == 1);
		// Run only after the cancel; the finished look-up must then show neither dialog 3 nor the
		// track info dialog 2.
		lookUps.get(0).run();
		host.settle();
		assertNull(shadowOf(activity).getDialogById(3));
		assertNull(shadowOf(activity).getDialogById(2));
	}

	void assertRingtoneSet(int group, int type) {
		context(group, 0);
		// Only checks that a default of that type exists afterwards, not which track it is.
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, type));
	}

	@Test
	public void ringtoneNotificationAndAlarmSoundsAreSet() {
		assertRingtoneSet(1, RingtoneManager.TYPE_RINGTONE);
		assertRingtoneSet(2, RingtoneManager.TYPE_NOTIFICATION);
		assertRingtoneSet(3, RingtoneManager.TYPE_ALARM);
	}

	@Test
	public void ringtoneRefusalsShowTheirToasts() {
		context(1, 3);
		assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.ringtone)), ShadowToast.getTextOfLatestToast());
		// Row 9 lies past the four rows.
		context(1, 9);
		assertEquals(activity.getString(R.string.error_could_not_get_selected_item), ShadowToast.getTextOfLatestToast());
		// The phone type stays NONE for the rest of the test, yet the notification entry below
		// still expects the storage message.
		shadowOf((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		context(1, 0);
		assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		context(2, 0);
		assertEquals(activity.getString(R.string.unable_to_set_no_external_storage, activity.getString(R.string.notification_sound)),
					 ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheRowsText() {
		context(4, 0);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(activity.getString(R.string.listening_to, "Tone 1"), sent.getStringExtra(Intent.EXTRA_TEXT));
		// No server runs here; the live row's name and URI are shared only as text.
		context(4, 3);
		assertEquals(activity.getString(R.string.listening_to, "Live tones http://127.0.0.1:18000/stream"),
					 shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theShareItemStartsTheChosenTargetAndKeepsItInItsHistory() throws Exception {
		ResolveInfo mail = new ResolveInfo();
		mail.nonLocalizedLabel = "Mail";
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "org.example.mail";
		mail.activityInfo.name = "org.example.mail.Send";
		mail.activityInfo.applicationInfo = new ApplicationInfo();
		mail.activityInfo.applicationInfo.packageName = "org.example.mail";
		// Registers one target for plain-text sends, so the share submenu has exactly one item to
		// check.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		playRow(1);
		Object wrapper = optionsMenu().findItem(R.id.share).getActionProvider();
		// The ShareActionProvider sits in the wrapper's private mProvider field.
		ShareActionProvider provider = ReflectionHelpers.getField(wrapper, "mProvider");
		SubMenu targets = new com.actionbarsherlock.internal.view.menu.MenuBuilder(activity).addSubMenu("share");
		// onPrepareSubMenu fills the given submenu with the targets, and invoking the first item
		// stands for tapping it.
		provider.onPrepareSubMenu(targets);
		assertEquals("Mail", targets.getItem(0).getTitle().toString());
		((com.actionbarsherlock.internal.view.menu.MenuItemImpl)targets.getItem(0)).invoke();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("org.example.mail.Send", sent.getComponent().getClassName());
		// Only the head of the text is pinned. Row 1 is Tone 2.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.listening_to, "Tone 2")));
		// The model lives as long as the process, which these tests share.
		IntentHistoryModel model = IntentHistoryModel.getInstance(activity, "share_history.xml");
		Context process = model.appContext;
		// The history file may appear after the tap returns, so the test waits until it exists
		// among the process context's files.
		host.until(() -> process.getFileStreamPath("share_history.xml").exists());
		// An intent that no activity takes leaves the model's observers an empty list.
		boolean[] told = {false};
		// The flag is held in an array because the anonymous observer can write only through an
		// effectively final local.
		model.registerObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		model.setIntent(new Intent("org.example.NOTHING"));
		assertTrue(told[0] && (model.getActivityCount() == 0));
	}

	@Test
	public void aboutOpensTheAboutDialogAndHomeLeaves() {
		menu(R.id.about);
		AlertDialog about = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		// The test expects the version name 1.0.
		assertEquals(activity.getString(R.string.about_dialog_app_version, "1.0"), ((TextView)about.findViewById(R.id.app_version)).getText().toString());
		menu(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreationBringsBackTheStatusAndTheTrackInfo() {
		playRow(1);
		context(6, 0);
		waitForDialog(2);
		// recreate() replaces the activity while the helpers keep the old one, so the rest of the
		// test reads from again.
		controller.recreate();
		host.settle();
		Activity again = controller.get();
		assertEquals("Tone 2", ((TextView)again.findViewById(R.id.track_title)).getText().toString());
		// The track info dialog, created and prepared by the re-created screen as Android restores it.
		again.showDialog(2);
		Dialog info = shadowOf(again).getDialogById(2);
		assertTrue(info.isShowing());
		assertEquals("Peldatia", dialogText(info, R.id.artist_text));
	}

	@Test
	public void goToCurrentTrackSelectsTheRowPlayingOrSaysThereIsNone() {
		playRow(2);
		// Moves the selection away and clears earlier toasts, so the checks below see only what
		// the menu entry does.
		list().setSelection(0);
		ShadowToast.reset();
		menu(R.id.goto_current_track);
		assertEquals(2, list().getSelectedItemPosition());
		assertEquals(0, ShadowToast.shownToastCount());
		menu(R.id.stop);
		// After stop there is no current track, so the same entry shows a toast instead.
		menu(R.id.goto_current_track);
		assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}
}

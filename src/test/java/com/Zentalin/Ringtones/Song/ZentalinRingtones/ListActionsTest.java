/*
 * Robolectric tests that drive Main's list as a user does: tapping a row's play button, tapping a
 * row to open its actions popup, and clicking that popup's items. setUp clears the static player,
 * registers a fresh DeviceProvider for media and contacts, gives every sound a 1000 ms duration,
 * starts Main and mounts external storage. The helpers idle the main looper so that posted work
 * runs before anything is asserted. Results are read from the copied files, the provider's media
 * and contacts rows, Settings.System and the latest toast.
 */
package com.Zentalin.Ringtones.Song.ZentalinRingtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import stubs.DeviceProvider;

/** Jobs 2 to 8, driven from Main's list and its popup as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class ListActionsTest {

	private Main main;
	private ListView list;
	private ContentResolver resolver;

	@Before
	public void setUp() {
		// Main.mediaPlayer is static and outlives each test's activity, so it is cleared before
		// Main starts and onCreate makes a new one.
		Main.mediaPlayer = null;
		// A new provider per test starts with empty media and contacts tables; register also
		// closes the previous test's database.
		DeviceProvider.register();
		// Duration 1000 ms with no preparation delay, so a sound ends one second after it starts,
		// which the completion step below relies on.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		main = Robolectric.setupActivity(Main.class);
		list = main.getListView();
		resolver = main.getContentResolver();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void playButtonPreviewsSwitchesStopsAndResetsOnCompletion() {
		tapPlay(0);
		assertPlaying(R.raw.ringtones1);
		assertIcons(R.drawable.icon_pause, R.drawable.icon_play, R.drawable.icon_play);
		// Kept so the switch can be checked: this player reaching END means switching releases it,
		// and Main.mediaPlayer must then be a new, playing instance.
		MediaPlayer first = Main.mediaPlayer;

		tapPlay(1);
		assertPlaying(R.raw.ringtones28);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertIcons(R.drawable.icon_play, R.drawable.icon_pause, R.drawable.icon_play);

		// A second tap on the playing row stops it and puts every icon back to play.
		tapPlay(1);
		assertFalse(Main.mediaPlayer.isPlaying());
		assertIcons(R.drawable.icon_play, R.drawable.icon_play, R.drawable.icon_play);

		tapPlay(2);
		assertPlaying(R.raw.ringtones3);
		// Two seconds pass the 1000 ms duration set in setUp, so completion fires and the row
		// resets by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(Main.mediaPlayer.isPlaying());
		assertIcons(R.drawable.icon_play, R.drawable.icon_play, R.drawable.icon_play);
	}

	@Test
	public void rowTapOpensPopupWithFiveItemsThatCloseIt() {
		PopupWindow popup = openPopup(0);
		// tracks has six children and the five items are children 1 to 5, so item i sits at child
		// i; tapItem relies on this.
		ViewGroup tracks = popup.getContentView().findViewById(R.id.tracks);
		String[] titles = {"Default Ringtone", "Contact Ringtone", "Default Notification",
				"Default Alarm", "Delete Ringtone"};
		int[] icons = {R.drawable.icon_ringtone, R.drawable.icon_contact, R.drawable.icon_notify,
				R.drawable.icon_alarm, R.drawable.icon_delete};
		assertEquals(6, tracks.getChildCount());
		for (int i = 0; i < 5; i++) {
			View item = tracks.getChildAt(i + 1);
			assertEquals(titles[i], ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
			ImageView icon = item.findViewById(R.id.iv_icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// Child 2 is Contact Ringtone: clicking it must close the popup as well as start
		// SelectContactActivity.
		tracks.getChildAt(2).performClick();
		assertFalse(popup.isShowing());
		assertEquals(SelectContactActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		popup = openPopup(0);
		assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.arrow_up).getVisibility());
		// An ACTION_OUTSIDE touch on the popup's root must dismiss it, the same as a tap outside
		// the popup.
		popup.getContentView().getRootView().dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(popup.isShowing());

		// The second row is nearer the list's top than the popup is high, but the screen above it
		// has room, so the popup goes above and points down.
		popup = openPopup(1);
		assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.arrow_down).getVisibility());
	}

	@Test
	public void defaultRingtoneCopiesInsertsAndSetsDefaultThenFindsRowAgain() {
		// Item 1 on row 1 is Default Ringtone; row 1's sound is ringtones28, so it is copied to
		// Ringtones/ringtones28.mp3.
		tapItem(1, 1);
		assertEquals("Set as ringtoon successfully ", ShadowToast.getTextOfLatestToast());
		long id = assertCopiedInsertedAndDefault("Ringtones/ringtones28.mp3", MediaStore.Audio.Media.IS_RINGTONE,
				Settings.System.RINGTONE);

		// Setting the same sound again must reuse the media row: mediaRow still finds exactly one
		// row, with the same id.
		tapItem(1, 1);
		File file = new File(Environment.getExternalStorageDirectory(), "Ringtones/ringtones28.mp3");
		assertEquals(id, mediaRow(file, MediaStore.Audio.Media.IS_RINGTONE));
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(file.getPath()), id).toString(),
				Settings.System.getString(resolver, Settings.System.RINGTONE));
	}

	@Test
	public void defaultsWithoutPermissionOpenGrantScreenAndChangeNothingBelowApi23TheyAreSet() {
		// MODE_ERRORED for OP_WRITE_SETTINGS takes the app's permission to write system settings
		// away through AppOpsManager.
		shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
				Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);

		String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND,
				Settings.System.ALARM_ALERT};
		// Items 1, 3 and 4 are Default Ringtone, Default Notification and Default Alarm, matched
		// by index to the settings above.
		int[] items = {1, 3, 4};
		for (int i = 0; i < 3; i++) {
			tapItem(0, items[i]);
			assertEquals("Allow modify system settings ==> ON ", ShadowToast.getTextOfLatestToast());
			Intent grant = shadowOf(main).getNextStartedActivity();
			assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
			assertEquals("package:" + main.getPackageName(), grant.getDataString());
			assertNull(Settings.System.getString(resolver, settings[i]));
		}

		// Below API 23 the permission is granted at install.
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is lowered to API 22 only around the tap and restored in finally, so the later
		// assertions and other tests see the real level even if the tap throws.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
		try {
			tapItem(0, 1);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals("Set as ringtoon successfully ", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertCopiedInsertedAndDefault("Ringtones/ringtones1.mp3", MediaStore.Audio.Media.IS_RINGTONE,
				Settings.System.RINGTONE);
	}

	@Test
	public void contactRingtoneListsContactsWithPhoneAndSetsThePickedOnesRingtone() throws Exception {
		// Bob has no phone number, so the picker shows only Ann and Cid, in insertion order, and
		// Cid is at list index 1.
		addContact("Ann", 1);
		addContact("Bob", 0);
		long cid = addContact("Cid", 1);

		// Contact Ringtone on row 2 passes the row as the "position" extra; the test replays that
		// intent into its own SelectContactActivity.
		tapItem(2, 2);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(2, pick.getIntExtra("position", -1));
		SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, pick).setup().get();
		ListView contacts = select.getListView();
		assertEquals(2, contacts.getAdapter().getCount());
		assertEquals("Ann", contacts.getAdapter().getItem(0));
		assertEquals("Cid", contacts.getAdapter().getItem(1));

		// A plain file where the folder should be makes the copy fail: nothing is assigned.
		File blocker = new File(Environment.getExternalStorageDirectory(), "Ringtones");
		// createNewFile returns true only if nothing was at that path yet, so no earlier step had
		// already made the folder.
		assertTrue(blocker.createNewFile());
		shadowOf(contacts).performItemClick(1);
		assertTrue(select.isFinishing());
		assertEquals("Unable to set the contact's ringtone", ShadowToast.getTextOfLatestToast());
		assertNull(contactRingtone(cid));
		// No media row exists either, so the failed attempt inserted nothing.
		try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}

		assertTrue(blocker.delete());
		// The first picker has finished, so a fresh one is built from the same intent for the
		// retry.
		select = Robolectric.buildActivity(SelectContactActivity.class, pick).setup().get();
		shadowOf(select.getListView()).performItemClick(1);
		assertTrue(select.isFinishing());
		File file = new File(Environment.getExternalStorageDirectory(), "Ringtones/ringtones3.mp3");
		// mediaRow also requires is_ringtone, so a contact's ringtone is stored as a ringtone
		// media row.
		long id = mediaRow(file, MediaStore.Audio.Media.IS_RINGTONE);
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(file.getPath()), id).toString(),
				contactRingtone(cid));
	}

	@Test
	public void defaultNotificationUsesItsFolderFlagAndDefault() {
		tapItem(3, 3);
		// Row 3's sound, ringtones4, goes to the notifications folder with is_notification set.
		assertCopiedInsertedAndDefault("notifications/ringtones4.mp3", MediaStore.Audio.Media.IS_NOTIFICATION,
				Settings.System.NOTIFICATION_SOUND);
	}

	@Test
	public void defaultAlarmUsesItsFolderFlagAndDefault() {
		// Row 4's sound goes to the alarms folder with is_alarm set.
		tapItem(4, 4);
		assertCopiedInsertedAndDefault("alarms/ringtones5.mp3", MediaStore.Audio.Media.IS_ALARM,
				Settings.System.ALARM_ALERT);
	}

	@Test
	public void deleteRemovesTheCopiedFileAndItsMediaRow() {
		File file = new File(Environment.getExternalStorageDirectory(), "Ringtones/ringtones1.mp3");
		// Setting a default first creates the copy and the media row that Delete then has to
		// remove.
		tapItem(0, 1);
		assertTrue(file.exists());

		// Item 5 is Delete Ringtone; it must remove both the file and its media row, which leaves
		// the media table empty.
		tapItem(0, 5);
		assertFalse(file.exists());
		try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
	}

	private View row(int position) {
		// Idling first lets the list lay out and apply pending changes, such as those from
		// notifyDataSetChanged, before its children are read.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only laid-out rows, starting from the first visible one, so the
		// position is shifted; a row that is not laid out gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void tapPlay(int position) {
		row(position).findViewById(R.id.btnPlayPause).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertPlaying(int resId) {
		assertTrue(Main.mediaPlayer.isPlaying());
		// getSourceResId gives the raw resource the player was handed, which tells which row's
		// sound is playing.
		assertEquals(resId, shadowOf(Main.mediaPlayer).getSourceResId());
	}

	private void assertIcons(int... icons) {
		for (int i = 0; i < icons.length; i++) {
			View button = row(i).findViewById(R.id.btnPlayPause);
			// getCreatedFromResId gives the drawable a background was made from, which is how the
			// play and pause icons are told apart.
			assertEquals(icons[i], shadowOf(button.getBackground()).getCreatedFromResId());
		}
	}

	private PopupWindow openPopup(int position) {
		row(position).performClick();
		// The application shadow keeps the most recently shown popup, so this is the one just
		// opened by the click.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Opens the popup on a row and clicks its item with the given id, 1 to 5. */
	private void tapItem(int position, int itemId) {
		PopupWindow popup = openPopup(position);
		ViewGroup tracks = popup.getContentView().findViewById(R.id.tracks);
		// Items start at child 1, so itemId (1 to 5) is also the child index.
		tracks.getChildAt(itemId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Asserts that the file under external storage holds the copied sound, that its one media row
	 * carries the flag, and that the setting points at that row; returns the row's id.
	 */
	private long assertCopiedInsertedAndDefault(String path, String flag, String setting) {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// A non-empty file shows that the sound's bytes were copied, not just that the path was
		// made.
		assertTrue(file.length() > 0);
		long id = mediaRow(file, flag);
		// The setting must hold EXTERNAL_CONTENT_URI with this row's id appended; for id 7 that is
		// the external audio URI followed by /7.
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString(),
				Settings.System.getString(resolver, setting));
		return id;
	}

	/** The id of the only media row for the file, which must carry the flag. */
	private long mediaRow(File file, String flag) {
		try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID, flag}, MediaStore.Audio.Media.DATA + " = ?",
				new String[] {file.getAbsolutePath()}, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			// Column 1 is the flag named in the projection, and it must be 1.
			assertEquals(1, c.getInt(1));
			return c.getLong(0);
		}
	}

	private long addContact(String name, int hasPhone) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		// DeviceProvider keeps has_phone_number exactly as given, so each test chooses which
		// contacts count as having a phone.
		values.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, hasPhone);
		// The URI the provider returns ends in the new row's id, which parseId reads.
		return ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, values));
	}

	private String contactRingtone(long id) {
		try (Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI,
				new String[] {ContactsContract.Contacts.CUSTOM_RINGTONE}, ContactsContract.Contacts._ID + " = ?",
				new String[] {String.valueOf(id)}, null)) {
			c.moveToFirst();
			// Null while the contact has no custom ringtone.
			return c.getString(0);
		}
	}
}

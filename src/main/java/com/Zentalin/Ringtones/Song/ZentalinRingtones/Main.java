/*
 * Shows the ringtone list: onCreate makes the shared preview player if none exists yet, loads the
 * ringtones from RingtoneRepository into a RingtoneAdapter over the listelement layout, and
 * redraws the list each time the adapter's callback reports an action done.
 */
package com.Zentalin.Ringtones.Song.ZentalinRingtones;

import android.app.ListActivity;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.Zentalin.Ringtones.Song.ZentalinRingtones.c.RingtoneRepository;

/**
 * Launcher activity: lists the ringtones of RingtoneRepository, one listelement row each.
 */
public class Main extends ListActivity {

	/**
	 * The preview player shared by every list. RingtoneAdapter needs it non-null when it is made.
	 */
	public static MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field is static, so a player made by an earlier instance is reused; the tests set it
		// to null before each start.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		final RingtoneAdapter adapter = new RingtoneAdapter(this, R.layout.listelement,
				new RingtoneRepository().loadRingtones(this), true);
		adapter.setCallback(new RingtoneAdapter.Callback() {
			@Override
			public void onDone() {
				adapter.notifyDataSetChanged();
			}
		});
		setListAdapter(adapter);
	}
}

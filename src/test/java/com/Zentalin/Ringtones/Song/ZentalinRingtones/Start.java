/*
 * Runs Main under Robolectric with DeviceProvider registered and prints every row's title. Each
 * row view is built through the adapter's getView with no recycled view, since the list itself
 * holds only the rows it has laid out.
 */
package com.Zentalin.Ringtones.Song.ZentalinRingtones;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.DeviceProvider;

/**
 * Starts the launcher activity Main in its host, Robolectric, with the stand-ins registered, and
 * prints the title of every row its list shows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		DeviceProvider.register();
		ListView list = Robolectric.setupActivity(Main.class).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.txtSongName);
			System.out.println(title.getText());
		}
	}
}

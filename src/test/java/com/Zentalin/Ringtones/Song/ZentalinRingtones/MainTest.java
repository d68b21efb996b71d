/*
 * Checks that launching Main lists all 33 ringtones, each row titled by the matching line of
 * zeallist.txt, in order. setUp clears the static player and registers a fresh DeviceProvider, so
 * each test starts with a new player and empty tables.
 */
package com.Zentalin.Ringtones.Song.ZentalinRingtones;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubs.DeviceProvider;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void setUp() {
		Main.mediaPlayer = null;
		DeviceProvider.register();
	}

	@Test
	public void launchListsEveryRingtoneTitledByZeallistInOrder() throws Exception {
		// The asset is read from the source tree by a relative path, so the test has to run from
		// the module folder.
		List<String> titles = Files.readAllLines(Paths.get("src/main/assets/zeallist.txt"));
		ListView list = Robolectric.setupActivity(Main.class).getListView();

		assertEquals(33, list.getAdapter().getCount());
		for (int i = 0; i < 33; i++) {
			TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.txtSongName);
			assertEquals(titles.get(i), title.getText().toString());
		}
	}
}

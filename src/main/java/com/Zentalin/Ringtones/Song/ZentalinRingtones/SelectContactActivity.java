/*
 * Picks a contact for one ringtone. onCreate looks up the ringtone by the caller's "position"
 * extra and lists the loaded contacts' names in the same order, so a tapped row's index is also
 * that contact's index in contacts. A tap hands the ringtone and the contact to
 * RingtoneRepository.assignRingtone, then closes the activity whether or not that worked.
 */
package com.Zentalin.Ringtones.Song.ZentalinRingtones;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.Zentalin.Ringtones.Song.ZentalinRingtones.model.Contact;
import com.Zentalin.Ringtones.Song.ZentalinRingtones.model.Ringtone;
import com.Zentalin.Ringtones.Song.ZentalinRingtones.c.RingtoneRepository;

import java.util.ArrayList;

/**
 * Lists the contacts that have a phone number. A tap gives that contact the ringtone at the
 * "position" extra as its own, then closes.
 */
public class SelectContactActivity extends ListActivity {

	private RingtoneRepository repository = new RingtoneRepository();
	private ArrayList<Contact> contacts;
	private Ringtone ringtone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no "position" extra, index 0 is used, which is the first ringtone.
		ringtone = repository.loadRingtones(this).get(getIntent().getIntExtra("position", 0));
		contacts = repository.loadContacts(this);
		ArrayList<String> names = new ArrayList<String>();
		for (Contact contact : contacts) {
			names.add(contact.getName());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			repository.assignRingtone(this, ringtone, contacts.get(position));
		} catch (Exception e) {
			Toast.makeText(this, "Unable to set the contact's ringtone", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}

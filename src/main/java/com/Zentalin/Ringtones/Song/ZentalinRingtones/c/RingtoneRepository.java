/*
 * Lists the device's contacts that have a phone number, builds the bundled ringtone list from raw
 * resources and an asset title file, and sets one ringtone as a contact's custom ringtone.
 * loadRingtones fills in each Ringtone's resource id and file name, and assignRingtone relies on
 * both. It copies the resource to a file of that name, finds or creates a media store row for that
 * path, and writes the row's URI into the contact. The class keeps no state, so the methods can be
 * called in any order.
 */
package com.Zentalin.Ringtones.Song.ZentalinRingtones.c;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.Zentalin.Ringtones.Song.ZentalinRingtones.R;
import com.Zentalin.Ringtones.Song.ZentalinRingtones.RingtonePrefs;
import com.Zentalin.Ringtones.Song.ZentalinRingtones.model.Contact;
import com.Zentalin.Ringtones.Song.ZentalinRingtones.model.Ringtone;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RingtoneRepository {

	/**
	 * Returns contacts in display-name order, because the query sorts by DISPLAY_NAME. An empty
	 * list comes back when the query yields no cursor.
	 */
	public ArrayList<Contact> loadContacts(Context context) {
		ArrayList<Contact> list = new ArrayList<Contact>();
		ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME);
        if (cur != null) {
            while (cur.moveToNext()) {
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String hasPhone = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                cur.getString(cur.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
                // Only rows whose HAS_PHONE_NUMBER reads "1" become contacts; all other rows are
                // skipped.
                if (hasPhone != null && hasPhone.equals("1")) {
                    Contact contact = new Contact();
                    // The id is parsed from the _ID string because assignRingtone later matches it
                    // in its update selection.
                    int id = Integer.parseInt(contactId);
                    contact.setId(id);
                    contact.setName(name);
                    list.add(contact);
                }
            }
            cur.close();
        }
		return list;
	}

	/**
	 * Needs a ringtone whose file name and resource id are set, as loadRingtones does. The file
	 * goes to a "Ringtones" folder on external storage when it is mounted, and to the app cache
	 * directory otherwise.
	 */
	public void assignRingtone(Context context, Ringtone ringtone, Contact contact) throws IOException {
		ContentValues values = new ContentValues();
		File dir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory(), "Ringtones");
		} else {
			dir = context.getCacheDir();
		}

		if (!dir.exists())
			dir.mkdirs();

		// The file name acts as a cache key: if a file of that name already exists, it is reused
		// without copying again.
		File file = new File(dir, ringtone.getFileName());

		// copy the raw resource out once so the media store can reference it
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try (InputStream in = context.getResources().openRawResource(ringtone.getResId());
					FileOutputStream out = new FileOutputStream(file)) {

				// Copies in 1024-byte chunks until read returns no more bytes.
				byte[] bytes = new byte[1024];
				int read;
				while ((read = in.read(bytes)) > 0)
					out.write(bytes, 0, read);
				out.flush();

			} catch (Exception ex) {
				// A failed copy is neither kept for reuse nor registered and assigned.
				file.delete();
				throw ex;
			}
		}

		String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.IS_RINGTONE};
		// Media rows are matched by absolute path, so a file copied on an earlier call is found by
		// that same path.
		String selection = MediaStore.Audio.Media.DATA + " = ?";
		String[] selectionArgs = {file.getAbsolutePath()};
		ContentResolver resolver = context.getContentResolver();

		Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
		boolean found = false;
		if (c != null) {
			int idIndex = c.getColumnIndex(MediaStore.Audio.Media._ID);
			int pathIndex = c.getColumnIndex(MediaStore.Audio.Media.DATA);
			int isRingtoneIndex = c.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE);

			// Each matching row flagged IS_RINGTONE "1" overwrites the URI in values. When several
			// such rows exist, the last one read wins.
			while (c.moveToNext()) {
				String path = c.getString(pathIndex);
				if(c.getString(isRingtoneIndex) != null && c.getString(isRingtoneIndex).equals("1")){
					found = true;							
					Uri newUri = Uri.withAppendedPath(MediaStore.Audio.Media.getContentUriForPath(path), c.getString(idIndex));
					values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri.toString());
				} 
			}
			c.close();
			// With no ringtone row for the file, a scan request is sent and any row for the path
			// is deleted. A fresh row marked as a ringtone is then inserted, and its returned URI
			// becomes the contact's ringtone.
			if(!found){
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
				context.sendBroadcast(scanIntent);				
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

				ContentValues content = new ContentValues();			
				// Deleting by path first clears a row for this file that lacks the ringtone flag
				// before the new row is inserted.
				context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + " = ?", new String[] {file.getAbsolutePath()});

				content.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
				content.put(MediaStore.Audio.Media.TITLE, ringtone.getTitle());
				content.put(MediaStore.Audio.Media.SIZE, file.length());
				content.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
				content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				Uri newUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
				Uri insertedUri = resolver.insert(newUri, content);
				String uriString =  insertedUri.toString();
				values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uriString);
				Log.i("LOG","uriString: "+ uriString);
			}
		}
		// Only the contact whose _ID equals contact.getId() is updated, using whatever ringtone
		// URI was put into values above.
		context.getContentResolver().update(
				ContactsContract.Contacts.CONTENT_URI,
				values,
				ContactsContract.Contacts._ID + " = " + contact.getId(),
				null);
	}

	/**
	 * Builds one Ringtone per raw resource in array order, then assigns titles from the asset file
	 * one line at a time.
	 */
	public ArrayList<Ringtone> loadRingtones(Context mContext)
	{
		ArrayList<Ringtone> list = new ArrayList<Ringtone>();
		new RingtonePrefs(mContext);
		// Each resource's position here decides which title line it gets; for example, the second
		// entry takes the second line of zeallist.txt.
		int[] res = {
				R.raw.ringtones1,
				R.raw.ringtones28,
				R.raw.ringtones3,
				R.raw.ringtones4,
				R.raw.ringtones5,
				R.raw.ringtones6,
				R.raw.ringtones7,
				R.raw.ringtones8,
				R.raw.ringtones9,
				R.raw.ringtones10,
				R.raw.ringtones11,
				R.raw.ringtones12,
				R.raw.ringtones13,
				R.raw.ringtones14,
				R.raw.ringtones15,
				R.raw.ringtones16,
				R.raw.ringtones17,
				R.raw.ringtones18,
				R.raw.ringtones19,
				R.raw.ringtones20,
				R.raw.ringtones21,
				R.raw.ringtones22,
				R.raw.ringtones23,
				R.raw.ringtones24,
				R.raw.ringtones25,
				R.raw.ringtones26,
				R.raw.ringtones27,
				R.raw.ringtones2,
				R.raw.ringtones29,
				R.raw.ringtones30,
				R.raw.ringtones31,
				R.raw.ringtones32,
				R.raw.ringtones33,
		};

		for(int i=0; i < res.length; i++)
		{
			Log.d("1234","file : "+res.length);
			Ringtone ringtone = new Ringtone();
			try{
			ringtone.setResId(res[i]);
			// The file name is the resource entry name plus ".mp3", and assignRingtone uses it to
			// name the copied file. Any exception here is ignored and the ringtone is still added.
			ringtone.setFileName(mContext.getResources().getResourceEntryName(res[i]) + ".mp3");
			}catch (Exception e) {
			}

			list.add(ringtone);
		}
		BufferedReader reader = null;
		InputStream is = null;
		try {
			is =  mContext.getAssets().open("zeallist.txt");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		reader = new BufferedReader(new InputStreamReader(is));
		String line;
		int count=0;
		// titles are listed one per line, in the order of the resources above
		try {
			// Line n sets the title of list element n. If the file has more lines than the 33
			// resources, get throws and the general catch ends title assignment. Fewer lines leave
			// the later titles unset.
			while((line = reader.readLine())!=null){
				list.get(count).setTitle(line);
				count++;
			}

		} catch (Exception e) {

		}catch (Throwable th) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			throw th;
		}
		// The reader is closed here both on the normal path and after a swallowed Exception. The
		// Throwable branch closes it itself before rethrowing.
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
}

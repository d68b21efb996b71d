// Stand-in for the device's media store and contacts provider: Robolectric has no contacts
// provider, and its own media provider refuses the app's insert of _data. One SQLite table for each
// authority, whatever volume or path the URI names.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

public class DeviceProvider extends ContentProvider {

	private SQLiteDatabase db;

	private static DeviceProvider last;

	/**
	 * Registers one new provider for the authorities "media" and "com.android.contacts", and
	 * closes the database of the one registered before.
	 */
	public static void register() {
		if (last != null) {
			last.db.close();
		}
		last = Robolectric.setupContentProvider(DeviceProvider.class, MediaStore.AUTHORITY);
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, last);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
				+ " _display_name TEXT, _size INTEGER, mime_type TEXT, is_ringtone INTEGER,"
				+ " is_notification INTEGER, is_alarm INTEGER)");
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " has_phone_number INTEGER, custom_ringtone TEXT)");
		return true;
	}

	private static String table(Uri uri) {
		return MediaStore.AUTHORITY.equals(uri.getAuthority()) ? "media" : "contacts";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** The MIME type of the media row whose id ends the URI. */
	@Override
	public String getType(Uri uri) {
		try (Cursor c = db.query(table(uri), new String[] {"mime_type"}, "_id = ?",
				new String[] {uri.getLastPathSegment()}, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The row goes into the authority's single table whatever the URI path, and its id is
		// appended to the given URI. Unlike the platform contacts provider, which refuses inserts
		// into Contacts.CONTENT_URI, this stub accepts them, has_phone_number included.
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}
}

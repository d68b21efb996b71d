/*
 * Lists bundled songs, previews one at a time through the shared Main.mediaPlayer, and applies a
 * chosen song as the default ringtone, notification or alarm, or passes it to contact selection.
 * getView builds each row along with its own popup. A play-button click sets `selected` and starts
 * playPreview, and a row tap sets `selected` before any popup action reads it. The three setAs
 * methods copy the raw resource to a file and ask the media scanner to index it. They then reuse a
 * matching MediaStore row or insert a new one before writing the system default, and each popup
 * action first checks canWriteSettings because those writes need that permission.
 */
package com.Zentalin.Ringtones.Song.ZentalinRingtones;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.Zentalin.Ringtones.Song.ZentalinRingtones.popup.FastTapPopup;
import com.Zentalin.Ringtones.Song.ZentalinRingtones.popup.TapItem;
import com.Zentalin.Ringtones.Song.ZentalinRingtones.model.Ringtone;
import com.google.android.gms.ads.g;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * List adapter for ringtones. Each row has a play/pause button that previews the song's raw
 * resource, and tapping the row opens an action popup for the song at `selected`. The playing
 * flag on each Ringtone marks the song now previewing, and at most one song has it set.
 */
public class RingtoneAdapter extends ArrayAdapter<Ringtone> {

    /**
     * Used for resources, the content resolver, toasts and starting activities; the setAs methods
     * and the delete action all work through it.
     */
    private Context context;
    /**
     * Set through setCallback. playPreview calls onDone after every preview starts, so it must be
     * set before any play button is pressed, or that call throws NullPointerException.
     */
    Callback listener;
    /**
     * The same list handed to the ArrayAdapter superclass, so indexes here match adapter
     * positions; the playing flags live on these items.
     */
    private ArrayList<Ringtone> songs;
    private RingtonePrefs prefs;
    /**
     * Replaced on every getView call. The play-button listeners read this field when clicked, so
     * they use the instance built by the most recent getView, not the one from their own row.
     */
    private g interstitial;
    private boolean enabled;
    /**
     * Every holder bound in getView is appended, including rebinds of a recycled holder, so one
     * holder can appear several times; the reset loops just repaint the duplicates.
     */
    private ArrayList<ViewHolder> holders = new ArrayList<>();
    /**
     * The index of the song the popup actions apply to. It is set by a row tap and by a play click
     * that starts a preview.
     */
    private int selected = 0;
    /**
     * Play-press counter: starting at 1, it is incremented until it equals adLimit, then reset to
     * 1, so with adLimit 3 the interstitial branch runs on presses 3, 6, 9 and so on.
     */
    int adClicks = 1, adLimit = 3;

    /**
     * Stops any preview still running on the shared player from earlier use, so a new list never
     * opens with sound. textViewResourceId only reaches the superclass, because getView inflates
     * its own layout.
     */
    public RingtoneAdapter(Context context, int textViewResourceId,
                           ArrayList<Ringtone> objects, boolean enabled) {
        super(context, textViewResourceId, objects);
        this.enabled = enabled;
        this.context = context;
        this.songs = objects;
        this.prefs = new RingtonePrefs(context);


        if (Main.mediaPlayer.isPlaying()) {
            Main.mediaPlayer.stop();
        }
    }

    /**
     * A preview that ends by itself clears every playing flag and resets every known row to the
     * play icon, so no row is left showing pause.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            for (int j = 0; j < songs.size(); j++) {
                songs.get(j).setPlaying(false);
            }

            for (int i = 0; i < holders.size(); i++) {
                holders.get(i).playButton.setBackgroundResource(R.drawable.icon_play);
            }
        }
    };

    /**
     * Stops and releases the shared player, then replaces it with a new one for resId. A released
     * player cannot be restarted, and MediaPlayer.create returns an already prepared player, so
     * start can follow at once. If the resource cannot be opened, create returns null and the next
     * call throws.
     */
    private void playPreview(Context context, int resId) {
        if (Main.mediaPlayer.isPlaying()) {
            Main.mediaPlayer.stop();
        }
        // Reassigning Main.mediaPlayer afterwards means any other code reading that static field
        // sees the new player.
        Main.mediaPlayer.release();

        Main.mediaPlayer = MediaPlayer.create(context, resId);
        // Listeners don't carry over to a new player, so each one gets the shared
        // completionListener again.
        Main.mediaPlayer.setOnCompletionListener(completionListener);

        Main.mediaPlayer.start();

        // Called only after start, so onDone always follows a preview that has begun.
        listener.onDone();



    }

    /**
     * Copies the song's raw resource into a Ringtones folder on external storage, or into the app
     * cache when storage isn't mounted. It then looks the file's path up in MediaStore: a row
     * already flagged as a ringtone supplies the URI, otherwise a new flagged row is inserted and
     * its URI is used. Copy failures propagate as IOException to the popup handler.
     */
    private void setAsRingtone(Ringtone song) throws IOException {
        ContentValues values = new ContentValues();
        File root;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {


            root = new File(Environment.getExternalStorageDirectory(), "Ringtones");


        } else {
            root = context.getCacheDir();
        }

        if (!root.exists()) {
            root.mkdirs();
        }

        File file = new File(root, song.getFileName());
        // An existing file is taken as a complete copy, so each song is written once and later
        // calls only register it again.
        if (!file.exists()) {
            try {
                // FileOutputStream below creates the file as well, so a failure here is only
                // printed.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (InputStream ins = context.getResources().openRawResource(
                    song.getResId());
                 OutputStream os = new FileOutputStream(file)) {
                // Copies in 1024-byte chunks. read returns -1 at the end of the stream and 0 only
                // for an empty buffer, so the > 0 test stops at the end.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = ins.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                os.flush();

            } catch (Exception e) {
                // A failed copy is neither kept for reuse nor registered; the caller reports it.
                file.delete();
                throw e;
            }

        }

        // Asks the media scanner to index the file. The scan runs asynchronously, so the query
        // below may not see the file yet and can fall through to the insert branch.
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        String[] projection = new String[]{MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.IS_RINGTONE};

        // Matches on the exact absolute path, so only rows for this very file are returned.
        Cursor cur = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DATA + " = ?",
                new String[]{file.getAbsolutePath()}, null);
        Uri uri = null;
        boolean isSong = false;
        if (cur != null) {
            int idColumnIndex = cur.getColumnIndex(MediaStore.Audio.Media._ID);
            int pathColumnIndex = cur
                    .getColumnIndex(MediaStore.Audio.Media.DATA);
            int isRingtoneIndex = cur
                    .getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE);
            // When several rows match, the last one flagged as a ringtone wins. Rows without the
            // flag are skipped, so a file indexed only as music leads to the insert branch.
            while (cur.moveToNext()) {
                String path = cur.getString(pathColumnIndex);
                String isRingtone = cur.getString(isRingtoneIndex);
                if (isRingtone != null && isRingtone.equals("1")) {
                    // The volume URI is chosen from the path prefix and the row id is appended, so
                    // an id of "42" gives that volume's audio URI ending in /42.
                    Uri volumeUri = MediaStore.Audio.Media
                            .getContentUriForPath(path);
                    String id = cur.getString(idColumnIndex);
                    uri = Uri.withAppendedPath(volumeUri, id);
                    isSong = true;
                }
            }

            cur.close();
        }
        if (isSong) {
            RingtoneManager.setActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_RINGTONE, uri);
        } else {
            // No flagged row was found, so a new MediaStore row is built with the path, title,
            // size and ringtone flag.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

            Uri newUri = context.getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            RingtoneManager.setActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_RINGTONE, newUri);
        }
    }

    /**
     * On API 23 and up, returns true only when the app may already write system settings.
     * Otherwise it opens the grant screen and returns false, so the caller shows a prompt instead
     * of setting the ringtone. Below API 23 the permission is granted at install, so it is true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                return true;
            }
            requestWriteSettings();
            return false;
        }
        return true;
    }

    /**
     * Opens this app's write-settings screen, addressed by a package: URI built from its package
     * name. It returns at once, so the user's choice only takes effect on a later tap.
     */
    private void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + context.getPackageName())));
        }
    }

    /**
     * Same flow as setAsRingtone, but with an alarms folder, the IS_ALARM flag and TYPE_ALARM.
     * Because the folder differs, a song set both as ringtone and as alarm ends up as two separate
     * files.
     */
    private void setAsAlarm(Ringtone song) throws IOException {
        ContentValues values = new ContentValues();
        File root;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {


            root = new File(Environment.getExternalStorageDirectory(), "alarms");


        } else {
            root = context.getCacheDir();
        }

        if (!root.exists()) {
            root.mkdirs();
        }

        File file = new File(root, song.getFileName());
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (InputStream ins = context.getResources().openRawResource(
                    song.getResId());
                 OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = ins.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                os.flush();

            } catch (Exception e) {
                // A failed copy is neither kept for reuse nor registered; the caller reports it.
                file.delete();
                throw e;
            }

        }

        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        String[] projection = new String[]{MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.IS_ALARM};

        Cursor cur = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DATA + " = ?",
                new String[]{file.getAbsolutePath()}, null);
        Uri uri = null;
        boolean isSong = false;
        if (cur != null) {
            int idColumnIndex = cur.getColumnIndex(MediaStore.Audio.Media._ID);
            int pathColumnIndex = cur
                    .getColumnIndex(MediaStore.Audio.Media.DATA);
            int isAlarmIndex = cur
                    .getColumnIndex(MediaStore.Audio.Media.IS_ALARM);
            while (cur.moveToNext()) {
                String path = cur.getString(pathColumnIndex);
                String isAlarm = cur.getString(isAlarmIndex);
                // Only rows whose IS_ALARM column reads "1" are reused; ringtone or notification
                // rows for another file never match, since the path differs.
                if (isAlarm != null && isAlarm.equals("1")) {
                    Uri volumeUri = MediaStore.Audio.Media
                            .getContentUriForPath(path);
                    String id = cur.getString(idColumnIndex);
                    uri = Uri.withAppendedPath(volumeUri, id);
                    isSong = true;
                }
            }

            cur.close();
        }
        if (isSong) {
            RingtoneManager.setActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_ALARM, uri);
        } else {
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.IS_ALARM, true);

            Uri newUri = context.getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            RingtoneManager.setActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_ALARM, newUri);
        }
    }

    /**
     * Same flow as setAsRingtone, but with a notifications folder, the IS_NOTIFICATION flag and
     * TYPE_NOTIFICATION.
     */
    private void setAsNotification(Ringtone song) throws IOException {
        ContentValues values = new ContentValues();
        File root;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {


            root = new File(Environment.getExternalStorageDirectory(), "notifications");


        } else {
            root = context.getCacheDir();
        }

        if (!root.exists()) {
            root.mkdirs();
        }

        File file = new File(root, song.getFileName());
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (InputStream ins = context.getResources().openRawResource(
                    song.getResId());
                 OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = ins.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                os.flush();

            } catch (Exception e) {
                // A failed copy is neither kept for reuse nor registered; the caller reports it.
                file.delete();
                throw e;
            }
        }

        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        String[] projection = new String[]{MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.IS_NOTIFICATION};

        Cursor cur = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DATA + " = ?",
                new String[]{file.getAbsolutePath()}, null);
        Uri uri = null;
        boolean isSong = false;
        if (cur != null) {
            int idColumnIndex = cur.getColumnIndex(MediaStore.Audio.Media._ID);
            int pathColumnIndex = cur
                    .getColumnIndex(MediaStore.Audio.Media.DATA);
            int isNotificationIndex = cur
                    .getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION);
            while (cur.moveToNext()) {
                String path = cur.getString(pathColumnIndex);
                String isNotification = cur.getString(isNotificationIndex);
                if (isNotification != null && isNotification.equals("1")) {
                    Uri volumeUri = MediaStore.Audio.Media
                            .getContentUriForPath(path);
                    String id = cur.getString(idColumnIndex);
                    uri = Uri.withAppendedPath(volumeUri, id);
                    isSong = true;
                }
            }

            cur.close();
        }
        if (isSong) {
            RingtoneManager.setActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_NOTIFICATION, uri);
        } else {
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

            Uri newUri = context.getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            RingtoneManager.setActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_NOTIFICATION, newUri);
        }
    }

    /**
     * Deletes the MediaStore rows whose DATA equals the song's path in the Ringtones folder (or
     * the cache), then the file itself. Copies in the alarms and notifications folders are not
     * touched. If no row matches, the provider delete changes nothing.
     */
    private void deleteSongFile(Ringtone song) {
        File root;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {


            root = new File(Environment.getExternalStorageDirectory(), "Ringtones");


        } else {
            root = context.getCacheDir();
        }

        if (!root.exists()) {
            root.mkdirs();
        }

        Log.d("LOG", "dir:" + root.getPath());

        File file = new File(root, song.getFileName());


        Log.d("LOG", "file name:" + song.getFileName());


        // The content URI for the internal or external audio table is chosen from the path,
        // matching how the setAs methods registered it.
        Uri mUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        context.getContentResolver().delete(mUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});

        if (file.exists()) {
            file.delete();
        }
    }

    public void setCallback(Callback listener) {
        this.listener = listener;
    }

    /**
     * onDone is invoked each time playPreview starts a preview.
     */
    interface Callback {
        public void onDone();
    }

    /**
     * On every call, builds a new five-item popup and a new interstitial, then binds the row.
     * Recycled views keep the holder stored in their tag, and new views are inflated and given
     * one. A play click toggles that song's preview, and a row tap shows the popup and sets
     * `selected` for its actions. A null song leaves the view unbound and without listeners.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;

        // The ids 1 to 5 given to these items are the actionId values the switch below dispatches
        // on.
        TapItem ringtoneItem = new TapItem(1, "Default Ringtone", this.context.getResources().getDrawable(R.drawable.icon_ringtone));
        TapItem contactItem = new TapItem(2, "Contact Ringtone", this.context.getResources().getDrawable(R.drawable.icon_contact));
        TapItem notificationItem = new TapItem(3, "Default Notification", this.context.getResources().getDrawable(R.drawable.icon_notify));
        TapItem alarmItem = new TapItem(4, "Default Alarm", this.context.getResources().getDrawable(R.drawable.icon_alarm));
        TapItem deleteItem = new TapItem(5, "Delete Ringtone", this.context.getResources().getDrawable(R.drawable.icon_delete));

        final FastTapPopup popup = new FastTapPopup(this.context);
        popup.addItem(ringtoneItem);
        popup.addItem(contactItem);
        popup.addItem(notificationItem);
        popup.addItem(alarmItem);
        popup.addItem(deleteItem);


        // The anonymous listener below calls interstitial.a with a freshly built value each time
        // its own a method runs, always going through the current field.
        interstitial = new g(getContext());
        interstitial.a(getContext().getResources().getString(R.string.full_screen_ad_unit_id));
        com.google.android.gms.ads.c_2.a adRequest = new com.google.android.gms.ads.c_2.a();

        interstitial.a(adRequest.a());

        interstitial.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                com.google.android.gms.ads.c_2.a adRequest1 = new com.google.android.gms.ads.c_2.a();

                interstitial.a(adRequest1.a());
            }
        });


        popup.setItemClickListener(new FastTapPopup.ItemClickListener() {
            @Override
            public void onItemClick(FastTapPopup source, int pos, int actionId) {
                // Each action reads songs.get(selected) when the item is clicked. Because a row
                // tap sets `selected` right after showing the popup, that is the tapped row's
                // song.
                switch (actionId) {
                    case 1:

                        try {
                            Toast errorToast;
                            // If permission is missing, canWriteSettings has already opened the
                            // grant screen, so this branch only shows a prompt and the user must
                            // pick the action again.
                            if (canWriteSettings()) {
                                setAsRingtone(songs.get(selected));
                                errorToast = Toast.makeText(context.getApplicationContext(), "Set as ringtoon successfully ", Toast.LENGTH_SHORT);


                            } else {

                                errorToast = Toast.makeText(context.getApplicationContext(), "Allow modify system settings ==> ON ", Toast.LENGTH_LONG);

                            }


                            errorToast.show();
                        } catch (Exception e) {
                            Toast errorToast = Toast.makeText(context.getApplicationContext(), "unable to set as Ringtoon ", Toast.LENGTH_SHORT);
                            errorToast.show();
                        }
                        break;
                    case 2:
                        Intent intent = new Intent(
                                context,
                                SelectContactActivity.class);
                        // Only the index is passed, as the "position" extra, not the song itself.
                        intent.putExtra("position", selected);
                        context.startActivity(intent);
                        break;
                    case 3:
                        try {
                            if (canWriteSettings()) {
                                setAsNotification(songs.get(selected));
                                Toast.makeText(context, "Notification set successfully", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context.getApplicationContext(), "Allow modify system settings ==> ON ", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(context.getApplicationContext(), "unable to set as Notification", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 4:
                        try {
                            if (canWriteSettings()) {
                                setAsAlarm(songs.get(selected));
                                Toast.makeText(context, "Alarm set successfully", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context.getApplicationContext(), "Allow modify system settings ==> ON ", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(context.getApplicationContext(), "unable to set as Alarm", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 5:
                        // Needs no settings permission, and the toast shows whether or not a file
                        // existed.
                        deleteSongFile(songs.get(selected));
                        Toast.makeText(context, "Ringtone deleted from SD card", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {


            }
        });


        // A null convertView means there is no recycled row: the layout is inflated and its holder
        // stored as the tag so later recycles can reuse it.
        if (v == null) {
            v = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listelement, null);
            ViewHolder newHolder = new ViewHolder();
            newHolder.title = v.findViewById(R.id.txtSongName);
            newHolder.playButton = v.findViewById(R.id.btnPlayPause);
            v.setTag(newHolder);

        }

        final Ringtone song = songs.get(position);

        if (song != null) {
            holder = (ViewHolder) v.getTag();
            holder.title.setText(song.getTitle());

            // The icon follows the playing flag, so a previewing row scrolled back into view
            // still shows pause.
            if (!song.isPlaying()) {
                holder.playButton.setBackgroundResource(R.drawable.icon_play);
            } else {
                holder.playButton.setBackgroundResource(R.drawable.icon_pause);
            }

            // Stops the shared player, clears every other song's flag and repaints all holders to
            // play, then toggles this song. If it was playing it stays stopped; otherwise it
            // becomes `selected` and a new preview starts. For example, with song 2 previewing,
            // tapping song 5 clears song 2, resets every icon, then plays song 5 and shows pause
            // on its row.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Check if its time to display an interstitial ad.
                    if (adClicks == adLimit) {
                        // Show the ad if it's ready. Otherwise move on.
                        if (interstitial.a()) {
                            interstitial.b();
                        } else {
                            Log.d("admobtest", "The interstitial wasn't loaded yet.");
                        }
                        // Reset the count clicks to 1 after displaying the interstitial, so
                        // that the next ad display will be 3 clicks from now.
                        adClicks = 1;
                    } else {
                        adClicks++;
                    }

                    // Stopping here lets a tap on the playing song end in silence; playPreview
                    // would stop the player again anyway before releasing it.
                    if (Main.mediaPlayer.isPlaying()) {
                        Main.mediaPlayer.stop();
                    }

                    for (int i = 0; i < songs.size(); i++) {
                        if (songs.get(i) != song) {
                            songs.get(i).setPlaying(false);
                        }
                    }
                    for (int i = 0; i < holders.size(); i++) {
                        holders.get(i).playButton.setBackgroundResource(R.drawable.icon_play);
                    }

                    // The loop above skipped this song, so its flag still tells whether this tap
                    // pauses or starts a preview.
                    if (song.isPlaying()) {
                        holder.playButton.setBackgroundResource(R.drawable.icon_play);
                        song.setPlaying(false);
                        // This is the same object as song as long as the list hasn't changed since
                        // the row was bound.
                        songs.get(position).setPlaying(false);
                        if (Main.mediaPlayer.isPlaying()) {
                            Main.mediaPlayer.stop();
                        }
                    } else {
                        selected = position;

                        playPreview(context, song.getResId());
                        holder.playButton.setBackgroundResource(R.drawable.icon_pause);
                        song.setPlaying(true);
                        songs.get(position).setPlaying(true);
                    }
                    // Repaints every other holder to play once more, leaving pause only on this
                    // row's holder when a preview started.
                    for (ViewHolder h : holders) {
                        if (h != holder) {
                            h.playButton
                                    .setBackgroundResource(R.drawable.icon_play);
                        }
                    }
                }
            });

            holders.add(holder);

            // Shows the popup first and then sets `selected`. Popup actions run only on a later
            // item click, so they still see the new index.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.showAt(v);
                    selected = position;

                }
            });

        }

        return v;

    }

    /**
     * Caches a row's views so recycled rows skip findViewById; the same objects are kept in
     * holders for the repaint loops.
     */
    static class ViewHolder {
        private TextView title;
        private ImageView playButton;
    }

}

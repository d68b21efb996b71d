/*
 * Opens the private "ringtones_pref" SharedPreferences file once, when constructed, and keeps it
 * for this object.
 */
package com.Zentalin.Ringtones.Song.ZentalinRingtones;

import android.content.Context;
import android.content.SharedPreferences;

public class RingtonePrefs {

    private SharedPreferences prefs;

    public RingtonePrefs(Context context) {
        this.prefs = context.getSharedPreferences("ringtones_pref", Context.MODE_PRIVATE);
    }

}

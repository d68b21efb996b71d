/*
 * Holds the title, icon and id of one popup entry. The no-argument constructor gives id -1 with no
 * title or icon, and FastTapPopup hides a missing title or icon.
 */
package com.Zentalin.Ringtones.Song.ZentalinRingtones.popup;

import android.graphics.drawable.Drawable;

public class TapItem {

	private String title;
	private Drawable icon;
	private int id = -1;
	private boolean selected;

	public TapItem() {
		this(-1, null, null);
	}

	public TapItem(int id, String title, Drawable icon) {
		this.title = title;
		this.icon = icon;
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	/**
	 * When this returns true for a clicked item, FastTapPopup keeps the popup open.
	 */
	public boolean isSelected() {
		return selected;
	}
}

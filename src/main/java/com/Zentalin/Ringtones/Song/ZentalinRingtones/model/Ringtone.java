/*
 * Plain data holder for one ringtone entry: its raw resource id, display title, file name and a
 * playing flag, stored by setters without any checks.
 */
package com.Zentalin.Ringtones.Song.ZentalinRingtones.model;

/**
 * Defaults: resId 0, empty title and file name, not playing. resId is the raw resource that
 * RingtoneRepository copies out under fileName.
 */
public class Ringtone {
	
	private int resId;
	private String title;
	@SuppressWarnings("unused")
	private int position;
	@SuppressWarnings("unused")
	private boolean selected;
	private boolean playing;
	private String fileName;
	
	public Ringtone() {
		setResId(0);
		setTitle("");
		setPosition(0);		
		setSelected(false);
		setPlaying(false);
		setFileName("");
	}
	public String getTitle() {
		return title;
	}
	public void setResId(int resId) {
		this.resId = resId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
	/**
	 * Null is stored as given, so getFileName can return null after this call despite the empty
	 * default.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * Returns the flag exactly as last passed to setPlaying; nothing in this class changes it.
	 */
	public boolean isPlaying() {
		return playing;
	}
	public String getFileName() {
		return fileName;
	}
	public int getResId() {
		return resId;
	}
	
	

}

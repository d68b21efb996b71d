/*
 * Holds a contact's id and name as plain fields; a new instance starts with id 0 and an empty
 * name.
 */
package com.Zentalin.Ringtones.Song.ZentalinRingtones.model;

public class Contact {
	
	private int id;
	private String name;
	public Contact() {
		setId(0);
		setName("");
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	
	

}

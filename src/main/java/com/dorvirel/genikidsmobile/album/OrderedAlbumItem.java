/*
 * Plain holder of three text values (title, date and number), set and read with no checks or
 * conversion.
 */
package com.dorvirel.genikidsmobile.album;

public class OrderedAlbumItem {
	private String title;
	private String date;
	private String number;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}

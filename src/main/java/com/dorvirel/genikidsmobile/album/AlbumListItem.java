/*
 * Plain holder for one list row: a title and a date as text, an optional decoded Bitmap, an image
 * reference as text, and the TTAISEQ value. All are set and read through accessors with no checks.
 */
package com.dorvirel.genikidsmobile.album;

import android.graphics.Bitmap;

public class AlbumListItem {
	private String title;
	private String date;
	/**
	 * Stays null until a setter provides a decoded picture.
	 */
	private Bitmap bitmap;
	private String image;
	private String TTAISEQ;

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

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTTAISEQ() {
		return TTAISEQ;
	}

	public void setTTAISEQ(String tTAISEQ) {
		TTAISEQ = tTAISEQ;
	}
}

/*
 * Plain holder of two text values, a title and a number, set and read with no checks.
 */
package com.dorvirel.genikidsmobile.album;

public class TeacherAlmbumOrderedListItem {
	private String title;
	private String number;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}

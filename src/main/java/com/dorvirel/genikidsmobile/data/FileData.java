/*
 * Holds a file name, its width and height in whole units, and an error text.
 */
package com.dorvirel.genikidsmobile.data;

public class FileData {
	private String filename;
	private int filewidth;
	private int fileheight;
	/**
	 * error starts as an empty string rather than null, so a reader can call its methods before
	 * any setError; width and height start at 0.
	 */
	private String error = "";

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getFilewidth() {
		return filewidth;
	}

	public void setFilewidth(int filewidth) {
		this.filewidth = filewidth;
	}

	public int getFileheight() {
		return fileheight;
	}

	public void setFileheight(int fileheight) {
		this.fileheight = fileheight;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}

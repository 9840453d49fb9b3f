package com.dorvirel.genikidsmobile.studydata;

public class StudyData {
	private String conID;
	private String title;
	private int isFree;
	private String isNew;
	private int times;
	private int barHeightPixel;
	private String url;
	private int difficulty;
	private String thumbnail;
	private String thumbnailMain;
	private String thumbnailBig;

	public String getConID() {
		return conID;
	}

	public void setConID(String conID) {
		this.conID = conID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIsFree() {
		return isFree;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getBarHeightPixel() {
		return barHeightPixel;
	}

	public void setBarHeightPixel(int barHeightPixel) {
		this.barHeightPixel = barHeightPixel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getThumbnailMain() {
		return thumbnailMain;
	}

	public void setThumbnailMain(String thumbnailMain) {
		this.thumbnailMain = thumbnailMain;
	}

	public String getThumbnailBig() {
		return thumbnailBig;
	}

	public void setThumbnailBig(String thumbnailBig) {
		this.thumbnailBig = thumbnailBig;
	}
}

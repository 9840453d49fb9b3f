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

	public void setConID(String conID) {
		this.conID = conID;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public void setBarHeightPixel(int barHeightPixel) {
		this.barHeightPixel = barHeightPixel;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setThumbnailMain(String thumbnailMain) {
		this.thumbnailMain = thumbnailMain;
	}

	public void setThumbnailBig(String thumbnailBig) {
		this.thumbnailBig = thumbnailBig;
	}
}

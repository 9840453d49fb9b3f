package com.dorvirel.genikidsmobile.studydata;

public class StudyData {
	public void setConID(String conID) {
	}

	public void setTitle(String title) {
	}

	public void setIsFree(int isFree) {
	}

	public void setIsNew(String isNew) {
	}

	public void setTimes(int times) {
	}

	public void setBarHeightPixel(int barHeightPixel) {
	}

	public void setUrl(String url) {
	}

	public void setDifficulty(int difficulty) {
	}

	public void setThumbnail(String thumbnail) {
	}

	public void setThumbnailMain(String thumbnailMain) {
	}

	public void setThumbnailBig(String thumbnailBig) {
	}
}

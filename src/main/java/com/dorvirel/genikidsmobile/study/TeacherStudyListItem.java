package com.dorvirel.genikidsmobile.study;

public class TeacherStudyListItem {
	private String title;
	private String chosen;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setChosen(String chosen) {
		this.chosen = chosen;
	}
}

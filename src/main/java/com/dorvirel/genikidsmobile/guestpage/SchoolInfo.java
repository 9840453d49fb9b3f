/*
 * Mutable holder that pairs a TTINO string with a school name; both fields stay null until their
 * setters run.
 */
package com.dorvirel.genikidsmobile.guestpage;

public class SchoolInfo {
	private String TTINO;
	private String schoolName;
	
	public String getTTINO() {
		return TTINO;
	}
	public void setTTINO(String tTINO) {
		TTINO = tTINO;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	

}

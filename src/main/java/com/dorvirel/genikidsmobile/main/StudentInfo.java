package com.dorvirel.genikidsmobile.main;

import android.graphics.Bitmap;

public class StudentInfo {
	private String studentName;
	private String studentClassName;
	private String studentSchoolName;
	private Bitmap childBitmap;

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentClassName() {
		return studentClassName;
	}

	public void setStudentClassName(String studentClassName) {
		this.studentClassName = studentClassName;
	}

	public String getStudentSchoolName() {
		return studentSchoolName;
	}

	public void setStudentSchoolName(String studentSchoolName) {
		this.studentSchoolName = studentSchoolName;
	}

	public Bitmap getChildBitmap() {
		return childBitmap;
	}

	public void setChildBitmap(Bitmap childBitmap) {
		this.childBitmap = childBitmap;
	}
}

/*
 * Plain holder of fourteen text fields describing a child, a parent, a teacher, a class, a memo,
 * three mobile parts, a nickname, a status and the TTCNO and TTCID values. Each is stored exactly
 * as set, with no checks.
 */
package com.dorvirel.genikidsmobile.data;

public class Contact {
	private String status;
	/**
	 * childImage and teacherImage hold text, not decoded pictures, so turning them into images is
	 * left to the reader.
	 */
	private String childImage;
	private String childName;
	private String className;
	private String memo;
	/**
	 * The three mobile fields are separate strings that nothing here joins or validates.
	 */
	private String mobile1;
	private String mobile2;
	private String mobile3;
	private String nickName;
	private String parentName;
	private String TTCNO;
	private String teacherImage;
	private String teacherName;
	private String TTCID;

	public void setStatus(String status) {
		this.status = status;
	}

	public String getChildImage() {
		return childImage;
	}

	public void setChildImage(String childImage) {
		this.childImage = childImage;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getMobile3() {
		return mobile3;
	}

	public void setMobile3(String mobile3) {
		this.mobile3 = mobile3;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getTTCNO() {
		return TTCNO;
	}

	public void setTTCNO(String tTCNO) {
		TTCNO = tTCNO;
	}

	public String getTeacherImage() {
		return teacherImage;
	}

	public void setTeacherImage(String teacherImage) {
		this.teacherImage = teacherImage;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTTCID() {
		return TTCID;
	}

	public void setTTCID(String tTCID) {
		TTCID = tTCID;
	}
}

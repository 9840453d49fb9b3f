/*
 * Holds one school's name, phone number, address and TTINO as strings, set and read through
 * accessors that do no checking.
 */
package com.dorvirel.genikidsmobile.authentication;

public class SchoolItem {

	private String name;
	private String phonenumber;
	private String TTINO;
	private String address;
	

	public String getTTINO() {
		return TTINO;
	}

	/**
	 * The parameter differs from the field only by case, so the plain assignment sets the field.
	 */
	public void setTTINO(String tTINO) {
		TTINO = tTINO;
	}

	public String getSchoolName() {
		return name;
	}

	public String getPhoneNumber() {
		return phonenumber;
	}

	public String getAddress() {
		return address;
	}


	public void setSchoolName(String schoolName) {
		this.name = schoolName;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phonenumber = phoneNumber;
	}

	public void setAddress(String address) {
		this.address = address;
	}


}

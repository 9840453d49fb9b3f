/*
 * Holds one child's TTCID, image reference, name, class name and institution name as strings. Each
 * field is read and written through its own getter and setter, with no conversion or checks.
 */
package com.dorvirel.genikidsmobile.data;

public class ChildData {
	private String TTCID;
	private String ChildImage;
	private String ChildName;
	private String className;
	private String InstName;

	public String getChildImage() {
		return ChildImage;
	}

	public void setChildImage(String childImage) {
		ChildImage = childImage;
	}


	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}


	
	
	
	public String getTTCID() {
		return TTCID;
	}

	public void setTTCID(String tTCID) {
		TTCID = tTCID;
	}



	public String getChildName() {
		return ChildName;
	}

	public void setChildName(String childName) {
		ChildName = childName;
	}


	

	public String getInstName() {
		return InstName;
	}

	public void setInstName(String instName) {
		InstName = instName;
	}


}

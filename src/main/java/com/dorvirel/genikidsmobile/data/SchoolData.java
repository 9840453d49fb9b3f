/*
 * Holds one institute, class, check result, message or certification entry parsed by
 * SchoolDataXMLHandler; each element type fills only some of the fields, and the rest stay null or
 * 0.
 */
package com.dorvirel.genikidsmobile.data;

public class SchoolData
{
	private String InstName;
	private String Phone1;
	private String Phone2;
	private String Phone3;
	private String InstAddress;
	private String TTINO;
	private String status;
	private String ClassName;
	/**
	 * Filled from the text of a checkboolean element and kept as the raw string, with no
	 * conversion to boolean.
	 */
	private String chk;
	/**
	 * message takes the text of a massage element and authNumber that of a CertificationNum
	 * element, each such element forming a record of its own.
	 */
	private String message;
	private String authNumber;
	private String nickName;
	private String TTMID;
	private String TTCID;
	private String TTCNO;
	/**
	 * Parsed from the membertype element, where empty text becomes 0; a SchoolData built without
	 * that element also reads 0.
	 */
	private int membertype;
	private String isreapprove;
	/**
	 * Sets seven of the String fields to null explicitly, matching Java's default; the remaining
	 * fields keep their defaults, null for Strings and 0 for membertype.
	 */
	public SchoolData()
	{
		setInstAddress(null);
		setInstName(null);
		setPhone1(null);
		setPhone2(null);
		setPhone3(null);
		setStatus(null);
		setTTINO(null);
	}
	
	public String getIsreapprove() {
		return isreapprove;
	}
	public void setIsreapprove(String isreapprove) {
		this.isreapprove = isreapprove;
	}
	public int getMembertype() {
		return membertype;
	}
	public void setMembertype(int membertype) {
		this.membertype = membertype;
	}
	public String getTTCNO() {
		return TTCNO;
	}
	public void setTTCNO(String tTCNO) {
		TTCNO = tTCNO;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getTTCID() {
		return TTCID;
	}
	public void setTTCID(String tTCID) {
		TTCID = tTCID;
	}
	public String getTTMID() {
		return TTMID;
	}
	public void setTTMID(String tTMID) {
		TTMID = tTMID;
	}
	public String getAuthNumber() {
		return authNumber;
	}
	public void setAuthNumber(String authNumber) {
		this.authNumber = authNumber;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getChk() {
		return chk;
	}
	public void setChk(String chk) {
		this.chk = chk;
	}
	public String getClassName() {
		return ClassName;
	}
	public void setClassName(String className) {
		ClassName = className;
	}
	public String getTTINO() {
		return TTINO;
	}
	public void setTTINO(String tTINO) {
		TTINO = tTINO;
	}
	public String getInstName() {
		return InstName;
	}
	public void setInstName(String instName) {
		InstName = instName;
	}
	public String getPhone1()
	{
		return Phone1;
	}
	public void setPhone1(String phone1) {
		Phone1 = phone1;
	}
	public String getPhone2() {
		return Phone2;
	}
	public void setPhone2(String phone2) {
		Phone2 = phone2;
	}
	public String getPhone3() {
		return Phone3;
	}
	public void setPhone3(String phone3) {
		Phone3 = phone3;
	}
	public String getInstAddress() {
		return InstAddress;
	}
	public void setInstAddress(String instAddress) {
		InstAddress = instAddress;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}

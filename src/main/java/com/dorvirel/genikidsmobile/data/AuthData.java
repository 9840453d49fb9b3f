/*
 * Plain holder of twenty-nine fields: member and child names, images and type, class and
 * institution details, phone and mobile parts, result, check and message text, and identifiers
 * such as TTMID, TTINO, TTCNO and TTCID. Each value is stored exactly as given, with no parsing,
 * trimming or validation. equals is not overridden, so two instances holding the same values still
 * compare unequal.
 */
package com.dorvirel.genikidsmobile.data;

public class AuthData {
	/**
	 * The identifier fields keep their server-style names. Setters take a lower-cased first letter
	 * (tTMID) so the plain assignment reaches the field without needing this.
	 */
	private String TTMID;
	private String membername;
	private String membertype;
	private String memberImage;
	private String TTINO;
	private String childname;
	private String instname;
	/**
	 * Three separate phone strings. Nothing here joins or validates them, so an empty part stays
	 * empty.
	 */
	private String phone1;
	private String phone2;
	private String phone3;
	private String classname;
	/**
	 * result, chk and message are kept as raw text; what their values mean is decided only by the
	 * code that reads them.
	 */
	private String result;
	private String TTCNO;
	private String chk;
	private String message;
	/**
	 * teacherttcid, myttcid and TTCID are independent fields, so setting one never changes the
	 * others.
	 */
	private String teacherttcid;
	private String myttcid;
	private String childImage;
	private String classintro;
	private String instaddress;
	private String mobile1;
	private String mobile2;
	private String mobile3;
	private String instintro;
	/**
	 * The only non-text field. An instance that never had setInsttype called reports 0.
	 */
	private int insttype;
	private String isreapprove;
	private String nickName;
	private String TTCID;
	private String gcmId;

	public String getTTMID() {
		return TTMID;
	}

	/**
	 * Plain assignment with no null or blank check, so null is stored as is.
	 */
	public void setTTMID(String tTMID) {
		TTMID = tTMID;
	}

	public String getMembername() {
		return membername;
	}

	public void setMembername(String membername) {
		this.membername = membername;
	}

	public String getMembertype() {
		return membertype;
	}

	public void setMembertype(String membertype) {
		this.membertype = membertype;
	}

	public String getMemberImage() {
		return memberImage;
	}

	public void setMemberImage(String memberImage) {
		this.memberImage = memberImage;
	}

	public String getTTINO() {
		return TTINO;
	}

	public void setTTINO(String tTINO) {
		TTINO = tTINO;
	}

	public String getChildname() {
		return childname;
	}

	public void setChildname(String childname) {
		this.childname = childname;
	}

	public String getInstname() {
		return instname;
	}

	public void setInstname(String instname) {
		this.instname = instname;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getPhone3() {
		return phone3;
	}

	public void setPhone3(String phone3) {
		this.phone3 = phone3;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getTTCNO() {
		return TTCNO;
	}

	public void setTTCNO(String tTCNO) {
		TTCNO = tTCNO;
	}

	public String getChk() {
		return chk;
	}

	public void setChk(String chk) {
		this.chk = chk;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTeacherttcid() {
		return teacherttcid;
	}

	public void setTeacherttcid(String teacherttcid) {
		this.teacherttcid = teacherttcid;
	}

	public String getMyttcid() {
		return myttcid;
	}

	public void setMyttcid(String myttcid) {
		this.myttcid = myttcid;
	}

	public String getChildImage() {
		return childImage;
	}

	public void setChildImage(String childImage) {
		this.childImage = childImage;
	}

	public String getClassintro() {
		return classintro;
	}

	public void setClassintro(String classintro) {
		this.classintro = classintro;
	}

	public String getInstaddress() {
		return instaddress;
	}

	public void setInstaddress(String instaddress) {
		this.instaddress = instaddress;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public void setMobile3(String mobile3) {
		this.mobile3 = mobile3;
	}

	public String getInstintro() {
		return instintro;
	}

	public void setInstintro(String instintro) {
		this.instintro = instintro;
	}

	public int getInsttype() {
		return insttype;
	}

	public void setInsttype(int insttype) {
		this.insttype = insttype;
	}

	public void setIsreapprove(String isreapprove) {
		this.isreapprove = isreapprove;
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

	public void setGcmId(String gcmId) {
		this.gcmId = gcmId;
	}
}

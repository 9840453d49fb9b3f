/*
 * Holds one talk entry, comment, notice or message parsed by TalkDataXMLHandler; which fields get
 * values depends on the child elements inside the record element, and absent ones stay null for
 * Strings and 0 for ints.
 */
package com.dorvirel.genikidsmobile.data;

public class TalkData
{
	private String TTCID;
	private String TeacherImage;
	private String Comment;
	private String TCWriteDate;
	/**
	 * TalkWriteDate and TCWriteDate are kept as the raw strings from the XML, with no date
	 * parsing.
	 */
	private String TalkWriteDate;
	private String TalkSubject;
	private String TalkImage;
	/**
	 * CountComments, category, TalkImageWidth and TalkImageHeight come from element text through
	 * Integer.parseInt, with empty text stored as 0.
	 */
	private int CountComments;
	private int category;
	private String TTTSEQ;
	/**
	 * rowcount and state are not set by TalkDataXMLHandler, so after parsing they hold 0 and null
	 * unless a caller sets them.
	 */
	private int rowcount;
	private String TTTCSEQ;
	private String DayOfTheWeek;
	/**
	 * Filled from the text of a massage element, which opens and appends its own record.
	 */
	private String message;
	private String isNew;
	private String state;
	/**
	 * Kept as the raw element string; TalkDataXMLHandler does no numeric conversion on it.
	 */
	private String aftertttcseqhint;
	private String nickName;
	/**
	 * Filled from an element named contents, not TalkContents; talkcontents is the record element
	 * itself.
	 */
	private String TalkContents;
	private int TalkImageWidth;
	private int TalkImageHeight;
	/**
	 * Set from isExistImage text parsed as an int with no empty-text fallback, so an empty element
	 * throws during parsing instead of storing 0.
	 */
	private int isExistImage;
	private String ChildName;
	
	public String getChildName() {
		return ChildName;
	}
	public void setChildName(String childName) {
		ChildName = childName;
	}
	public int getIsExistImage() {
		return isExistImage;
	}
	public void setIsExistImage(int isExistImage) {
		this.isExistImage = isExistImage;
	}
	public int getTalkImageWidth() {
		return TalkImageWidth;
	}
	public void setTalkImageWidth(int talkImageWidth) {
		TalkImageWidth = talkImageWidth;
	}
	public int getTalkImageHeight() {
		return TalkImageHeight;
	}
	public void setTalkImageHeight(int talkImageHeight) {
		TalkImageHeight = talkImageHeight;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getAftertttcseqhint() {
		return aftertttcseqhint;
	}
	public void setAftertttcseqhint(String aftertttcseqhint) {
		this.aftertttcseqhint = aftertttcseqhint;
	}
	public String getTeacherImage() {
		return TeacherImage;
	}
	public void setTeacherImage(String teacherImage) {
		TeacherImage = teacherImage;
	}
	public String getDayOfTheWeek() {
		return DayOfTheWeek;
	}
	public void setDayOfTheWeek(String dayOfTheWeek) {
		DayOfTheWeek = dayOfTheWeek;
	}
	public String getIsNew() {
		return isNew;
	}
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
	public String getTTTCSEQ() {
		return TTTCSEQ;
	}
	public void setTTTCSEQ(String tTTCSEQ) {
		TTTCSEQ = tTTCSEQ;
	}
	public String getTTCID() {
		return TTCID;
	}
	public void setTTCID(String tTCID) {
		TTCID = tTCID;
	}
	public String getComment() {
		return Comment;
	}
	public void setComment(String comment) {
		Comment = comment;
	}
	public String getTCWriteDate() {
		return TCWriteDate;
	}
	public void setTCWriteDate(String tCWriteDate) {
		TCWriteDate = tCWriteDate;
	}
	public String getTalkImage() {
		return TalkImage;
	}
	public void setTalkImage(String talkImage) {
		TalkImage = talkImage;
	}
	public String getTalkContents() {
		return TalkContents;
	}
	public void setTalkContents(String talkContents) {
		TalkContents = talkContents;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public int getCategory()
	{
		return category;
	}
	public int getCountComments()
	{
		return CountComments;
	}
	public void setCountComments(int countComments) {
		CountComments = countComments;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getTalkSubject() {
		return TalkSubject;
	}
	public void setTalkSubject(String talkSubject) {
		TalkSubject = talkSubject;
	}
	public String getTalkWriteDate() {
		return TalkWriteDate;
	}
	public void setTalkWriteDate(String talkWriteDate) {
		TalkWriteDate = talkWriteDate;
	}
	public String getTTTSEQ() {
		return TTTSEQ;
	}
	public void setTTTSEQ(String tTTSEQ) {
		TTTSEQ = tTTSEQ;
	}
	public int getRowcount() {
		return rowcount;
	}
	public void setRowcount(int rowcount) {
		this.rowcount = rowcount;
	}
}

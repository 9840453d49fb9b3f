/*
 * Holds one album entry read from an XML response. It carries the image reference and pixel size,
 * a new-entry flag, child name, subject, write and target dates, the target dates on either side,
 * and result and message text. AlbumDataXMLHandler creates each record and fills it through the
 * setters as child elements close; the setters store values without converting or checking them.
 */
package com.dorvirel.genikidsmobile.data;

public class AlbumData {
	private String TTAISEQ;//AI시퀸스
	private String AlbumImage;// 앨범이미지
	/**
	 * Defaults to 0, and the handler also stores 0 when the element text is empty, so 0 covers
	 * both a missing and an empty element.
	 */
	private int AlbumImageWidth;// 앨범이미지 가로사이즈
	private int AlbumImageHeight;// 앨범이미지 세로사이즈
	/**
	 * Like the sizes, this stays 0 when the element is missing or empty; the handler stores any
	 * other parsed number as is, without checking for 1 or 0.
	 */
	private int isNew;// 신규등록여부, 1 신규, 0 기존
	private String ChildName;
	private String AlbumSubject;// 앨범제목
	/**
	 * All dates here are kept as the raw element text; no date format is parsed or checked.
	 */
	private String AlbumWriteDate;// 앨범작성일
	private String AlbumTargetDate;// 앨범목표일

	private String afterttaiseqhint;
	private String TTASEQ;// 앨범 시퀸스

	private String beforealbumtargetdate;// 이전 앨범날짜
	private String afteralbumtargetdate;// 이후 앨범날짜

	/**
	 * Only the massage element sets this, and only the result element sets result; a massage
	 * record goes into the list when that element closes.
	 */
	private String message;
	private String result;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getAlbumTargetDate() {
		return AlbumTargetDate;
	}

	public void setAlbumTargetDate(String albumTargetDate) {
		AlbumTargetDate = albumTargetDate;
	}

	public int getAlbumImageWidth() {
		return AlbumImageWidth;
	}

	public void setAlbumImageWidth(int albumImageWidth) {
		AlbumImageWidth = albumImageWidth;
	}

	public int getAlbumImageHeight() {
		return AlbumImageHeight;
	}

	public void setAlbumImageHeight(int albumImageHeight) {
		AlbumImageHeight = albumImageHeight;
	}

	public String getTTAISEQ() {
		return TTAISEQ;
	}

	public void setTTAISEQ(String tTAISEQ) {
		TTAISEQ = tTAISEQ;
	}

	public String getAlbumImage() {
		return AlbumImage;
	}

	public void setAlbumImage(String albumImage) {
		AlbumImage = albumImage;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public String getAfterttaiseqhint() {
		return afterttaiseqhint;
	}

	public void setAfterttaiseqhint(String afterttaiseqhint) {
		this.afterttaiseqhint = afterttaiseqhint;
	}

	public String getTTASEQ() {
		return TTASEQ;
	}

	public void setTTASEQ(String tTASEQ) {
		TTASEQ = tTASEQ;
	}

	public String getChildName() {
		return ChildName;
	}

	public void setChildName(String childName) {
		ChildName = childName;
	}

	public String getAlbumSubject() {
		return AlbumSubject;
	}

	public void setAlbumSubject(String albumSubject) {
		AlbumSubject = albumSubject;
	}

	public String getAlbumWriteDate() {
		return AlbumWriteDate;
	}

	public void setAlbumWriteDate(String albumWriteDate) {
		AlbumWriteDate = albumWriteDate;
	}

	public String getBeforealbumtargetdate() {
		return beforealbumtargetdate;
	}

	public void setBeforealbumtargetdate(String beforealbumtargetdate) {
		this.beforealbumtargetdate = beforealbumtargetdate;
	}

	public String getAfteralbumtargetdate() {
		return afteralbumtargetdate;
	}

	public void setAfteralbumtargetdate(String afteralbumtargetdate) {
		this.afteralbumtargetdate = afteralbumtargetdate;
	}
}

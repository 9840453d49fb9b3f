/*
 * Holder of an author, a date and contents as text, plus the TalkData record they came with. All
 * are set and read as given, with no copying or checks.
 */
package com.dorvirel.genikidsmobile.extra;

import com.dorvirel.genikidsmobile.data.TalkData;

public class ReplyInfo {
	private String author;
	private String date;
	private String contents;
	/** the comment's record as the server sent it (writer TTCID, TTTCSEQ) */
	private TalkData data;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public TalkData getData() {
		return data;
	}

	public void setData(TalkData data) {
		this.data = data;
	}
}

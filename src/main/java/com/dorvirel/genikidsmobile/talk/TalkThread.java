/*
 * Plain data holder for one talk thread: each field has a getter and setter that store and return
 * the value unchanged, with no validation or conversion.
 */
package com.dorvirel.genikidsmobile.talk;

public class TalkThread {
	
	private String author; //作者
	private String dateWrote; //上传日期
	private String title; //标题
	/**
	 * Counts are kept as strings, so callers must parse them before doing arithmetic or numeric
	 * sorting.
	 */
	private String numberOfReplies; //评论数
	private String clickedNumber; //点击数
	private String TTTSEQ;
	private String category; 
	/**
	 * Stored independently of category; setting either one leaves the other unchanged, so callers
	 * must keep the two in step.
	 */
	private int categoryint; 
	
	public int getCategoryint() {
		return categoryint;
	}
	public void setCategoryint(int categoryint) {
		this.categoryint = categoryint;
	}
	public String getTTTSEQ(){
		return TTTSEQ;
	}
	public void setTTTSEQ(String tTTSEQ){
		TTTSEQ = tTTSEQ;
	}
	public String getClickedNumber() {
		return clickedNumber;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNumberOfReplies() {
		return numberOfReplies;
	}
	public void setNumberOfReplies(String numberOfReplies) {
		this.numberOfReplies = numberOfReplies;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getDateWrote() {
		return dateWrote;
	}
	public void setDateWrote(String dateWrote) {
		this.dateWrote = dateWrote;
	}
	public void setClickedNumber(String clickedNumber) {
		this.clickedNumber = clickedNumber;
	}
	
}

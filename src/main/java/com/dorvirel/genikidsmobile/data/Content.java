/*
 * Describes one content item as fourteen String fields, including values that read as numbers or
 * markers, such as times, BarHeightPixel and isFree. All of them are kept as text with no parsing
 * or checking. It implements Serializable, and since every field is a String the whole object can
 * go through Java serialization. Setters store what they are given, so callers must convert and
 * validate values themselves.
 */
package com.dorvirel.genikidsmobile.data;

import java.io.Serializable;

public class Content implements Serializable {
	private String ConID;
	private String title;
	private String isFree;
	private String subject;
	private String times;
	private String BarHeightPixel;
	private String url;
	private String thumbnail;
	private String status;
	private String difficulty;
	private String thumbnail_main2;
	private String thumbnail_main3;
	private String isNew;
	
	private String groupName;
	
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	/**
	 * Sets all fourteen fields to null through their setters, which gives the same result as
	 * Java's default values. Because it goes through the setters, any logic placed in a setter
	 * also runs here.
	 */
	public Content(){
		setConID(null);
		settitle(null);
		setisFree(null);
		setsubject(null);
		settimes(null);
		setBarHeightPixel(null);
		seturl(null);
		setthumbnail(null);
		setstatus(null);
		setDifficulty(null);
		setThumbnail_main2(null);
		setThumbnail_main3(null);	
		setIsNew(null);
		setGroupName(null);
	}
	
	/**
	 * Accessor names mix casing, for example settitle and getstatus beside setDifficulty and
	 * getIsNew, so each caller must use the exact spelling shown.
	 */
	public void setstatus(String status)
	{
		this.status = status;
	}
	public void setConID(String conID)
	{
		this.ConID = conID;
	}
	public void settitle(String title)
	{
		this.title = title;
	}
	public void setisFree(String isfree)
	{
		this.isFree = isfree;
	}
	public void setsubject(String subject)
	{
		this.subject = subject;
	}
	public void settimes(String times)
	{
		this.times = times;
	}
	public void setBarHeightPixel(String barheightpixel)
	{
		this.BarHeightPixel = barheightpixel;
	}
	public void seturl(String url)
	{
		this.url = url;
	}
	public void setthumbnail(String thumbnail)
	{
		this.thumbnail = thumbnail;
	}
	
	public String getstatus()
	{
		return this.status;
	}
	public String getConID()
	{
		return this.ConID;
	}
	public String gettitle()
	{
		return this.title;
	}
	public String getisFree()
	{
		return this.isFree;
	}
	public String getsubject()
	{
		return this.subject;
	}
	public String gettimes()
	{
		return this.times;
	}
	public String getBarHeightPixel()
	{
		return this.BarHeightPixel;
	}
	public String geturl()
	{
		return this.url ;
	}
	public String getthumbnail()
	{
		return this.thumbnail;
	}
	public String getDifficulty() {
		return difficulty;
	}
	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}
	public String getThumbnail_main3() {
		return thumbnail_main3;
	}
	public void setThumbnail_main3(String thumbnail_main3) {
		this.thumbnail_main3 = thumbnail_main3;
	}
	public String getThumbnail_main2() {
		return thumbnail_main2;
	}
	public void setThumbnail_main2(String thumbnail_main2) {
		this.thumbnail_main2 = thumbnail_main2;
	}
	public String getIsNew() {
		return isNew;
	}
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
}

/*
 * Holds one set of Inst settings as plain String fields: name, TTINO, three phones, address, intro
 * text, a skin type and several named images. It also holds four numbered image slots with title,
 * width and height, an attachments setting, a second skin image and a message. No constructor is
 * declared, so every field is null until its setter runs, and each setter stores its argument
 * unchanged with no validation. Values that look numeric or boolean are never parsed here, so
 * conversion is left to callers.
 */
package com.dorvirel.genikidsmobile.data;

public class InstData {

	private String InstName;
	private String TTINO;
	private String Phone1;
	private String Phone2;
	private String Phone3;
	private String InstAddress;
	private String InstIntro;
	/**
	 * Kept as a String; nothing here limits it to a fixed set of values or links it to the skin
	 * image fields.
	 */
	private String InstSkinType;
	
	/**
	 * Separate named image Strings, each with its own getter and setter; none falls back to
	 * another when null or empty.
	 */
	private String InstImageSkin;
	private String InstImageCar;
	private String InstImageMenu;
	private String InstImageEvent;
	private String InstImageSchedule;
	private String InstImageTokTok;
	
	/**
	 * Four numbered slots, each spread across four parallel fields (image, title, width, height)
	 * that share the slot number. There is no indexed access, so code that walks the slots must
	 * call getInstImage1 through getInstImage4 by name. Adding a fifth slot means four new fields
	 * and eight new accessors.
	 */
	private String InstImage1;
	private String InstImage2;
	private String InstImage3;
	private String InstImage4;
	private String InstImage1Title;
	private String InstImage2Title;
	private String InstImage3Title;
	private String InstImage4Title;
	/**
	 * Width and height stay Strings, so a caller sizing an image must parse them and handle null,
	 * empty or non-numeric text; for example, Integer.parseInt on null throws
	 * NumberFormatException.
	 */
	private String InstImage1Width;	
	private String InstImage2Width;
	private String InstImage3Width;
	private String InstImage4Width;
	private String InstImage1Height;
	private String InstImage2Height;
	private String InstImage3Height;
	private String InstImage4Height;
	/**
	 * Stored as given; no code here turns it into a boolean, so callers decide which strings count
	 * as enabled.
	 */
	private String isUseAttachments;
	
	private String InstImageSkin2;
	private String message;

	/**
	 * Accessors do not follow the field order. The pairs for TokTok, message and the second skin
	 * image come first, and the other named images sit at the end of the class.
	 */
	public String getInstImageTokTok() {
		return InstImageTokTok;
	}
	public void setInstImageTokTok(String instImageTokTok) {
		InstImageTokTok = instImageTokTok;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getInstImageSkin2() {
		return InstImageSkin2;
	}
	public void setInstImageSkin2(String instImageSkin2) {
		InstImageSkin2 = instImageSkin2;
	}
	public String getInstSkinType() {
		return InstSkinType;
	}
	public void setInstSkinType(String instSkinType) {
		InstSkinType = instSkinType;
	}
	/**
	 * Each slot's accessors are grouped together in slot order (image, then title, width and
	 * height), so slot 1 ends before slot 2 begins.
	 */
	public String getInstImage1() {
		return InstImage1;
	}
	public void setInstImage1(String instImage1) {
		InstImage1 = instImage1;
	}
	public String getInstImage1Title() {
		return InstImage1Title;
	}
	public void setInstImage1Title(String instImage1Title) {
		InstImage1Title = instImage1Title;
	}
	public String getInstImage1Width() {
		return InstImage1Width;
	}
	public void setInstImage1Width(String instImage1Width) {
		InstImage1Width = instImage1Width;
	}
	public String getInstImage1Height() {
		return InstImage1Height;
	}
	public void setInstImage1Height(String instImage1Height) {
		InstImage1Height = instImage1Height;
	}
	public String getInstImage2() {
		return InstImage2;
	}
	public void setInstImage2(String instImage2) {
		InstImage2 = instImage2;
	}
	public String getInstImage2Title() {
		return InstImage2Title;
	}
	public void setInstImage2Title(String instImage2Title) {
		InstImage2Title = instImage2Title;
	}
	public String getInstImage2Width() {
		return InstImage2Width;
	}
	public void setInstImage2Width(String instImage2Width) {
		InstImage2Width = instImage2Width;
	}
	public String getInstImage2Height() {
		return InstImage2Height;
	}
	public void setInstImage2Height(String instImage2Height) {
		InstImage2Height = instImage2Height;
	}
	public String getInstImage3() {
		return InstImage3;
	}
	public void setInstImage3(String instImage3) {
		InstImage3 = instImage3;
	}
	public String getInstImage3Title() {
		return InstImage3Title;
	}
	public void setInstImage3Title(String instImage3Title) {
		InstImage3Title = instImage3Title;
	}
	public String getInstImage3Width() {
		return InstImage3Width;
	}
	public void setInstImage3Width(String instImage3Width) {
		InstImage3Width = instImage3Width;
	}
	public String getInstImage3Height() {
		return InstImage3Height;
	}
	public void setInstImage3Height(String instImage3Height) {
		InstImage3Height = instImage3Height;
	}
	public String getInstImage4() {
		return InstImage4;
	}
	public void setInstImage4(String instImage4) {
		InstImage4 = instImage4;
	}
	public String getInstImage4Title() {
		return InstImage4Title;
	}
	public void setInstImage4Title(String instImage4Title) {
		InstImage4Title = instImage4Title;
	}
	public String getInstImage4Width() {
		return InstImage4Width;
	}
	public void setInstImage4Width(String instImage4Width) {
		InstImage4Width = instImage4Width;
	}
	public String getInstImage4Height() {
		return InstImage4Height;
	}
	public void setInstImage4Height(String instImage4Height) {
		InstImage4Height = instImage4Height;
	}
	public String getIsUseAttachments() {
		return isUseAttachments;
	}
	public void setIsUseAttachments(String isUseAttachments) {
		this.isUseAttachments = isUseAttachments;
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
	public String getInstAddress() {
		return InstAddress;
	}
	public void setInstAddress(String instAddress) {
		InstAddress = instAddress;
	}
	public String getPhone1() {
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

	public String getInstImageSkin() {
		return InstImageSkin;
	}
	public void setInstImageSkin(String instImageSkin) {
		InstImageSkin = instImageSkin;
	}
	public String getInstImageSchedule() {
		return InstImageSchedule;
	}

	public void setInstImageSchedule(String instImageSchedule) {
		InstImageSchedule = instImageSchedule;
	}

	public String getInstImageEvent() {
		return InstImageEvent;
	}

	public void setInstImageEvent(String instImageEvent) {
		InstImageEvent = instImageEvent;
	}

	public String getInstImageMenu() {
		return InstImageMenu;
	}

	public void setInstImageMenu(String instImageMenu) {
		InstImageMenu = instImageMenu;
	}

	public String getInstImageCar() {
		return InstImageCar;
	}

	public void setInstImageCar(String instImageCar) {
		InstImageCar = instImageCar;
	}

	public String getInstIntro() {
		return InstIntro;
	}

	public void setInstIntro(String instIntro) {
		InstIntro = instIntro;
	}	

}

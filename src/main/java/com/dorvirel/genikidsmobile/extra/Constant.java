/*
 * Holds app-wide constants: server URLs for reading and uploading images and data, integer codes
 * for sounds and page positions, and local storage and file names. Every field is static final, so
 * each value is fixed once the class loads.
 */
package com.dorvirel.genikidsmobile.extra;

import android.os.Environment;

public class Constant {
	/**
	 * The image folder URLs here all end with a slash, so a file name is appended directly.
	 */
	public static final String URL = "https://www.school-portal.example/file/";
	/**
	 * Same string as schoolURL.
	 */
	public static final String site_url = "https://www.school-portal.example/file/AttachedFile_Image/";
	public static final String albumURL = "https://www.school-portal.example/file/Album_Image/";
	/**
	 * Upload constants point at server script pages rather than at folders.
	 */
	public static final String imguploadURL = "https://www.school-portal.example/file/AlbumImage_Mobile.asp";
	/**
	 * Ends with "?", so a query such as cmd=getversion is appended with no separator.
	 */
	public static final String getURL = "https://www.school-portal.example/Mobile/android/?";
	public static final String lunchURL = "https://www.school-portal.example/file/LunchMenu_Image/";
	public static final String uploadURL = "https://www.school-portal.example/file/LunchMenuImage_Mobile.asp";
	public static final String infoURL = "https://www.school-portal.example/file/Institution_Image/";
	public static final String NEWGENI_URL = "https://www.content-portal.example/mobile/android/NewContents/getcontentslistv13/?";
	public static final String testURL = "https://new.content-portal.example/Mobile/android/genitoktok/?";
	public static final String talkURL = "https://www.school-portal.example/file/Talk_Image/";
	public static final String uploadURLTalk = "https://www.school-portal.example/file/TalkImage_Mobile.asp";
	public static final String schoolURL = "https://www.school-portal.example/file/AttachedFile_Image/";
	public static final String uploadURLFile = "https://www.school-portal.example/file/AttachedFileImage_Mobile.asp";
	public static final String imageURL = "https://www.school-portal.example/file/TeacherProfile_Image/";
	public static final String uploadURLTeacher = "https://www.school-portal.example/file/TeacherProfileImage_Mobile.asp";
	public static final String childURL = "https://www.school-portal.example/file/Member_Image/";
	public static final String uploadURLChild = "https://www.school-portal.example/file/MemberChildImage_Mobile.asp";
	/**
	 * Equals getURL with the cmd=getversion query already attached.
	 */
	public static final String updateURL = "https://www.school-portal.example/Mobile/android/?cmd=getversion";

	/**
	 * W codes run 10 to 14 and M codes run 15 to 19, so the two groups never overlap and every
	 * sound code is distinct.
	 */
	public static final int SOUND_W_1 = 10;
	public static final int SOUND_W_2 = 11;
	public static final int SOUND_W_3 = 12;
	public static final int SOUND_W_4 = 13;
	public static final int SOUND_W_5 = 14;

	public static final int SOUND_M_1 = 15;
	public static final int SOUND_M_2 = 16;
	public static final int SOUND_M_3 = 17;
	public static final int SOUND_M_4 = 18;
	public static final int SOUND_M_5 = 19;
	
	/**
	 * Page positions are numbered 0, 1 and 2 from left to right.
	 */
	public static final int PAGE_LEFT = 0;
	public static final int PAGE_MIDDLE = 1;
	public static final int PAGE_RIGHT = 2;
	
	/**
	 * Built once at class load from the external storage root plus "/genitoktok/images", so it
	 * does not follow later storage changes.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory()+"/genitoktok"+"/images";
	public static final String appName = "com.genikids.genikidsmobile";
	public static final String app = "com.dorvirel.genikidsmobile";
	/**
	 * Holds only a file name, with no directory attached.
	 */
	public static final String authFile = "authentication.txt";
}

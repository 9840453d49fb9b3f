/*
 * SAX callbacks that turn a content-list XML response into a StudyDataList. startElement clears
 * the text buffer and opens a new StudyData at each content tag, and characters collects the text.
 * endElement stores that text in the field matching the tag, or appends the finished item when
 * content closes. Read the result with getList after parsing.
 */
package com.dorvirel.genikidsmobile.studydata;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StudyDataXMLHandler extends DefaultHandler {

	private StudyData StudyData;
	private StringBuilder currentValue = null;
	private String status = null;
	private StudyDataList StudyDataList = new StudyDataList();

	public StudyDataXMLHandler() {
		currentValue = new StringBuilder();
	}

	public StudyDataList getList() {
		return StudyDataList;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// The buffer is reset at every start tag, so a leaf element's buffer holds only its own
		// text, untrimmed.
		currentValue = new StringBuilder();

		if (localName.equalsIgnoreCase("response status"))
			status = atts.getValue(0);
		else if (localName.equalsIgnoreCase("content"))
			StudyData = new StudyData();
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Child tags write into the StudyData opened by the last content start, and repeated tags
		// keep the last value. isFree, times, BarHeightPixel and difficulty go through
		// Integer.parseInt, so text like "abc" or " 3" throws NumberFormatException out of the
		// parse.
		if (localName.equalsIgnoreCase("content")) {

			// This adds the object startElement created; the next content tag starts a new one, so
			// each item is added once.
			StudyDataList.add(StudyData);

		} else if (localName.equalsIgnoreCase("ConID"))
			StudyData.setConID(currentValue.toString());
		else if (localName.equalsIgnoreCase("title"))
			StudyData.setTitle(currentValue.toString());
		else if (localName.equalsIgnoreCase("isFree"))
			StudyData.setIsFree(Integer.parseInt(currentValue.toString()));

		else if (localName.equalsIgnoreCase("isNew"))
			StudyData.setIsNew(currentValue.toString());

		else if (localName.equalsIgnoreCase("times"))
			StudyData.setTimes(Integer.parseInt(currentValue.toString()));

		else if (localName.equalsIgnoreCase("BarHeightPixel"))
			StudyData.setBarHeightPixel(Integer.parseInt(currentValue
					.toString()));

		else if (localName.equalsIgnoreCase("url"))
			StudyData.setUrl(currentValue.toString());
		else if (localName.equalsIgnoreCase("difficulty"))
			StudyData.setDifficulty(Integer.parseInt(currentValue.toString()));
		else if (localName.equalsIgnoreCase("thumbnail"))
			StudyData.setThumbnail(currentValue.toString());
		else if (localName.equalsIgnoreCase("thumbnailMain"))
			StudyData.setThumbnailMain(currentValue.toString());
		else if (localName.equalsIgnoreCase("thumbnailBig"))
			StudyData.setThumbnailBig(currentValue.toString());

	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one element's text in several chunks, so the text is appended rather
		// than assigned.
		currentValue.append(ch, start, length);
	}

	public void endDocument() throws SAXException {

	}

}

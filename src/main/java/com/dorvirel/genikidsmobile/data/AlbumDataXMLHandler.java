/*
 * Parses an album XML response with SAX into an AlbumDataList. startElement clears the text buffer
 * and, on a record tag, starts a new AlbumData, and characters appends text to the buffer.
 * endElement copies the buffered text into the matching field of the current record, converting
 * sizes and the new flag to int. Field elements always update whichever record started last, and a
 * record joins the list when its record tag or a massage tag closes.
 */
package com.dorvirel.genikidsmobile.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlbumDataXMLHandler extends DefaultHandler {
	private AlbumData AlbumData;
	private StringBuilder currentValue = null;
	private String status = null;
	private AlbumDataList AlbumDataList = new AlbumDataList();

	public AlbumDataXMLHandler() {
		currentValue = new StringBuilder();
	}

	/**
	 * Returns the same list the callbacks fill, so read it only after parsing has finished.
	 */
	public AlbumDataList getList() {
		return AlbumDataList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// reset the current value
		currentValue = new StringBuilder();

		if (localName.equalsIgnoreCase("response status")) {
			status = atts.getValue(0);
		} else if (localName.equalsIgnoreCase("albumlist")
				|| localName.equalsIgnoreCase("albumlist_r")
				|| localName.equalsIgnoreCase("albumcontents_r")
				|| localName.equalsIgnoreCase("albumcontents")
				|| localName.equalsIgnoreCase("albumrecentimages")
				|| localName.equalsIgnoreCase("massage")) {

			// A massage element also gets a fresh record here, which is added when massage closes,
			// so that record holds the message plus any fields closed between its start and end
			// tags.
			AlbumData = new AlbumData();

		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("albumlist")
				|| localName.equalsIgnoreCase("albumlist_r")
				|| localName.equalsIgnoreCase("albumcontents_r")
				|| localName.equalsIgnoreCase("albumcontents")
				|| localName.equalsIgnoreCase("albumrecentimages")) {
			// The record is added by reference; the next record tag creates a new object, so list
			// entries stay distinct.
			AlbumDataList.add(AlbumData);
		} else if (localName.equalsIgnoreCase("TTAISEQ")) {
			AlbumData.setTTAISEQ(currentValue.toString());
		} else if (localName.equalsIgnoreCase("AlbumImage")) {
			AlbumData.setAlbumImage(currentValue.toString());
		} else if (localName.equalsIgnoreCase("AlbumImageWidth")) {
			// Empty text maps to 0 instead of being parsed; text that is not a plain integer, such
			// as " 640" with a leading space, makes Integer.parseInt throw NumberFormatException
			// out of the parse.
			if (currentValue.toString().equals(""))
				AlbumData.setAlbumImageWidth(0);
			else
				AlbumData
						.setAlbumImageWidth(Integer.parseInt(currentValue.toString()));
		} else if (localName.equalsIgnoreCase("AlbumImageHeight")) {
			if (currentValue.toString().equals(""))
				AlbumData.setAlbumImageHeight(0);
			else
				AlbumData.setAlbumImageHeight(Integer.parseInt(currentValue
						.toString()));
		} else if (localName.equalsIgnoreCase("isNew")) {
			if (currentValue.toString().equals(""))
				AlbumData.setIsNew(0);
			else
				AlbumData.setIsNew(Integer.parseInt(currentValue.toString()));
		} else if (localName.equalsIgnoreCase("afterttaiseqhint")) {
			AlbumData.setAfterttaiseqhint(currentValue.toString());
		} else if (localName.equalsIgnoreCase("TTASEQ")) {
			AlbumData.setTTASEQ(currentValue.toString());
		} else if (localName.equalsIgnoreCase("ChildName")) {
			AlbumData.setChildName(currentValue.toString());
		} else if (localName.equalsIgnoreCase("AlbumSubject")) {
			AlbumData.setAlbumSubject(currentValue.toString());
		} else if (localName.equalsIgnoreCase("AlbumWriteDate")) {
			AlbumData.setAlbumWriteDate(currentValue.toString());
		} else if (localName.equalsIgnoreCase("beforealbumtargetdate")) {
			AlbumData.setBeforealbumtargetdate(currentValue.toString());
		} else if (localName.equalsIgnoreCase("afteralbumtargetdate")) {
			AlbumData.setAfteralbumtargetdate(currentValue.toString());
		} else if (localName.equalsIgnoreCase("AlbumTargetDate")) {
			AlbumData.setAlbumTargetDate(currentValue.toString());
		} else if (localName.equalsIgnoreCase("result")) {
			// Result is stored on the current record without adding it; it reaches the list only
			// if that record's massage or record tag closes later.
			AlbumData.setResult(currentValue.toString());
		} else if (localName.equalsIgnoreCase("massage")) {
			AlbumData.setMessage(currentValue.toString());
			AlbumDataList.add(AlbumData);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one element's text in several chunks, so they are appended: "Sum" then
		// "mer" gives "Summer" at the end tag.
		currentValue.append(ch, start, length);

	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

}

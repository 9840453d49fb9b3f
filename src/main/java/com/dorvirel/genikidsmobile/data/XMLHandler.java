/*
 * Turns a SAX parse of an XML response into a ContentList of Content objects. startElement clears
 * the text buffer and opens a new Content at each content tag, or records the status when a
 * response tag opens. characters collects element text. endElement passes that text to the
 * matching setter on the current Content, and adds the Content to the list when its content tag
 * closes. After parsing, getList returns the filled list.
 */
package com.dorvirel.genikidsmobile.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler
{
	/**
	 * The Content being filled. It is replaced at each opening content tag, so child values always
	 * go to the most recent one.
	 */
	private Content content;
	/**
	 * Recreated at every start tag, so at a leaf element's end tag it holds only that element's
	 * text.
	 */
	private StringBuilder currentValue = null;
	private String status = null;
	private ContentList contentList = new ContentList();

	public XMLHandler()
	{
		currentValue = new StringBuilder();
	}

	public ContentList getList()
	{
		return contentList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		// Reset the current value to an empty container
		currentValue = new StringBuilder();

		// If we find the "response" tag in the XML then the
		// tag contains the "status" attribute we're looking for
		if (localName.equalsIgnoreCase("response"))
		{
			// The attribute is read by position, so the status must be the response tag's first
			// attribute, whatever its name.
			status = atts.getValue(0);
		}
		else if (localName.equalsIgnoreCase("content"))
		{
			content = new Content();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// If we find an "content" tag we must insert the contents
		// we've built up into the contentList
		if (localName.equalsIgnoreCase("content"))
		{
			// Each content element gets its own object from startElement, so the list entries are
			// distinct.
			contentList.add(content);
		}
		else if (localName.equalsIgnoreCase("ConID"))
			content.setConID(currentValue.toString());
		else if (localName.equalsIgnoreCase("title"))
			content.settitle(currentValue.toString());
		else if (localName.equalsIgnoreCase("isNew"))
			content.setIsNew(currentValue.toString());
		else if (localName.equalsIgnoreCase("isFree"))
			content.setisFree(currentValue.toString());
		else if (localName.equalsIgnoreCase("subject"))
			content.setsubject(currentValue.toString());
		else if (localName.equalsIgnoreCase("times"))
			content.settimes(currentValue.toString());
		else if (localName.equalsIgnoreCase("BarHeightPixel"))
			content.setBarHeightPixel(currentValue.toString());
		else if (localName.equalsIgnoreCase("url"))
			content.seturl(currentValue.toString());
		else if (localName.equalsIgnoreCase("difficulty"))
			content.setDifficulty(currentValue.toString());
		else if (localName.equalsIgnoreCase("thumbnail"))
			content.setthumbnail(currentValue.toString());
		else if (localName.equalsIgnoreCase("thumbnailBig"))
			content.setThumbnail_main3(currentValue.toString());
		else if (localName.equalsIgnoreCase("groupname"))
			content.setGroupName(currentValue.toString());
		else if (localName.equalsIgnoreCase("thumbnailMain"))
			content.setThumbnail_main2(currentValue.toString());
		else if (localName.equalsIgnoreCase("response"))
		{
			// The response tag closes after its content children, so the status lands only on the
			// last Content created.
			content.setstatus(status);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
        // SAX may split one element's text across several calls, so chunks are appended rather
        // than assigned.
        currentValue.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException
	{
	}
}

/*
 * Builds an InstDataList from SAX parse events. The parser calls startElement, characters and
 * endElement in document order. startElement clears the shared text buffer and opens a fresh
 * InstData for an InstituteIntro, Institute or massage element. characters appends element text to
 * the buffer. endElement copies the buffered text into the matching setter of the current
 * InstData, or appends the finished object to the list. The list is created once in the
 * constructor, so getList should be read after parsing ends, and reusing the handler for a second
 * document appends to the same list.
 */
package com.dorvirel.genikidsmobile.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InstDataXMLHandler extends DefaultHandler
{
	/**
	 * Collected results; created in the constructor and returned unchanged by getList, so a caller
	 * sees every record added so far.
	 */
	private InstDataList InstDataList = null;
	/**
	 * Record currently being filled; replaced at each container start tag and null until the first
	 * one, so a field element that comes before any container makes endElement throw a
	 * NullPointerException.
	 */
	private InstData InstData = null;

	/**
	 * Text of the element being read; characters may deliver one text node in several chunks, so
	 * the chunks are appended here rather than assigned.
	 */
	private StringBuilder currentValue = null;
	private String status = null;

	public InstDataList getList()
	{
		return InstDataList;
	}

	public InstDataXMLHandler()
	{
		super();

		InstDataList = new InstDataList();
		currentValue = new StringBuilder();
	}

	@Override
	public void endDocument() throws SAXException
	{
		// Nothing to do
	}

	/**
	 * Matching uses localName, which a SAX parser may leave empty when namespace processing is
	 * off, and equalsIgnoreCase, so InstName and instname are treated alike.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException
	{
		// reset the current value
		this.currentValue = new StringBuilder();

		if (localName.equalsIgnoreCase("response status"))
		{
			this.status = atts.getValue(0);
		}
		else if (localName.equalsIgnoreCase("InstituteIntro"))
		{
			// A container start drops the previous reference; the earlier object survives only if
			// its end tag already added it to the list.
			this.InstData = new InstData();
		}
		else if (localName.equalsIgnoreCase("Institute"))
		{
			this.InstData = new InstData();
		}

		else if (localName.equalsIgnoreCase("massage"))
		{
			this.InstData = new InstData();
		}

	}

	/**
	 * Only the element's own text is stored, because the buffer was reset at this element's start
	 * tag: for <InstName>abc</InstName>, setInstName receives "abc" exactly, with no trimming.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		if (localName.equalsIgnoreCase("InstituteIntro"))
		{
			this.InstDataList.add(InstData);
		}
		else if (localName.equalsIgnoreCase("Institute"))
		{
			this.InstDataList.add(InstData);
		}
		else if (localName.equalsIgnoreCase("InstAddress"))
		{
			this.InstData.setInstAddress(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("Phone1"))
		{
			this.InstData.setPhone1(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("Phone2"))
		{
			this.InstData.setPhone2(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("Phone3"))
		{
			this.InstData.setPhone3(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImageSkin"))
		{
			this.InstData.setInstImageSkin(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImageSchedule"))
		{
			this.InstData.setInstImageSchedule(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImageSchedule"))
		{
			this.InstData.setInstImageSchedule(currentValue.toString());
		}
		
		else if (localName.equalsIgnoreCase("InstImageEvent"))
		{
			this.InstData.setInstImageEvent(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImageMenu"))
		{
			this.InstData.setInstImageMenu(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImageCar"))
		{
			this.InstData.setInstImageCar(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstIntro"))
		{
			this.InstData.setInstIntro(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("TTINO"))
		{
			this.InstData.setTTINO(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstName"))
		{
			this.InstData.setInstName(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstSkinType"))
		{
			this.InstData.setInstSkinType(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("isUseAttachments"))
		{
			// Stored as the raw text; no conversion to a boolean or number happens here.
			this.InstData.setIsUseAttachments(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage1"))
		{
			this.InstData.setInstImage1(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage1Title"))
		{
			this.InstData.setInstImage1Title(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage1Width"))
		{
			// Image sizes stay text here, unlike MediDataXMLHandler, which parses its numeric
			// fields with Integer.parseInt.
			this.InstData.setInstImage1Width(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage1Height"))
		{
			this.InstData.setInstImage1Height(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage2"))
		{
			this.InstData.setInstImage2(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage2Title"))
		{
			this.InstData.setInstImage2Title(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage2Width"))
		{
			this.InstData.setInstImage2Width(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage2Height"))
		{
			this.InstData.setInstImage2Height(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage3"))
		{
			this.InstData.setInstImage3(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage3Title"))
		{
			this.InstData.setInstImage3Title(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage3Width"))
		{
			this.InstData.setInstImage3Width(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage3Height"))
		{
			this.InstData.setInstImage3Height(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage4"))
		{
			this.InstData.setInstImage4(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage4Title"))
		{
			this.InstData.setInstImage4Title(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage4Width"))
		{
			this.InstData.setInstImage4Width(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("InstImage4Height"))
		{
			this.InstData.setInstImage4Height(currentValue.toString());
		}
		
		else if (localName.equalsIgnoreCase("InstImageSkin2"))
		{
			this.InstData.setInstImageSkin2(currentValue.toString());
		}
		
		else if (localName.equalsIgnoreCase("InstImageTokTok"))
		{
			this.InstData.setInstImageTokTok(currentValue.toString());
		}

		else if (localName.equalsIgnoreCase("massage"))
		{
			// A massage element both opens and closes its own record, so each one adds a separate
			// entry carrying the message text, apart from any institute record.
			this.InstDataList.add(InstData);
			this.InstData.setMessage(currentValue.toString());
		}

	}

	/**
	 * Also runs for whitespace between container tags; that whitespace is discarded by the reset
	 * in the next startElement.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		this.currentValue.append(ch, start, length);
	}

}

/*
 * Reads one XML response into a single LunchData object. startElement clears the text buffer and
 * takes the status from the response element, and characters collects text. endElement hands the
 * text of each known leaf element to its LunchData setter. The LunchData is created once in the
 * constructor and returned by getResult, so if a tag repeats, its last value wins.
 */
package com.dorvirel.genikidsmobile.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LunchDataXMLHandler extends DefaultHandler
{

	private LunchData lunchData = null;
   
	private StringBuilder currentValue = null;

	private String status = null;

	public LunchData  getResult()
	{
		return lunchData;
	}

	public LunchDataXMLHandler()
	{
		super();

		lunchData = new LunchData();
		
		currentValue = new StringBuilder();
	}

	@Override
	public void endDocument() throws SAXException
	{
		// Nothing to do
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException
	{

		// reset the current value
		this.currentValue = new StringBuilder();

		if (localName.equalsIgnoreCase("response"))
		{
			// Takes the attribute at index 0, whatever its name; SAX returns null for an
			// out-of-range index, so a response tag without attributes leaves status null.
			this.status = atts.getValue(0);

			lunchData.setStatus(status);

		}
		

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{

		// Tags not listed here are ignored, and the buffer keeps their text only until the next
		// start tag resets it.
		if (localName.equalsIgnoreCase("beforemenutargetdate"))
		{

			this.lunchData.setBMTD(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("aftermenutargetdate"))
		{

			this.lunchData.setAMTD(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("menumemo"))
		{

			this.lunchData.setMMemo(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("menuimage"))
		{

			this.lunchData.setMImg(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("menuimagewidth"))
		{

			this.lunchData.setMImgW(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("menuimageheight"))
		{

			this.lunchData.setMImgH(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("ttmseq"))
		{
			this.lunchData.setTTMSEQ(currentValue.toString());

		}
		
		else if (localName.equalsIgnoreCase("massage"))
		{

			this.lunchData.setMessage(currentValue.toString());
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		this.currentValue.append(ch, start, length);
	}

}

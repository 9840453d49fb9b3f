/*
 * SAX handler that collects the text of the version, status, adurl, event and defaultclothes
 * elements, matched by local name ignoring case, into one UpdateInfo. getResult then returns it
 * only if a non-blank version was read, otherwise null.
 */
package com.dorvirel.genikidsmobile.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateXMLHandler extends DefaultHandler
{

	private UpdateInfo updateInfo = null;

	/**
	 * Holds the text of the element being read. characters can be called several times for one
	 * element, so each piece is appended.
	 */
	private StringBuilder currentValue = null;

	// null unless a version was parsed
	public UpdateInfo getResult()
	{
		if (updateInfo.getVersion() == null || updateInfo.getVersion().trim().equals(""))
			return null;
		return updateInfo;
	}

	public UpdateXMLHandler()
	{
		super();

		updateInfo = new UpdateInfo();

		currentValue = new StringBuilder();
	}

	/**
	 * A fresh builder on every start tag means each matched element keeps only the text after the
	 * last start tag inside it; a leaf element keeps its full text.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException
	{
		// reset the current value
		this.currentValue = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		// With a parser that isn't namespace-aware, localName can be empty, and then no element
		// matches.
		if (localName.equalsIgnoreCase("version"))
		{
			// Text is stored untrimmed, so "<version> 1.2 </version>" stores " 1.2 "; getResult
			// trims only for its blank check.
			this.updateInfo.setVersion(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("status"))
		{
			this.updateInfo.setStatus(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("adurl"))
		{
			this.updateInfo.setAdUrl(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("event"))
		{
			this.updateInfo.setEvent(currentValue.toString());
		}
		else if (localName.equalsIgnoreCase("defaultclothes"))
		{
			this.updateInfo.setDefaultClothes(currentValue.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		this.currentValue.append(ch, start, length);
	}

}

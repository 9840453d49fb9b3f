/*
 * Collects merchant order fields, a signature and a response code and description into one
 * PayData. The upomp start tag replaces the object made in the constructor. endElement copies the
 * text of merchantId, merchantOrderId, merchantOrderTime, sign, respCode and respDesc into it as
 * unparsed strings.
 */
package com.dorvirel.genikidsmobile.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PayXMLHandler extends DefaultHandler
{

	private PayData payData = null;

	private StringBuilder currentValue = null;

	public PayData getData()
	{
		return payData;
	}

	public PayXMLHandler()
	{
		super();

		payData = new PayData();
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

		if (localName.equalsIgnoreCase("upomp"))
		{
			// Each upomp start discards the earlier object, so getData returns only the last
			// block's fields, and values read before the first upomp go into the constructor's
			// object and are lost.
			this.payData = new PayData();
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		if (localName.equalsIgnoreCase("merchantId"))
		{
			this.payData.setMerchantId(currentValue.toString());
		}

		else if (localName.equalsIgnoreCase("merchantOrderId"))
		{
			this.payData.setMerchantOrderId(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("merchantOrderTime"))
		{
			this.payData.setMerchantOrderTime(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("sign"))
		{
			this.payData.setSign(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("respCode"))
		{
			this.payData.setRespCode(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("respDesc"))
		{
			this.payData.setRespDesc(currentValue.toString());

		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		this.currentValue.append(ch, start, length);
	}

}

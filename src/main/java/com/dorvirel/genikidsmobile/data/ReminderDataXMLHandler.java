/*
 * Builds a ReminderDataList from a SAX parse of a server XML response: the parser drives
 * startElement, characters and endElement, and this handler turns each record element into a
 * ReminderData. Opening an informationlist, informationcontents or massage element starts a fresh
 * record. Child elements that close inside it copy their buffered text onto that record, and
 * closing the record element appends it to the list. Text is gathered in currentValue, which every
 * startElement replaces, so each leaf element sees only its own characters. Call getList after
 * parsing; the list is created once per handler, so reusing the handler keeps adding to it.
 */
package com.dorvirel.genikidsmobile.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReminderDataXMLHandler extends DefaultHandler
{
	/**
	 * Buffer for the text of the element being read; characters can arrive in several chunks, so
	 * they are appended here and read whole at endElement.
	 */
	private StringBuilder currentValue = null;
	private String status = null;
	
	private ReminderDataList ReminderDataList=new ReminderDataList();
	/**
	 * Record currently being filled; field elements write into whichever one the latest record
	 * start created, so every field element needs a record element opened before it.
	 */
	private ReminderData ReminderData;
	
	public ReminderDataXMLHandler()
	{
		super();
		currentValue=new StringBuilder();
	}
	
	public ReminderDataList getList()
	{
		return ReminderDataList;
	}
	
	@Override
	public void startElement(String uri,String localName,String qName,Attributes atts) throws SAXException
	{
		currentValue=new StringBuilder();

		if(localName.equalsIgnoreCase("response status"))
		{
			status = atts.getValue(0);
		}
		else if(localName.equalsIgnoreCase("informationlist"))
		{
			ReminderData = new ReminderData();
		}
		else if(localName.equalsIgnoreCase("informationcontents"))
		{
			ReminderData = new ReminderData();
		}
		else if(localName.equalsIgnoreCase("massage"))
		{
			ReminderData = new ReminderData();
		}
	}
	
	@Override
	public void endElement(String uri,String localName,String qName) throws SAXException
	{
		if(localName.equalsIgnoreCase("informationlist"))
		{
			ReminderDataList.add(this.ReminderData);
		}
		else if(localName.equalsIgnoreCase("informationcontents"))
		{
			ReminderDataList.add(this.ReminderData);
		}
		else if(localName.equalsIgnoreCase("InfoSubject"))
		{
			ReminderData.setInfoSubject(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("InfoWriteDate"))
		{
			ReminderData.setInfoWriteDate(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("afterttiseqhint"))
		{
			if(currentValue==null)
				ReminderData.setAfterttiseqhint(0);
			else
			{
				// Empty text becomes 0 instead of going to Integer.parseInt; "12" stores 12, while
				// non-numeric text such as "12a" throws NumberFormatException out of the parse.
				if(currentValue.toString().equals(""))
					ReminderData.setAfterttiseqhint(0);
				else
					ReminderData.setAfterttiseqhint(Integer.parseInt(currentValue.toString()));
			}
		}
		else if(localName.equalsIgnoreCase("TargetDay"))
		{
			if(currentValue.toString().equals(""))
				ReminderData.setTargetDay(0);
			else
				ReminderData.setTargetDay(Integer.parseInt(currentValue.toString()));
		}
		else if(localName.equalsIgnoreCase("TTISEQ"))
		{
			ReminderData.setTTISEQ(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("Reply"))
		{
			ReminderData.setReply(currentValue.toString());
		}
		
		else if(localName.equalsIgnoreCase("TargetDate"))
		{
			ReminderData.setTargetDate(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("TTCID_R"))
		{
			ReminderData.setTTCID_R(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("afterttiseq"))
		{
			ReminderData.setAfterttiseq(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("beforettiseq"))
		{
			ReminderData.setBeforettiseq(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("InfoContents"))
		{
			ReminderData.setInfoContents(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("massage"))
		{
			// A massage element both opens and closes its own record, so the record gets the
			// message and is added in the same step.
			ReminderData.setMassage(currentValue.toString());
			ReminderDataList.add(this.ReminderData);
		}
		else if(localName.equalsIgnoreCase("childname"))
		{
			ReminderData.setChildName(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("isExistReply"))
		{
			if(currentValue.toString().equals(""))
				ReminderData.setIsExistReply(0);
			else
				ReminderData.setIsExistReply(Integer.parseInt(currentValue.toString()));
		}
	}
	
	@Override
	public void characters(char[] ch,int start,int length)throws SAXException
	{
		currentValue.append(ch,start,length);
	}
	
	@Override
	public void endDocument() throws SAXException
	{
		
	}
}

/*
 * Converts a SAX parse of a server XML response into a TalkDataList. A record starts when one of
 * seven element names opens: talklist, settalk, talkcontents, talkcomments, massage, recentnotice
 * or talkrecenttalk. Each of these creates a new TalkData, leaf elements closing afterwards copy
 * their buffered text into it, and the record is appended when its element closes, with massage
 * also setting the message in that step. Text accumulates in currentValue, which each element
 * start replaces, so leaf elements read only their own text. The list is created once per handler
 * and returned by getList.
 */
package com.dorvirel.genikidsmobile.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TalkDataXMLHandler extends DefaultHandler
{
	private StringBuilder currentValue = null;
	private String status = null;
	
	private TalkDataList TalkDataList=new TalkDataList();
	/**
	 * Current record; created at a record start and written by every field element until the next
	 * record start, so fields need a record element around them.
	 */
	private TalkData TalkData;
	
	public TalkDataXMLHandler()
	{
		super();
		currentValue=new StringBuilder();
	}
	
	public TalkDataList getList()
	{
		return TalkDataList;
	}
	
	@Override
	public void startElement(String uri,String localName,String qName,Attributes atts) throws SAXException
	{
		currentValue=new StringBuilder();
		if(localName.equalsIgnoreCase("response status"))
		{
			status = atts.getValue(0);
		}
		else if(localName.equalsIgnoreCase("talklist"))
		{
			TalkData = new TalkData();
		}
		else if(localName.equalsIgnoreCase("settalk"))
		{
			TalkData = new TalkData();
		}
		else if(localName.equalsIgnoreCase("talkcontents"))
		{
			TalkData = new TalkData();
		}
		else if(localName.equalsIgnoreCase("talkcomments"))
		{
			TalkData = new TalkData();
		}
		else if(localName.equalsIgnoreCase("massage"))
		{
			TalkData = new TalkData();
		}
		else if(localName.equalsIgnoreCase("recentnotice"))
		{
			TalkData = new TalkData();
		}
		else if(localName.equalsIgnoreCase("talkrecenttalk"))
		{
			TalkData = new TalkData();
		}
	}
	
	@Override
	public void endElement(String uri,String localName,String qName) throws SAXException
	{
		if(localName.equalsIgnoreCase("talklist"))
		{
			TalkDataList.add(this.TalkData);
		}
		else if(localName.equalsIgnoreCase("settalk"))
		{
			TalkDataList.add(this.TalkData);
		}
		else if(localName.equalsIgnoreCase("talkcontents"))
		{
			TalkDataList.add(this.TalkData);
		}
		else if(localName.equalsIgnoreCase("talkcomments"))
		{
			TalkDataList.add(this.TalkData);
		}
		else if(localName.equalsIgnoreCase("talkrecenttalk"))
		{
			TalkDataList.add(this.TalkData);
		}
		else if(localName.equalsIgnoreCase("recentnotice"))
		{
			TalkDataList.add(this.TalkData);
		}
		else if(localName.equalsIgnoreCase("TTTSEQ"))
		{
			TalkData.setTTTSEQ(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("Category"))
		{
			// Empty Category text maps to 0; "2" gives 2, and other non-numeric text throws
			// NumberFormatException from Integer.parseInt.
			if(currentValue.toString()==null || currentValue.toString().equals(""))
				TalkData.setCategory(0);
			else
				TalkData.setCategory(Integer.parseInt(currentValue.toString()));
		}
		else if(localName.equalsIgnoreCase("TalkSubject"))
		{
			TalkData.setTalkSubject(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("TalkWriteDate"))
		{
			TalkData.setTalkWriteDate(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("CountComments"))
		{
			// CountComments follows the same rule: empty text is 0 rather than a parse error.
			if(currentValue.toString().equals(""))
				TalkData.setCountComments(0);
			else
				TalkData.setCountComments(Integer.parseInt(currentValue.toString()));
		}
		else if(localName.equalsIgnoreCase("TalkImage"))
		{
			TalkData.setTalkImage(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("TTTCSEQ"))
		{
			TalkData.setTTTCSEQ(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("TTCID"))
		{
			TalkData.setTTCID(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("Comment"))
		{
			TalkData.setComment(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("TCWriteDate"))
		{
			TalkData.setTCWriteDate(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("massage"))
		{
			TalkData.setMessage(currentValue.toString());
			TalkDataList.add(this.TalkData);
		}
		else if(localName.equalsIgnoreCase("TeacherImage"))
		{
			TalkData.setTeacherImage(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("DayOfTheWeek"))
		{
			TalkData.setDayOfTheWeek(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("isNew"))
		{
			TalkData.setIsNew(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("aftertttcseqhint"))
		{
			TalkData.setAftertttcseqhint(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("NickName"))
		{
			TalkData.setNickName(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("contents"))
		{
			// The contents element, not talkcontents, supplies TalkContents; talkcontents is
			// matched earlier as a record element, so its close appends instead.
			TalkData.setTalkContents(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("TalkImageHeight"))
		{
			if(currentValue.toString()==null || currentValue.toString().equals(""))
				TalkData.setTalkImageHeight(0);
			else
				TalkData.setTalkImageHeight(Integer.parseInt(currentValue.toString()));
		}
		else if(localName.equalsIgnoreCase("TalkImageWidth"))
		{
			// Width and height both map empty text to 0 before parsing, so a record with blank
			// size elements reads 0 by 0.
			if(currentValue.toString().equals(""))
				TalkData.setTalkImageWidth(0);
			else
				TalkData.setTalkImageWidth(Integer.parseInt(currentValue.toString()));
		}
		else if(localName.equalsIgnoreCase("isExistImage"))
		{
			// Parsed with no empty-text fallback: "1" stores 1, and empty or non-numeric text
			// throws NumberFormatException out of the parse.
			TalkData.setIsExistImage(Integer.parseInt(currentValue.toString()));
		}
		else if(localName.equalsIgnoreCase("ChildName"))
		{
			TalkData.setChildName(currentValue.toString());
		}
	}
	
	@Override
	public void characters(char[] ch,int start,int length)throws SAXException
	{
		// One run of text can arrive in several characters calls, so chunks are appended and read
		// whole only at endElement.
		currentValue.append(ch,start,length);
	}
	
	@Override
	public void endDocument() throws SAXException
	{
		
	}
}

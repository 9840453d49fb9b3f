/*
 * Turns a SAX parse of a server XML response into a SchoolDataList. Starting an Institute, class,
 * checkboolean, massage or CertificationNum element creates a new SchoolData, and child elements
 * closing inside it copy their buffered text onto that record. Institute and class records are
 * appended when they close. checkboolean, massage and CertificationNum set their own text and
 * append in the same step, so each becomes a one-value record. Read the result through getList
 * after the parser finishes.
 */
package com.dorvirel.genikidsmobile.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SchoolDataXMLHandler extends DefaultHandler
{
	/**
	 * Text buffer for the current element, replaced at every element start and appended to by
	 * characters, so a leaf element's end sees just its own text.
	 */
	private StringBuilder currentValue = null;
	private String status = null;
	
	private SchoolDataList SchoolDataList=new SchoolDataList();
	/**
	 * Record under construction, shared by startElement and endElement; field elements need a
	 * record start before them, or this is still null.
	 */
	private SchoolData SchoolData;
	
	public SchoolDataXMLHandler()
	{
		super();
		currentValue=new StringBuilder();
	}
	
	public SchoolDataList getList()
	{
		return SchoolDataList;
	}
	
	@Override
	public void startElement(String uri,String localName,String qName,Attributes atts) throws SAXException
	{
		currentValue=new StringBuilder();
		if(localName.equalsIgnoreCase("response status"))
		{
			status = atts.getValue(0);
		}
		else if(localName.equalsIgnoreCase("Institute"))
		{
			SchoolData = new SchoolData();
		}
		else if(localName.equalsIgnoreCase("class"))
		{
			SchoolData = new SchoolData();
		}
		else if(localName.equalsIgnoreCase("checkboolean"))
		{
			SchoolData = new SchoolData();
		}
		else if(localName.equalsIgnoreCase("massage"))
		{
			SchoolData = new SchoolData();
		}
		else if(localName.equalsIgnoreCase("CertificationNum"))
		{
			SchoolData = new SchoolData();
		}
		
	}
	
	@Override
	public void endElement(String uri,String localName,String qName) throws SAXException
	{
		if(localName.equalsIgnoreCase("Institute"))
		{
			SchoolDataList.add(this.SchoolData);
		}
		else if(localName.equalsIgnoreCase("TTINO"))
		{
			SchoolData.setTTINO(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("InstName"))
		{
			SchoolData.setInstName(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("Phone1"))
		{
			SchoolData.setPhone1(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("Phone2"))
		{
			SchoolData.setPhone2(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("Phone3"))
		{
			SchoolData.setPhone3(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("InstAddress"))
		{
			SchoolData.setInstAddress(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("ClassName"))
		{
			SchoolData.setClassName(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("class"))
		{
			SchoolDataList.add(this.SchoolData);
		}
		else if(localName.equalsIgnoreCase("checkboolean"))
		{
			SchoolData.setChk(currentValue.toString());
			SchoolDataList.add(this.SchoolData);
		}
		else if(localName.equalsIgnoreCase("massage"))
		{
			SchoolData.setMessage(currentValue.toString());
			SchoolDataList.add(this.SchoolData);
		}
		else if(localName.equalsIgnoreCase("CertificationNum"))
		{
			SchoolData.setAuthNumber(currentValue.toString());
			SchoolDataList.add(SchoolData);
		}
		else if(localName.equalsIgnoreCase("ttmid"))
		{
			SchoolData.setTTMID(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("ttcid"))
		{
			SchoolData.setTTCID(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("nickname"))
		{
			SchoolData.setNickName(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("TTCNO"))
		{
			SchoolData.setTTCNO(currentValue.toString());
		}
		else if(localName.equalsIgnoreCase("membertype"))
		{
			// Empty membertype text becomes 0; otherwise Integer.parseInt converts it, so "3"
			// gives 3 and non-numeric text throws NumberFormatException.
			if(currentValue.toString().equals(""))
				SchoolData.setMembertype(0);
			else
				SchoolData.setMembertype(Integer.parseInt(currentValue.toString()));
		}
		else if(localName.equalsIgnoreCase("isreapprove"))
		{
			SchoolData.setIsreapprove(currentValue.toString());
		}
	}
	
	@Override
	public void characters(char[] ch,int start,int length)throws SAXException
	{
		// characters may be called several times for one run of text, so each chunk is appended
		// rather than assigned.
		currentValue.append(ch,start,length);
	}
	
	@Override
	public void endDocument() throws SAXException
	{
		
	}
}

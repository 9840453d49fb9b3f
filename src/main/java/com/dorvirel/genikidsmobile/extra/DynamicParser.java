package com.dorvirel.genikidsmobile.extra;

import com.dorvirel.genikidsmobile.TextLog;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DynamicParser {
	private LinkedList<HashMap<String,String>> elementsList = null;
	
	public DynamicParser(String xml) {
		super();
		elementsList = new LinkedList<HashMap<String,String>>();
		elementsList = parse(xml);
	}

	public LinkedList<HashMap<String, String>> parse(String xml)
	{
		SAXParserFactory spf = null;
		SAXParser sp = null;
		XMLReader xr = null;
		DynamicXMLHandler myXMLHandler = null;
		
		try
		{			
			// Get our SAX Parser factory
			spf = SAXParserFactory.newInstance();

			// Get a SAXParser from the SAXPArserFactory
			sp = spf.newSAXParser();

			// Get the XMLReader of the SAXParser we created
			xr = sp.getXMLReader();

			// Do not resolve external entities; ignored if the reader does not support it
			try
			{
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception ignored)
			{
			}

			// Create a new ContentHandler and apply it to the XML-Reader
			myXMLHandler = new DynamicXMLHandler();
			xr.setContentHandler(myXMLHandler);

			// Wrap the XML string in an input source
			InputSource is = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
			is = new InputSource(bais);

			// Parse the xml-data
			xr.parse(is);
		}
		catch (Exception e)
		{
			// catch the exception but do nothing
		}
		
		// Get the data back out of our handler
		return myXMLHandler.getList();
	}
	
	public String getValueById( int index, String id)
	{
		String value = null;
		try {
			value = elementsList.get(index).get(URLEncoder.encode(id,"utf-8").toLowerCase());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public int size(){
		return elementsList.size();
	}
	
	public boolean isEmpty(){
		return elementsList.isEmpty();
	}

	private class DynamicXMLHandler extends DefaultHandler
	{
		private HashMap<String,String> elements = null;
		private LinkedList<HashMap<String,String>> list = null;
		private StringBuilder currentValue = null;
		private String curStr = null;
		private String first = null;

		public DynamicXMLHandler()
		{
			currentValue = new StringBuilder();
			list = new LinkedList<HashMap<String, String>>();
			elements = new HashMap<String,String>();
		}

		public LinkedList<HashMap<String,String>> getList()
		{
			TextLog.o("list: "+ list.toString());
			return list;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException
		{
			// Reset the current value to an empty container
			currentValue = new StringBuilder();
			curStr = localName;
			if(first == null)
				first = curStr;
			
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException
		{
			if(curStr.equals(localName))
				elements.put(localName.toLowerCase(), currentValue.toString());
			else if(!elements.isEmpty()){
				list.add(elements);
				elements = new HashMap<String,String>();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException
		{
	        currentValue.append(ch, start, length);
		}
	}
}

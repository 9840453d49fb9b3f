/*
 * Turns a SAX event stream into a MediDataList. The three container elements
 * getadministrationlist_w, administrationcontents and administrationlist_r each start a fresh
 * MediData at their start tag and append it to the list at their end tag. Leaf elements in between
 * copy their buffered text into the current record. A massage element forms a record of its own
 * whose message is its text. The list lives as long as the handler, so getList is read after the
 * parse, and a reused handler keeps appending.
 */
package com.dorvirel.genikidsmobile.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MediDataXMLHandler extends DefaultHandler
{

	private MediDataList MediDataList = null;

	/**
	 * Record being filled; null before the first container start tag, so a field element outside
	 * any container throws a NullPointerException in endElement.
	 */
	private MediData MediData = null;

	private StringBuilder currentValue = null;
	private String status = null;

	public MediDataList getList()
	{
		return MediDataList;
	}

	public MediDataXMLHandler()
	{
		super();

		MediDataList = new MediDataList();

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

		if (localName.equalsIgnoreCase("response status"))
		{
			this.status = atts.getValue(0);
		}
		else if (localName.equalsIgnoreCase("getadministrationlist_w"))
		{
			// A nested container start replaces the record, so later fields of the outer container
			// go into the inner record, and the outer end tag appends that inner record.
			this.MediData = new MediData();
		}

		else if (localName.equalsIgnoreCase("administrationcontents"))
		{
			this.MediData = new MediData();
		}
		else if (localName.equalsIgnoreCase("administrationlist_r"))
		{
			this.MediData = new MediData();
		}

		else if (localName.equalsIgnoreCase("massage"))
		{
			this.MediData = new MediData();
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		if (localName.equalsIgnoreCase("getadministrationlist_w"))
		{
			this.MediDataList.add(MediData);
		}

		else if (localName.equalsIgnoreCase("administrationcontents"))
		{
			this.MediDataList.add(MediData);
		}
		else if (localName.equalsIgnoreCase("administrationlist_r"))
		{
			this.MediDataList.add(MediData);
		}

		else if (localName.equalsIgnoreCase("TTADSEQ"))
		{
			this.MediData.setTTADSEQ(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("Symptom"))
		{
			this.MediData.setSymptom(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("AdminTargetDate"))
		{
			this.MediData.setAdminTargetDate(currentValue.toString());

		}

		else if (localName.equalsIgnoreCase("AdminTime"))
		{
			this.MediData.setAdminTime(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("isRegistered"))
		{
			// Empty text gives 0. Other text goes through Integer.parseInt, so "1" gives 1, while
			// " 1" or "yes" throw NumberFormatException out of the parse, because parseInt does
			// not trim.
			if (currentValue.toString() != null
					&& !currentValue.toString().equals(""))
			{
				this.MediData.setIsRegistered(Integer.parseInt(currentValue
						.toString()));
			}
			else
			{
				this.MediData.setIsRegistered(0);
			}

		}
		else if (localName.equalsIgnoreCase("afterttadseqhint"))
		{
			// Same rule as isRegistered: "" becomes 0, "12" becomes 12, and non-numeric text
			// aborts the parse.
			if (currentValue.toString() != null
					&& !currentValue.toString().equals(""))
			{
				this.MediData.setAfterttadseqhint(Integer.parseInt(currentValue
						.toString()));
			}
			else
			{
				this.MediData.setAfterttadseqhint(0);
			}
		}
		else if (localName.equalsIgnoreCase("ClassName"))
		{
			this.MediData.setClassName(currentValue.toString());

		}

		else if (localName.equalsIgnoreCase("ChildName"))
		{
			this.MediData.setChildName(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("MedicineType"))
		{
			this.MediData.setMedicineType(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("Capacity"))
		{
			this.MediData.setCapacity(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("AdminRegDate"))
		{
			this.MediData.setAdminRegDate(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("RegDayOfTheWeek"))
		{
			this.MediData.setRegDayOfTheWeek(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("PostScript"))
		{
			this.MediData.setPostScript(currentValue.toString());

		}
		else if (localName.equalsIgnoreCase("TeacherName"))
		{
			this.MediData.setTeacherName(currentValue.toString());

		}

		else if (localName.equalsIgnoreCase("massage"))
		{
			// MediDataList is an ArrayList, so it holds this same object, and the message set on
			// the next line is visible in the list entry.
			this.MediDataList.add(MediData);
			this.MediData.setMessage(currentValue.toString());
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		this.currentValue.append(ch, start, length);
	}

}

/*
 * Parses an authentication XML response with SAX into an AuthDataList. Each start tag clears the
 * text buffer. The ttmid, checkboolean, massage and authdata tags also start a new AuthData, and
 * endElement copies the buffered text into the current record's field by element name. A record is
 * added when its own tag closes. A ttmid, checkboolean or massage record holds that element's
 * value plus anything set in between, while an authdata record gathers every field that closes
 * before its end tag.
 */
package com.dorvirel.genikidsmobile.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AuthDataXMLHandler extends DefaultHandler {

	private AuthData AuthData;

	private StringBuilder currentValue = null;
	private String status = null;
	private AuthDataList AuthDataList = new AuthDataList();

	public AuthDataXMLHandler() {
		currentValue = new StringBuilder();
	}

	/**
	 * Returns the live list being filled, so read it after parsing completes.
	 */
	public AuthDataList getList() {
		return AuthDataList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// reset the current value
		currentValue = new StringBuilder();

		if (localName.equalsIgnoreCase("response status")) {
			status = atts.getValue(0);
		} else if (localName.equalsIgnoreCase("ttmid")) {

			// This replaces the current record, so field elements that closed earlier stay on the
			// previous object; the new one is added at the ttmid end tag with the TTMID text.
			AuthData = new AuthData();

		} else if (localName.equalsIgnoreCase("checkboolean")) {

			AuthData = new AuthData();

		} else if (localName.equalsIgnoreCase("massage")) {

			AuthData = new AuthData();

		} else if (localName.equalsIgnoreCase("authdata")) {

			// An authdata record collects the member, child, class and institution fields that
			// follow, and it is added only when authdata closes.
			AuthData = new AuthData();

		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("ttmid")) {
			AuthData.setTTMID(currentValue.toString());
			AuthDataList.add(AuthData);
		} else if (localName.equalsIgnoreCase("membername")) {
			AuthData.setMembername(currentValue.toString());
		} else if (localName.equalsIgnoreCase("membertype")) {
			AuthData.setMembertype(currentValue.toString());
		} else if (localName.equalsIgnoreCase("memberimage")) {
			AuthData.setMemberImage(currentValue.toString());
		} else if (localName.equalsIgnoreCase("ttino")) {
			AuthData.setTTINO(currentValue.toString());
		} else if (localName.equalsIgnoreCase("childname")) {
			AuthData.setChildname(currentValue.toString());
		} else if (localName.equalsIgnoreCase("instname")) {
			AuthData.setInstname(currentValue.toString());
		} else if (localName.equalsIgnoreCase("phone1")) {
			AuthData.setPhone1(currentValue.toString());
		} else if (localName.equalsIgnoreCase("phone2")) {
			AuthData.setPhone2(currentValue.toString());
		} else if (localName.equalsIgnoreCase("phone3")) {
			AuthData.setPhone3(currentValue.toString());
		} else if (localName.equalsIgnoreCase("classname")) {
			AuthData.setClassname(currentValue.toString());
		} else if (localName.equalsIgnoreCase("result")) {
			// Result is stored on the current record without adding it; it reaches the list only
			// if that record's own tag closes later.
			AuthData.setResult(currentValue.toString());
		} else if (localName.equalsIgnoreCase("ttcno")) {
			AuthData.setTTCNO(currentValue.toString());
		} else if (localName.equalsIgnoreCase("checkboolean")) {
			AuthData.setChk(currentValue.toString());
			AuthDataList.add(AuthData);
		} else if (localName.equalsIgnoreCase("massage")) {
			AuthData.setMessage(currentValue.toString());
			AuthDataList.add(AuthData);
		} else if (localName.equalsIgnoreCase("teacherttcid")) {
			AuthData.setTeacherttcid(currentValue.toString());
		} else if (localName.equalsIgnoreCase("myttcid")) {
			AuthData.setMyttcid(currentValue.toString());
		} else if (localName.equalsIgnoreCase("ChildImage")) {
			AuthData.setChildImage(currentValue.toString());
		} else if (localName.equalsIgnoreCase("authdata")) {
			AuthDataList.add(AuthData);
		} else if (localName.equalsIgnoreCase("classintro")) {
			AuthData.setClassintro(currentValue.toString());
		} else if (localName.equalsIgnoreCase("instaddress")) {
			AuthData.setInstaddress(currentValue.toString());
		} else if (localName.equalsIgnoreCase("mobile1")) {
			AuthData.setMobile1(currentValue.toString());
		} else if (localName.equalsIgnoreCase("mobile2")) {
			AuthData.setMobile2(currentValue.toString());
		} else if (localName.equalsIgnoreCase("mobile3")) {
			AuthData.setMobile3(currentValue.toString());
		} else if (localName.equalsIgnoreCase("instintro")) {
			AuthData.setInstintro(currentValue.toString());
		} else if (localName.equalsIgnoreCase("insttype")) {
			// Empty text becomes 0 instead of being parsed; any non-integer text makes
			// Integer.parseInt throw NumberFormatException out of the parse.
			if (currentValue.toString().equals(""))
				AuthData.setInsttype(0);
			else
				AuthData.setInsttype(Integer.parseInt(currentValue.toString()));
		} else if (localName.equalsIgnoreCase("isreapprove")) {
			AuthData.setIsreapprove(currentValue.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Chunks of one element's text are appended, since SAX may split it across several calls
		// before the end tag.
		currentValue.append(ch, start, length);

	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

}

package com.dorvirel.genikidsmobile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Host setting: Android's SAXParserFactory (Expat) reports local names by default, the JVM's does not.
 * The tests' JVM names this factory in -Djavax.xml.parsers.SAXParserFactory so the app's handlers
 * parse as they do on a device.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {
	private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		jvm.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return jvm.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jvm.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jvm.getFeature(name);
	}
}

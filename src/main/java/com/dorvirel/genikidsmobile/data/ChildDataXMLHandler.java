package com.dorvirel.genikidsmobile.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ChildDataXMLHandler extends DefaultHandler{
	// XML 문서 내에서 각각의 요소(element)를 처리할 때 사용하는 임시 변수 
    private StringBuilder currentValue = null;
    // 예를 들어, <author>Shakespear</author>라는 요소와 만났다고 가정할 때,
    // characters(char[] ch, int start, int length) 메소드는 Shakespear 값을 넘겨받는다.
    // 이 값을 currentValue에 append해주면 요소의 끝 태그에서 Shakespear를 읽을 수 있다.
    
    private String status = null;
    // 데이터의 결과값
	
    private ChildData ChildData;
    // 각각의 개인 레코드를 할당시켜 구분한다.
  
	private ChildDataList ChildDataList = new ChildDataList();
    // Response에서 결과값이 담긴 List객체 데이터를 호출하기 위한 인스턴스
	
	// 생성자에서 엘리먼트 데이터를 보관하는 인스턴스를 생성시킨다.
	public ChildDataXMLHandler(){
        currentValue = new StringBuilder();
    }
	
	// 결과값이 담긴 List객체 데이터를 호출하는 메소드 
    public ChildDataList getList() {  
          return ChildDataList;  
    } 
	
    /*
     * 요소의 시작 태그를 만났을 때 발생하는 이벤트
     * uri = 요소의 네임스페이스
     * localName = 접두어를 뺀 요소 이름
     * qName = 접두어를 포함한 요소 이름
     * atts = 요소의 속성 목록
     * **/
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts)
    		throws SAXException {		
     	currentValue = new StringBuilder();     	
     	
     	if (localName.equalsIgnoreCase("response status")) {
     		
     		status = atts.getValue(0);
     	// 첫 번째 속성의 값을 읽는다.
     	} else if (localName.equalsIgnoreCase("Child")    
     			|| localName.equalsIgnoreCase("childchoice")
     			|| localName.equalsIgnoreCase("AlbumChildChoice")     			
    	) {
     		// 레코드를 구분하기 위해 레코드의 태그에서 객체를 생성한다. 
     		ChildData = new ChildData();
        } 
    }


	@Override
    public void endElement(String uri, String localName, String qName)
    		throws SAXException {
        if (localName.equalsIgnoreCase("Child")
        		|| localName.equalsIgnoreCase("childchoice")
        		|| localName.equalsIgnoreCase("AlbumChildChoice")
        ) {
        	ChildDataList.add(ChildData);
        			//child 정보가 담긴 객체를 하나의 레코드로 리스트에 엮는다.
        } else if (localName.equalsIgnoreCase("TTCID")){
        	ChildData.setTTCID(currentValue.toString());
        			//child 정보 중 child ID를 받는다.
        } else if (localName.equalsIgnoreCase("ChildName")){
        	ChildData.setChildName(currentValue.toString());
        } else if (localName.equalsIgnoreCase("InstName")){
        	ChildData.setInstName(currentValue.toString());
        } else if (localName.equalsIgnoreCase("ClassName")){
        	ChildData.setClassName(currentValue.toString());
        } else if (localName.equalsIgnoreCase("ChildImage")){
        	ChildData.setChildImage(currentValue.toString());
        }
    }
	
	@Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        currentValue.append(ch, start, length);
        // characters() 메소드가 실행될 때마다 현재 읽혀진 요소의 문자열을 
        // currentValue에 덧붙인다.
    }
	
	@Override
    public void endDocument() throws SAXException {			
	}
}

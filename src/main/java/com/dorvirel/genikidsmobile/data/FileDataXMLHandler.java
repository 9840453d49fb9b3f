package com.dorvirel.genikidsmobile.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds FileData records from a response shaped like the example; a record joins the list when
 * its name is set or when its error element closes.
 */
public class FileDataXMLHandler extends DefaultHandler{
	/*
	<!-- example -->
	<response status="T">
	<fileName>
		<fileName1>xxx.jpg</fileName1>
		<fileWidth1>300</fileWidth1>
		<fileheight1>238</fileheight1>
	</fileName>
	<error>
		<fileName2></fileName2>
	</error>
	</response>
	*/
	
	// XML 문서 내에서 각각의 요소(element)를 처리할 때 사용하는 임시 변수 
    private StringBuilder currentValue = null;
    // 예를 들어, <author>Shakespear</author>라는 요소와 만났다고 가정할 때,
    // characters(char[] ch, int start, int length) 메소드는 Shakespear 값을 넘겨받는다.
    // 이 값을 currentValue에 append해주면 요소의 끝 태그에서 Shakespear를 읽을 수 있다.
    
    private String status = null;
    // data 성공,실패 여부.
	
    private FileData FileData;
    // 각각의 개인 레코드를 할당시켜 구분한다.
  
	private FileDataList FileDataList = new FileDataList();
    // Response에서 결과값이 담긴 List객체 데이터를 호출하기 위한 인스턴스
	
	// 생성자에서 엘리먼트 데이터를 보관하는 인스턴스를 생성시킨다.
	public FileDataXMLHandler(){
        currentValue = new StringBuilder();
    }
	
	// 결과값이 담긴 List객체를 반환하는 메소드 
    public FileDataList getList() {  
          return FileDataList;  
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
     	
		// The buffer is reset at each start tag, so end tags read only their own element's text.
		currentValue = new StringBuilder();
		
		if (localName.equalsIgnoreCase("response status")) {     		
     		status = atts.getValue(0);     		
     	// 첫 번째 속성의 값을 읽는다.
     	} else 
     		if(localName.equalsIgnoreCase("filename")
     				|| localName.equalsIgnoreCase("filename1")
     				|| localName.equalsIgnoreCase("error")     
     		) {
     		// 레코드를 구분하기 위해 레코드의 태그에서 객체를 생성한다. 
     		FileData = new FileData();
        } 
    }
	
	// 엘리먼트의 값을 읽는 메소드
	@Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
		
        currentValue.append(ch, start, length);
        // characters() 메소드가 실행될 때마다 현재 읽혀진 요소의 문자열을 
        // currentValue에 덧붙인다.
    }
	
	@Override
    public void endElement(String uri, String localName, String qName)
    		throws SAXException {
        // the outer <fileName> of the example wraps <fileName1>, whose record already has its name
        if ((localName.equalsIgnoreCase("filename")
        		|| localName.equalsIgnoreCase("filename1"))
        		&& FileData.getFilename() == null
        ) {
        	// In the example, fileName1 ends with xxx.jpg, so the record is named and listed here.
        	FileData.setFilename(currentValue.toString());        	 
        	FileDataList.add(FileData);
        			//파일 정보가 담긴 객체를 하나의 레코드로 리스트에 엮는다.
        } else if (localName.equalsIgnoreCase("filewidth")
        		|| localName.equalsIgnoreCase("filewidth1")        		
        ){	        			
        	
        	// Empty text, as in <fileWidth1></fileWidth1>, gives width 0. Any other non-digit
        	// text, including surrounding whitespace, makes parseInt throw NumberFormatException
        	// and stops parsing.
        	if (currentValue.toString().equals("")) {
        		FileData.setFilewidth(0);
	        } else {
	        	FileData.setFilewidth(Integer.parseInt(currentValue.toString())); 
	        } 
	   
        } else if (localName.equalsIgnoreCase("fileheight")
        		|| localName.equalsIgnoreCase("fileheight1")        		
        ){
        	
        	// Follows the same rule as width: empty gives 0, and anything else must be a plain
        	// integer.
        	if (currentValue.toString().equals("")) {
        		FileData.setFileheight(0);
	        } else {
	        	FileData.setFileheight(Integer.parseInt(currentValue.toString())); 
	        } 
	   
        }  else if (localName.equalsIgnoreCase("error")){
        	FileData.setError(currentValue.toString());                    	
        	// An error record is listed here whether or not a name was set for it.
        	FileDataList.add(FileData);
        }
    }
	
	@Override
    public void endDocument() throws SAXException {			
	}
}

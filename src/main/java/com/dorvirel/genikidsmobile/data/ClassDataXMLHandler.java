package com.dorvirel.genikidsmobile.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ClassDataXMLHandler extends DefaultHandler{

	// XML 문서 내에서 각각의 요소(element)를 처리할 때 사용하는 임시 변수 
    private StringBuilder currentValue = null;
    // 예를 들어, <author>Shakespear</author>라는 요소와 만났다고 가정할 때,
    // characters(char[] ch, int start, int length) 메소드는 Shakespear 값을 넘겨받는다.
    // 이 값을 currentValue에 append해주면 요소의 끝 태그에서 Shakespear를 읽을 수 있다.
    private String status = null;
    // 데이터의 결과값
  
    // myclassinfo 요소를 만난 뒤에는 teachername이 새 레코드를 만들지 않는다.
    private boolean flag;
    
	private ClassData ClassData;
    // 각각의 개인 레코드를 할당시켜 구분한다.
  
	private ClassDataList ClassDataList = new ClassDataList();
    // Response에서 결과값이 담긴 List객체 데이터를 호출하기 위한 인스턴스
	
	public ClassDataXMLHandler(){
        currentValue = new StringBuilder();
        // characters() 메소드가 처음 시작할 때, currentValue가 계속 비어있을 때,
        // append를 사용할 수 없기 때문에 new로 인스턴스를 생성한다.
    }
	
	
	// 결과값이 담긴 List객체 데이터를 호출하는 메소드 
    public ClassDataList getList() {  
          return ClassDataList;  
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
     		     		
     	} else if (localName.equalsIgnoreCase("class")) {
     		// 레코드를 구분하기 위해 레코드의 태그에서 객체를 생성한다. 
     		ClassData = new ClassData();
        } else if (localName.equalsIgnoreCase("myclassinfo")) {
    		// 레코드를 구분하기 위해 레코드의 태그에서 객체를 생성한다. 
        	flag = true;
     		ClassData = new ClassData();
        	
        } else if (localName.equalsIgnoreCase("teachername")) {
    		// 레코드를 구분하기 위해 레코드의 태그에서 객체를 생성한다. 
        	if(!flag){
         		ClassData = new ClassData();
        	}     	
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
    public void endElement(String uri, String localName, String qName)
    		throws SAXException {
        if (localName.equalsIgnoreCase("class")) {
        	ClassDataList.add(ClassData);        	
        } else if (localName.equalsIgnoreCase("TTCNO")){
        	ClassData.setTTCNO(currentValue.toString());        	
        } else if (localName.equalsIgnoreCase("ClassName")){
        	ClassData.setClassName(currentValue.toString());        	
        } else if (localName.equalsIgnoreCase("TTCID")){
        	ClassData.setTTCID(currentValue.toString());        	
		} else if (localName.equalsIgnoreCase("MemberName")) {
			ClassData.setMemberName(currentValue.toString());
        } else if (localName.equalsIgnoreCase("MemberState")){
        	ClassData.setMemberState(currentValue.toString());        	
        }else if(localName.equalsIgnoreCase("myclassinfo")) {
        	ClassDataList.add(ClassData);     
        }else if (localName.equalsIgnoreCase("ChildName")){
        	ClassData.setChildName(currentValue.toString());        	
        }else if(localName.equalsIgnoreCase("ChildImage")) {
        	ClassData.setChildImage(currentValue.toString());     
        }else if(localName.equalsIgnoreCase("teachername")) {
        	ClassData.setTeachername(currentValue.toString());     
        	
        	if(!flag){
        		ClassDataList.add(ClassData);     
        	}
        }else if(localName.equalsIgnoreCase("teacherimage")) {
        	ClassData.setTeacherimage(currentValue.toString());     
        }else if(localName.equalsIgnoreCase("phone1")) {
        	ClassData.setPhone1(currentValue.toString());     
        }else if(localName.equalsIgnoreCase("phone2")) {
        	ClassData.setPhone2(currentValue.toString());     
        }else if(localName.equalsIgnoreCase("phone3")) {
        	ClassData.setPhone3(currentValue.toString());     
        }else if(localName.equalsIgnoreCase("classintro")) {
        	ClassData.setClassintro(currentValue.toString());     
        }
    
    }
	
	@Override
    public void endDocument() throws SAXException {			
	}
}

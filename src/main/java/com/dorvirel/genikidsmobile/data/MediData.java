/*
 * Holds one record built by MediDataXMLHandler. Text fields are kept as strings, and isRegistered
 * and afterttadseqhint are ints that the handler parses from element text. There is no logic
 * beyond the getters and setters.
 */
package com.dorvirel.genikidsmobile.data;

public class MediData
{
	/**
	 * MediDataXMLHandler sets this from the text of a massage element.
	 */
	private String message;
	private String ClassName; 
	private String TargetDayOfTheWeek;
	private String ChildName;
	private String MedicineType;
	private String Capacity;
    
	private String AdminRegDate;
	private String RegDayOfTheWeek;
	private String PostScript;
	private String TeacherName;
	private String AdminTime;
	/**
	 * Filled through Integer.parseInt by the handler; stays 0 when the element is empty or absent,
	 * since an int field starts at 0.
	 */
	private int afterttadseqhint;
	private String TTADSEQ;
	private String Symptom;
	
    private String AdminTargetDate;
	/**
	 * Reads 0 both for an empty isRegistered element, because the handler writes 0 for empty text,
	 * and for a missing one, because of the int default.
	 */
	private int isRegistered;

	/**
	 * Leaves every String null and both ints 0 until the setters run.
	 */
	public MediData()
	{
		
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getClassName()
	{
		return ClassName;
	}

	public void setClassName(String className)
	{
		ClassName = className;
	}

	public String getTargetDayOfTheWeek()
	{
		return TargetDayOfTheWeek;
	}

	public void setTargetDayOfTheWeek(String targetDayOfTheWeek)
	{
		TargetDayOfTheWeek = targetDayOfTheWeek;
	}

	public String getChildName()
	{
		return ChildName;
	}

	public void setChildName(String childName)
	{
		ChildName = childName;
	}

	public String getMedicineType()
	{
		return MedicineType;
	}

	public void setMedicineType(String medicineType)
	{
		MedicineType = medicineType;
	}

	public String getCapacity()
	{
		return Capacity;
	}

	public void setCapacity(String capacity)
	{
		Capacity = capacity;
	}

	public String getAdminRegDate()
	{
		return AdminRegDate;
	}

	public void setAdminRegDate(String adminRegDate)
	{
		AdminRegDate = adminRegDate;
	}

	public String getRegDayOfTheWeek()
	{
		return RegDayOfTheWeek;
	}

	public void setRegDayOfTheWeek(String regDayOfTheWeek)
	{
		RegDayOfTheWeek = regDayOfTheWeek;
	}

	public String getPostScript()
	{
		return PostScript;
	}

	public void setPostScript(String postScript)
	{
		PostScript = postScript;
	}

	public String getTeacherName()
	{
		return TeacherName;
	}

	public void setTeacherName(String teacherName)
	{
		TeacherName = teacherName;
	}

	public String getAdminTime()
	{
		return AdminTime;
	}

	public void setAdminTime(String adminTime)
	{
		AdminTime = adminTime;
	}

	public int getAfterttadseqhint()
	{
		return afterttadseqhint;
	}

	public void setAfterttadseqhint(int afterttadseqhint)
	{
		this.afterttadseqhint = afterttadseqhint;
	}

	public String getTTADSEQ()
	{
		return TTADSEQ;
	}

	public void setTTADSEQ(String tTADSEQ)
	{
		TTADSEQ = tTADSEQ;
	}

	public String getSymptom()
	{
		return Symptom;
	}

	public void setSymptom(String symptom)
	{
		Symptom = symptom;
	}

	public String getAdminTargetDate()
	{
		return AdminTargetDate;
	}

	public void setAdminTargetDate(String adminTargetDate)
	{
		AdminTargetDate = adminTargetDate;
	}

	public int getIsRegistered()
	{
		return isRegistered;
	}

	public void setIsRegistered(int isRegistered)
	{
		this.isRegistered = isRegistered;
	}

}

/*
 * Holds one record as plain fields set through its setters. No constructor is declared, so every
 * String starts null and the three ints start at 0. ReminderDataList groups several such records.
 */
package com.dorvirel.genikidsmobile.data;

public class ReminderData
{

	/**
	 * state and message are separate fields with their own accessors; setting one never changes
	 * the other.
	 */
	private String state;
	private String message;
	private String TTCID_R;

	private String InfoContents;
	private String InfoSubject;
	private String InfoWriteDate;

	private String Reply;
	private String TargetDate;
	private String ChildName;
	/**
	 * beforettiseq and afterttiseq are strings while afterttiseqhint is an int; the class does not
	 * relate the three values to each other.
	 */
	private String beforettiseq;
	private String afterttiseq;

	private String TTISEQ;
	/**
	 * TargetDay, afterttiseqhint and isExistReply are ints, so a value never set reads as 0 rather
	 * than null, unlike the String fields.
	 */
	private int TargetDay;
	private int afterttiseqhint;

	private int isExistReply;

	public int getIsExistReply()
	{
		return isExistReply;
	}

	public void setIsExistReply(int isExistReply)
	{
		this.isExistReply = isExistReply;
	}

	public String getChildName()
	{
		return ChildName;
	}

	public void setChildName(String childName)
	{
		ChildName = childName;
	}

	/**
	 * getMassage and setMassage read and write the message field; the class has no accessor named
	 * getMessage.
	 */
	public String getMassage()
	{
		return message;
	}

	public void setMassage(String massage)
	{
		this.message = massage;
	}

	public String getTargetDate()
	{
		return TargetDate;
	}

	public void setTargetDate(String targetDate)
	{
		TargetDate = targetDate;
	}

	public String getTTCID_R()
	{
		return TTCID_R;
	}

	public void setTTCID_R(String tTCID_R)
	{
		TTCID_R = tTCID_R;
	}

	public String getInfoContents()
	{
		return InfoContents;
	}

	public void setInfoContents(String infoContents)
	{
		InfoContents = infoContents;
	}

	public String getReply()
	{
		return Reply;
	}

	public void setReply(String reply)
	{
		Reply = reply;
	}

	public String getBeforettiseq()
	{
		return beforettiseq;
	}

	public void setBeforettiseq(String beforettiseq)
	{
		this.beforettiseq = beforettiseq;
	}

	public String getAfterttiseq()
	{
		return afterttiseq;
	}

	public void setAfterttiseq(String afterttiseq)
	{
		this.afterttiseq = afterttiseq;
	}

	public int getTargetDay()
	{
		return TargetDay;
	}

	public void setTargetDay(int targetDay)
	{
		TargetDay = targetDay;
	}

	public int getAfterttiseqhint()
	{
		return afterttiseqhint;
	}

	public void setAfterttiseqhint(int afterttiseqhint)
	{
		this.afterttiseqhint = afterttiseqhint;
	}

	public String getTTISEQ()
	{
		return TTISEQ;
	}

	public void setTTISEQ(String tTISEQ)
	{
		TTISEQ = tTISEQ;
	}

	public String getInfoSubject()
	{
		return InfoSubject;
	}

	public void setInfoSubject(String infoSubject)
	{
		InfoSubject = infoSubject;
	}

	public String getInfoWriteDate()
	{
		return InfoWriteDate;
	}

	public void setInfoWriteDate(String infoWriteDate)
	{
		InfoWriteDate = infoWriteDate;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

}

/*
 * Holds the values of one parsed response as plain strings, filled field by field by
 * LunchDataXMLHandler and read back through the getters.
 */
package com.dorvirel.genikidsmobile.data;

public class LunchData
{
	private String message;
	private String TTMSEQ;
	private String status;
    
	private String BMTD;
	private String AMTD;
	private String MMemo;
	private String MImg;
	private String MImgW;
	private String MImgH;

	/**
	 * Every field is already null by Java default, so these calls leave the object as an empty
	 * constructor would; message and TTMSEQ are not touched here and also start null.
	 */
	public LunchData()
	{
		this.setStatus(null);
        this.setBMTD(null);
        this.setAMTD(null);
        this.setMMemo(null);
        this.setMImg(null);
        this.setMImgW(null);
        this.setMImgH(null);
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getTTMSEQ()
	{
		return TTMSEQ;
	}

	public void setTTMSEQ(String tTMSEQ)
	{
		TTMSEQ = tTMSEQ;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getBMTD()
	{
		return BMTD;
	}

	/**
	 * BMTD and AMTD take the raw text of the beforemenutargetdate and aftermenutargetdate
	 * elements; no date parsing is done.
	 */
	public void setBMTD(String mTD)
	{
		BMTD = mTD;
	}

	public String getAMTD()
	{
		return AMTD;
	}

	public void setAMTD(String mTD)
	{
		AMTD = mTD;
	}

	public String getMMemo()
	{
		return MMemo;
	}

	public void setMMemo(String mMemo)
	{
		MMemo = mMemo;
	}

	public String getMImg()
	{
		return MImg;
	}

	public void setMImg(String mImg)
	{
		MImg = mImg;
	}

	public String getMImgW()
	{
		return MImgW;
	}

	public void setMImgW(String mImgW)
	{
		MImgW = mImgW;
	}

	public String getMImgH()
	{
		return MImgH;
	}

	public void setMImgH(String mImgH)
	{
		MImgH = mImgH;
	}

}

/*
 * Plain holder for version, status, ad URL, event and default clothes strings, with no parsing of
 * its own.
 */
package com.dorvirel.genikidsmobile.data;

public class UpdateInfo
{
	private String version;
	private String status;
	private String adUrl;
	private String event;
	private String defaultClothes;
	
	public String getDefaultClothes() {
		return defaultClothes;
	}
	public void setDefaultClothes(String defaultClothes) {
		this.defaultClothes = defaultClothes;
	}
	public String getEvent() {
		return event;
	}
	public void setEvent(String event) {
		this.event = event;
	}
	public String getAdUrl() {
		return adUrl;
	}
	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
	/**
	 * Explicitly sets all five fields to null, the same as their Java defaults, so a fresh
	 * UpdateInfo reports every value as unset.
	 */
	public UpdateInfo()
	{
		setVersion(null);
		setStatus(null);
		setAdUrl(null);
		setEvent(null);
		setDefaultClothes(null);
	}
	public String getVersion()
	{
		return version;
	}
	public void setVersion(String version)
	{
		this.version = version;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}

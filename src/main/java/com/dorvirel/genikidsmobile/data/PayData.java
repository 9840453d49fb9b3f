/*
 * Plain holder of six text values: merchant id, order id, order time, sign, response code and
 * response description. Each is stored as set, with no checks or parsing.
 */
package com.dorvirel.genikidsmobile.data;

public class PayData {
	private String merchantId;
	private String merchantOrderId;
	private String merchantOrderTime;
	/**
	 * sign is stored exactly as given; nothing here computes or verifies it.
	 */
	private String sign;
	private String respCode;
	private String respDesc;

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}

/*
 * Assembles the request XML for the UPOMP plugin from the order fields in Upomp_Pay_Info and a
 * signature the caller supplies. Only type 3 is built, and those fields must be set first.
 */
package com.dorvirel.genikidsmobile.pay;

public class XmlDefinition {
	// 3 = user request: the LanchPay.Req message handed to the UPOMP plugin
	public static String ReturnXml(String sign, int type) {
		String xml = "";
		switch (type) {
		case 3:
			xml = "<?xml version='1.0' encoding='UTF-8' ?>"
					+ "<upomp application='LanchPay.Req' version='1.0.0'>"
					+ "<merchantId>" + Upomp_Pay_Info.merchantId + "</merchantId>"
					+ "<merchantOrderId>" + Upomp_Pay_Info.merchantOrderId + "</merchantOrderId>"
					+ "<merchantOrderTime>" + Upomp_Pay_Info.merchantOrderTime + "</merchantOrderTime>"
					+ "<sign>" + sign + "</sign>"
					+ "</upomp>";
			break;
		}
		return xml;
	}
}

/*
 * Builds the plain text to be signed for a UPOMP request from the shared order fields. Any type
 * other than 3 gives an empty string.
 */
package com.dorvirel.genikidsmobile.pay;

public class CreateOriginal {
	// 3 = user request (LanchPay): the string the merchant signs
	public static String CreateOriginal_Sign(int type) {
		String originalsign = "";
		switch (type) {
		case 3:
			originalsign = "merchantId=" + Upomp_Pay_Info.merchantId
					+ "&merchantOrderId=" + Upomp_Pay_Info.merchantOrderId
					+ "&merchantOrderTime=" + Upomp_Pay_Info.merchantOrderTime;
			break;
		}
		return originalsign;
	}
}

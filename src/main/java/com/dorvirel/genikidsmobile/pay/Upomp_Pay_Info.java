package com.dorvirel.genikidsmobile.pay;

/** UPOMP (UnionPay mobile payment) order state shared by the pay classes. */
public class Upomp_Pay_Info {
	public static String tag = "Upomp_Pay";
	public static String merchantId;
	public static String merchantOrderId;
	public static String merchantOrderTime;
	public static String xmlSign;
	public static String originalsign;
}

/*
 * A process-wide static holder for the signed-in user's values, read and written through static
 * accessors; SharedPreference.set fills myvid after persisting it.
 */
package com.calvolia.bus93.Tool;

public class MyDate {
	/**
	 * Only city starts as an empty string; the other fields stay null until a setter runs.
	 */
	public static String city = "";   
	public static String myvid;
	public static String isauth;	//是否实名认证
	public static String wxreq;	//是否绑定微信
	public static String truename;
	
	public static String getTruename() {
		return truename;
	}
	public static void setTruename(String truename) {
		MyDate.truename = truename;
	}
	public static String getCity() {
		return city;
	}
	public static void setCity(String city) {
		MyDate.city = city;
	}
	public static String getIsauth() {
		return isauth;
	}
	public static void setIsauth(String isauth) {
		MyDate.isauth = isauth;
	}
	public static String getMyVid() {
		return myvid;
	}
	
	public static void setMyVid(String myvid) {
		MyDate.myvid = myvid;
	}
	public static String getWxreq() {
		return wxreq;
	}
	public static void setWxreq(String wxreq) {
		MyDate.wxreq = wxreq;
	}
}

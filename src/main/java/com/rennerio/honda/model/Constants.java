/*
 * Holds the base web service address as a shared, mutable static string.
 */
package com.rennerio.honda.model;

public class Constants {

	public static String mainUrl = "http://203.0.113.10/delhimob/service1.asmx/";	
}

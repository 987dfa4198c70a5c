/*
 * Carries one leave record as eight string fields, copied from a JSON object by setLeaveFromJson;
 * the getters and setters only store and return them.
 */
package com.rennerio.honda.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Leave {

	private String leaveAppID;		
	private String dtAppln;
	private String leaveName;
	private String reqFrom;
	private String reqTo;
	private String purpose;
	private String applicationNo;
	private String lvStatus;
	
	public String getLeaveAppID() {
		return leaveAppID;
	}
	public void setLeaveAppID(String leaveAppID) {
		this.leaveAppID = leaveAppID;
	}
	public String getDtAppln() {
		return dtAppln;
	}
	public void setDtAppln(String dtAppln) {
		this.dtAppln = dtAppln;
	}
	public String getLeaveName() {
		return leaveName;
	}
	public void setLeaveName(String leaveName) {
		this.leaveName = leaveName;
	}
	public String getReqFrom() {
		return reqFrom;
	}
	public void setReqFrom(String reqFrom) {
		this.reqFrom = reqFrom;
	}
	public String getReqTo() {
		return reqTo;
	}
	public void setReqTo(String reqTo) {
		this.reqTo = reqTo;
	}
	public String getPurpose() {
		return purpose;
	}
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
	public String getApplicationNo() {
		return applicationNo;
	}
	public void setApplicationNo(String applicationNo) {
		this.applicationNo = applicationNo;
	}
	public String getLvStatus() {
		return lvStatus;
	}
	public void setLvStatus(String lvStatus) {
		this.lvStatus = lvStatus;
	}
	
	/**
	 * Reads the keys in the order shown. At the first missing key the JSONException is caught and
	 * printed, so that field and all after it stay null, and a partly filled object is returned
	 * instead of an exception. For example, without "Purpose", purpose, applicationNo and lvStatus
	 * are all left null.
	 */
	public static Leave setLeaveFromJson(JSONObject jobject) {

		Leave leave = new Leave();

		try {

			leave.setLeaveAppID(jobject.getString("LeaveAppID"));
			leave.setDtAppln(jobject.getString("DtAppln"));
			leave.setLeaveName(jobject.getString("LeaveName"));
			leave.setReqFrom(jobject.getString("ReqFrom"));
			leave.setReqTo(jobject.getString("ReqTo"));
			leave.setPurpose(jobject.getString("Purpose"));
			leave.setApplicationNo(jobject.getString("ApplicationNo"));
			leave.setLvStatus(jobject.getString("LvStatus"));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return leave;
	}
}

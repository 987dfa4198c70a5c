/*
 * Holds one leave application awaiting action, filled from a JSON object, and turns it plus a
 * caller's decision into an XML fragment. setLeaveWaitingFromJson copies thirteen string fields.
 * writeUsingXMLSerializer takes only the record's ID and application date, and adds the approval,
 * date range and cancel values passed in. Callers therefore supply the range, rather than the
 * record's own AppFrom and AppTo being used.
 */
package com.rennerio.honda.model;

import android.util.Xml;

import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class LeaveWaiting {

	private String LeaveAppID;		
	private String ApplicationNo;
	private String DtAppln;
	private String Purpose;
	private String AppFrom;
	private String AppTo;
	
	private String EmpId;
	private String EmpCode;
	private String EmpName;
		
	private String ReqFrom;
	private String ReqTo;
		
	private String ApproveYN;
	private String CancelYN;
	public String getLeaveAppID() {
		return LeaveAppID;
	}
	public void setLeaveAppID(String leaveAppID) {
		LeaveAppID = leaveAppID;
	}
	public String getApplicationNo() {
		return ApplicationNo;
	}
	public void setApplicationNo(String applicationNo) {
		ApplicationNo = applicationNo;
	}
	public String getDtAppln() {
		return DtAppln;
	}
	public void setDtAppln(String dtAppln) {
		DtAppln = dtAppln;
	}
	public String getPurpose() {
		return Purpose;
	}
	public void setPurpose(String purpose) {
		Purpose = purpose;
	}
	public String getAppFrom() {
		return AppFrom;
	}
	public void setAppFrom(String appFrom) {
		AppFrom = appFrom;
	}
	public String getAppTo() {
		return AppTo;
	}
	public void setAppTo(String appTo) {
		AppTo = appTo;
	}
	public String getEmpId() {
		return EmpId;
	}
	public void setEmpId(String empId) {
		EmpId = empId;
	}
	public String getEmpCode() {
		return EmpCode;
	}
	public void setEmpCode(String empCode) {
		EmpCode = empCode;
	}
	public String getEmpName() {
		return EmpName;
	}
	public void setEmpName(String empName) {
		EmpName = empName;
	}
	public String getReqFrom() {
		return ReqFrom;
	}
	public void setReqFrom(String reqFrom) {
		ReqFrom = reqFrom;
	}
	public String getReqTo() {
		return ReqTo;
	}
	public void setReqTo(String reqTo) {
		ReqTo = reqTo;
	}
	public String getApproveYN() {
		return ApproveYN;
	}
	public void setApproveYN(String approveYN) {
		ApproveYN = approveYN;
	}
	public String getCancelYN() {
		return CancelYN;
	}
	public void setCancelYN(String cancelYN) {
		CancelYN = cancelYN;
	}
	
	/**
	 * Keys are read in order and the first missing one stops the rest, which stay null; the
	 * exception is only printed and never reaches the caller. For example, without "EmpId", the
	 * seven fields from EmpId to CancelYN stay null.
	 */
	public static LeaveWaiting setLeaveWaitingFromJson(JSONObject jobject) {

		LeaveWaiting leave = new LeaveWaiting();

		try {
			
			leave.setLeaveAppID(jobject.getString("LeaveAppID"));
			leave.setApplicationNo(jobject.getString("ApplicationNo"));
			leave.setDtAppln(jobject.getString("DtAppln"));
			leave.setPurpose(jobject.getString("Purpose"));
			leave.setAppFrom(jobject.getString("AppFrom"));
			leave.setAppTo(jobject.getString("AppTo"));
			leave.setEmpId(jobject.getString("EmpId"));
			leave.setEmpCode(jobject.getString("EmpCode"));
			leave.setEmpName(jobject.getString("EmpName"));
			leave.setReqFrom(jobject.getString("ReqFrom"));
			leave.setReqTo(jobject.getString("ReqTo"));
			leave.setApproveYN(jobject.getString("ApproveYN"));
			leave.setCancelYN(jobject.getString("CancelYN"));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return leave;
	}
	
	/**
	 * Writes a declaration, then DocumentElement holding one Table1 with eight children in fixed
	 * order: LeaveApplnId, Approve, AppDate, AppFrom, AppTo, Cancel, CancelDt, CancelReason. The
	 * serializer escapes the text, and any serializer error propagates as the declared Exception.
	 */
	public static String writeUsingXMLSerializer(LeaveWaiting leave, String approve,
			String AppFrom,String AppTo,String Cancel,String CancelDt,String CancelReason) throws Exception 
			{
				XmlSerializer xmlSerializer = Xml.newSerializer();
				StringWriter writer = new StringWriter();
				xmlSerializer.setOutput(writer);
				// start DOCUMENT
				xmlSerializer.startDocument("UTF-8", true);
				
				xmlSerializer.startTag("", "DocumentElement");
				
				xmlSerializer.startTag("", "Table1");
				
						xmlSerializer.startTag("", "LeaveApplnId");
							// The element is named LeaveApplnId although its value comes from the
							// JSON key LeaveAppID.
							xmlSerializer.text(leave.getLeaveAppID());
						xmlSerializer.endTag("", "LeaveApplnId");
						
						xmlSerializer.startTag("", "Approve");
							xmlSerializer.text(approve);
						xmlSerializer.endTag("", "Approve");
						
						xmlSerializer.startTag("", "AppDate");
							xmlSerializer.text(leave.getDtAppln());
						xmlSerializer.endTag("", "AppDate");
						
						xmlSerializer.startTag("", "AppFrom");
							xmlSerializer.text(AppFrom);
						xmlSerializer.endTag("", "AppFrom");
						
						xmlSerializer.startTag("", "AppTo");
							xmlSerializer.text(AppTo);
						xmlSerializer.endTag("", "AppTo");
						
						xmlSerializer.startTag("", "Cancel");
							xmlSerializer.text(Cancel);
						xmlSerializer.endTag("", "Cancel");
						
						xmlSerializer.startTag("", "CancelDt");
							xmlSerializer.text(CancelDt);
						xmlSerializer.endTag("", "CancelDt");
						
						xmlSerializer.startTag("", "CancelReason");
							xmlSerializer.text(CancelReason);
						xmlSerializer.endTag("", "CancelReason");
					
					xmlSerializer.endTag("", "Table1");
				
				xmlSerializer.endTag("", "DocumentElement");
				
				xmlSerializer.endDocument();
				// strip the leading XML declaration
				return writer.toString().substring(56);
}
}

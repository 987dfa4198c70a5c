/*
 * Holds one listed entry as thirteen string fields read from a JSON object, and serializes it with
 * a caller's decision into an XML fragment. setOtUtWaitingFromJson fills the fields.
 * writeUsingXMLSerializer uses the entry's ID, application date and in and out times, and takes
 * the approve and cancel values from its arguments. inTime and outTime start as null and keep that
 * value unless their keys are read.
 */
package com.rennerio.honda.model;

import android.util.Xml;

import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class OtUtWaiting 
{
	private String oTUTAppID;		
	private String applicationNo;
	private String appDate;
	private String purpose;
	private String oTUTType;
	
	private String dtFileln;
	private String empId;
	private String empCode;
	private String empName;
		
	private String approveYN;
	private String cancelYN;
	private String inTime=null;
	private String outTime=null;
	
	public String getOTUTAppID() {
		return oTUTAppID;
	}

	public void setOTUTAppID(String oTUTAppID) {
		this.oTUTAppID = oTUTAppID;
	}

	public String getApplicationNo() {
		return applicationNo;
	}

	public void setApplicationNo(String applicationNo) {
		this.applicationNo = applicationNo;
	}
	
	public String getAppDate() {
		return appDate;
	}

	public void setAppDate(String appDate) {
		this.appDate = appDate;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
		
	public String getOTUTType() {
		return oTUTType;
	}

	public void setOTUTType(String oTUTType) {
		this.oTUTType = oTUTType;
	}

	public String getDtFileln() {
		return dtFileln;
	}

	public void setDtFileln(String dtFileln) {
		this.dtFileln = dtFileln;
	}

	public String getEmpId() {
		return empId;
	}

	public void setEmpId(String empId) {
		this.empId = empId;
	}

	public String getEmpCode() {
		return empCode;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getApproveYN() {
		return approveYN;
	}

	public void setApproveYN(String approveYN) {
		this.approveYN = approveYN;
	}

	public String getCancelYN() {
		return cancelYN;
	}

	public void setCancelYN(String cancelYN) {
		this.cancelYN = cancelYN;
	}

	public String getInTime() {
		return inTime;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}
	
	public String getOutTime() {
		return outTime;
	}

	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}
		
	/**
	 * Keys are read in order, the first missing one stops the rest, and the JSONException is only
	 * printed. InTime and OutTime come last, so a missing "Purpose" leaves purpose and the nine
	 * fields after it null. A record lacking only "OutTime" gets every field but outTime.
	 */
	public static OtUtWaiting setOtUtWaitingFromJson(JSONObject jobject) {

		OtUtWaiting otut = new OtUtWaiting();

		try {
			
			otut.setOTUTAppID(jobject.getString("OTUTAppID"));
			otut.setApplicationNo(jobject.getString("ApplicationNo"));
			otut.setAppDate(jobject.getString("AppDate"));
			otut.setPurpose(jobject.getString("Purpose"));
			otut.setOTUTType(jobject.getString("OTUTType"));
			otut.setDtFileln(jobject.getString("DtFileln"));
			otut.setEmpId(jobject.getString("EmpId"));
			otut.setEmpCode(jobject.getString("EmpCode"));
			otut.setEmpName(jobject.getString("EmpName"));
			
			otut.setApproveYN(jobject.getString("ApproveYN"));
			otut.setCancelYN(jobject.getString("CancelYN"));
			otut.setInTime(jobject.getString("InTime"));
			otut.setOutTime(jobject.getString("OutTime"));
					
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return otut;
	}
	
	
	/**
	 * Writes DocumentElement with one Table1 holding eight children in fixed order: OTUTAppID,
	 * Approve, AppDate, StTime, EndTime, Cancel, CancelDt, CancelReason. Only the two times are
	 * mapped from null to empty text; the other values go to the serializer as given. Any
	 * serializer error propagates as the declared Exception.
	 */
	public static String writeUsingXMLSerializer(OtUtWaiting otutWaiting, String approve,																								
			String Cancel,String CancelDt,String CancelReason) throws Exception 
			{
				XmlSerializer xmlSerializer = Xml.newSerializer();
				StringWriter writer = new StringWriter();
				xmlSerializer.setOutput(writer);
				// start DOCUMENT
				xmlSerializer.startDocument("UTF-8", true);
				
				xmlSerializer.startTag("", "DocumentElement");
				xmlSerializer.startTag("", "Table1");
				
						xmlSerializer.startTag("", "OTUTAppID");
							xmlSerializer.text(otutWaiting.getOTUTAppID());
						xmlSerializer.endTag("", "OTUTAppID");
						
						xmlSerializer.startTag("", "Approve");
							xmlSerializer.text(approve);
						xmlSerializer.endTag("", "Approve");
						
						xmlSerializer.startTag("", "AppDate");
							// AppDate is the entry's own appDate, while approve and the cancel
							// values come from the caller.
							xmlSerializer.text(otutWaiting.getAppDate());
						xmlSerializer.endTag("", "AppDate");
						
						// The value may be null when the JSON lacked "InTime"; it is then written
						// empty, as the server sends an unknown time.
						xmlSerializer.startTag("", "StTime");
							xmlSerializer.text(otutWaiting.getInTime() == null ? "" : otutWaiting.getInTime());
						xmlSerializer.endTag("", "StTime");
						
						// EndTime takes outTime under the same null-to-empty rule as StTime.
						xmlSerializer.startTag("", "EndTime");
							xmlSerializer.text(otutWaiting.getOutTime() == null ? "" : otutWaiting.getOutTime());
						xmlSerializer.endTag("", "EndTime");
						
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

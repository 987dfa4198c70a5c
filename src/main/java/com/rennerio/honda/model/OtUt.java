package com.rennerio.honda.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OT/UT application record filled from one JSON object of a server reply; the keys are those
 * OtUtWaiting reads for the same fields.
 */
public class OtUt {

	private String type;
	private String applicationNo;
	private String reason;
	private String fileDate;
	private String appDate;
	private String status;

	public String getType() {
		return type;
	}
	public String getApplicationNo() {
		return applicationNo;
	}
	public String getReason() {
		return reason;
	}
	public String getFileDate() {
		return fileDate;
	}
	public String getAppDate() {
		return appDate;
	}
	public String getStatus() {
		return status;
	}

	/**
	 * As in Leave, a missing key leaves it and the later fields null.
	 */
	public static OtUt setOtUtFromJson(JSONObject jobject) {
		OtUt otut = new OtUt();
		try {
			otut.type = jobject.getString("OTUTType");
			otut.applicationNo = jobject.getString("ApplicationNo");
			otut.reason = jobject.getString("Purpose");
			otut.fileDate = jobject.getString("DtFileln");
			otut.appDate = jobject.getString("AppDate");
			otut.status = jobject.getString("Status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return otut;
	}
}

/*
 * Holds seven string fields of the signed-in user, set only by the static factory from the first
 * object of a JSON array text. There are no setters, so a built instance never changes.
 */
package com.rennerio.honda.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, read from the first row of Mob_GetUser's Data.
 */
public class LoggedUser {

	private String userID;
	private String userName;
	private String roleID;
	private String empID;
	private String status;
	private String empCode;
	private String empName;

	public String getUserID() {
		return userID;
	}
	public String getUserName() {
		return userName;
	}
	public String getRoleID() {
		return roleID;
	}
	public String getEmpID() {
		return empID;
	}
	public String getStatus() {
		return status;
	}
	public String getEmpCode() {
		return empCode;
	}
	public String getEmpName() {
		return empName;
	}

	/**
	 * Extra rows are ignored. An empty array, text that is not an array, or any missing key throws
	 * JSONException, because every field is read with getString; no partial user is ever returned.
	 */
	public static LoggedUser setLoggedUserFromJson(String data) throws JSONException {
		JSONObject jobject = new JSONArray(data).getJSONObject(0);
		LoggedUser user = new LoggedUser();
		user.userID = jobject.getString("UserID");
		user.userName = jobject.getString("UserName");
		user.roleID = jobject.getString("RoleID");
		user.empID = jobject.getString("EmpID");
		user.status = jobject.getString("Status");
		user.empCode = jobject.getString("EmpCode");
		user.empName = jobject.getString("EmpName");
		return user;
	}
}

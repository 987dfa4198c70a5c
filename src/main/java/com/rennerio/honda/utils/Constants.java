/*
 * Holds app-wide static settings: service endpoint paths, the shared-preference file name and key
 * names, APK download locations, a date format, and a helper that shows a custom bottom-centered
 * toast.
 */
package com.rennerio.honda.utils;

import android.content.Context;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rennerio.honda.R;

import java.text.SimpleDateFormat;

public class Constants {
	
	//link
	public static String servPath = "http://203.0.113.10:3038/Service1.asmx";
	public static String address = "203.0.113.10:3038";
	
	/**
	 * A single shared SimpleDateFormat instance, which is not thread-safe, so two threads must not
	 * use it at once.
	 */
	public static SimpleDateFormat mm_dd_yyyy = new SimpleDateFormat("MM/dd/yyyy");
	public static String sharedPref = "Honda_HRIS";
	public static String key_UserID = "UserID";
	public static String key_UserName = "UserName";
	public static String key_RoleID = "RoleID";
	public static String key_EmpID = "EmpID";
	public static String key_Status = "Status";
	public static String key_EmpCode = "EmpCode";
	public static String key_EmpName = "EmpName";
	public static String key_LoggedInStatus = "LoggedIn";
	public static String key_BranchCode = "BranchCode";
	public static String key_BranchName = "BranchName";
	public static String key_FinYear = "FinYear";
	public static String key_YrNo = "YrNo";
	/**
	 * These key names are passed to CommonUtils.getSharedPrefValueByKey, for example key_EmpID and
	 * key_LoginDate in the OT/UT adapter.
	 */
	public static String key_LoginDate = "Logindate";
	
	//download apk
	public static String vDirPath = Environment.getExternalStorageDirectory().getPath()+"/Download";
	public static String vFileName = "Honda.apk";
	/**
	 * Built once from address when the class loads, so reassigning address later leaves this value
	 * unchanged.
	 */
	public static String vServFilePath = "http://"+address+"/honda.apk";
	
	public static boolean check = true;
	public static int position = 0;
	public static String collection_caller = "";
	
	
	/**
	 * Only call 1 sets the text; any other value shows whatever text the oflline_toast layout
	 * itself defines.
	 */
	public static void offlineToast(Context _context, int call)
    {
    	
    	LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customToastroot = inflater.inflate(R.layout.oflline_toast, null);
        TextView offline_tv = (TextView)customToastroot.findViewById(R.id.offline_tv);  
        Toast customtoast = new Toast(_context);  
       
        switch(call)
        {
        case 1:
        	offline_tv.setText("Click BACK again to exit!");
        	break;
        }
        customtoast.setView(customToastroot);
        customtoast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        customtoast.setDuration(Toast.LENGTH_SHORT);
        customtoast.show();
    }
	

}

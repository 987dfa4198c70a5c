/*
 * Lets a user pick a date range and a mode, then fetches matching entries from a web service and
 * lists them. A search click checks the dates and the network, then builds form parameters from
 * shared preferences, the two dates and the mode. It runs OtUtWaitingListAsyncTask, which posts
 * them off the main thread and hands the returned Data text to onPostExecute, where it becomes
 * OtUtWaiting rows in the list. The nested date picker reaches the fragment only through static
 * fields: callForm names the target field, and the static views receive the text and have the list
 * cleared. onCreateView must bind these views before onResume triggers the first search.
 */
package com.rennerio.honda;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.rennerio.honda.model.OtUtWaiting;
import com.rennerio.honda.utils.AdapterListOtUtWaiting;
import com.rennerio.honda.utils.CommonUtils;
import com.rennerio.honda.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtUtApprovalFragment extends Fragment
{
	private static EditText edtFromDate;
	private static EditText edtToDate;
	private Button btnSearch;
	
	private Spinner spnrWaiting;
	private static ListView listView; 
	
	// which date field the shared date picker writes into
	private static String callForm = "";
	
	/**
	 * Mode sent as pStatusAR and given to the adapter. It is "R" by default and for spinner
	 * position 0, and "A" for any other position; it also picks the wording of the error alert.
	 */
	private String statusAR = "R";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.fragment_leave_approval, container, false);
		
		edtFromDate = (EditText) rootView.findViewById(R.id.etFromDate);
		edtToDate = (EditText) rootView.findViewById(R.id.etToDate);
		btnSearch = (Button) rootView.findViewById(R.id.btnSearch);
		
		edtFromDate = (EditText) rootView.findViewById(R.id.etFromDate);
		edtToDate = (EditText) rootView.findViewById(R.id.etToDate);
		btnSearch = (Button) rootView.findViewById(R.id.btnSearch);
		spnrWaiting = (Spinner) rootView.findViewById(R.id.spnrWaiting);
		listView = (ListView) rootView.findViewById(R.id.lst);
		
		
		// Changing the mode only updates statusAR; the list changes at the next search.
		spnrWaiting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(position==0)
					statusAR = "R";
				else 
					statusAR = "A";
				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		// Both dates start as the same saved login date, so the search on resume covers a
		// single-day range without user input.
		edtFromDate.setText(CommonUtils.getSharedPrefValueByKey(getActivity(), Constants.key_LoginDate));
		edtToDate.setText(CommonUtils.getSharedPrefValueByKey(getActivity(), Constants.key_LoginDate));
		
		edtFromDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getFragmentManager(), "datePicker");
				
				// The dialog is shown before callForm is set. This still works because onDateSet
				// runs only after the user picks a date, by which time this click handler has
				// finished.
				callForm = "edtFromDate";
			}
		});
		
		edtToDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getFragmentManager(), "datePicker");
				
				callForm = "edtToDate";
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// An empty date blocks the search with an alert; no request is sent and the
				// current list stays as it is.
				if(edtFromDate.getText().toString().isEmpty() || 
						edtToDate.getText().toString().isEmpty())
					CommonUtils.showAlert(getActivity(), "Please select Date range");
				else
				{
					if(!CommonUtils.isNetworkAvailable(getActivity()))
					{
						CommonUtils.showAlert(getActivity(), "Internet Connection Failure");
					}
					else
					{
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			            // Employee ID, transaction date and branch code come from shared
			            // preferences; pPgIndx and pMaxRow are always sent as the fixed values "1"
			            // and "0".
			            nameValuePairs.add(new BasicNameValuePair("pEmpId", CommonUtils.getSharedPrefValueByKey(getActivity(), Constants.key_EmpID)));  
						nameValuePairs.add(new BasicNameValuePair("pFromDt", edtFromDate.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("pToDt", edtToDate.getText().toString()));											
						nameValuePairs.add(new BasicNameValuePair("pTransDt", CommonUtils.getSharedPrefValueByKey(getActivity(), Constants.key_LoginDate)));
						nameValuePairs.add(new BasicNameValuePair("pStatusAR", statusAR));
						
						nameValuePairs.add(new BasicNameValuePair("pBranchCode", CommonUtils.getSharedPrefValueByKey(getActivity(), Constants.key_BranchCode)));
						nameValuePairs.add(new BasicNameValuePair("pPgIndx", "1"));
						nameValuePairs.add(new BasicNameValuePair("pMaxRow", "0"));
						
						// Each click creates a new task, since an AsyncTask instance can execute
						// only once.
						new OtUtWaitingListAsyncTask(Constants.servPath + "/Mob_HRGetOTUTAppList", nameValuePairs).execute();
				
					}
				}
				
			}
		});
         
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();

		// Runs the search each time the fragment resumes, including its first display, so the list
		// loads without a tap. It passes through the same date and network checks as a manual
		// click.
		btnSearch.performClick();
	}
	private class OtUtWaitingListAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, but only while an activity is
		 * attached.
		 */
		ProgressDialog pDialog;
		String errorMsg = "";
		/**
		 * Holds the successful response's Data as unparsed text for onPostExecute.
		 */
		String dataString = "";

		private String url;
		private List<NameValuePair> nameValuePairs;

		public OtUtWaitingListAsyncTask(String url,
				List<NameValuePair> nameValuePairs) {
			this.url = url;
			this.nameValuePairs = nameValuePairs;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so back or an outside tap cannot close it before the request ends.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("\tPlease wait..");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// A null response gives "Response Error". Otherwise Result decides: "false" in any
			// letter case puts Data into errorMsg, and anything else keeps Data for display. A
			// missing Result or Data key lands in the catch as a format error.
			String response = CommonUtils.getHttpResponse(url, nameValuePairs);
			
			if (response != null) {
				try {
					JSONObject jObject = CommonUtils.getJsonObjectFromXmlResponse(response);
					String result = jObject.getString("Result");
					
					if (result.equalsIgnoreCase("false")) {
						errorMsg = jObject.getString("Data");
						return false;
					} else {
						dataString = jObject.getString("Data");
						System.out.println("Response is --->>" + dataString);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					errorMsg = "Response format Error";
					return false;
				}

				return true;
			} else {
				errorMsg = "Response Error";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// A screen destroyed while the search ran (rotated or recreated) has no window left;
			// its new view searches again on resume.
			if (getActivity() == null) return;
			pDialog.dismiss();

			if (success) {
				try {
		
					List<OtUtWaiting> otutList = new ArrayList<OtUtWaiting>();
					
					// Data is parsed only here; if it is not a JSON array the list is emptied and a
					// format error shown.
					JSONArray array = new JSONArray(dataString);
					otutList.clear();

					for (int i = 0; i < array.length(); i++) {

						// Every element must be a JSON object; one that is not throws, and the
						// catch drops the whole list.
						JSONObject obj = array.getJSONObject(i);
						
						OtUtWaiting otutWaiting = OtUtWaiting.setOtUtWaitingFromJson(obj);
						otutList.add(otutWaiting);
					}
					
					// A new adapter replaces the old one on each successful search; it gets the
					// rows, the current mode and the search button.
					AdapterListOtUtWaiting adapter = new AdapterListOtUtWaiting(
							getActivity(), R.layout.frag_listbasicitem,
							otutList,statusAR,btnSearch);

					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
					listView.setAdapter(null);
					CommonUtils.showAlert(getActivity(), "Response format Error");
				}
			} else {
				
				listView.setAdapter(null);
				
				// The message gets a suffix from the mode. With statusAR "R", an errorMsg of
				// "Response Error" shows as "Response Error for Recommendation"; with "A" it ends
				// in " for Approval".
				CommonUtils.showAlert(getActivity(), errorMsg
						+ (statusAR.equalsIgnoreCase("R")?" for Recommendation":" for Approval"));
			}

		}

	}
	 
	 /**
	  * Static so the system can recreate it. It reads callForm and writes the fragment's static
	  * views, so onCreateView must have run first.
	  */
	 public static class DatePickerFragment extends DialogFragment
	    implements DatePickerDialog.OnDateSetListener {
		 EditText dateText;
		 String collday="";
			 @Override
			    public Dialog onCreateDialog(Bundle savedInstanceState) {
			        // Use the current date as the default date in the picker
			        final Calendar c = Calendar.getInstance();
			        int year = c.get(Calendar.YEAR);
			        int month = c.get(Calendar.MONTH);
			        int day = c.get(Calendar.DAY_OF_MONTH);

			        // Create a new instance of DatePickerDialog and return it
			        return new DatePickerDialog(getActivity(), this, year, month, day);
			    }

			    @Override
			    public void onDateSet(DatePicker view, int year, int month, int day) {
			    	
			    	String years=year+"";
			    	// month is zero-based, so 1 is added, and month and day are padded to two
			    	// digits. For example, month 2 and day 5 give "03/05/" followed by the year,
			    	// while month 9 and day 10 give "10/10/".
			    	String months=(month+1)+"";
			    	String days=day+"";
			    	
			    	if(month>=0&&month<9)
			    		months="0"+(month+1);
			    	
			    	if(day>0&&day<10)
			    		days="0"+day;
			    	
			    	collday=months+"/"+days+"/"+years;
			    	
				// Any callForm other than "edtFromDate", including the initial empty string,
				// writes to the To field.
				if(callForm.equals("edtFromDate"))
					edtFromDate.setText(collday);
				else
					edtToDate.setText(collday);
				
				// Clearing the list keeps rows from the old range off screen until the next
				// search.
				listView.setAdapter(null);
			    }
	}
}

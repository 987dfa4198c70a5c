/*
 * Lists the employee's OT/UT applications within a chosen date range and opens OtUtAddActivity to
 * file a new one. Both range fields start at the stored login date. A shared date picker fills
 * whichever field opened it, tracked by the static callForm. Search checks the range and the
 * network, then posts employee id, branch and range. A background task turns the returned JSON
 * array into OtUt rows and binds them through AdapterListOtUt. onResume clicks Search, so the list
 * loads on first display and reloads after returning from the add screen.
 */
package com.rennerio.honda;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.rennerio.honda.model.OtUt;
import com.rennerio.honda.utils.AdapterListOtUt;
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

public class OtUtApplicationFragment extends Fragment {

	/**
	 * Static so the static nested DatePickerFragment can set the date fields and clear the list;
	 * callForm names which field opened the picker.
	 */
	private static EditText edtFromDate, edtToDate;
	private Button btnSearch, btnAdd;
	private static String callForm = "";
	private static ListView listView;

	// constructor
	public OtUtApplicationFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_leave_application,
				container, false);

		edtFromDate = (EditText) rootView.findViewById(R.id.etFromDate);
		edtToDate = (EditText) rootView.findViewById(R.id.etToDate);
		btnSearch = (Button) rootView.findViewById(R.id.btnSearch);
		btnAdd = (Button) rootView.findViewById(R.id.btnAdd);
		listView = (ListView) rootView.findViewById(R.id.lst);

		edtFromDate
				.setText(CommonUtils.getSharedPrefValueByKey(getActivity(),
						Constants.key_LoginDate));
		edtToDate
				.setText(CommonUtils.getSharedPrefValueByKey(getActivity(),
						Constants.key_LoginDate));

		edtFromDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getFragmentManager(), "datePicker");
				// Setting callForm after show() still works, because onDateSet only runs later, on
				// a user action after this handler returns.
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

				// Both fields are checked for emptiness before the network, so a blank range never
				// triggers a connectivity alert.
				if (edtFromDate.getText().toString().isEmpty()
						|| edtToDate.getText().toString().isEmpty()) {
					CommonUtils.showAlert(getActivity(),
							"Please select Date range");
				} else {
					if (!CommonUtils.isNetworkAvailable(getActivity())) {
						CommonUtils.showAlert(getActivity(),
								"Internet Connection Failure");
					} else {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
								1);
						// Four parameters; the employee key here is pEmpID, unlike pEmployeeID in
						// the add request.
						nameValuePairs
								.add(new BasicNameValuePair("pEmpID",
										CommonUtils.getSharedPrefValueByKey(
												getActivity(),
												Constants.key_EmpID)));
						nameValuePairs.add(new BasicNameValuePair(
								"pBranchCode", CommonUtils
										.getSharedPrefValueByKey(
												getActivity(),
												Constants.key_BranchCode)));
						nameValuePairs.add(new BasicNameValuePair("pFromDt",
								edtFromDate.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("pToDt",
								edtToDate.getText().toString()));

						new OtUtListAsyncTask(Constants.servPath
								+ "/Mob_GetOTUTAppList", nameValuePairs)
								.execute();
					}
				}

			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent target = new Intent(getActivity(), OtUtAddActivity.class);
				startActivity(target);

			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		
		super.onResume();
		// Runs the whole Search path, including validation and the network check, so an offline
		// device gets the connection alert on every resume.
		btnSearch.performClick();
	}
	
	private class OtUtListAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String errorMsg = "";
		String dataString = "";
		ProgressDialog pDialog;
		private String url;
		private List<NameValuePair> nameValuePairs;

		public OtUtListAsyncTask(String url, List<NameValuePair> nameValuePairs) {
			this.url = url;
			this.nameValuePairs = nameValuePairs;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("\tPlease wait..");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String response = CommonUtils.getHttpResponse(url, nameValuePairs);
			if (response != null) {
				JSONObject jObject;
				try {
					jObject = CommonUtils
							.getJsonObjectFromXmlResponse(response);
					// Same rule as the add task: only a case-insensitive "false" is refusal, any
					// other Result is success.
					if (jObject.getString("Result").equalsIgnoreCase("false")) {
						errorMsg = jObject.getString("Data");
						return false;
					} else {

						dataString = jObject.getString("Data");

					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMsg = "Response format Error";
					return false;

				}
				return true;
			} else {
				errorMsg = "Response Error";
				return false;

			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// A screen destroyed while the search ran (rotated or recreated) has no window left;
			// its new view searches again on resume.
			if (getActivity() == null) return;
			pDialog.dismiss();
			if (success) { // show the list
				try {
					List<OtUt> otutList = new ArrayList<OtUt>();

					// If any element fails to parse, the catch empties the list and shows a
					// format error.
					JSONArray array = new JSONArray(dataString);
					otutList.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						// Rows keep the array's order, one OtUt per element.
						OtUt otut = OtUt.setOtUtFromJson(obj);
						otutList.add(otut);
					}
					// A fresh adapter per search replaces any earlier list entirely.
					AdapterListOtUt adapter = new AdapterListOtUt(
							getActivity(), R.layout.frag_listbasicitem,
							otutList);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
					// Clearing the adapter on any failure keeps rows from a previous range from
					// showing beside the error.
					listView.setAdapter(null);
					CommonUtils.showAlert(getActivity(), "Response format Error");
				}

			} else {
				listView.setAdapter(null);
				CommonUtils.showAlert(getActivity(), errorMsg);
			}
		}
	}
	/**
	 * Opens at the device's current date regardless of what either field already holds.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		EditText dateText;
		String collday = "";

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			String years = "" + year;
			String months = "" + (month + 1);
			String days = day + "";
			// Zero-pads like the add screen: month index 11, day 25, year 2023 gives "12/25/2023".
			if (month >= 0 && month < 9) {
				months = "0" + (month + 1);
			}
			if (day > 0 && day < 10) {
				days = "0" + day;
			}
			collday = months + "/" + days + "/" + years;
			// Any callForm other than "edtFromDate", including its initial empty value, writes to
			// the To field.
			if (callForm.equals("edtFromDate")) {
				edtFromDate.setText(collday);
			} else
				edtToDate.setText(collday);
			// Emptying the list means results never sit under a changed range; the user must press
			// Search again.
			listView.setAdapter(null);
		}

	}
}

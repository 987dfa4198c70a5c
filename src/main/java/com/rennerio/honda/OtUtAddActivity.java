/*
 * Collects and posts a new OT/UT application for the logged-in employee. The file date is filled
 * from the stored login date. The application date comes from a date picker that writes into a
 * static field. On Create, the form is checked, then its fields and the stored employee, branch
 * and user values go to a background task. That task posts them, shows a blocking progress dialog
 * and ends in a saved, refused or error dialog. Only a save closes the screen. The static fields
 * are how the picker fragment reaches the activity's views, so they must be assigned in onCreate
 * before any picker opens.
 */
package com.rennerio.honda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.rennerio.honda.utils.CommonUtils;
import com.rennerio.honda.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OtUtAddActivity extends Activity {

	/**
	 * Static because the static nested DatePickerFragment holds no activity reference; each
	 * onCreate reassigns them to the newest views.
	 */
	private static EditText edtFileDate, edtReason, edtAppDate;
	private Spinner spnrOtUtType;
	private Button btnCreate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otut_add);

		edtFileDate = (EditText) findViewById(R.id.edtFileDate);
		edtReason = (EditText) findViewById(R.id.edtReason);
		spnrOtUtType = (Spinner) findViewById(R.id.spnrOtUtType);
		edtAppDate = (EditText) findViewById(R.id.edtAppDate);
		btnCreate = (Button) findViewById(R.id.btnCreate);

		// Must follow the findViewById calls, since initialize dereferences these fields.
		initialize();
	}

	private void initialize() {
		// The stored login date stands in for today here and in the Create check, not the device
		// clock.
		edtFileDate
				.setText(CommonUtils
						.getSharedPrefValueByKey(this, Constants.key_LoginDate));

		edtAppDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getFragmentManager(), "datePicker");

			}
		});

		btnCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String appDate = edtAppDate.getText().toString();
				String today = CommonUtils.getSharedPrefValueByKey(
						OtUtAddActivity.this, Constants.key_LoginDate);
				// Checks run in order (empty date, not-future date, empty reason), so only the
				// first failure is reported. An application date equal to the login date is
				// refused because after() is strict; only a later date passes.
				if (appDate.isEmpty()) {
					CommonUtils.showAlert(OtUtAddActivity.this,
							"Please select Application Date");
				} else if (!CommonUtils.dateFromString(appDate).after(
						CommonUtils.dateFromString(today))) {
					CommonUtils.showAlert(OtUtAddActivity.this,
							"You can request OT/UT for future date");
				} else if (edtReason.getText().toString().isEmpty()) {
					// The reason error is shown on the field itself, not in a dialog like the two
					// date errors.
					edtReason.setError("Please give some Reason");
					edtReason.requestFocus();
				} else {

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							12);
					// The empty id and number, plus pMode "Save" and pErr "0" below, are fixed on
					// every create request; the rest come from the form or stored session values.
					nameValuePairs.add(new BasicNameValuePair("pNewId", ""));
					nameValuePairs.add(new BasicNameValuePair("pNewAppNo", ""));
					nameValuePairs.add(new BasicNameValuePair("pDtFileln",
							edtFileDate.getText().toString()));
					// Spinner position 0 sends "O" and every other position sends "U", so
					// reordering the spinner entries changes the code sent.
					nameValuePairs
							.add(new BasicNameValuePair("pOtUtType",
									(spnrOtUtType.getSelectedItemPosition() == 0 ? "O"
											: "U")));
					nameValuePairs.add(new BasicNameValuePair("pEmployeeID",
							CommonUtils.getSharedPrefValueByKey(
									OtUtAddActivity.this, Constants.key_EmpID)));
					nameValuePairs.add(new BasicNameValuePair("pPurpose",
							edtReason.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("pAppDate",
							edtAppDate.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("pBranchCode",
							CommonUtils.getSharedPrefValueByKey(
									OtUtAddActivity.this,
									Constants.key_BranchCode)));
					nameValuePairs.add(new BasicNameValuePair("pCreatedBy",
							CommonUtils.getSharedPrefValueByKey(
									OtUtAddActivity.this, Constants.key_UserID)));
					nameValuePairs.add(new BasicNameValuePair("pMode", "Save"));
					nameValuePairs.add(new BasicNameValuePair("pErr", "0"));

					// A new task is built per valid click, because an AsyncTask can be executed
					// only once.
					new CreateOtUtAsyncTask(Constants.servPath
							+ "/Mob_InsertOtUtApplication", nameValuePairs)
							.execute();
				}

			}
		});

	}

	/**
	 * Posts the application and reports the outcome: the saved or refused dialog, or else errorMsg.
	 */
	private class CreateOtUtAsyncTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * errorMsg is set only on failure paths; dataString is set only on success and is parsed
		 * later in onPostExecute.
		 */
		String errorMsg = "";
		String dataString = "";
		ProgressDialog pDialog;
		private String url;
		private List<NameValuePair> nameValuePairs;

		public CreateOtUtAsyncTask(String url,
				List<NameValuePair> nameValuePairs) {
			this.url = url;
			this.nameValuePairs = nameValuePairs;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pDialog = new ProgressDialog(OtUtAddActivity.this);
			pDialog.setMessage("\tPlease wait..");
			pDialog.setCancelable(false);
			// The non-cancelable dialog blocks the screen until onPostExecute dismisses it, so
			// Create can't be pressed twice mid-request.
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on a worker thread. A null response gives "Response Error", and a missing
			// Result or Data key throws JSONException and gives "Response format Error".
			String response = CommonUtils.getHttpResponse(url, nameValuePairs);
			if (response != null) {
				JSONObject jObject;
				try {
					jObject = CommonUtils
							.getJsonObjectFromXmlResponse(response);
					// Only a Result of "false", in any case, counts as refusal with Data as the
					// message; any other value, such as "true" or "ok", is success.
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
			// A screen destroyed while the request ran (rotated or recreated) has no window left.
			if (isDestroyed()) return;
			pDialog.dismiss();
			if (success) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						OtUtAddActivity.this);
				// Title and message use the spinner's selected label at completion time.
				alert.setTitle("New " + spnrOtUtType.getSelectedItem().toString());

				// If Data is not a JSON object with a Value key, isSaved stays empty and the
				// outcome falls to "Operation Failed"; only a Value of "0" means created.
				String isSaved = "";
				try {
					isSaved = new JSONObject(dataString).getString("Value");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (isSaved.equalsIgnoreCase("0")) {
					alert.setMessage(spnrOtUtType.getSelectedItem().toString()
							+ " Created successfully");

					alert.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Closing returns to the list screen, whose onResume reruns
									// its search and so shows the new application.
									finish();
								}
							});
				} else {
					alert.setMessage("Operation Failed");

					// A null listener just closes the dialog, leaving the form filled so the user
					// can retry.
					alert.setNeutralButton("OK", null);
				}
				alert.create().show();
			} else {
				CommonUtils.showAlert(OtUtAddActivity.this, errorMsg);
			}
		}
	}

	/**
	 * Opens at the device's current date, not at the login date or the field's current text.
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
			// The picker's month is zero-based; month 2, day 5, year 2024 becomes "03/05/2024",
			// and days 1 to 9 get a leading zero.
			if (month >= 0 && month < 9) {
				months = "0" + (month + 1);
			}
			if (day > 0 && day < 10) {
				days = "0" + day;
			}
			collday = months + "/" + days + "/" + years;

			// Writes through the static field, reaching the activity instance that last ran
			// onCreate.
			edtAppDate.setText(collday);
		}

	}
}

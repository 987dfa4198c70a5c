/*
 * Loads the branches of the user stored under key_UserID from Mob_GetBranchList in a background
 * task, fills the spinner with their names and keeps the raw rows in branches, so spinner position
 * i is row i. Proceed reads the row at the selected position and writes its code, name, financial
 * year and year number, plus today's date as MM/dd/yyyy, to the shared preferences. It then opens
 * MainActivity and finishes this screen. Until a successful reply arrives, branches stays empty,
 * so Proceed can only show the select-branch alert.
 */
package com.rennerio.honda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.rennerio.honda.utils.CommonUtils;
import com.rennerio.honda.utils.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the signed-in user's branches; the chosen one, its year and today's date are stored for the
 * later screens, and MainActivity opens.
 */
public class BranchSelectionActivity extends Activity {

	private Spinner spnrBranch;
	private Button btnProceed;
	// rows of Mob_GetBranchList, in the spinner's order
	private JSONArray branches = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branch_selection);
		spnrBranch = (Spinner) findViewById(R.id.spnrBranch);
		btnProceed = (Button) findViewById(R.id.btnProceed);

		btnProceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no adapter or no selection, getSelectedItemPosition gives -1, and
				// optJSONObject returns null for any index outside the array, so these cases reach
				// the alert instead of throwing.
				JSONObject branch = branches.optJSONObject(spnrBranch.getSelectedItemPosition());
				if (branch == null) {
					CommonUtils.showAlert(BranchSelectionActivity.this, "Please select Branch");
				} else {
					// Each value is read with optString, so a row lacking a key stores an empty
					// string rather than failing. commit writes synchronously, so the values are
					// saved before MainActivity starts.
					SharedPreferences.Editor editor = getSharedPreferences(Constants.sharedPref,
							Context.MODE_PRIVATE).edit();
					editor.putString(Constants.key_BranchCode, branch.optString("BranchCode"));
					editor.putString(Constants.key_BranchName, branch.optString("BranchName"));
					editor.putString(Constants.key_FinYear, branch.optString("FinYear"));
					editor.putString(Constants.key_YrNo, branch.optString("YrNo"));
					editor.putString(Constants.key_LoginDate, Constants.mm_dd_yyyy.format(new Date()));
					editor.commit();
					startActivity(new Intent(BranchSelectionActivity.this, MainActivity.class));
					// Finishing removes this screen, so Back from MainActivity does not return to
					// branch choice.
					finish();
				}
			}
		});

		// The request starts after the listener is set; its result replaces branches on the main
		// thread in onPostExecute.
		new AsyncBranchPopulate().execute();
	}

	/**
	 * errorMsg carries the alert text for whichever failure path ends the request; dataString is
	 * set only when Result is not "false".
	 */
	private class AsyncBranchPopulate extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog pdLoading = null;
		String dataString = "";
		String errorMsg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdLoading = new ProgressDialog(BranchSelectionActivity.this);
			pdLoading.setMessage("\tPlease wait..");
			pdLoading.setCancelable(false);
			pdLoading.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Without a connection the service is never called.
			if (!CommonUtils.isNetworkAvailable(BranchSelectionActivity.this)) {
				errorMsg = "Internet Connection Failure";
				return false;
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// An unset user ID is sent as an empty string, since getSharedPrefValueByKey returns
			// "" for a missing key.
			nameValuePairs.add(new BasicNameValuePair("pUserID", CommonUtils.getSharedPrefValueByKey(BranchSelectionActivity.this, Constants.key_UserID)));
			String response = CommonUtils.getHttpResponse(Constants.servPath + "/Mob_GetBranchList", nameValuePairs);
			if (response == null) {
				errorMsg = "Response Error";
				return false;
			}
			try {
				JSONObject jObject = CommonUtils.getJsonObjectFromXmlResponse(response);
				// Any Result other than "false", compared ignoring case (e.g. "True"), counts as
				// success. On "false", the server's Data text becomes the alert. A missing Result
				// or Data key throws and gives "Response format Error".
				if (jObject.getString("Result").equalsIgnoreCase("false")) {
					errorMsg = jObject.getString("Data");
					return false;
				}
				dataString = jObject.getString("Data");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				errorMsg = "Response format Error";
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// A screen destroyed while the request ran (rotated or recreated) has no window left.
			if (isDestroyed()) return;
			// The dialog is dismissed on every path that gets past the destroyed check, before any
			// alert is shown.
			pdLoading.dismiss();
			try {
				if (success) {
					// Data is itself the text of a JSON array. Names are added in row order to
					// keep spinner positions aligned with branches. A row without BranchName
					// throws here after branches has already been replaced.
					branches = new JSONArray(dataString);
					List<String> names = new ArrayList<String>();
					for (int i = 0; i < branches.length(); i++) {
						names.add(branches.getJSONObject(i).getString("BranchName"));
					}
					spnrBranch.setAdapter(new ArrayAdapter<String>(BranchSelectionActivity.this,
							android.R.layout.simple_spinner_dropdown_item, names));
					// Returning skips the alert; the code below runs only on failure or a format
					// error.
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorMsg = "Response format Error";
			}
			CommonUtils.showAlert(BranchSelectionActivity.this, errorMsg);
		}
	}
}

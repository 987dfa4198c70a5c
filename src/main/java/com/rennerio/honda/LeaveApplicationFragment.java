/*
 * Lists the user's leave applications for a date range chosen with two date fields, which both
 * start at the stored login date. Search checks the fields and the network, then posts the
 * employee id, branch code and range to the list service. It fills the ListView with one Leave per
 * returned JSON object. Picking a new date clears the list. onResume presses Search itself, so the
 * list reloads on first display and again after the Add screen (LeaveAddActivity) closes. The view
 * fields and callForm are static so the static DatePickerFragment can reach them.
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

import com.rennerio.honda.model.Leave;
import com.rennerio.honda.utils.AdapterListLeaveApplication;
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

public class LeaveApplicationFragment extends Fragment {
    private Button btnSearch;
    /**
     * Static so this file's static DatePickerFragment can write into the date fields and clear
     * listView.
     */
    private static EditText edtFromDate;
    private static EditText edtToDate;
    private Button btnAdd;
    private static ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leave_application, container, false);
        edtFromDate = (EditText) rootView.findViewById(R.id.etFromDate);
        edtToDate = (EditText) rootView.findViewById(R.id.etToDate);
        btnSearch = (Button) rootView.findViewById(R.id.btnSearch);
        btnAdd = (Button) rootView.findViewById(R.id.btnAdd);
        listView = (ListView) rootView.findViewById(R.id.lst);
        // Both dates start at the login date, so the automatic first search covers just that one
        // day.
        edtFromDate.setText(CommonUtils.getSharedPrefValueByKey(getActivity(), Constants.key_LoginDate));
        edtToDate.setText(CommonUtils.getSharedPrefValueByKey(getActivity(), Constants.key_LoginDate));

        edtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
                // show() only commits a fragment transaction, so the marker is set before the user
                // can pick a date.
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
                // Empty dates and a missing network are caught here, before any request or
                // progress dialog is created.
                if (edtFromDate.getText().toString().isEmpty() || edtToDate.getText().toString().isEmpty()) {
                    CommonUtils.showAlert(getActivity(), "Please select Date range");
                } else if (!CommonUtils.isNetworkAvailable(getActivity())) {
                    CommonUtils.showAlert(getActivity(), "Internet Connection Failure");
                } else {
                    // POST Request
                    List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                    // Insert all Parameters in Request
                    nameValuePairs.add(new BasicNameValuePair("pEmpID", CommonUtils.getSharedPrefValueByKey(getActivity(), Constants.key_EmpID)));
                    nameValuePairs.add(new BasicNameValuePair("pBranchCode", CommonUtils.getSharedPrefValueByKey(getActivity(), Constants.key_BranchCode)));
                    // The range is sent as the MM/DD/YYYY text written by the picker, or the login
                    // date text if the field is unchanged.
                    nameValuePairs.add(new BasicNameValuePair("pFromDt", edtFromDate.getText().toString())); // MONTH/DAY/YEAR
                    nameValuePairs.add(new BasicNameValuePair("pToDt", edtToDate.getText().toString())); // MONTH/DAY/YEAR

                    // The results are handled in LeaveListAsyncTask.onPostExecute.
                    new LeaveListAsyncTask(Constants.servPath + "/Mob_HRGetLvAppList", nameValuePairs).execute();
                }
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning from this screen resumes the fragment, and onResume then repeats the
                // search.
                Intent i = new Intent(getActivity(), LeaveAddActivity.class);
                startActivity(i);
            }
        });

        return rootView;
    }

    /**
     * Same picker and MM/DD/YYYY formatting as in LeaveAddActivity, but it reads this fragment's
     * callForm and also clears the list.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        EditText dateText;
        String collday = "";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            // The picker starts on the device's current date.
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            String years = "" + year;
            String months = "" + (month + 1);
            String days = "" + day;
            if (month >= 0 && month < 9) {
                months = "0" + (month + 1);
            }
            if (day > 0 && day < 10) {
                days = "0" + day;
            }
            collday = months + "/" + days + "/" + years;

            if (callForm.equals("edtFromDate")) {
                edtFromDate.setText(collday);  // month/day/year
            } else {
                edtToDate.setText(collday);
            }
            // Clears the results after a date change, so the old list is not shown against a new
            // range until Search runs again.
            listView.setAdapter(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the same checks and request as a tap on Search each time the fragment resumes. With
        // no network, the alert appears on every resume.
        btnSearch.performClick();
    }

    /**
     * Marker for this fragment's picker only; it is separate from LeaveAddActivity.callForm.
     */
    public static String callForm = "";

    /**
     * Fetches the leave applications for the range. It handles the reply the same way as the tasks
     * in LeaveAddActivity.
     */
    private class LeaveListAsyncTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog pDialog;
        String errorMsg = "";
        String dataString = "";
        private String url;
        private List<NameValuePair> nameValuePairs;

        public LeaveListAsyncTask(String url, List<NameValuePair> nameValuePairs) {
            this.url = url;
            this.nameValuePairs = nameValuePairs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built on the activity that is current when the task starts.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("\tPlease wait..");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected Boolean doInBackground(Void... params) {
            boolean ok = false;
            // A null response is reported as "Response Error".
            String response = CommonUtils.getHttpResponse(url, nameValuePairs);
            if (response != null) {
                try {
                    JSONObject jObject = CommonUtils.getJsonObjectFromXmlResponse(response);
                    // Result is compared to "false" ignoring case. Any other value counts as
                    // success, and Data is kept for onPostExecute.
                    if (jObject.getString("Result").equalsIgnoreCase("false")) {
                        ok = false;
                        errorMsg = jObject.getString("Data");
                    } else {
                        ok = true;
                        dataString = jObject.getString("Data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ok = false;
                    errorMsg = "Response format Error";
                }
            } else {
                ok = false;
                errorMsg = "Response Error";
            }
            return ok;
        }

        @Override
        protected void onPostExecute(
                Boolean success) {
            super.onPostExecute(success);
            // A screen destroyed while the search ran (rotated or recreated) has no window left;
            // its new view searches again on resume.
            if (getActivity() == null) return;
            // Dismissed before either branch, so the dialog closes on success and on failure
            // alike.
            pDialog.dismiss();
            // A JSON error here empties the list and shows a format error.
            if (success) {
                try {
                    List<Leave> LeaveList = new ArrayList<>();

                    // JSON Array
                    JSONArray array = new JSONArray(dataString);
                    LeaveList.clear();

                    // One Leave is built per array element, kept in the order the server returned
                    // them.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Leave leave = Leave.setLeaveFromJson(obj);

                        LeaveList.add(leave);
                    }

                    // fillListview
                    AdapterListLeaveApplication adapter = new AdapterListLeaveApplication(getActivity(), R.layout.frag_listbasicitem, LeaveList);
                    // Each search sets a new adapter, which replaces the previous results.
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.setAdapter(null);
                    CommonUtils.showAlert(getActivity(), "Response format Error");
                }
            } else {
                // On failure the list is emptied before errorMsg is shown, so no stale rows
                // remain.
                listView.setAdapter(null);
                CommonUtils.showAlert(getActivity(), errorMsg);
            }
        }
    }
}

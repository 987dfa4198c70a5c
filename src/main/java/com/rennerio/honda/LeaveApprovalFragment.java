/*
 * Lets a user pick a date range and a mode (recommendation or approval), posts these with the
 * stored employee, branch and login-date values to a leave-list service, and shows the returned
 * leave requests in a list. onCreateView binds the views and sets their listeners, and onResume
 * clicks the search button so that a search runs each time the screen resumes. A search builds
 * form parameters and starts an AsyncTask that fetches and checks the response in the background,
 * then fills the list adapter on the UI thread. The date dialog writes into whichever field the
 * static callForm flag names, and clears the list.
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

import com.rennerio.honda.model.LeaveWaiting;
import com.rennerio.honda.utils.AdapterListLeaveWaiting;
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

public class LeaveApprovalFragment extends Fragment {
    /**
     * These are static so the static DatePickerFragment can write into them; they hold whatever
     * views the most recent onCreateView bound.
     */
    private static EditText edtFromDate, edtToDate;
    private static ListView listView;
    private Spinner spnrWaiting;
    private Button btnSearch;
    private String statusAR = "R";//Recommend by default
    /**
     * Set by the date-field click listeners and read by DatePickerFragment.onDateSet to choose the
     * field that receives the picked date.
     */
    private static String callForm = "";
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
        spnrWaiting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position 0 selects "R"; any other position selects "A".
                if (position == 0){
                    statusAR = "R";
                }
                else{
                    statusAR = "A";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Both ends start at the stored login date, so the search that runs on resume covers that
        // single day.
        edtFromDate.setText(CommonUtils.getSharedPrefValueByKey(getActivity(), Constants.key_LoginDate));
        edtToDate.setText(CommonUtils.getSharedPrefValueByKey(getActivity(), Constants.key_LoginDate));
        edtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
                // callForm can be set after show() because the dialog appears later, and onDateSet
                // only runs once the user picks a date.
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
                // The date check comes before the network check, so an empty field raises only the
                // date-range alert.
                if(edtFromDate.getText().toString().isEmpty() || edtToDate.getText().toString().isEmpty()){
                    CommonUtils.showAlert(getActivity(), "Please select Date range");
                }
                else{
                    if (!CommonUtils.isNetworkAvailable(getActivity())){
                        CommonUtils.showAlert(getActivity(), "Internet Connection Failure");
                    }
                    else{

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                        nameValuePairs.add(new BasicNameValuePair("pEmpId", CommonUtils.getSharedPrefValueByKey(getActivity(), Constants.key_EmpID)));
                        nameValuePairs.add(new BasicNameValuePair("pFromDt", edtFromDate.getText().toString()));
                        nameValuePairs.add(new BasicNameValuePair("pToDt", edtToDate.getText().toString()));
                        nameValuePairs.add(new BasicNameValuePair("pTransDt", CommonUtils.getSharedPrefValueByKey(getActivity(), Constants.key_LoginDate)));
                        nameValuePairs.add(new BasicNameValuePair("pStatusAR", statusAR));
                        nameValuePairs.add(new BasicNameValuePair("pBranchCode", CommonUtils.getSharedPrefValueByKey(getActivity(), Constants.key_BranchCode)));
                        nameValuePairs.add(new BasicNameValuePair("pPgIndx", "1"));
                        nameValuePairs.add(new BasicNameValuePair("pMaxRow", "0"));
                        // Each click starts a new task, and each finished task replaces the list's
                        // adapter with its own results.
                        new LeaveWaitingListAsyncTask(Constants.servPath + "/Mob_HRGetLeaveAppList",nameValuePairs).execute();
                    }
                }


            }
        });
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // This goes through the same click handler, so the empty-date and no-network alerts can
        // appear on resume too.
        btnSearch.performClick();
    }

    /**
     * The network call and JSON checks run in doInBackground. errorMsg and dataString carry the
     * outcome to onPostExecute on the UI thread, where the list is built.
     */
    private class LeaveWaitingListAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private String url;
        private List<NameValuePair> nameValuePairs;
        ProgressDialog pDialog;
        String errorMsg = "";
        String dataString = "";
        public LeaveWaitingListAsyncTask (String url, List<NameValuePair> nameValuePairs){
            this.url = url;
            this.nameValuePairs = nameValuePairs;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("\tPlease wait..");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean b;
            // A null response is reported as "Response Error" and never reaches the JSON parsing.
            String response = CommonUtils.getHttpResponse(this.url, nameValuePairs);
            if (response != null) {
                try {
                    // The XML reply is turned into a JSON object with "Result" and "Data" keys. A
                    // Result of "false" (in any case) means Data holds an error message; any other
                    // Result means Data holds the JSON array text that onPostExecute parses.
                    JSONObject jObject = CommonUtils.getJsonObjectFromXmlResponse(response);
                    if (jObject.getString("Result").equalsIgnoreCase("false")) {
                        errorMsg = jObject.getString("Data");
                        b = false;
                    }
                    else{
                        dataString = jObject.getString("Data");
                        b=true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMsg = "Response format Error";
                    b=false;
                }
            } else {
                errorMsg = "Response Error";
                b=false;
            }
            return b;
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
                    List<LeaveWaiting> LeaveList = new ArrayList<LeaveWaiting>();
                    // Data is parsed here on the UI thread, not in the background. Each array
                    // element becomes one LeaveWaiting row.
                    JSONArray array = new JSONArray(dataString);
                    LeaveList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        LeaveWaiting leave = LeaveWaiting.setLeaveWaitingFromJson(obj);
                        LeaveList.add(leave);
                    }
                    // statusAR is read now, not when the request was sent. A spinner change made
                    // while the request was running therefore reaches the adapter and the error
                    // text.
                    AdapterListLeaveWaiting adapter = new AdapterListLeaveWaiting(getActivity(), R.layout.frag_listbasicitem, LeaveList, statusAR, btnSearch);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Clearing the adapter empties the list, so rows from an earlier search are
                    // not left on screen beside the alert.
                    listView.setAdapter(null);
                    CommonUtils.showAlert(getActivity(), "Response format Error");
                }
            }
            else{
                listView.setAdapter(null);
                // For example, errorMsg "Response Error" in mode "R" shows "Response Error for
                // Recommendation"; in mode "A" it shows "Response Error for Approval".
                CommonUtils.showAlert(getActivity(), errorMsg + (statusAR.equalsIgnoreCase("R")? " for Recommendation":" for Approval"));
            }
        }
    }
    /**
     * This class is static, so it holds no reference to the outer fragment. It reaches the
     * fragment's views and flag through the static fields.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        EditText dateText;
        String collday = "";
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {


            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, matching the month index that DatePickerDialog expects
            // and returns.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);


        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String months = "", days = "", years = "";
            years = "" + year;
            // The month index is shifted up by one for display. For example, index 2 with day 5
            // gives "03" and "05", so the text is "03/05/" followed by the year.
            months = "" + (month + 1);
            days = "" + day;
            // Only indices 0 to 8 (months 1 to 9) need a leading zero. Indices 9 to 11 already
            // give two digits.
            if (month >= 0 && month < 9) {
                months = "0" + (month + 1);
            }
            if (day > 0 && day < 10) {
                days = "0" + (day);
            }
            // The text is MM/dd/yyyy, the same form that is sent as pFromDt and pToDt.
            collday = months + "/" + days + "/" + years;
            // Any value other than "edtFromDate", including the initial empty string, sends the
            // date to the to-date field.
            if (callForm.equals("edtFromDate"))
                edtFromDate.setText(collday);
            else
                edtToDate.setText(collday);
            // Changing either date empties the list, so rows from the old range don't look like
            // results for the new one until the next search.
            listView.setAdapter(null);
        }
    }
}

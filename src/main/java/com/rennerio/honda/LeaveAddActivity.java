/*
 * Lets a user file a new leave application. At start it loads the leave types into a spinner. Each
 * type the user picks triggers a fetch of the remaining leave count, and Create checks the form
 * before posting it to the insert service. The date fields and the callForm marker are static so
 * that the static DatePickerFragment can write a picked date into whichever field opened it. Each
 * server call is an AsyncTask: it shows a blocking progress dialog, reads Result and Data from the
 * parsed reply on a worker thread, and updates the screen on the UI thread.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LeaveAddActivity extends Activity {

    private Button btnCreate;
    private static EditText edtAppDate;
    private static EditText edtRemain;
    private static EditText edtPurpose;
    private Spinner spnrLeaveType;
    /**
     * These two fields are static because DatePickerFragment writes the picked date into them
     * without an activity instance; onCreate binds them again each time the screen is created.
     */
    private static EditText edtFromDate;
    private static EditText edtToDate;

    /**
     * Server id of the leave type chosen in the spinner, sent as pLeaveId on save. It stays empty
     * until the spinner reports a selection, and it is set only from typeList.
     */
    private String selectedLeaveTypeID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_add);

        edtAppDate = (EditText) findViewById(R.id.edtAppDate);
        edtRemain = (EditText) findViewById(R.id.edtLeaveRemain);
        edtPurpose = (EditText) findViewById(R.id.edtLeavePurpose);
        spnrLeaveType = (Spinner) findViewById(R.id.spnrLeaveType);
        edtFromDate = (EditText) findViewById(R.id.etFromDate);
        edtToDate = (EditText) findViewById(R.id.etToDate);
        btnCreate = (Button) findViewById(R.id.btnCreate);

        // initialize dereferences every view field, so it must run after all the findViewById
        // calls above.
        initialize();
    }

    private void initialize() {
        // The application date comes from the stored login date, not the device clock, and is
        // later sent as pdtAppln. The remaining count reads "0" until a type's count arrives.
        edtAppDate.setText(CommonUtils.getSharedPrefValueByKey(LeaveAddActivity.this, Constants.key_LoginDate));
        edtRemain.setText("0");

        edtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new LeaveAddActivity.DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
                // show() only commits a fragment transaction, so the dialog appears later and the
                // marker is already set before any date can be picked.
                callForm = "edtFromDate";
            }
        });

        edtToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new LeaveAddActivity.DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
                // Same picker as the From field; this marker sends the result to the To field
                // instead.
                callForm = "edtToDate";
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fromDt = edtFromDate.getText().toString();
                String toDt = edtToDate.getText().toString();
                // "Today" for these checks is the stored login date, the same value shown in
                // edtAppDate, not the device date.
                String todayDt = CommonUtils.getSharedPrefValueByKey(LeaveAddActivity.this, Constants.key_LoginDate);
                // The checks run in this order and the first failure shows its message and stops.
                // Emptiness is tested first so that no empty text reaches dateFromString.
                if (fromDt.isEmpty() || toDt.isEmpty()) {
                    CommonUtils.showAlert(LeaveAddActivity.this, "Please select Date range");
                } else if(!CommonUtils.dateFromString(fromDt).after(CommonUtils.dateFromString(todayDt))){
                    CommonUtils.showAlert(LeaveAddActivity.this,"You can request Leave for future date");
                } else if(CommonUtils.dateFromString(fromDt).after(CommonUtils.dateFromString(toDt))){
                    CommonUtils.showAlert(LeaveAddActivity.this,"Please correct From and To Date");
                } else if(!(CommonUtils.dateFromString(fromDt).getYear() == CommonUtils.dateFromString(toDt).getYear())){
                    CommonUtils.showAlert(LeaveAddActivity.this,"Please create different Application for different financial year");
                } else if (edtPurpose.getText().toString().isEmpty()) {
                    // A missing purpose is shown as an inline error on the field rather than in an
                    // alert, and focus moves there.
                    edtPurpose.setError("Please give Purpose for Leave");
                    edtPurpose.requestFocus();
                } else {
                    // POST Request
                    List<NameValuePair> nameValuePairs = new ArrayList<>(12);
                    // Insert all Parameters in Request
                    nameValuePairs.add(new BasicNameValuePair("pNewId", "")); // will be blank in case of new
                    nameValuePairs.add(new BasicNameValuePair("pNewAppNo", "")); // will be blank in case of new
                    // This is the login date that initialize placed in the field.
                    nameValuePairs.add(new BasicNameValuePair("pdtAppln", edtAppDate.getText().toString()));
                    // Sends an empty string if the spinner has not yet reported a selection.
                    nameValuePairs.add(new BasicNameValuePair("pLeaveId", selectedLeaveTypeID));
                    nameValuePairs.add(new BasicNameValuePair("pEmployeeID", CommonUtils.getSharedPrefValueByKey(LeaveAddActivity.this, Constants.key_EmpID)));
                    nameValuePairs.add(new BasicNameValuePair("pPurpose", edtPurpose.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("pReqFrom", edtFromDate.getText().toString())); // MONTH/DAY/YEAR
                    nameValuePairs.add(new BasicNameValuePair("pReqTo", edtToDate.getText().toString())); // MONTH/DAY/YEAR
                    nameValuePairs.add(new BasicNameValuePair("pBranchCode", CommonUtils.getSharedPrefValueByKey(LeaveAddActivity.this, Constants.key_BranchCode)));
                    nameValuePairs.add(new BasicNameValuePair("pCreatedBy", CommonUtils.getSharedPrefValueByKey(LeaveAddActivity.this, Constants.key_UserID)));
                    // Every new application is sent with the fixed values pMode "Save" and pErr
                    // "0".
                    nameValuePairs.add(new BasicNameValuePair("pMode", "Save"));
                    nameValuePairs.add(new BasicNameValuePair("pErr", "0"));

                    // call Execute service method
                    new CreateLeaveAsyncTask(Constants.servPath + "/Mob_InsertLeaveApp", nameValuePairs).execute();
                }
            }
        });

        // The leave types load once per activity creation. The remaining count is fetched only
        // after the types arrive and one is selected.
        new AsyncLeaveTypePopulate().execute();
    }

    /**
     * Posts the form to the insert service. errorMsg and dataString are filled in doInBackground
     * and read in onPostExecute, which AsyncTask runs only after doInBackground returns.
     */
    private class CreateLeaveAsyncTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog pDialog;
        String errorMsg = "";
        String dataString = "";
        private String url;
        private List<NameValuePair> nameValuePairs;

        public CreateLeaveAsyncTask(String url, List<NameValuePair> nameValuePairs) {
            this.url = url;
            this.nameValuePairs = nameValuePairs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LeaveAddActivity.this);
            pDialog.setMessage("\tPlease wait..");
            // A non-cancelable dialog keeps the form blocked until onPostExecute dismisses it, so
            // Create cannot be pressed again while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected Boolean doInBackground(Void... params) {
            boolean ok = false;
            // A null response counts as a transport failure and is reported as "Response Error".
            String response = CommonUtils.getHttpResponse(url, nameValuePairs);
            if (response != null) {
                try {
                    JSONObject jObject = CommonUtils.getJsonObjectFromXmlResponse(response);
                    // Result is compared to "false" ignoring case. Any other value counts as
                    // success, and Data is kept as raw text for onPostExecute to parse.
                    if (jObject.getString("Result").equalsIgnoreCase("false")) {
                        ok = false;
                        errorMsg = jObject.getString("Data");
                    } else {
                        ok = true;
                        dataString = jObject.getString("Data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that lacks Result or Data, or that cannot be parsed, lands here.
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
            // A screen destroyed while the request ran (rotated or recreated) has no window left.
            if (isDestroyed()) return;

            pDialog.dismiss();
            // On failure errorMsg is shown and the form stays open.
            if (success) {
                AlertDialog.Builder alert = new AlertDialog.Builder(LeaveAddActivity.this);
                alert.setTitle("New Leave");
                String saveResult = "";
                // Data is parsed again as an object. If that fails, saveResult stays "", which is
                // not "0", so the user sees "Operation Failed".
                try {
                    saveResult = new JSONObject(dataString).getString("Value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only a Value of "0" means the leave was created. For example, Data {"Value":"0"}
                // gives the success message, and any other Value keeps the form open.
                if(saveResult.equalsIgnoreCase("0")) {
                    alert.setMessage("Leave Created successfully");

                    alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closes the form. When it was opened from LeaveApplicationFragment,
                            // that fragment's onResume then runs its search again.
                            finish();
                        }
                    });
                }else {
                    alert.setMessage("Operation Failed");
                    // A null listener only dismisses the dialog, so the filled form stays open for
                    // another try.
                    alert.setNeutralButton("OK", null);
                }
                alert.create().show();
            } else {
                CommonUtils.showAlert(LeaveAddActivity.this, errorMsg);
            }
        }
    }

    /**
     * Static, so it holds no activity instance and reaches the date fields and callForm only
     * through the outer class's static members.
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
            // The picker starts on the device's current date, not on the login date used for
            // validation.
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Formats the picked date as MM/DD/YYYY, the order the services expect for pReqFrom and
         * pReqTo.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String years = "" + year;
            // DatePicker months are 0-based, hence the +1.
            String months = "" + (month + 1);
            String days = "" + day;
            // Month indexes 0 to 8 (January to September) get a leading zero. For example, month
            // index 2 with day 5 gives "03/05/" followed by the year, while index 10 with day 12
            // gives "11/12/".
            if (month >= 0 && month < 9) {
                months = "0" + (month + 1);
            }
            if (day > 0 && day < 10) {
                days = "0" + day;
            }
            collday = months + "/" + days + "/" + years;

            // Any value other than "edtFromDate", including the empty default, sends the date to
            // the To field.
            if (callForm.equals("edtFromDate")) {
                edtFromDate.setText(collday);  // month/day/year
            } else {
                edtToDate.setText(collday);
            }
        }
    }

    /**
     * Set by a date field's click listener before the picker shows, and read by onDateSet. It is
     * static because the static picker reads it.
     */
    private static String callForm = "";

    /**
     * Pairs a server Id with its display Name. typeList holds these in the same order as the
     * spinner entries.
     */
    private class LeaveType {
        private String id;
        private String name;
    }

    /**
     * Fetches the remaining count for the selected type. It handles the reply the same way as
     * CreateLeaveAsyncTask.
     */
    private class LeaveRemainAsyncTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog pDialog;
        String errorMsg = "";
        String dataString = "";
        private String url;
        private List<NameValuePair> nameValuePairs;

        public LeaveRemainAsyncTask(String url, List<NameValuePair> nameValuePairs) {
            this.url = url;
            this.nameValuePairs = nameValuePairs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LeaveAddActivity.this);
            pDialog.setMessage("\tPlease wait..");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected Boolean doInBackground(Void... params) {
            boolean ok = false;
            // The parameters are the year number, the selected leave id and the employee id, built
            // in the spinner's onItemSelected.
            String response = CommonUtils.getHttpResponse(url, nameValuePairs);
            if (response != null) {
                try {
                    JSONObject jObject = CommonUtils.getJsonObjectFromXmlResponse(response);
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
            if (isDestroyed()) return;
            pDialog.dismiss();
            // On failure or bad JSON the field keeps the "0" set when the selection changed; a
            // failure's errorMsg is shown.
            if (success) {
                try {
                    JSONArray array = new JSONArray(dataString);
                    // Only the first element of the Data array is read. An empty array throws
                    // here, which leaves the field at "0".
                    JSONObject obj = array.getJSONObject(0);
                    String leaveCount = obj.getString("Value");
                    edtRemain.setText(leaveCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtils.showAlert(LeaveAddActivity.this, errorMsg);
            }
        }
    }

    // Leave Type AsyncTask
    public class AsyncLeaveTypePopulate extends AsyncTask<Void, Void, Boolean> {
        /**
         * Rebuilt on each successful load. Its positions match the spinner positions, and
         * onItemSelected depends on that.
         */
        private List<LeaveType> typeList;

        ProgressDialog pdLoading = null;
        String dataString = "";
        String errorMsg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading = new ProgressDialog(LeaveAddActivity.this);
            pdLoading.setMessage("\tPlease wait..");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean ok = false;

            // The network is checked before posting. With no connection, no request is made and
            // the user sees "Internet connection failure".
            if (CommonUtils.isNetworkAvailable(LeaveAddActivity.this)) {
                // The leave-type service takes no parameters, so an empty list is posted.
                List<NameValuePair> nameValuePairs = new ArrayList<>(2);

                // POST data
                String response = CommonUtils.getHttpResponse(Constants.servPath + "/Mob_Srv_GetLeaveType", nameValuePairs);

                if (response != null) {
                    try {
                        //get JSON Object from XML Response
                        JSONObject jObject = CommonUtils.getJsonObjectFromXmlResponse(response);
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
            } else {
                ok = false;
                errorMsg = "Internet connection failure";
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (isDestroyed()) return;
            pdLoading.dismiss();

            if (result) {
                try {
                    // typeList and typedisplay are filled in the same loop, so index i in both
                    // lists refers to the same leave type.
                    typeList = new ArrayList<>();
                    List<String> typedisplay = new ArrayList<>();

                    // JSON Array
                    JSONArray array = new JSONArray(dataString);
                    typeList.clear();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        LeaveType type = new LeaveType();
                        // A missing Id or Name throws and abandons the rest of the loop. The
                        // spinner then gets no new adapter, because the adapter is attached only
                        // after the loop.
                        type.id = obj.getString("Id");
                        type.name = obj.getString("Name");

                        typeList.add(type);
                        typedisplay.add(type.name);
                    }

                    // fillSpinner
                    ArrayAdapter<CharSequence> adapter = new ArrayAdapter(LeaveAddActivity.this, android.R.layout.simple_spinner_dropdown_item
                    );
                    // The adapter is attached empty, then filled with addAll and refreshed with
                    // notifyDataSetChanged.
                    spnrLeaveType.setAdapter(adapter);
                    adapter.addAll(typedisplay);
                    adapter.notifyDataSetChanged();

                    // The listener is attached only after the spinner has entries. Each selection
                    // resets the count to "0" and starts a new remaining-count request with its
                    // own progress dialog.
                    spnrLeaveType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // call AsyncLeaveRemain
                            edtRemain.setText("0");
                            // The spinner position indexes typeList directly, which relies on the
                            // matching order built above.
                            selectedLeaveTypeID = typeList.get(position).id;

                            // POST
                            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                            // Insert all Parameters in Request
                            nameValuePairs.add(new BasicNameValuePair("pYearNo", CommonUtils.getSharedPrefValueByKey(LeaveAddActivity.this, Constants.key_YrNo)));
                            nameValuePairs.add(new BasicNameValuePair("pLeaveID", selectedLeaveTypeID));
                            nameValuePairs.add(new BasicNameValuePair("pEmployeeID", CommonUtils.getSharedPrefValueByKey(LeaveAddActivity.this, Constants.key_EmpID)));

                            new LeaveRemainAsyncTask(Constants.servPath + "/Mob_HRGetLvRemainCount",
                                    nameValuePairs).execute();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On failure the spinner is left with no adapter, so no leave type can be chosen,
                // and errorMsg is shown.
                spnrLeaveType.setAdapter(null);
                CommonUtils.showAlert(LeaveAddActivity.this, errorMsg);
            }
        }
    }
}

/*
 * Lists leave applications awaiting action, lets the user approve (or recommend) or cancel each
 * one, and sends that decision to the server. getView binds a row and wires its two image buttons
 * to dialogs. Both dialogs end in updateApproveStatus, which builds request parameters, including
 * an XML payload from LeaveWaiting, and starts UpdateLeaveAsyncTask. That task shows a progress
 * dialog, sends the request on a background thread, parses the reply and reports the outcome.
 * After a confirmed save, its OK button clicks the Button given to the constructor. The statusAR
 * field is shared by every step: it picks recommendation or approval wording and is sent as
 * pStatusAR.
 */
package com.rennerio.honda.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rennerio.honda.R;
import com.rennerio.honda.model.LeaveWaiting;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterListLeaveWaiting extends ArrayAdapter<LeaveWaiting> {
    Context context;
    boolean flag = false;
    String ID = "";
    /**
     * Index of the row bound most recently, starting at -1, so the first row drawn animates as
     * moving down the list.
     */
    private int lastPosition = -1;
    private List<LeaveWaiting> items;
    /**
     * "R", compared ignoring case, switches labels to Recommend/Recommendation; any other value
     * uses approval wording. It must not be null, because equalsIgnoreCase is called on it when
     * dialogs are built and results are shown.
     */
    private String statusAR;
    /**
     * Button supplied by the caller. It is clicked from code once the server confirms a save.
     */
    private Button btn;

    public AdapterListLeaveWaiting(Context context, int resourceId,
                                   List<LeaveWaiting> items, String statusAR, Button btn) {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
        this.statusAR=statusAR;
        this.btn=btn;
    }

    /*view holder class*/
    public class ViewHolder {
        TextView txtListItem1, txtListItem2, txtListItem3;
        ImageButton btnApprove, btnCancel;

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final LeaveWaiting oListBasicModel = items.get(position);


        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        // Inflate and look up views only when no recycled row is supplied. Otherwise the holder
        // comes back from the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_approvale, null);
            holder = new ViewHolder();


            holder.txtListItem1 = (TextView) convertView
                    .findViewById(R.id.ListItem1);
            holder.txtListItem2 = (TextView) convertView
                    .findViewById(R.id.ListItem2);
            holder.btnApprove = (ImageButton) convertView
                    .findViewById(R.id.btnApprove);
            holder.btnCancel = (ImageButton) convertView
                    .findViewById(R.id.btnCancel);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.txtListItem1.setText("App No: " + oListBasicModel.getApplicationNo()
                + "   by " + oListBasicModel.getEmpName());
        String details = "Purpose: " + oListBasicModel.getPurpose() + "\nFrom: " + oListBasicModel.getReqFrom() + " to " + oListBasicModel.getReqTo() + "\nApplied On:" + oListBasicModel.getDtAppln();
        holder.txtListItem2.setText(details);


        // Listeners are set on every bind, not only on inflation, because a recycled row's buttons
        // would otherwise act on the item that row showed earlier. Each listener captures the
        // current oListBasicModel.
        holder.btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertForApprove(oListBasicModel);
            }
        });

        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertForCancel(oListBasicModel);
            }
        });

        // Rows at a higher position than the last one bound slide up from the bottom; lower ones
        // slide down from the top. For example, lastPosition 4 and position 3 gives down_from_top.
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                (position > lastPosition) ? R.anim.up_from_bottom
                        : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        return convertView;
    }

    /**
     * Opens an approval dialog with the requested dates prefilled in editable fields, so the
     * approver can change them before confirming.
     */
    private void showAlertForApprove(final LeaveWaiting oListBasicModel) {

        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.prompt_approval, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

        // set prompt layout to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final TextView txtDetail = (TextView) promptsView.findViewById(R.id.txtDetail);

        final EditText edtFromDate = (EditText) promptsView.findViewById(R.id.etFromDate);
        final EditText edtToDate = (EditText) promptsView.findViewById(R.id.etToDate);


        txtDetail.setText("App No: " + oListBasicModel.getApplicationNo()
                + "   by " + oListBasicModel.getEmpName() + "\nPurpose: " + oListBasicModel.getPurpose());

        edtFromDate.setText(oListBasicModel.getReqFrom());
        edtToDate.setText(oListBasicModel.getReqTo());

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(statusAR.equalsIgnoreCase("R") ? "Recommend" : "Approve",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Sends the date fields as edited, not the originally requested
                                // dates. Approve is "Y", cancel is "N", and the cancel date and
                                // reason are empty.
                                updateApproveStatus(oListBasicModel, "Y", edtFromDate.getText().toString(), edtToDate.getText().toString(), "N", "", "");
                            }
                        })
                .setNegativeButton("Back",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Opens a cancellation dialog with the request's dates and a field for the reason, which must
     * be filled before anything is sent.
     */
    private void showAlertForCancel(final LeaveWaiting oListBasicModel) {

        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.prompt_cancel, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

        // set prompt layout to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final TextView txtDetail = (TextView) promptsView.findViewById(R.id.txtDetail);

        final EditText edtFromDate = (EditText) promptsView.findViewById(R.id.etFromDate);
        final EditText edtToDate = (EditText) promptsView.findViewById(R.id.etToDate);
        final EditText edtCancelReason = (EditText) promptsView.findViewById(R.id.etCancelReason);


        txtDetail.setText("App No: " + oListBasicModel.getApplicationNo()
                + "   by " + oListBasicModel.getEmpName() + "\nPurpose: " + oListBasicModel.getPurpose());

        edtFromDate.setText(oListBasicModel.getReqFrom());
        edtToDate.setText(oListBasicModel.getReqTo());

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Cancel Request",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }
                )
                .setNegativeButton("Back",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
        // replace the positive button's listener so the dialog stays open until a reason is given
        Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton returns the button only after show() has built the dialog's views, which is
        // why this listener is attached after show().
        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty reason marks the field with an error and leaves the dialog open. A
                // reason made only of spaces passes, because isEmpty does not trim.
                if (edtCancelReason.getText().toString().isEmpty()) {
                    edtCancelReason.setError("Please give Cancel Reason");
                    edtCancelReason.requestFocus();
                } else {
                    alertDialog.dismiss();
                    // Cancellation sends approve "N" and cancel "Y", with the cancel date read
                    // from the shared preference stored under key_LoginDate.
                    updateApproveStatus(oListBasicModel, "N", edtFromDate.getText().toString(), edtToDate.getText().toString(), "Y", CommonUtils.getSharedPrefValueByKey(getContext(), Constants.key_LoginDate), edtCancelReason.getText().toString());
                }
            }
        });
    }


    /**
     * Builds the form fields pStatusAR, pEmpId, pXML and pErr ("0"), then starts the network task.
     * If XML serialization throws, pXML is left out and the other three fields are still sent.
     */
    private void updateApproveStatus(LeaveWaiting leave, String approve, String appFrom, String appTo, String cancel, String cancelDate, String cancelReason) {

        // The capacity of 12 is only an initial size; four entries are added.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(12);

        nameValuePairs.add(new BasicNameValuePair("pStatusAR", statusAR));
        nameValuePairs.add(new BasicNameValuePair("pEmpId", CommonUtils.getSharedPrefValueByKey(getContext(), Constants.key_EmpID)));
        try {
            String xml = LeaveWaiting.writeUsingXMLSerializer(leave,approve,appFrom,appTo,cancel,cancelDate,cancelReason);
            nameValuePairs.add(new BasicNameValuePair("pXML", xml));
        } catch (Exception e) {
            e.printStackTrace();
        }
        nameValuePairs.add(new BasicNameValuePair("pErr", "0"));

        // The endpoint is Mob_SaveLvSanction under Constants.servPath. The request runs on the
        // AsyncTask's background thread, so the UI thread is not blocked.
        new UpdateLeaveAsyncTask(Constants.servPath + "/Mob_SaveLvSanction", nameValuePairs).execute();
    }



    // Asyntask class
    class UpdateLeaveAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Created and shown in onPreExecute on the UI thread, then dismissed in onPostExecute.
         */
        ProgressDialog pDialog;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs these in order, so
         * the background writes are seen on the UI thread.
         */
        String errorMsg = "";
        String dataString="";
        private String url;
        private List<NameValuePair> nameValuePairs;

        public UpdateLeaveAsyncTask(String url, List<NameValuePair> nameValuePairs) {
            this.url = url;
            this.nameValuePairs = nameValuePairs;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("\tPlease wait..");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * A null response gives "Response Error". A Result of "false" puts Data into errorMsg. Any
         * other Result is success, and Data is kept. A reply missing either key makes getString
         * throw, which gives "Response format Error".
         */
        protected Boolean doInBackground(Void... voids) {
            Boolean isSuccessful = false;
            String response = CommonUtils.getHttpResponse(url, nameValuePairs);
            if (response != null) {
                try {
                    JSONObject jObject = CommonUtils.getJsonObjectFromXmlResponse(response);
                    // Only "false", ignoring case, counts as failure; values such as "true" or "1"
                    // are treated as success.
                    if (jObject.getString("Result").equalsIgnoreCase("false")) {
                        errorMsg = jObject.getString("Data");
                    } else {
                        dataString = jObject.getString("Data");
                        isSuccessful = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMsg = "Response format Error";
                }
            } else {
                errorMsg = "Response Error";
            }
            return isSuccessful;
        }

        protected void onPostExecute(Boolean isSuccessful) {
            super.onPostExecute(isSuccessful);
            // A screen destroyed while the request ran (rotated or recreated) has no window left.
            if (((Activity) context).isDestroyed()) return;
            // The progress dialog is dismissed on every outcome. On failure, errorMsg is shown.
            pDialog.dismiss();
            if (isSuccessful) {
                // Alert function
                AlertDialog.Builder alert=new AlertDialog.Builder(getContext());
                alert.setCancelable(false);
                alert.setTitle("Leave "+(statusAR.equalsIgnoreCase("R")?"Recommendation":"Approval"));

                // Stays empty if Data is not JSON or has no Value key. That then falls to the
                // "Operation Failed" branch.
                String isSaved="";
                try {
                    isSaved=new JSONObject(dataString).getString("Value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A Value of "0" means the server saved the change. Any other value, for example
                // "1", shows "Operation Failed".
                if(isSaved.equalsIgnoreCase("0")){
                    alert.setMessage("Leave Updated successfully");
                    alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clicking the caller's button is how this adapter hands control back
                            // once the leave is saved.
                            btn.performClick();
                        }
                    });

                }else{
                    alert.setMessage("Operation Failed");
                    // A null listener lets the OK button simply close the dialog.
                    alert.setNeutralButton("OK", null);
                }

                alert.create().show();

            } else {
                // Shows the message chosen in doInBackground: the server's Data text, or a
                // response error.
                CommonUtils.showAlert(getContext(), errorMsg);
            }
        }
    }
}

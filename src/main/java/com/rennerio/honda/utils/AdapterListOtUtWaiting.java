/*
 * Shows pending OT/UT requests as list rows and sends an approve or cancel decision for one row to
 * the server. getView binds each OtUtWaiting to a recycled row and wires its two buttons: approve
 * opens a confirmation dialog, and cancel opens a prompt that demands a reason. Both paths end in
 * updateApproveStatus, which serializes the row and its flags into XML and posts it through
 * UpdateOTUTAsyncTask. On a saved result the user's OK clicks the button passed to the
 * constructor, and a statusAR of "R" switches the labels to recommendation wording.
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
import com.rennerio.honda.model.OtUtWaiting;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterListOtUtWaiting extends ArrayAdapter<OtUtWaiting> {
	Context context;
	/**
	 * Overwritten by every getView call, so it holds the header of the row bound last, not of the
	 * row whose button was clicked.
	 */
	String resultText;
	boolean flag = false;
	private List<OtUtWaiting> items;
	private String statusAR;
	private Button btn;
	/**
	 * Shared across rows and reassigned on each bind, so it is only valid for the row currently
	 * being bound.
	 */
	String type = "";
	/**
	 * Starts at -1 so the first row bound, position 0, counts as moving down and uses the
	 * up_from_bottom animation.
	 */
	private int lastPosition = -1;

	/**
	 * The statusAR value "R", compared case-insensitively, selects recommendation wording; any
	 * other value uses approval wording. The button is clicked after a successful save.
	 */
	public AdapterListOtUtWaiting(Context context, int resourceId,
			List<OtUtWaiting> items, String ARStatus, Button btnGetOtUtList) {
		super(context, resourceId, items);
		this.context = context;
		this.items = items;
		this.statusAR = ARStatus;
		this.btn = btnGetOtUtList;
	}

	/* holds references to the child views of a list row */
	public class ViewHolder {
		TextView txtListItem1;
		TextView txtListItem2;
		ImageButton btnApprove,btnCancel;
	   
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		final OtUtWaiting oListBasicModel = items.get(position);
		// Only the first letter of the type decides the label: O gives OT, B gives OBT, U gives
		// UT, and anything else gives DTR. A null type throws here.
		if(oListBasicModel.getOTUTType().startsWith("O"))
			type = "OT";
		else if(oListBasicModel.getOTUTType().startsWith("B"))
			type = "OBT";
		else if(oListBasicModel.getOTUTType().startsWith("U"))
			type = "UT";
		else
			type = "DTR";
		
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates and looks up the child views only for a new row view; recycled views reuse the
		// holder stored in their tag.
		if (convertView == null) {
		
			convertView = mInflater.inflate(R.layout.list_item_approvale, null);
			holder = new ViewHolder();
			holder.txtListItem1 = (TextView) convertView.findViewById(R.id.ListItem1);
			holder.txtListItem2 = (TextView) convertView.findViewById(R.id.ListItem2);
			holder.btnApprove = (ImageButton) convertView.findViewById(R.id.btnApprove);
			holder.btnCancel = (ImageButton) convertView.findViewById(R.id.btnCancel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.txtListItem1.setText("App No: "+ oListBasicModel.getApplicationNo()+"   by "+oListBasicModel.getEmpName());
		String details = 
		"Type: " +type+
		"\nReason: "+oListBasicModel.getPurpose()+
		"\nDate: " +oListBasicModel.getAppDate()+
		"\nFile in Date: "+oListBasicModel.getDtFileln()+
		"\nIn Time: "+oListBasicModel.getInTime()+
		"\nOut Time: "+oListBasicModel.getOutTime();
		holder.txtListItem2.setText(details);
		resultText= holder.txtListItem1.getText().toString();
		// Listeners are set again on every bind, so a recycled row's buttons act on the item for
		// the current position, captured in oListBasicModel.
		holder.btnApprove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showAlertForApprove(oListBasicModel);
				System.out.println("Result is--->>"+resultText);
				
			}
		});
		
		holder.btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAlertForCancel(oListBasicModel);

				
			}
		});
		// The animation direction follows the scroll direction. Binding position 5 after 4 slides
		// up from the bottom, and binding 3 after 4 slides down from the top.
		Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
	    convertView.startAnimation(animation);
	    lastPosition = position;
		
		return convertView;
		
	}
	
	/**
	 * Opens a non-cancelable dialog with the row's type, reason and date. Only the positive button
	 * sends the update.
	 */
	private void showAlertForApprove(final OtUtWaiting oListBasicModel) {
		
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		String title = "App No: "+ oListBasicModel.getApplicationNo()+"   by "+oListBasicModel.getEmpName();
		// type of the clicked row, not of the row rendered last
		String otutType = oListBasicModel.getOTUTType();
		String rowType = otutType.startsWith("O") ? "OT" : otutType.startsWith("B") ? "OBT"
				: otutType.startsWith("U") ? "UT" : "DTR";
		String message = "Type: " +rowType+
		"\nReason: "+oListBasicModel.getPurpose()+
		"\nDate: " +oListBasicModel.getAppDate();
		
		// set title
				alertDialogBuilder.setCancelable(false).setTitle(title)
						.setMessage(message)
						.setPositiveButton(statusAR.equalsIgnoreCase("R")?"Recommend":"Approve",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										
										// Approve sends approve flag Y and cancel flag N, with an
										// empty cancel date and empty remarks.
										updateApproveStatus(oListBasicModel,"Y","N","","");
									}

									

								}).setNegativeButton("Back",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();  
        
		
	}
	
	/**
	 * Opens a non-cancelable prompt showing the row details with its header hidden. The request is
	 * sent only once a cancel reason has been typed.
	 */
	private void showAlertForCancel(final OtUtWaiting oListBasicModel) {
		
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.prompt_cancel, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

				alertDialogBuilder.setView(promptsView);
				TextView txtDetail = (TextView) promptsView.findViewById(R.id.txtDetail);
				final EditText edtCancelReason = (EditText) promptsView.findViewById(R.id.etCancelReason);
				String detail = "App No: "+ oListBasicModel.getApplicationNo()+"   by "+oListBasicModel.getEmpName()+
						"\nPurpose: " +oListBasicModel.getPurpose()+
						"\nDate: " +oListBasicModel.getAppDate();
				txtDetail.setText(detail);
				promptsView.findViewById(R.id.layoutHeader).setVisibility(View.GONE);
				alertDialogBuilder.setCancelable(false)
						.setPositiveButton("Cancel Request",
								new DialogInterface.OnClickListener() {
									// Left empty because the positive button's click handling is
									// replaced after show() below.
									public void onClick(DialogInterface dialog,
											int id) {
										
									}

									

								}).setNegativeButton("Back",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				// create alert dialog
				final AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
				// getButton only returns the button after show(). Replacing its View listener
				// keeps the dialog open when the reason is empty, which the default dialog
				// handling would not do.
				Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
	            b.setOnClickListener(new View.OnClickListener() {

	                @Override
	                public void onClick(View v) {

	                	// Only an empty string is rejected; a reason made only of spaces passes.
	                	if(edtCancelReason.getText().toString().isEmpty())
	                	{
	                		edtCancelReason.setError("Please give Cancel Reason");
	                		edtCancelReason.requestFocus();
	                	}
	                	else
	                	{
	                		alertDialog.dismiss();
	                		// Cancel sends approve flag N and cancel flag Y. The cancel date is
	                		// the login date stored in shared preferences, and the remarks are the
	                		// typed reason.
	                		updateApproveStatus(oListBasicModel,"N","Y",CommonUtils.getSharedPrefValueByKey(getContext(), Constants.key_LoginDate),edtCancelReason.getText().toString());
	                	}
	                }
	            });           
        
		
	}
	
	/**
	 * The fields are added in the order pStatusAR, pEmpId, pXML, pErr "0". If serialization
	 * throws, pXML is left out and the request is still sent with the other three fields.
	 */
	private void updateApproveStatus(OtUtWaiting oListBasicModel, String pApproveFlag, String pCancelFlag, String pCancelOn, String pCancelledRemarks) {
		    
			
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("pStatusAR", statusAR));
			nameValuePairs.add(new BasicNameValuePair("pEmpId", CommonUtils.getSharedPrefValueByKey(getContext(), Constants.key_EmpID)));
	    try {
	    	String xml = OtUtWaiting.writeUsingXMLSerializer(oListBasicModel, pApproveFlag, pCancelFlag, pCancelOn, pCancelledRemarks);
			System.out.println("XML is----->>"+xml);
			nameValuePairs.add(new BasicNameValuePair("pXML", xml));
	    } catch (Exception e) {
	    	e.printStackTrace();
		}
			nameValuePairs.add(new BasicNameValuePair("pErr", "0"));
			new UpdateOTUTAsyncTask(Constants.servPath+"/Mob_SaveOTUTSanction", nameValuePairs).execute();
		}
	/**
	 * An inner class, so it reads the adapter's statusAR, btn and context.
	 */
	class UpdateOTUTAsyncTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog pDialog;
		private String url;
		private List<NameValuePair> nameValuePairs;
		String errorMsg="";
		String dataString="";
		
		public UpdateOTUTAsyncTask(String url,
				List<NameValuePair> nameValuePairs) {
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
		 * A null response gives "Response Error". A Result of "false", in any case, returns false
		 * with Data as the message, and any other Result returns true and keeps Data. Missing keys
		 * give "Response format Error".
		 */
		protected Boolean doInBackground(Void... params) {
			String response = CommonUtils.getHttpResponse(url, nameValuePairs);
			if (response != null) {
				try {
					JSONObject jObject = CommonUtils.getJsonObjectFromXmlResponse(response);
							
					if (jObject.getString("Result").equalsIgnoreCase("false")) {
						errorMsg=jObject.getString("Data");
						return false;
					} else {
						dataString= jObject.getString("Data");
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMsg="Response format Error";
					return false;
				}
			} else {
				errorMsg="Response Error";
				return false;
			}

		}

		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// A screen destroyed while the request ran (rotated or recreated) has no window left.
			if (((Activity) context).isDestroyed()) return;
			// The progress dialog is dismissed only when the screen is still alive.
			pDialog.dismiss();

			if (success) {
				AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
				alert.setCancelable(false);
				alert.setTitle("Leave "
						+ (statusAR.equalsIgnoreCase("R") ? "Recommendation" : "Approval"));
				// Stays empty if Data is not a JSON object with a Value key, which leads to the
				// "Operation Failed" branch.
				String isSaved = "";
				try {
					isSaved = new JSONObject(dataString).getString("Value");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// For example, Data of {"Value":"0"} reports success and reloads on OK, while
				// {"Value":"1"} reports "Operation Failed".
				if (isSaved.equalsIgnoreCase("0")) {
					alert.setMessage("OT/UT status Updated successfully");
					alert.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									// Clicking the constructor's button runs its own handler again
									// to refresh the list.
									btn.performClick();

								}
							});

				}
				else {
					alert.setMessage("Operation Failed");
					alert.setNeutralButton("OK", null);
				}
				alert.create().show();

			} else {
				// errorMsg was set in doInBackground for each failing path.
				CommonUtils.showAlert(getContext(), errorMsg);
			}
		}
	}   
	

}

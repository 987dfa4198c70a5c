/*
 * Brackets a background step with a non-cancelable "Please wait.." progress dialog that is shown
 * in onPreExecute and dismissed in onPostExecute. The constructor only stores the context, url and
 * name-value pairs.
 */
package com.rennerio.honda.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

public class DynamicAsyncTask extends AsyncTask<Void, Void, Boolean> {

	ProgressDialog pDialog;
	private Context context;
	private String url;
	private List<NameValuePair> nameValuePairs;

	public DynamicAsyncTask(Context context, String url,
			List<NameValuePair> nameValuePairs) {
		this.context = context;
		this.url = url;
		this.nameValuePairs = nameValuePairs;

	}

	protected void onPreExecute() {
		super.onPreExecute();
		// The context must be able to host a dialog, because the progress dialog is built from it.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("\tPlease wait..");
		pDialog.setCancelable(false);
		pDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return null;
	}

	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		pDialog.dismiss();

	}

}

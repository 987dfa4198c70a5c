/*
 * Login screen that checks the username and password fields, posts them to the server's user
 * endpoint on a background task, stores the returned user in shared preferences and then moves on
 * to branch selection. On creation it also prepares the local database and, when the network is
 * up, runs an update check. A first AsyncCallerAutoUpdate pass compares the server's version code
 * with the installed one. If the server's is higher, a second pass downloads the APK, checks that
 * it opens as an archive and carries this app's package name and signatures, deletes the local
 * database and opens the system installer. mAuthTask keeps at most one login running at a time.
 */
package com.rennerio.honda;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rennerio.honda.model.LoggedUser;
import com.rennerio.honda.utils.CommonUtils;
import com.rennerio.honda.utils.Constants;
import com.rennerio.honda.utils.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarFile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginActivity extends Activity {

	/**
	 * Non-null only while a login task is running. attemptLogin returns early while it is set, and
	 * both onPostExecute and onCancelled clear it so the next attempt can start.
	 */
	private UserLoginTask mAuthTask = null;
	// UI references.
	private EditText mUsernameView;
	private EditText mPasswordView;
	private View mProgressView;
	private View mLoginFormView;
	private Button mSignInButton;
	private TextView txtError; 
	private TextView version; 
	DatabaseHelper dbHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The database helper is created, opened and closed before the form is wired up. An
		// IOException here is only logged, so the screen still loads.
		dbHelper=DatabaseHelper.getInstance(this);
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			dbHelper.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Set up the login form.
		mUsernameView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);
		mSignInButton = (Button) findViewById(R.id.email_sign_in_button);
		txtError = (TextView) findViewById(R.id.txtError);
		version = (TextView) findViewById(R.id.version);
		
		mLoginFormView = findViewById(R.id.login_form);
		mProgressView = findViewById(R.id.login_progress);
		mSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
		
		// The update check runs only with a network connection and uses mode 0, which only
		// compares versions. A newer server version then starts the download pass through
		// getSelection.
		if (CommonUtils.isNetworkAvailable(getBaseContext())) { //Checking Internet.
			new AsyncCallerAutoUpdate(LoginActivity.this, Constants.vDirPath,
				Constants.vFileName, Constants.servPath, Constants.vServFilePath,0).execute();
		}
		// getVersion returns null when the package lookup fails, in which case the label reads
		// "Version null".
		version.setText("Version "+ getVersion());
	}
	
	/**
	 * Attempts to sign in with the account specified by the login form.
	 * If fields are missing, the errors are presented and no actual login
	 * attempt is made.
	 */
	public void attemptLogin() {
		// Repeated clicks while a request is in flight are ignored, not queued.
		if (mAuthTask != null) {
			return;
		}

		// Reset errors.
		mUsernameView.setError(null);
		mPasswordView.setError(null);
		txtError.setText("");

		// Store values at the time of the login attempt.
		String email = mUsernameView.getText().toString();
		String password = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		
		// Check for a valid UserName.
		if (TextUtils.isEmpty(email)) {
			mUsernameView.setError(getString(R.string.error_field_required));
			focusView = mUsernameView;
			cancel = true;
		}
		// Check for a valid Password.
		else if (TextUtils.isEmpty(password)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.
			showProgress(true);
			// The task is stored before it executes, so a second click cannot start a second task
			// even before doInBackground begins.
			mAuthTask = new UserLoginTask(email, password);
			mAuthTask.execute((Void) null);
		}
	}

	/**
	 * Shows the progress UI and hides the login form.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			// Visibility is set at once and again when the fade ends. Without the end listener, a
			// view faded to alpha 0 could be left visible but transparent, or a reversed call
			// could leave the wrong view shown.
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			mLoginFormView.animate().setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mLoginFormView.setVisibility(show ? View.GONE
									: View.VISIBLE);
						}
					});

			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mProgressView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Set by the first back press and cleared 500 ms later by a posted Runnable. A second press
	 * inside that window exits the process.
	 */
	private boolean doubleBackToExitPressedOnce;

	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			// System.exit ends the process, so the super call and return after it are not reached
			// when exit succeeds.
			finish();
			System.exit(0);
			super.onBackPressed();
			return;
		}
		this.doubleBackToExitPressedOnce = true;
		Constants.offlineToast(getApplication(), 1);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 500);
	}

	// ********************* AsyncTaskLoginAuth ************************/

	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
		private final String mEmail;
		private final String mPassword;
		private String errorMsg = "";

		/**
		 * Single quotes are removed from both values before they are sent. For example, the
		 * password ab'c is sent as abc, and encrypted as abc.
		 */
		UserLoginTask(String email, String password) {
			
			// Strip single quotes from the credentials
			mEmail = email.replace("'", "");
			mPassword = password.replace("'", "");
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Every failure path returns false with a message in errorMsg, and onPostExecute shows
			// that message on the login screen.
			if (CommonUtils.isNetworkAvailable(LoginActivity.this)){
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						3);
				nameValuePairs.add(new BasicNameValuePair("pUserName", mEmail));
				// Only the password goes through CommonUtils.encryptData. The username, the fixed
				// user type "E" and the app version are sent as they are.
				nameValuePairs.add(new BasicNameValuePair("pPassword", CommonUtils.encryptData(mPassword)));
				nameValuePairs.add(new BasicNameValuePair("pUserType", "E"));
				nameValuePairs.add(new BasicNameValuePair(
						"pAppVersion",
						String.valueOf(CommonUtils
								.getAppVersion(getApplicationContext()))));
				
				String response = CommonUtils.getHttpResponse(Constants.servPath
						+ "/Mob_GetUser", nameValuePairs);
				if (response != null) {
					LoggedUser user = null;
					try {
						JSONObject jObject = CommonUtils
								.getJsonObjectFromXmlResponse(response);
						// The server reply is turned into JSON whose "Result" field decides the
						// outcome. On "false", "Data" holds the error text; otherwise "Data" holds
						// the user record.
						if (jObject.getString("Result").equalsIgnoreCase(
								"false")) {
							this.errorMsg = jObject.getString("Data");
							return false;
						} else {
							user = LoggedUser.setLoggedUserFromJson(jObject.getString("Data"));
							// Preferences are written on the background thread before success is
							// reported, so they are in place when BranchSelectionActivity starts.
							saveUserDetailsInPref(user);
							this.errorMsg="Login Success";
							return true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						this.errorMsg="Response format Error";
						return false;
					}	
				} else {
					this.errorMsg="Response Error.Try later!";
					return false;
				}
			} else {
				this.errorMsg="Check your Internet!";
				return false;
			}

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			showProgress(false);
			
			// errorMsg is shown even on success ("Login Success"), just before the activity
			// finishes.
			txtError.setText(this.errorMsg);
			if (success) {
				// This activity is finished before the next one starts, so pressing back from
				// branch selection does not return to the login form.
				finish();
				Intent target = new Intent(LoginActivity.this,
						BranchSelectionActivity.class);
				startActivity(target);
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			showProgress(false);
		}
		
		/**
		 * Saves each user field under its Constants key and marks the logged-in status as the
		 * string "true". commit writes synchronously, which is acceptable here because this runs
		 * off the UI thread.
		 */
		private void saveUserDetailsInPref(LoggedUser user){
			SharedPreferences pref = getSharedPreferences(Constants.sharedPref,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(Constants.key_UserID, user.getUserID());
			editor.putString(Constants.key_UserName, user.getUserName());
			editor.putString(Constants.key_RoleID, user.getRoleID());
			editor.putString(Constants.key_EmpID, user.getEmpID());
			editor.putString(Constants.key_Status, user.getStatus());
			editor.putString(Constants.key_EmpCode,user.getEmpCode() );
			editor.putString(Constants.key_EmpName,user.getEmpName() );
			editor.putString(Constants.key_LoggedInStatus,"true" );
			editor.commit();
		}
		
	}

	/**
	 * Starts the update task in mode 1 (download and install). The vAction 2 result of a mode-0
	 * check calls this.
	 */
	public void getSelection(Context mContext) {
		new AsyncCallerAutoUpdate(mContext, Constants.vDirPath,
			Constants.vFileName, Constants.servPath, Constants.vServFilePath,1).execute();
	}
	
	/**
	 * The work depends on vChk. Mode 0 only compares versions; mode 1 prepares the folder,
	 * downloads, verifies, deletes the database and prompts to install. The outcome is left in
	 * vAction for onPostExecute.
	 */
	private class AsyncCallerAutoUpdate extends AsyncTask<Void, Void, Void> {

		String vDirPath = "", vFileName = "", vServPath = "", vServFilePath="";
		ProgressDialog pdLoading = null;
		Context mContext = null;
		/**
		 * Result codes: 0 means launch the installer, 1 means the update failed, 2 means a newer
		 * version exists, 3 means no update, and 4 means the file failed verification. Codes 3 and
		 * any unlisted value both show "No Update found".
		 */
		public int vAction = 0;
		/**
		 * 0 checks for an update, 1 performs it. It also picks the progress dialog message.
		 */
		int vChk;
		
		AsyncCallerAutoUpdate(Context mContext, String vDirPath,
				String vFileName, String vServPath, String vServFilePath, int vChk) {
			this.mContext = mContext;
			this.vDirPath = vDirPath;
			this.vFileName = vFileName;
			this.vServPath = vServPath;
			this.vServFilePath=vServFilePath;
			this.vChk = vChk;
		}

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pdLoading = new ProgressDialog(mContext);
				if(vChk==0){
					pdLoading.setMessage("\tChecking for Updates");
				}
				if(vChk==1){
					pdLoading.setMessage("\tUpdating.Please wait..");
				}
				// The dialog cannot be dismissed by the user, so it stays up until onPostExecute
				// dismisses it.
				pdLoading.setCancelable(false);
				pdLoading.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Both versions fall back to 0 on failure. An unreachable server therefore gives 0,
			// which is never greater than the local version, so the result is "No Update found".
			int vServerVersion = getServerVersion();
			int vLocalVersion = getLocalVersion();

			if (vChk == 0) {
				if (vServerVersion > vLocalVersion) {
					vAction = 2;
				} else {
					vAction = 3;
				}
			}
			if (vChk == 1) {
				// Each step runs only if the previous one succeeded. The database is deleted only
				// after the downloaded file has passed verification, and the installer is launched
				// only if that deletion did not throw.
				if (CreateOrClearDir()) {
					if (downloadapk()) {
						if (!isApkCorrupted()) {
							if (RemoveDB()) {
								vAction = 0;
							} else {
								vAction = 1;
							}
						} else {
							vAction = 4;
						}
					} else {
						vAction = 1;
					}

				} else {
					vAction = 1;
				}
			}

			return null;
		}

		// Runs on the UI thread after the background work has completed.
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				pdLoading.dismiss();
				if (vAction == 0) {
					LaunchInstallIntent();
				} else if (vAction == 1) {
					Toast.makeText(mContext, "Update Failed...",
							Toast.LENGTH_SHORT).show();

				} else if (vAction == 2) {
					getSelection(mContext);
				}

				else if (vAction == 4) {
					Toast.makeText(mContext, "Update files Corrupted...",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "No Update found",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		protected int getServerVersion() {
			int vVersion = 0;
			try {
				SoapObject sop = GetServerVersionCall();
				if (sop != null) {
					// Reads the integer between "VersionCode=" and the next ";" in the first
					// response property. For example, "VersionCode=12;" gives 12. Any parse or
					// call failure is caught and leaves 0.
					String input = sop.getProperty(0).toString();
					String regex = "VersionCode=";
					String regex1 = ";";
					vVersion = Integer
							.parseInt(input.substring(
									input.indexOf(regex) + regex.length(),
									input.indexOf(regex1,
											input.indexOf(regex))));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return vVersion;
		}

		/**
		 * Sends a SOAP 1.1 GetServerVersion request, in the .NET style, to the server path.
		 * Returns null if the call or the response cast throws.
		 */
		protected SoapObject GetServerVersionCall() {
			SoapObject request = null;
			SoapSerializationEnvelope envelope = null;
			HttpTransportSE httpTransport = null;

			// WSDL details
			String WSDL_TARGET_NAMESPACE = "http://hondamobile.org/";
			String OPERATION_NAME = "GetServerVersion";
			String SOAP_ACTION = WSDL_TARGET_NAMESPACE+OPERATION_NAME;
			String SOAP_ADDRESS = vServPath;
			SoapObject response = null;
			
			request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			httpTransport = new HttpTransportSE(SOAP_ADDRESS);
			try {
				httpTransport.call(SOAP_ACTION, envelope);
				response = (SoapObject) envelope.getResponse();

			} catch (Exception e) {

				e.printStackTrace();
			}

			return response;
		}

		/**
		 * Uses versionCode, the integer compared against the server, not the display versionName
		 * shown on screen.
		 */
		protected int getLocalVersion() {
			int vVersion = 0;
			try {
				PackageManager manager = mContext.getPackageManager();
				PackageInfo info = manager.getPackageInfo(
						mContext.getPackageName(), 0);
				vVersion = info.versionCode;
			} catch (Exception e) {
				e.printStackTrace();

			}

			return vVersion;
		}

		/**
		 * Creates the folder if it is missing; otherwise it removes an earlier copy of the file.
		 * The results of mkdir and delete are not checked, so this returns false only when an
		 * exception is thrown.
		 */
		protected boolean CreateOrClearDir() {
			boolean vResFlag = true;
			try {
				File dir = new File(vDirPath);
				if (!dir.isDirectory()) {
					dir.mkdir();
				} else {
					File apkFile = new File(vDirPath + "/" + vFileName);
					if (apkFile.exists()) {
						apkFile.delete();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				vResFlag = false;
			}

			return vResFlag;
		}

		protected boolean downloadapk() {
			boolean vResFlag = true;
			try {
				URL url = new URL(vServFilePath);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.connect();
				File dir = new File(vDirPath);
				File dest = new File(dir, vFileName);

				// The whole response body is written as the APK whatever the HTTP status;
				// isApkCorrupted is what rejects a body that is not an APK.
				// Both streams are closed, and the connection released, however the copy ends.
				try (FileOutputStream f = new FileOutputStream(dest);
						InputStream in = c.getInputStream()) {
					byte[] buffer = new byte[1024];
					int len1 = 0;
					while ((len1 = in.read(buffer)) > 0) {
						f.write(buffer, 0, len1);
					}
				} finally {
					c.disconnect();
				}
			} catch (IOException e) {
				vResFlag = false;
				e.printStackTrace();
			}

			return vResFlag;
		}

		/**
		 * Returns true if the file cannot be opened as a JAR, if its signatures do not match the
		 * installed app's, or if any exception is thrown during these checks, including a failed
		 * package lookup.
		 */
		private boolean isApkCorrupted() {
			boolean corruptedApkFile = false;
			try {
				// Opening the archive fails when the downloaded file is damaged
				String apkPath = vDirPath + "/" + vFileName;
				// Only opening the archive is tested; the JarFile is closed at once, not read.
				new JarFile(new File(apkPath)).close();
				if (!hasInstalledAppSignature(apkPath)) {
					corruptedApkFile = true;
				}
			} catch (Exception e) {
				corruptedApkFile = true;
			}
			return corruptedApkFile;
		}

		/**
		 * Requires the archive to name this app's package and to have signatures. The signatures
		 * are compared as sets, so order and duplicates do not matter, but every certificate must
		 * match on both sides.
		 */
		private boolean hasInstalledAppSignature(String apkPath) throws PackageManager.NameNotFoundException {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		}

		/**
		 * Runs only after the APK has passed verification, so the local database is cleared just
		 * before the installer is shown.
		 */
		protected boolean RemoveDB() {
			boolean vResFlag = true;
			try {
				// The database path is fixed for package com.rennerio.honda; deleteDatabase's
				// boolean result is ignored, so the result is false only if it throws.
				mContext.deleteDatabase("/data/data/com.rennerio.honda/databases/HONDA_DB");
			} catch (Exception e) {
				e.printStackTrace();
				vResFlag = false;
			}

			return vResFlag;
		}

		public void LaunchInstallIntent() {
			Intent promptInstall;
			// The file URI is built from a fixed download folder and Constants.vFileName, not from
			// vDirPath, which the download step used.
			Uri vFilePathUri = Uri.parse("file:///mnt/sdcard/Download/" + Constants.vFileName);
			promptInstall = new Intent(Intent.ACTION_VIEW)
					.setDataAndType(vFilePathUri,
							"application/vnd.android.package-archive");
			mContext.startActivity(promptInstall);
		}

	}
	/**
	 * Returns the display versionName, or null if the package lookup throws.
	 */
	public String getVersion(){
		String version = null;
		try {
	        PackageManager pm = getApplicationContext().getPackageManager();
	        PackageInfo pinfo = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
	       version = pinfo.versionName;
	    } catch (Exception e) {}
		return version;
	}
}

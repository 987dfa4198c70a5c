package com.rennerio.honda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennerio.honda.utils.Constants;

import hrservice.HrService;

import java.io.IOException;
import java.time.LocalDate;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starts the HR web service stand-in on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {

	protected HrService service;

	@Before
	public void startService() throws IOException {
		service = HrService.start(0);
		Constants.address = "127.0.0.1:" + service.port();
		Constants.servPath = "http://" + Constants.address + "/Service1.asmx";
		Constants.vServFilePath = "http://" + Constants.address + "/honda.apk";
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Lets the screens' background tasks end and delivers their results, until none is left. */
	protected static void flush() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 1000; i++) {
			long started = pool.getTaskCount();
			if (started == pool.getCompletedTaskCount()) {
				shadowOf(Looper.getMainLooper()).idle();
				if (started == pool.getTaskCount()) {
					return;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("background tasks still running");
	}

	protected static LoginActivity login(String user, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		flush();
		((EditText) login.findViewById(R.id.email)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.email_sign_in_button).performClick();
		flush();
		return login;
	}

	/** Builds and starts the activity that the given one started last, as the app opened it. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		T activity = Robolectric.buildActivity(type, started).setup().get();
		flush();
		return activity;
	}

	protected static BranchSelectionActivity loginToBranches(String user, String password) {
		return next(login(user, password), BranchSelectionActivity.class);
	}

	/** Signs in, takes the first branch and gives the main screen the app opens. */
	protected static MainActivity signIn(String user, String password) {
		BranchSelectionActivity branches = loginToBranches(user, password);
		branches.findViewById(R.id.btnProceed).performClick();
		return next(branches, MainActivity.class);
	}

	/** Taps a date field and picks the date in the picker it opens. */
	protected static void pick(View field, LocalDate date) {
		field.performClick();
		flush();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flush();
	}

	/** Writes the form's text field, taps Create and gives the field's error, or else the alert's message. */
	protected static String submit(Activity form, int textField, String text) {
		ShadowAlertDialog.reset();
		EditText field = (EditText) form.findViewById(textField);
		field.setText(text);
		field.setError(null);
		form.findViewById(R.id.btnCreate).performClick();
		flush();
		return field.getError() != null ? field.getError().toString() : alertMessage();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}

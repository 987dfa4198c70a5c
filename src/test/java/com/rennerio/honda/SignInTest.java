package com.rennerio.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennerio.honda.utils.Constants;

import java.util.Date;

import org.junit.Test;

public class SignInTest extends ServiceTest {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
	}

	@Test
	public void signInStoresTheUserAndOpensBranchSelection() {
		LoginActivity login = login("staff", "staff123");
		SharedPreferences prefs = prefs(login);
		assertEquals("1", prefs.getString(Constants.key_UserID, null));
		assertEquals("staff", prefs.getString(Constants.key_UserName, null));
		assertEquals("3", prefs.getString(Constants.key_RoleID, null));
		assertEquals("101", prefs.getString(Constants.key_EmpID, null));
		assertEquals("A", prefs.getString(Constants.key_Status, null));
		assertEquals("E101", prefs.getString(Constants.key_EmpCode, null));
		assertEquals("Sam Staff", prefs.getString(Constants.key_EmpName, null));
		assertEquals("true", prefs.getString(Constants.key_LoggedInStatus, null));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(BranchSelectionActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void refusedOrOfflineSignInStaysOnTheLoginScreen() {
		LoginActivity login = login("staff", "wrong");
		TextView error = (TextView) login.findViewById(R.id.txtError);
		assertEquals("Invalid User Name or Password", error.getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());

		ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		login.findViewById(R.id.email_sign_in_button).performClick();
		flush();
		assertEquals("Check your Internet!", error.getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void branchSelectionStoresTheBranchAndOpensTheMainScreen() {
		BranchSelectionActivity branches = loginToBranches("staff", "staff123");
		Spinner spinner = (Spinner) branches.findViewById(R.id.spnrBranch);
		assertEquals(2, spinner.getCount());
		assertEquals("Head Office", spinner.getItemAtPosition(0));
		spinner.setSelection(1);
		branches.findViewById(R.id.btnProceed).performClick();

		SharedPreferences prefs = prefs(branches);
		assertEquals("02", prefs.getString(Constants.key_BranchCode, null));
		assertEquals("City Branch", prefs.getString(Constants.key_BranchName, null));
		assertEquals(String.valueOf(1900 + new Date().getYear()), prefs.getString(Constants.key_FinYear, null));
		assertEquals("1", prefs.getString(Constants.key_YrNo, null));
		assertEquals(Constants.mm_dd_yyyy.format(new Date()), prefs.getString(Constants.key_LoginDate, null));
		Intent next = shadowOf(branches).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		service.stop();
		org.robolectric.Robolectric.buildActivity(BranchSelectionActivity.class).setup();
		flush();
		assertEquals("Response Error", alertMessage());
	}

	@Test
	public void eachMenuItemShowsItsScreen() {
		MainActivity main = signIn("staff", "staff123");
		assertTrue(screen(main) instanceof LeaveApplicationFragment);
		int[] items = {R.id.menuLeaveApproval, R.id.menuOtUtApplication, R.id.menuOtUtApproval, R.id.menuLeaveApplication};
		Class<?>[] screens = {LeaveApprovalFragment.class, OtUtApplicationFragment.class, OtUtApprovalFragment.class, LeaveApplicationFragment.class};
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(main).clickMenuItem(items[i]));
			flush();
			assertEquals(screens[i], screen(main).getClass());
		}
	}

	private static Fragment screen(MainActivity main) {
		return main.getFragmentManager().findFragmentById(R.id.container);
	}
}

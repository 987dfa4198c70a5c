/*
 * Tests OT/UT applications from filing in the add screen, through listing in my applications, to
 * recommend, cancel and approve in the approval screen. It reuses the helpers of LeaveApprovalTest
 * and LeaveTest. The applications are for DAY, three days ahead, so searches first move the
 * to-date out to DAY with upToDay, bringing them into range. The last test recreates the main
 * screen while a search is still running.
 */
package com.rennerio.honda;

import static com.rennerio.honda.LeaveApprovalTest.open;
import static com.rennerio.honda.LeaveApprovalTest.press;
import static com.rennerio.honda.LeaveApprovalTest.rows;
import static com.rennerio.honda.LeaveApprovalTest.tap;
import static com.rennerio.honda.LeaveApprovalTest.waiting;
import static com.rennerio.honda.LeaveTest.TODAY;
import static com.rennerio.honda.LeaveTest.mmddyyyy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class OtUtTest extends ServiceTest {

	/**
	 * A future date, as creation requires, and far enough ahead that a plain search range may not
	 * include it.
	 */
	static final LocalDate DAY = TODAY.plusDays(3);

	/** Opens the new OT/UT screen from my OT/UT applications. */
	static OtUtAddActivity openAdd(MainActivity main) {
		main.findViewById(R.id.btnAdd).performClick();
		return next(main, OtUtAddActivity.class);
	}

	/** Fills the form, taps Create and gives the alert's message (or the reason field's error). */
	static String create(OtUtAddActivity add, int type, LocalDate date, String reason) {
		((Spinner) add.findViewById(R.id.spnrOtUtType)).setSelection(type);
		// A null date leaves the field empty, to test the missing-date check.
		if (date != null) {
			pick(add.findViewById(R.id.edtAppDate), date);
		}
		return submit(add, R.id.edtReason, reason);
	}

	/** Widens the list's range to DAY and searches. */
	static ListView upToDay(MainActivity main) {
		pick(main.findViewById(R.id.etToDate), DAY);
		main.findViewById(R.id.btnSearch).performClick();
		flush();
		return (ListView) main.findViewById(R.id.lst);
	}

	@Test
	public void newOtIsCreatedAndListed() {
		MainActivity main = open("staff", "staff123", R.id.menuOtUtApplication);
		OtUtAddActivity add = openAdd(main);
		assertEquals(mmddyyyy(TODAY), text(add, R.id.edtFileDate));
		// Each refused attempt keeps the same add screen open, so create can be called again on
		// it.
		assertEquals("Please select Application Date", create(add, 0, null, "Stock count"));
		assertEquals("You can request OT/UT for future date", create(add, 0, TODAY, "Stock count"));
		assertEquals("Please give some Reason", create(add, 0, DAY, ""));
		assertEquals("OT Created successfully", create(add, 0, DAY, "Stock count"));
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(add.isFinishing());

		ListView list = upToDay(main);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("OT (OTUT-1)", text(row, R.id.ListItem1));
		assertEquals("Reason: Stock count\nFile Date: " + mmddyyyy(TODAY), text(row, R.id.ListItem2));
		assertEquals("Applied On: " + mmddyyyy(DAY) + "   Status: Pending", text(row, R.id.ListItem3));
	}

	@Test
	public void recommendedApprovedOrCancelled() {
		MainActivity staff = open("staff", "staff123", R.id.menuOtUtApplication);
		create(openAdd(staff), 0, DAY, "Stock count");
		create(openAdd(staff), 1, DAY, "Doctor");

		MainActivity supervisor = open("supervisor", "super123", R.id.menuOtUtApproval);
		ListView list = upToDay(supervisor);
		assertEquals(2, rows(list));
		// Row 1 (UT) is built last on purpose: the dialog tapped on row 0 must still show row 0's
		// data, Type: OT.
		list.getAdapter().getView(1, null, list);
		AlertDialog recommend = tap(list, R.id.btnApprove);
		assertTrue(String.valueOf(shadowOf(recommend).getMessage()).startsWith("Type: OT\n"));
		press(recommend, AlertDialog.BUTTON_POSITIVE);
		assertEquals("OT/UT status Updated successfully", alertMessage());
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		// Only the UT remains waiting for recommendation.
		assertEquals(1, rows(list));

		AlertDialog cancel = tap(list, R.id.btnCancel);
		// The cancel dialog hides layoutHeader and, as for leave, stays open until a reason is
		// given.
		assertEquals(View.GONE, cancel.findViewById(R.id.layoutHeader).getVisibility());
		press(cancel, AlertDialog.BUTTON_POSITIVE);
		assertTrue(cancel.isShowing());
		((EditText) cancel.findViewById(R.id.etCancelReason)).setText("Not needed");
		press(cancel, AlertDialog.BUTTON_POSITIVE);
		assertEquals("OT/UT status Updated successfully", alertMessage());

		MainActivity manager = open("manager", "manager123", R.id.menuOtUtApproval);
		// waiting does not widen the range, so the manager's to-date is moved to DAY first.
		pick(manager.findViewById(R.id.etToDate), DAY);
		list = waiting(manager, 1);
		// Only the recommended OT waits for approval; the cancelled UT does not.
		assertEquals(1, rows(list));
		press(tap(list, R.id.btnApprove), AlertDialog.BUTTON_POSITIVE);
		assertEquals("OT/UT status Updated successfully", alertMessage());

		list = upToDay(open("staff", "staff123", R.id.menuOtUtApplication));
		// The staff list keeps filing order: row 0 is the approved OT and row 1 the cancelled UT.
		assertTrue(text(list.getAdapter().getView(0, null, list), R.id.ListItem3).endsWith("Status: Approved"));
		assertTrue(text(list.getAdapter().getView(1, null, list), R.id.ListItem3).endsWith("Status: Cancelled"));
	}

	@Test
	public void failedSavesAreShown() {
		MainActivity staff = open("staff", "staff123", R.id.menuOtUtApplication);
		create(openAdd(staff), 0, DAY, "Stock count");
		// The add screen is opened before the service stops, so only its create request fails.
		OtUtAddActivity add = openAdd(staff);
		ListView list = upToDay(open("supervisor", "super123", R.id.menuOtUtApproval));
		service.stop();
		assertEquals("Response Error", create(add, 1, DAY, "Doctor"));
		press(tap(list, R.id.btnApprove), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Response Error", alertMessage());
	}

	@Test
	public void searchEndingAfterTheScreenIsRecreated() {
		signIn("supervisor", "super123");
		// The screen is built through a controller so it can be recreated; signIn is called only
		// for its side effects.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(screen.get()).clickMenuItem(R.id.menuOtUtApproval);
		flush();
		screen.get().findViewById(R.id.btnSearch).performClick();
		// The screen is recreated while the search is still pending. flush then lets the search
		// finish, and the new screen's list must get its adapter.
		screen.recreate();
		flush();
		assertNotNull(((ListView) screen.get().findViewById(R.id.lst)).getAdapter());
	}
}

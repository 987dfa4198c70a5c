/*
 * Drives leave recommendation and approval through the screens. A staff user files a leave, the
 * supervisor acts on it in Recommendation mode, the manager in Approval mode, and the staff list
 * then shows the outcome. The static helpers open, waiting, rows, tap and press are shared with
 * OtUtTest. Each of them calls flush after its click or selection, so the result is in place
 * before the next assertion.
 */
package com.rennerio.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LeaveApprovalTest extends ServiceTest {

	/** Signs in and opens a screen from the main screen's menu. */
	static MainActivity open(String user, String password, int menuItem) {
		MainActivity main = signIn(user, password);
		shadowOf(main).clickMenuItem(menuItem);
		flush();
		return main;
	}

	/** Shows Recommendation (0) or Approval (1) and searches. */
	static ListView waiting(MainActivity main, int mode) {
		((Spinner) main.findViewById(R.id.spnrWaiting)).setSelection(mode);
		flush();
		main.findViewById(R.id.btnSearch).performClick();
		flush();
		return (ListView) main.findViewById(R.id.lst);
	}

	static int rows(ListView list) {
		// A list that no search has filled yet has no adapter, and counts as zero rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	static AlertDialog tap(ListView list, int button) {
		// Clearing the recorded dialogs means the dialog returned below is one opened by this tap,
		// or null.
		ShadowAlertDialog.reset();
		// Builds a fresh view for row 0 and clicks the button inside it, so the list need not be
		// laid out.
		list.getAdapter().getView(0, null, list).findViewById(button).performClick();
		flush();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		flush();
	}

	@Test
	public void recommendedWithNewDatesThenApproved() {
		// from is 2 March of next year and to is two days later; the supervisor below widens to by
		// one day.
		LocalDate from = LeaveTest.NEXT_YEAR, to = from.plusDays(2);
		LeaveTest.create(LeaveTest.openAdd(signIn("staff", "staff123")), from, to, "Wedding");

		ListView list = waiting(open("supervisor", "super123", R.id.menuLeaveApproval), 0);
		assertEquals(1, rows(list));
		AlertDialog recommend = tap(list, R.id.btnApprove);
		assertEquals("Recommend", recommend.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(LeaveTest.mmddyyyy(from), ((EditText) recommend.findViewById(R.id.etFromDate)).getText().toString());
		((EditText) recommend.findViewById(R.id.etToDate)).setText(LeaveTest.mmddyyyy(to.plusDays(1)));
		press(recommend, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Leave Updated successfully", alertMessage());
		// The neutral button closes the success alert; the recommended leave then leaves the
		// supervisor's Recommendation list.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, rows(list));

		MainActivity manager = open("manager", "manager123", R.id.menuLeaveApproval);
		// Once recommended, the leave waits only in Approval mode (1), not in Recommendation mode
		// (0).
		assertEquals(0, rows(waiting(manager, 0)));
		list = waiting(manager, 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("App No: LV-1   by Sam Staff", text(row, R.id.ListItem1));
		assertTrue(text(row, R.id.ListItem2).contains("From: " + LeaveTest.mmddyyyy(from) + " to " + LeaveTest.mmddyyyy(to.plusDays(1))));
		press(tap(list, R.id.btnApprove), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Leave Updated successfully", alertMessage());

		// The staff user signs in again and searches their own applications; row 0 must now be
		// Approved.
		MainActivity staff = signIn("staff", "staff123");
		staff.findViewById(R.id.btnSearch).performClick();
		flush();
		list = (ListView) staff.findViewById(R.id.lst);
		assertTrue(text(list.getAdapter().getView(0, null, list), R.id.ListItem3).endsWith("Status: Approved"));
	}

	@Test
	public void cancelNeedsAReasonAndGivesTheDaysBack() {
		LocalDate today = LocalDate.now(), day = today.plusDays(1);
		LeaveTest.create(LeaveTest.openAdd(signIn("staff", "staff123")), day, day, "Errand");
		// One day counts against the remainder only when the leave falls in today's year. A leave
		// for 1 January made on 31 December leaves 10; otherwise 9 remain.
		long before = day.getYear() == today.getYear() ? 9 : 10;
		assertEquals(String.valueOf(before), text(LeaveTest.openAdd(signIn("staff", "staff123")), R.id.edtLeaveRemain));

		ListView list = waiting(open("supervisor", "super123", R.id.menuLeaveApproval), 0);
		AlertDialog cancel = tap(list, R.id.btnCancel);
		// With an empty reason the dialog stays open and the error is set on the reason field.
		press(cancel, AlertDialog.BUTTON_POSITIVE);
		assertTrue(cancel.isShowing());
		EditText reason = (EditText) cancel.findViewById(R.id.etCancelReason);
		assertEquals("Please give Cancel Reason", String.valueOf(reason.getError()));
		reason.setText("Busy week");
		press(cancel, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Leave Updated successfully", alertMessage());

		// The cancellation gives the day back, so the remainder returns to 10.
		assertEquals("10", text(LeaveTest.openAdd(signIn("staff", "staff123")), R.id.edtLeaveRemain));
	}

	@Test
	public void failureAlertNamesTheMode() {
		LocalDate day = LocalDate.now().plusDays(1);
		LeaveTest.create(LeaveTest.openAdd(signIn("staff", "staff123")), day, day, "Errand");
		MainActivity main = open("supervisor", "super123", R.id.menuLeaveApproval);
		ListView list = waiting(main, 0);
		// After the service stops, the action alert says only "Response Error", while each list
		// search adds the name of its mode.
		service.stop();
		press(tap(list, R.id.btnApprove), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Response Error", alertMessage());
		waiting(main, 0);
		assertEquals("Response Error for Recommendation", alertMessage());
		waiting(main, 1);
		assertEquals("Response Error for Approval", alertMessage());
	}
}

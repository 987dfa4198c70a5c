/*
 * Tests filing a Casual Leave from the add screen. It covers the form's defaults, the checks that
 * refuse a request, the remaining-day count and how a new application appears in the
 * my-applications list. openAdd, create, mmddyyyy, TODAY and NEXT_YEAR are reused by
 * LeaveApprovalTest and OtUtTest.
 */
package com.rennerio.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LeaveTest extends ServiceTest {

	static final LocalDate TODAY = LocalDate.now();
	/**
	 * Always a future date and never in today's year; starting on 2 March leaves room for ranges
	 * of several days within that year.
	 */
	static final LocalDate NEXT_YEAR = LocalDate.of(TODAY.getYear() + 1, 3, 2);

	static String mmddyyyy(LocalDate date) {
		return date.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
	}

	static LeaveAddActivity openAdd(MainActivity main) {
		main.findViewById(R.id.btnAdd).performClick();
		return next(main, LeaveAddActivity.class);
	}

	/** Fills the form, taps Create and gives the alert's message (or the purpose field's error). */
	static String create(LeaveAddActivity add, LocalDate from, LocalDate to, String purpose) {
		// A null from leaves both date fields empty to test the missing-date check; to is used
		// only when from is given.
		if (from != null) {
			pick(add.findViewById(R.id.etFromDate), from);
			pick(add.findViewById(R.id.etToDate), to);
		}
		return submit(add, R.id.edtLeavePurpose, purpose);
	}

	@Test
	public void newLeaveIsCreatedAndCountsAgainstWhatRemains() {
		MainActivity main = signIn("staff", "staff123");
		LeaveAddActivity add = openAdd(main);
		Spinner types = (Spinner) add.findViewById(R.id.spnrLeaveType);
		assertEquals(2, types.getCount());
		assertEquals("Casual Leave", types.getSelectedItem());
		assertEquals("10", text(add, R.id.edtLeaveRemain));
		assertEquals(mmddyyyy(TODAY), text(add, R.id.edtAppDate));

		LocalDate from = TODAY.plusDays(1);
		// to is the next day unless that crosses into a new year. For example, from on 31 December
		// gives to equal to from, keeping the application within one year.
		LocalDate to = from.plusDays(1).getYear() == from.getYear() ? from.plusDays(1) : from;
		assertEquals("Leave Created successfully", create(add, from, to, "Family function"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		flush();
		assertTrue(add.isFinishing());

		// Both ends are counted, so from the 5th to the 6th is 2 days, leaving 8. A leave falling
		// in next year takes nothing from this year's 10.
		long days = to.toEpochDay() - from.toEpochDay() + 1;
		long left = 10 - (from.getYear() == TODAY.getYear() ? days : 0);
		assertEquals(String.valueOf(left), text(openAdd(main), R.id.edtLeaveRemain));
	}

	@Test
	public void checksAndRefusalsStopTheRequest() {
		LeaveAddActivity add = openAdd(signIn("staff", "staff123"));
		assertEquals("Please select Date range", create(add, null, null, "x"));
		// A leave starting today is refused; only later dates pass.
		assertEquals("You can request Leave for future date", create(add, TODAY, TODAY.plusDays(1), "x"));
		assertEquals("Please correct From and To Date", create(add, NEXT_YEAR, NEXT_YEAR.minusDays(1), "x"));
		// 31 December to 1 January spans two years and must be filed as two applications.
		assertEquals("Please create different Application for different financial year",
				create(add, LocalDate.of(NEXT_YEAR.getYear(), 12, 31), LocalDate.of(NEXT_YEAR.getYear() + 1, 1, 1), "x"));
		assertEquals("Please give Purpose for Leave", create(add, NEXT_YEAR, NEXT_YEAR, ""));
		// ten days of Casual Leave a year: eleven are refused
		assertEquals("Operation Failed", create(add, NEXT_YEAR, NEXT_YEAR.plusDays(10), "Long trip"));
		// The refusal keeps the add screen open, so the same form is used for the next attempt.
		assertFalse(add.isFinishing());
		service.stop();
		assertEquals("Response Error", create(add, NEXT_YEAR, NEXT_YEAR, "x"));
	}

	@Test
	public void myApplicationsListTheNewApplication() {
		MainActivity main = signIn("staff", "staff123");
		LocalDate from = NEXT_YEAR, to = NEXT_YEAR.plusDays(2);
		create(openAdd(main), from, to, "Wedding");
		main.findViewById(R.id.btnSearch).performClick();
		flush();
		ListView list = (ListView) main.findViewById(R.id.lst);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The row title is the type followed by the application number; this run's first
		// application is LV-1.
		assertEquals("Casual Leave (LV-1)", text(row, R.id.ListItem1));
		assertEquals("Purpose: Wedding\nFrom: " + mmddyyyy(from) + " to " + mmddyyyy(to), text(row, R.id.ListItem2));
		assertEquals("Applied On: " + mmddyyyy(TODAY) + "   Status: Pending", text(row, R.id.ListItem3));

		// Changing the from date clears the list, so rows from the old range are not shown.
		pick(main.findViewById(R.id.etFromDate), LocalDate.of(2026, 3, 5));
		assertEquals("03/05/2026", text(main, R.id.etFromDate));
		assertNull(list.getAdapter());

		service.stop();
		main.findViewById(R.id.btnSearch).performClick();
		flush();
		assertEquals("Response Error", alertMessage());
	}
}

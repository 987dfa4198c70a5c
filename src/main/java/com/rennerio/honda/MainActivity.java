/*
 * Shows one fragment at a time in R.id.container: the leave-application fragment on first
 * creation, then whichever of the four fragments the options menu picks. The action bar title
 * becomes the chosen item's title.
 */
package com.rennerio.honda;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Hosts the four screens in one container; the action bar's menu switches between them. My leave
 * applications show first.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// On recreation the fragment manager restores the fragment already shown; adding one here
		// would replace it.
		if (savedInstanceState == null) {
			show(new LeaveApplicationFragment());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menuLeaveApplication) {
			show(new LeaveApplicationFragment());
		} else if (id == R.id.menuLeaveApproval) {
			show(new LeaveApprovalFragment());
		} else if (id == R.id.menuOtUtApplication) {
			show(new OtUtApplicationFragment());
		} else if (id == R.id.menuOtUtApproval) {
			show(new OtUtApprovalFragment());
		} else {
			// Unknown items get the default handling and leave the title unchanged.
			return super.onOptionsItemSelected(item);
		}
		setTitle(item.getTitle());
		return true;
	}

	private void show(Fragment fragment) {
		// The transaction is not added to the back stack, so Back leaves the activity instead of
		// returning to the previous fragment.
		getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}
}

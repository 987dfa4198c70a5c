/*
 * Checks the sign-in form's required fields without signing in. The user field is checked before
 * the password. A failed check sets an error on one field only and leaves the form visible.
 */
package com.rennerio.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends ServiceTest {

	@Test
	public void emptyFieldsAreRequiredAndSendNothing() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		EditText user = (EditText) activity.findViewById(R.id.email);
		EditText password = (EditText) activity.findViewById(R.id.password);
		// The expected text comes from the app's own string resource, so the assertions follow any
		// change to its wording.
		String required = activity.getString(R.string.error_field_required);

		activity.findViewById(R.id.email_sign_in_button).performClick();
		assertEquals(required, String.valueOf(user.getError()));
		// With both fields empty, only the user field carries the error.
		assertNull(password.getError());
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());

		user.setText("staff");
		activity.findViewById(R.id.email_sign_in_button).performClick();
		// Filling the user field clears its error on the next try, and the password check comes
		// next.
		assertNull(user.getError());
		assertEquals(required, String.valueOf(password.getError()));
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
	}
}

package com.rennerio.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.rennerio.honda.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void pointAtNothing() {
		// the update check on start finds nothing listening here
		Constants.servPath = "http://127.0.0.1:9/Service1.asmx";
	}

	@Test
	public void emptyFieldsAreRequiredAndSendNothing() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		EditText user = (EditText) activity.findViewById(R.id.email);
		EditText password = (EditText) activity.findViewById(R.id.password);
		String required = activity.getString(R.string.error_field_required);

		activity.findViewById(R.id.email_sign_in_button).performClick();
		assertEquals(required, String.valueOf(user.getError()));
		assertNull(password.getError());
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());

		user.setText("staff");
		activity.findViewById(R.id.email_sign_in_button).performClick();
		assertNull(user.getError());
		assertEquals(required, String.valueOf(password.getError()));
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
	}
}

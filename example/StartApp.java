import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennerio.honda.LoginActivity;
import com.rennerio.honda.utils.Constants;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part only: starts the app's launcher screen under Robolectric against the HR web
 * service on 127.0.0.1 (port from -Dport, default 3038), writes target/login.png and prints what
 * the screen shows. Run with: mvn -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Constants.address = "127.0.0.1:" + System.getProperty("port", "3038");
		Constants.servPath = "http://" + Constants.address + "/Service1.asmx";
		Constants.vServFilePath = "http://" + Constants.address + "/honda.apk";

		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		// the update check runs in the background; its answer comes as a toast
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/login.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		printTexts(activity.findViewById(android.R.id.content));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("screenshot: target/login.png");
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				System.out.println(text.getText());
			} else if (text.getHint() != null) {
				System.out.println("[" + text.getHint() + "]");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

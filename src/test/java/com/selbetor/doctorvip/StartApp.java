/*
 * Boots the app the way the launcher does, against a stub server seeded from -Dseed (default
 * stubs/server/seed.json), then reports on whatever screen ends up in front. The launcher
 * activity's class is read from the package manager's launch intent rather than named in the code,
 * so the test follows the manifest. With -Dlogin the shown activity is replaced: first by the
 * login screen StubServerRule builds, then by the screen that login started, if it started one.
 * print walks the view tree depth first, and the decor view is then laid out at 480 x 800 and
 * drawn into the PNG.
 */
package com.selbetor.doctorvip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app as Android would, the manifest's application class and then its
 * launcher activity, against the stub server, prints what the screen shows and leaves a picture
 * of it in target/start-screen.png. Run with: mvn test -Dtest=StartApp [-Dlogin=idCardNo,password]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The stub must be running and the application's host set before the launcher activity is
		// set up, so any request it makes on creation goes to the stub; port 0 lets the server
		// pick a free one.
		StubServerRule.pointAppAtStub(System.getProperty("seed", "stubs/server/seed.json"));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// asSubclass fails with ClassCastException if the manifest's launcher is not an Activity,
		// instead of failing later inside buildActivity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs the whole create, start, resume and visible sequence, so the screen is as a
		// user would first see it.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		String login = System.getProperty("login");
		if (login != null) {
			// -Dlogin=idCardNo,password: logs in through the login screen and shows the next one
			String[] idAndPassword = login.split(",");
			// split(",") on "110101197503121533,123456" gives the ID and the password; a password
			// with a comma in it would be cut at that comma.
			activity = StubServerRule.login(idAndPassword[0], idAndPassword[1]);
			// peek leaves the intent queued, so StubServerRule.next can still take it with
			// getNextStartedActivity.
			Intent next = shadowOf(activity).peekNextStartedActivity();
			if (next != null) {
				activity = StubServerRule.next(activity, Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class));
				// Runs what the new screen posted to the main looper during setup, so its views
				// are filled before printing.
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(root);
		// The latest dialog may be one already dismissed, so it is printed only while still
		// showing.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("-- dialog --");
			print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		}
		// Exact measure specs force the 480 x 800 size whatever the test window had, so layout
		// matches the bitmap it is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality 100 is ignored by the compressor.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/**
	 * A view that is not VISIBLE returns before its children are visited, so a GONE or INVISIBLE
	 * group hides its whole subtree; Buttons and EditTexts print too, as they are TextViews.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().toString();
			String hint = tv.getHint() == null ? "" : tv.getHint().toString();
			// A view with neither text nor hint prints nothing; an empty field with hint 密码 prints
			// as "EditText: [密码]".
			if (!text.isEmpty() || !hint.isEmpty()) {
				System.out.println(view.getClass().getSimpleName() + ": "
						+ (text.isEmpty() ? "[" + hint + "]" : text));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}

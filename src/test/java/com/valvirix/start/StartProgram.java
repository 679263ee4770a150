/*
 * start() prepares the environment, resolves the launcher activity through the package manager and
 * keeps building whatever activity the current one starts. printTexts then walks the final view
 * tree depth-first, and save lays it out at a fixed 480 by 800 before drawing it to a bitmap.
 */
package com.valvirix.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.List;

/**
 * Starts the program as a phone would: the manifest's launcher activity, then every screen it opens in turn.
 * Prints the screen it lands on with the texts it shows and saves a picture of it as target/start-screen.png.
 * Not a test of its own: README's start command selects it. -Dstart=login starts from a stored login
 * (password 1234abcd) instead of a first run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants READ_PHONE_STATE before any screen is built, so screens that check it find it
		// granted.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Makes Build.TAGS read release-keys for every screen that looks at it.
		ShadowBuild.setTags("release-keys");
		if ("login".equals(System.getProperty("start"))) {
			// Stores the SHA-512 digest of 1234abcd, converted to text by PersianText.decodeBytes,
			// as the saved login.
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			md.update("1234abcd".getBytes());
			new AppDatabase(app).saveLogin(PersianText.decodeBytes(md.digest()));
		}

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// The first MAIN/LAUNCHER match in this package is used; an empty result fails at get(0).
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		launcher.setClassName(app, found.get(0).activityInfo.name);

		Activity screen = null;
		// Each pass builds the screen with setup (create, start, resume, visible), idles the main
		// looper so posted work runs, and takes the activity it started next. The loop stops when
		// none was started or the intent has no component, leaving screen at the last one built.
		for (Intent next = launcher; next != null && next.getComponent() != null; ) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, next).setup().get();
			ShadowLooper.idleMainLooper();
			next = shadowOf(screen).getNextStartedActivity();
		}

		View root = screen.getWindow().getDecorView().getRootView();
		System.out.println("Screen: " + screen.getClass().getName());
		printTexts(root);
		save(root, new File("target/start-screen.png"));
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}

	private static void save(View root, File file) throws Exception {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates the target folder if needed before the file is opened.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file.getPath());
	}
}

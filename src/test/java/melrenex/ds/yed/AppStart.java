/*
 * Finds the launch activity through the package manager instead of naming it, runs it through
 * create, start and resume, and can type the system property typed into the search box so that the
 * list shows. It then measures, lays out and draws the window into a 480 by 800 bitmap and saves
 * that bitmap as a PNG.
 */
package melrenex.ds.yed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would, through the launcher intent, and writes a picture of the
 * screen to target/start.png. Not a test: run it with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launch component is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		String typed = System.getProperty("typed", "");
		if (!typed.isEmpty()) {
			((android.widget.EditText) activity.findViewById(R.id.set_search)).setText(typed);
		}
		View screen = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly the bitmap size before draw, so the
		// picture fills the whole bitmap.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + cls.getSimpleName() + "; screen written to target/start.png");
	}
}

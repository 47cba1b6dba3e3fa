/*
 * Builds MainActivity, the launcher screen, against the stub server with AsyncTasks run inline,
 * and checks its menu grid and tip pager. It then prints every visible text and renders the window
 * with native graphics to a PNG for a person to inspect. It ends by following the second tab to
 * ProductActivity and opening FatActivity directly, checking that each WebView loaded the address
 * MyGlobal holds.
 */
package com.alralix.awjk.activity;

import static com.alralix.awjk.activity.Screens.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.State;

/**
 * The start: the LAUNCHER activity comes up against the stub server. The README's start command
 * runs this class: it prints the texts the screen shows and writes target/start/main.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void homeScreenShowsMenuTipsAndOpensTabs() throws Exception {
		// AsyncTasks run on the calling thread, so the home screen's requests finish during setup
		// and the idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		// The pager shows the stub's tips but no more than six: eight tips give six pages, three
		// give three.
		assertEquals(9, ((GridView) a.findViewById(R.id.gvMenu)).getAdapter().getCount());
		assertEquals(Math.min(6, State.tips.size()),
				((MyViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());

		// Starting from the decor view covers the whole window; the SCREEN prefix marks the
		// printed line in the test output.
		View root = a.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("SCREEN " + a.getClass().getSimpleName() + ":" + texts);
		assertTrue(texts.toString().contains(a.getString(R.string.main_menu_expert)));
		// The decor view has a size only because setup made the activity visible and laid it out;
		// white is painted first so transparent areas come out white in the PNG.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		// The path is relative to the working directory the tests run from.
		File out = new File("target/start/main.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("SCREEN written to " + out.getAbsolutePath());

		a.findViewById(R.id.rbMenu2).performClick();
		Intent product = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
		// The second tab starts ProductActivity and finishes the home screen.
		assertTrue(a.isFinishing());
		// The product screen is built from the started intent and must have loaded
		// MyGlobal.productUrl.
		assertEquals(MyGlobal.productUrl, loaded(Robolectric.buildActivity(ProductActivity.class, product).setup().get()));
		// MyTabActivity's third tab
		assertEquals(MyGlobal.fatUrl + MyGlobal.session, loaded(Robolectric.buildActivity(FatActivity.class).setup().get()));
	}

	/**
	 * Walks depth-first in child order, skipping a view that is not VISIBLE together with all its
	 * children; empty texts are left out and each other text is bracketed, so two labels a and b
	 * give " [a] [b]".
	 */
	private static void collectTexts(View v, StringBuilder texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}

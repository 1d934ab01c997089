/*
 * Runs the game once, idles the main looper so that posted start-up work runs, and then prints the
 * log lines under the four tags the game uses. After that it walks the content view tree, printing
 * each view's class, its plain background colour and its image resource, indented two spaces per
 * level. It asserts nothing, so it fails only if start-up or the walk throws.
 */
package org.cocos2dx.qdhssg;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the game in its host, Robolectric, and prints what it did and what the screen holds. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		game g = Robolectric.buildActivity(game.class).setup().get();
		shadowOf(getMainLooper()).idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.matches("INIT|SDK|game|LOGINFO")) {
				System.out.println("log " + item.tag + ": " + item.msg);
			}
		}
		show(g.findViewById(android.R.id.content), "");
	}

	private static void show(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		if (view.getBackground() instanceof ColorDrawable) {
			// toHexString prints ARGB with no leading zeros, so white shows as ffffffff.
			line += " background #" + Integer.toHexString(((ColorDrawable) view.getBackground()).getColor());
		}
		if (view instanceof ImageView) {
			line += " image @drawable/" + view.getResources().getResourceEntryName(
					shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Recursion goes depth first, so each child prints right under its parent.
				show(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

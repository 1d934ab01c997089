// Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity): a plain
// Activity that keeps itself in singleAcitivy and runs GL-thread tasks at once, as there is no
// GL thread here. Only what game.java uses.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	public static Context singleAcitivy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		singleAcitivy = this;
	}

	/**
	 * cocos2d-x itself queues the task on its GL surface view's thread.
	 */
	public void runOnGLThread(Runnable task) {
		task.run();
	}
}

package br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.FromClass;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens with the sliding menu: unless told not to before onCreate, it builds the
 * menu through SlidingMenuBuilderConcrete, which routes the menu's clicks.
 */
public class ActivityBase extends FragmentActivity {

	private boolean doNotCreateSlidingMenu = false;
	protected SlidingMenuBuilderBase slidingMenuBuilder = null;

	public void setDoNotCreateSlidingMenu(boolean value) {
		doNotCreateSlidingMenu = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!doNotCreateSlidingMenu) {
			slidingMenuBuilder = new SlidingMenuBuilderConcrete();
			slidingMenuBuilder.createSlidingMenu(this);
		}
	}

	/** True when nothing of the app lies below this screen, so Back would leave the app. */
	public boolean canMinimize() {
		return isTaskRoot();
	}
}

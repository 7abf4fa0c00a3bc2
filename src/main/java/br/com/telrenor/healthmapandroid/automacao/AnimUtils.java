package br.com.telrenor.healthmapandroid.automacao;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

/**
 * Layout animations for groups whose rows are added in code.
 */
public class AnimUtils {

	/** Each row fades in while sliding up from the bottom, one after another. */
	public static void setLayoutAnim_slideupfrombottom(ViewGroup group, Context context) {
		AnimationSet set = new AnimationSet(true);
		Animation fade = new AlphaAnimation(0.0f, 1.0f);
		fade.setDuration(200);
		set.addAnimation(fade);
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slide.setDuration(200);
		set.addAnimation(slide);
		group.setLayoutAnimation(new LayoutAnimationController(set, 0.25f));
	}
}

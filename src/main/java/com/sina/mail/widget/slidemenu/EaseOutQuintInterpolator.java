/*
 * Eases out with f(t) = 1 + (t − 1)^5; for example t = 0.5 gives 0.96875.
 */
package com.sina.mail.widget.slidemenu;

import android.view.animation.Interpolator;

final class EaseOutQuintInterpolator implements Interpolator {
	
	@Override
	public final float getInterpolation(float input) {
		input -= 1.0F;
		return 1.0F + input * (input * input * input * input);
	}
	
}

// Stand-in for Google Mobile Ads, which can't be had here: the banner is a plain strip with a
// word on it, and loading reports loaded to the listener at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.parseColor("#CCCCCC"));
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Needs no ad size or unit ID; the real AdView throws IllegalStateException without them.
	 */
	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onAdLoaded();
		}
	}
}

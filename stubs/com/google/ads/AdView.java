// Stand-in for the ad SDK's AdView: the ad service is not rebuilt here. It is a plain view that
// inflates from the layout with its adSize and adUnitId attributes and takes a request, showing
// no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}

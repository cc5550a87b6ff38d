/*
 * Converts rectangles given in the 500-unit square picture space into view pixels. The square is
 * scaled to the view's shorter side and centred along the longer side. A single rectangle or a
 * whole row of indexed rectangles can be converted, with the source rectangles read from Data.
 */
package com.sg.norrorio;

import android.graphics.RectF;
import android.view.View;

public class RectTransform {

	private final int originalSize = 500; // hard coded here
	
	private Data allData;

	private int viewWidth, viewHeight;
	private int renderSize;
	private float ratio;

	public RectTransform(int width, int height) {
		// Fetches the Data object by passing null instead of a stream; the Menu activity is the
		// one that parses the raw resource.
		allData = Data.getData(null);
		viewWidth = width; viewHeight = height;
		renderSize = Math.min(viewWidth, viewHeight);
		// Source units per view pixel, for example a 1000 by 800 view gives renderSize 800 and
		// ratio 500 / 800 = 0.625.
		ratio = (float) originalSize / (float) renderSize;
	}
	
	public RectTransform(View v) {
		allData = Data.getData(null);
		viewWidth = v.getWidth();
		viewHeight = v.getHeight();
		renderSize = Math.min(viewWidth, viewHeight);
		ratio = (float) originalSize / (float) renderSize;
	}

	public RectF getRenderRect(int currentRow, int index) {
		RectF originalRect = allData.getRect(currentRow, index);

		RectF renderRect = new RectF();

		// Wide view: centre horizontally, for example 1000 by 800 gives padding 100, so a source
		// left of 100 maps to 100 / 0.625 + 100 = 260.
		if (viewWidth > renderSize) {
			float padding = (viewWidth - renderSize) / 2.0f;
			renderRect.left = originalRect.left / ratio + padding;
			renderRect.right = originalRect.right / ratio + padding;
			renderRect.top = originalRect.top / ratio;
			renderRect.bottom = originalRect.bottom / ratio;
		} else if (viewHeight > renderSize) {
			float padding = (viewHeight - renderSize) / 2.0f;
			renderRect.top = originalRect.top / ratio + padding;
			renderRect.bottom = originalRect.bottom / ratio + padding;
			renderRect.left = originalRect.left / ratio;
			renderRect.right = originalRect.right / ratio;
		} else {
			renderRect.left = originalRect.left / ratio;
			renderRect.right = originalRect.right / ratio;
			renderRect.top = originalRect.top / ratio;
			renderRect.bottom = originalRect.bottom / ratio;
		}

		return renderRect;
	}

	/**
	 * Returns one rectangle per requested index, in the same order as indexes.
	 */
	public RectF[] getAllRenderRects(int currentRow, int[] indexes) {
		RectF[] allRenderRects = new RectF[indexes.length];

		for (int i = 0; i < indexes.length; i++) {
			allRenderRects[i] = getRenderRect(currentRow, indexes[i]);
		}

		return allRenderRects;
	}
}

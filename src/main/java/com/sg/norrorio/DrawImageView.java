/*
 * ImageView that paints its base image, then patches copied from a second spot bitmap, then green
 * outlines around found spots. Game sets it up per picture with resetView, setSpotBitmap,
 * setOriginalRects, setRenderRects and invalidate, then calls setVisibleRect for each hit.
 * originalRects and renderRects are parallel arrays: entry i copies the bitmap region
 * originalRects[i] into renderRects[i] in view coordinates.
 */
package com.sg.norrorio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;

public class DrawImageView extends ImageView {
	
	private RectF[] originalRects;
	private RectF[] renderRects;
	private ArrayList<RectF> visibleRects;
	
	private Bitmap img_spot;
	
	private Data allData;
	
	public DrawImageView(Context context) {
		super(context);
		// Passing null means the Data singleton must already exist when the view is built; Game
		// creates it before inflating its layout.
		allData = Data.getData(null);
		visibleRects = new ArrayList<RectF>();
	}
	
	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		allData = Data.getData(null);
		visibleRects = new ArrayList<RectF>();
	}
	
	public DrawImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		allData = Data.getData(null);
		visibleRects = new ArrayList<RectF>();
	}
		
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        
		drawBitmaps(canvas);
		drawVisibleRects(canvas);
	}
	
	public void setSpotBitmap(InputStream instream) {
		img_spot = BitmapFactory.decodeStream(instream);
	}
	
	public void setOriginalRects(int currentRow, ArrayList<Integer> indices) {
		// With no indices the array keeps its previous value, which is null after resetView, so no
		// patches are drawn on this side.
		if (indices.size() != 0) {
			originalRects = new RectF[indices.size()];
				
			for (int i = 0; i < indices.size(); i++) {
				originalRects[i] = allData.getRect(currentRow, indices.get(i));
			}
		}
	}
	
	public void setRenderRects(int currentRow, ArrayList<Integer> indices,  int viewWidth, int viewHeight) {
		if (indices.size() != 0) {
			renderRects = new RectF[indices.size()];
		
			RectTransform rectTrans = new RectTransform(viewWidth, viewHeight);
			
			for (int i = 0; i < indices.size(); i++) {
				renderRects[i] = rectTrans.getRenderRect(currentRow, indices.get(i));
			}
		}
	}
	
	public void setVisibleRect(RectF rect) {
		// Skips a rectangle equal to or inside one already listed, so repeated hits add no
		// duplicates.
		if (!isContained(rect, visibleRects))
			visibleRects.add(rect);
	}

	public void resetView() {
		renderRects = null;
		originalRects = null;
		img_spot = null;
		visibleRects.clear();
	}
	
	private void drawRenderRects(Canvas canvas) {
		if (renderRects != null) {
			Paint paint = new Paint();
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(Color.RED);
        
			for (int i = 0; i < renderRects.length; i++)
				canvas.drawRect(renderRects[i], paint);
		}
	}
	
	private void drawVisibleRects(Canvas canvas) {
		if (visibleRects != null) {
			Paint paint = new Paint();
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(Color.GREEN);
        
			for (int i = 0; i < visibleRects.size(); i++)
				canvas.drawRect(visibleRects.get(i), paint);
		}
	}
	
	private void drawBitmaps(Canvas canvas) {
		// All three must be set, so a side that received no spot indices shows only its base
		// image.
		if (img_spot != null && originalRects != null && renderRects != null) 
			for (int i = 0; i < originalRects.length; i++) {		
				// The float source coordinates are truncated to the integer Rect that drawBitmap
				// takes as its source.
				Rect srcRect = new 	Rect((int)originalRects[i].left, 
					(int)originalRects[i].top, 
					(int)originalRects[i].right, 
					(int)originalRects[i].bottom);
				canvas.drawBitmap(img_spot, srcRect, renderRects[i], null);
			}
	}
	
	private boolean isContained(RectF r, ArrayList<RectF> rects) {
		if (rects.size() != 0) {	
			for (int i = 0; i < rects.size(); i++) {
				// RectF.contains(RectF) is also true for an equal rectangle.
				if (rects.get(i).contains(r))
					return true;
			}
			return false;
		}	
		
		else
			return false;
	}
}

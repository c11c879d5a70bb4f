package com.alvozo.android.fieramilano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vista che mostra una bitmap attraverso una matrice: un dito la sposta, due dita la
 * ingrandiscono attorno al loro punto medio. currentScale, curX e curY seguono sempre
 * la scala e la traslazione della matrice.
 */
public class ZoomableImageView extends View {
	public Matrix matrix = new Matrix();
	public float currentScale = 1;
	public float curX = 0;
	public float curY = 0;

	private Bitmap bitmap;
	private int defaultScale;
	private boolean fitted = false;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	// Stato del gesto in corso
	private float lastX, lastY, lastDist;
	private boolean zoom = false;

	public ZoomableImageView(Context context) {
		super(context);
	}

	/** 0: al primo layout la bitmap intera sta dentro la vista. */
	public void setDefaultScale(int scale) {
		defaultScale = scale;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Reset so the new bitmap gets fitted; if the view has no size yet, onSizeChanged does the
		// fit later.
		fitted = false;
		fit(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit(w, h);
	}

	private void fit(int w, int h) {
		// Fits once per bitmap, so later size changes keep the user's zoom and pan.
		if (fitted || bitmap == null || w == 0 || h == 0 || defaultScale != 0) return;
		// Uniform scale so the whole bitmap fits, centred on the spare axis. Example: 1000x500 in
		// 360x640 gives scale 0.36 and height 180, so x offset 0 and y offset (640-180)/2 = 230.
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
		fitted = true;
		sync();
	}

	// Riallinea scala e traslazione ai valori della matrice
	private void sync() {
		float[] mvals = new float[9];
		matrix.getValues(mvals);
		// Only MSCALE_X is read; this class only applies equal x and y scales, so both axes agree.
		currentScale = mvals[Matrix.MSCALE_X];
		curX = mvals[Matrix.MTRANS_X];
		curY = mvals[Matrix.MTRANS_Y];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) canvas.drawBitmap(bitmap, matrix, paint);
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK drops the pointer index, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			zoom = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDist = distance(event);
			// Fingers under 10 px apart start no zoom, which keeps lastDist well above zero in the
			// ratio below.
			zoom = lastDist > 10;
			break;
		case MotionEvent.ACTION_MOVE:
			if (zoom && event.getPointerCount() >= 2) {
				float dist = distance(event);
				// Ratio of successive spreads, e.g. 200 px then 220 px gives 1.1. Scaling about
				// the midpoint keeps the spot between the fingers still.
				float factor = dist / lastDist;
				matrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				lastDist = dist;
			} else if (!zoom) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			sync();
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Il dito che resta riprende lo spostamento da dove si trova
			int rimasto = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(rimasto);
			lastY = event.getY(rimasto);
			zoom = false;
			break;
		}
		return true;
	}
}

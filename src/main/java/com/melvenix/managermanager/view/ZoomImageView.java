/*
 * Shows a bitmap through an image matrix that touch gestures update. One finger moves the image by
 * the change in its position. Two fingers scale it by the change in the distance between them,
 * around their midpoint. Positions and distance from the previous event are kept in fields, so
 * each move applies only the change since the last event. A static helper fetches a bitmap over
 * HTTP.
 */
package com.melvenix.managermanager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 可双指缩放、单指拖动的图片控件
 */
public class ZoomImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private float lastX, lastY;
	private float lastDistance;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type makes the view draw with whatever matrix is set through
		// setImageMatrix.
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * 显示图片，从原始大小和左上角开始
	 */
	public void setImage(Bitmap bitmap) {
		// Clearing the matrix undoes any earlier zoom and pan.
		matrix.reset();
		setImageMatrix(matrix);
		setImageBitmap(bitmap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Starting distance for the pinch, measured between pointers 0 and 1.
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				// 两指间距的变化就是缩放比例，以两指中点为中心
				float newDistance = distance(event);
				// Skips the step when the fingers are at the same point, which avoids dividing by
				// zero. Example: a distance going from 100 to 120 scales by 1.2, and the next move
				// compares against 120.
				if (lastDistance > 0 && newDistance > 0) {
					float scale = newDistance / lastDistance;
					matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
				}
				lastDistance = newDistance;
			} else {
				// Moves the image by the change since the last event.
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			}
			lastX = event.getX();
			lastY = event.getY();
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后以剩下的手指继续拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		}
		// Taking every event keeps the whole gesture coming to this view.
		return true;
	}

	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * 从网络读取图片，读不到时返回null
	 */
	public static Bitmap getBitmap(String url) throws IOException {
		// Opens a blocking connection, so it must run off the main thread. decodeStream returns
		// null when the data is not an image, and I/O errors are passed to the caller.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} finally {
			// Disconnects even when reading fails.
			conn.disconnect();
		}
	}
}

/*
 * Each frame interpolates the angle from fromDegrees to toDegrees and builds the matrix with a
 * Camera. initialize creates that Camera, so it must run before applyTransformation.
 */
package com.quarotia.ts.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴的 3D 旋转动画, 同时沿 Z 轴平移 (reverse 为 true 时远离, 否则靠近).
 */
public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private final boolean reverse;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float t, Transformation trans) {
		float degrees = fromDegrees + (toDegrees - fromDegrees) * t;
		Matrix matrix = trans.getMatrix();
		camera.save();
		// The Z offset runs from 0 to depthZ when reverse is true and from depthZ to 0 otherwise.
		// For example, depthZ 300 at t 0.25 gives 75 or 225.
		camera.translate(0.0f, 0.0f, depthZ * (reverse ? t : 1.0f - t));
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the pivot to the origin before the rotation and back after it makes the view turn
		// around (centerX, centerY) rather than its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}

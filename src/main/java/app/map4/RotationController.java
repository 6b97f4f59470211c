/*
 * A viewport that builds its view, projection and unprojection matrices from a rotation chosen by
 * mode. Modes 1 and 2 take the camera bearing, and mode 4 eases currentAngle toward targetAngle on
 * each matrix update. setTargetAngle chooses the shorter way round. setMode carries the angle
 * across a mode change so the rotation does not jump. Subclasses hook onRotationApplied,
 * onPressed, onDragged and onMatrixUpdate.
 */
package app.map4;

import org.oscim.core.MapPosition;
import gl.map.view.MapViewport;

public class RotationController extends MapViewport {
	// 1 and 2 use the camera heading, 4 eases towards the target angle
	private int mode = 1;

	private float currentAngle;
	private float targetAngle;

	@Override
	protected void updateMatrix() {
		float r = 0;
		// Any mode other than 1, 2 or 4 leaves r at 0, giving no rotation.
		switch (this.mode) {
		case 1:
			r = this.mPos.bearing;
			break;
		case 2:
			r = this.mPos.bearing;
			break;
		case 4:
			float f2 = 0.1f;
			float f1 = 1.0f - f2;
			// Each update closes 10% of the remaining gap: easing from 0 toward 90 gives 9, then
			// 17.1. Both angles are shifted by 360 together, so wrapping never changes the gap.
			this.currentAngle = (f1 * this.currentAngle) + (f2 * this.targetAngle);
			if (this.currentAngle > 360) {
				this.currentAngle -= 360;
				this.targetAngle -= 360;
			}
			if (this.currentAngle < 0) {
				this.currentAngle += 360;
				this.targetAngle += 360;
			}
			// Mode 4 angles are kept as 360 minus the bearing, so currentAngle 90 applies a
			// rotation of 270.
			r = 360 - this.currentAngle;
			break;
		}
		this.mRotationMatrix.setRotation(r, 0, 0, 1);
		this.mTmpMatrix.setRotation(this.mPos.tilt, 1, 0, 0);
		this.mRotationMatrix.multiplyLhs(this.mTmpMatrix);

		this.mViewMatrix.copy(this.mRotationMatrix);

		this.mViewProjMatrix.multiplyMM(this.mProjMatrix, this.mViewMatrix);

		this.mUnprojMatrix.setScale(this.mWidth, this.mWidth, 1);

		this.mTmpMatrix.transposeM(this.mRotationMatrix);

		this.mTmpMatrix.multiplyLhs(this.mUnprojMatrix);

		this.mUnprojMatrix.multiplyMM(this.mTmpMatrix, this.mProjMatrixInverse);

		onRotationApplied(r);
	}

	protected void onDragged(float x, float y, float a) {
	}

	public void onRotationApplied(float ra) {

	}

	public RotationController() {
		super();
	}

	@Override
	public synchronized void onPress(float x, float y) {
		super.onPress(x, y);
		onPressed();

	}

	/**
	 * 
	 * @param a
	 *            - angle in degrees
	 */
	public void setTargetAngle(float a) {
		// Delta is folded into -180..180. From 350 toward 10, delta -340 becomes 20, so
		// targetAngle is 370, and the wrap in updateMatrix later brings both angles back below
		// 360.
		float delta = (a - this.currentAngle);
		if (delta > 180) {
			delta = -(360 - delta);
		} else if (delta < -180) {
			delta = 360 + delta;
		}
		this.targetAngle = this.currentAngle + delta;
	}

	public void setMode(int rotationMode) {
		if (rotationMode == this.mode) {
			return;
		}
		switch (rotationMode) {
		case 1:
			// Leaving eased mode copies the eased angle into the bearing, and entering mode 4 does
			// the reverse.
			this.mPos.bearing = 360 - this.currentAngle;
			break;
		case 2:
			this.mPos.bearing = 360 - this.currentAngle;
			break;
		case 4:
			this.currentAngle = 360 - this.mPos.bearing;
			break;
		}
		this.mode = rotationMode;
	}

	@Override
	public boolean onDrag(float x, float y, float a) {
		super.onDrag(x, y, a);
		onDragged(x, y, a);
		return true;
	}

	public void resetRotation() {
		this.currentAngle = 0;
		this.targetAngle = 0;
		this.mPos.bearing = 0;
	}

	@Override
	public void onFrame(MapPosition camera) {
		super.onFrame(camera);
		onMatrixUpdate(camera);
	}

	public void onPressed() {
	}

	public void onMatrixUpdate(MapPosition camera) {

	}
}

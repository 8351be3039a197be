/*
 * Tilts a view about the X axis between two angles while a Camera shifts it in Y and depth,
 * pivoting on a fixed center point. The Camera is created in initialize and reused on every frame.
 */
package garvalor.mobile.platform.charts.spec.cardex;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class UFChartCardexRotateAnimation extends Animation {
  private final float mFromDegrees;
  private final float mToDegrees;
  private final float mCenterX;
  private final float mCenterY;
  private final float mDepthZ;
  private final float mDepthY;
  private final boolean mReverse;
  private final float mYOffset;
  private Camera mCamera;

  public UFChartCardexRotateAnimation(float fromDegrees, float toDegrees,
      float centerX, float centerY, float depthY, float depthZ, float yOffset, boolean reverse) {
    mFromDegrees = fromDegrees;
    mToDegrees = toDegrees;
    mCenterX = centerX;
    mCenterY = centerY;
    mDepthZ = depthZ;
    mReverse = reverse;
    mDepthY = depthY;
    mYOffset = yOffset;
  }

  @Override
  public void initialize(int width, int height, int parentWidth, int parentHeight) {
    super.initialize(width, height, parentWidth, parentHeight);
    mCamera = new Camera();
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    // The angle is a linear blend, so going from 0 to 90 degrees at interpolatedTime 0.5 gives 45
    // degrees.
    final float degrees = mFromDegrees
        + ((mToDegrees - mFromDegrees) * interpolatedTime);

    final float centerX = mCenterX;
    final float centerY = mCenterY;
    final Camera camera = mCamera;

    final Matrix matrix = t.getMatrix();

    camera.save();
    // In reverse mode the Y and Z offsets grow from zero to full depth. Otherwise they start at
    // full depth and shrink to zero. yOffset is added in both cases.
    if (mReverse) {
      camera.translate(0.0f, mDepthY * interpolatedTime + mYOffset, mDepthZ * interpolatedTime);
    } else {
      camera.translate(0.0f, mDepthY * (1.0f - interpolatedTime) + mYOffset, mDepthZ * (1.0f - interpolatedTime));
    }

    camera.rotateX(degrees);
    camera.getMatrix(matrix);
    camera.restore();

    // Shifting by the center before the camera matrix and back after it makes the tilt pivot on
    // that point instead of the view's top-left corner.
    matrix.preTranslate(-centerX, -centerY);
    matrix.postTranslate(centerX, centerY);
  }
}

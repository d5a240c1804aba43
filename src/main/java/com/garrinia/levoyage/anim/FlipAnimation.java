package com.garrinia.levoyage.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through (centerX, centerY), from one angle to another,
 * while it shrinks (SCALE_DOWN) or grows back (SCALE_UP) by up to depthZ of its size, which gives
 * the turn its depth.
 */
public class FlipAnimation extends Animation {

    public enum ScaleUpDownEnum {
        SCALE_UP, SCALE_DOWN;

        /**
         * Scale at time t (0 to 1). With depth 0.5, SCALE_DOWN goes from 1 to 0.5 and SCALE_UP from
         * 0.5 to 1.
         */
        public float getScale(float depth, float t) {
            switch (this) {
                case SCALE_UP:
                    return 1 - depth + depth * t;
                case SCALE_DOWN:
                default:
                    return 1 - depth * t;
            }
        }
    }

    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final ScaleUpDownEnum mScaleType;
    private Camera mCamera;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, ScaleUpDownEnum scaleType) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mScaleType = scaleType == null ? ScaleUpDownEnum.SCALE_DOWN : scaleType;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();

        mCamera.save();
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();

        // The camera turns about the origin: move the centre there and back.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);

        float scale = mScaleType.getScale(mDepthZ, interpolatedTime);
        matrix.preScale(scale, scale, mCenterX, mCenterY);
    }
}

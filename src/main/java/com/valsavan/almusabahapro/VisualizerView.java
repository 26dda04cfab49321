/*
 * Draws the latest byte array passed to updateVisualizer as a white line across the full width of
 * the view. Each pair of neighbouring bytes becomes one segment. Nothing is drawn before the first
 * update.
 */
package com.valsavan.almusabahapro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {
    private byte[] mBytes;
    private float[] mPoints;
    private Rect mRect = new Rect();
    private Paint mForePaint = new Paint();
    public VisualizerView(Context context) {
        super(context);
        init();
    }
    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBytes = null;
        mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.WHITE);
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBytes == null) {
            return;
        }

        // Each segment takes four floats. The buffer is replaced only when it is too small, and is
        // reused otherwise.
        if (mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[mBytes.length * 4];
        }

        mRect.set(0, 0, getWidth(), getHeight());
        for (int i = 0; i < mBytes.length - 1; i++) {
            mPoints[i * 4] = mRect.width() * i / (mBytes.length - 1);
            // Adding 128 and casting back to byte flips the top bit, so -128 becomes 0 and 0
            // becomes -128. With a height of 200, a result of 64 gives y = 100 + 64 * 100 / 128 =
            // 150, and -128 gives 0 at the top.
            mPoints[i * 4 + 1] = mRect.height() / 2 + ((byte) (mBytes[i] + 128)) * (mRect.height() / 2) / 128;
            mPoints[i * 4 + 2] = mRect.width() * (i + 1) / (mBytes.length - 1);
            mPoints[i * 4 + 3] = mRect.height() / 2 + ((byte) (mBytes[i + 1] + 128)) * (mRect.height() / 2) / 128;
        }

        // The float count is (length - 1) * 4. Math.max keeps it at 0 for an empty array.
        canvas.drawLines(mPoints, 0, Math.max(0, mBytes.length - 1) * 4, mForePaint);
    }
}

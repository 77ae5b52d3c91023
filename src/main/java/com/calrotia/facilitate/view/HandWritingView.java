/*
 * A handwritten-signature pad. HandWritingView owns an inner DrawLineView that does the drawing.
 * setPaintView sizes both views and adds them to a parent, the drawing view first. Touches build a
 * Path of quadratic segments. On finger-up the stroke is committed into a cached bitmap, and
 * onDraw paints that bitmap plus any stroke in progress. getBitmap hands out that same cached
 * bitmap, and clearView repaints it white.
 */
package com.calrotia.facilitate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calrotia.facilitate.util.AppUtil;

/**
 * @describe：手写签名功能
 */
public class HandWritingView extends View {
    private Context mContext;
    private DrawLineView mSignatureLine;
    //屏幕尺寸
    private int[] screenDispaly;

    public HandWritingView(Context context) {
        super(context);
        this.mContext = context;
        screenDispaly = AppUtil.getScreenDispaly(mContext);
        mSignatureLine = new DrawLineView(mContext);
    }

    /**
     * @describe： 书写签名面板
     */
    public void setPaintView(ViewGroup viewGroup) {
        // Height is width / 30 * 17 in integer math, so the remainder is dropped first. For
        // example, 1080 gives 36 * 17 = 612, while 1000 gives 33 * 17 = 561.
        int width = screenDispaly[0];
        int height = screenDispaly[0] / 30 * 17;

        ViewGroup.LayoutParams wl = new ViewGroup.LayoutParams(width, height);
        this.setLayoutParams(wl);
        mSignatureLine.setLayoutParams(wl);
        // The drawing view is added before this view, and both share the same layout params.
        viewGroup.addView(mSignatureLine);
        viewGroup.addView(this);

        mSignatureLine.requestFocus();
    }

    public void clearView() {
        mSignatureLine.clear();
    }

    class DrawLineView extends View {
        private Bitmap cachebBitmap;
        private Canvas cacheCanvas;
        private Path path;
        private Paint mPaint;
        /**
         * The last touch point, used as the control point of the next curve segment.
         */
        private float cur_x, cur_y;

        public DrawLineView(Context context) {
            super(context);
            init();
        }

        private void init() {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(3);
            path = new Path();
            // The cache bitmap is sized from both screen entries, not from the view's layout size.
            // It is drawn at 0,0, so only the part within the view's bounds shows.
            cachebBitmap = Bitmap.createBitmap(screenDispaly[0],screenDispaly[1], Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cachebBitmap);
            cacheCanvas.drawColor(Color.TRANSPARENT);
        }

        public void clear() {
            // Fills the cache with white, which wipes every committed stroke, and restores the
            // stroke colour to black for later drawing.
            if (cacheCanvas != null) {
                mPaint.setColor(Color.TRANSPARENT);
                cacheCanvas.drawPaint(mPaint);
                mPaint.setColor(Color.BLACK);
                cacheCanvas.drawColor(Color.WHITE);
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Committed strokes come from the cache. The stroke still being drawn comes from path,
            // which holds only the current gesture.
            canvas.drawBitmap(cachebBitmap, 0, 0, null);
            canvas.drawPath(path, mPaint);
        }

        public Bitmap getCachebBitmap() {
            // Returns the live bitmap, so later strokes or clear() change the same object a caller
            // already holds.
            return cachebBitmap;
        }


        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cur_x = x;
                    cur_y = y;
                    path.moveTo(cur_x, cur_y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The previous point is the control point and the new point is the end. For a
                    // down at (10,10) and a move to (20,15), this draws a curve from (10,10) to
                    // (20,15) controlled by (10,10).
                    path.quadTo(cur_x, cur_y, x, y);
                    cur_x = x;
                    cur_y = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // Drawing the path into the cache before reset() keeps the finished stroke
                    // once path is emptied for the next gesture.
                    cacheCanvas.drawPath(path, mPaint);
                    path.reset();
                    break;
            }
            invalidate();
            // Returning true for every action, including the initial down, keeps this view
            // receiving the following move and up events.
            return true;
        }
    }

    public interface handWritingCallBack {
        void failed();
    }

    public Bitmap getBitmap() {
        // Returns the drawing view's cached bitmap, with strokes committed so far; a stroke still
        // in progress is not in it.
        return mSignatureLine.getCachebBitmap();
    }


}

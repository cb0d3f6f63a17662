package com.fentato.photoeditfilter.DrawCrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the photo at its own size from the top-left corner and lets the user draw a closed loop
 * around a part of it; the part inside the loop is handed to the listener as a cut-out.
 */
public class DrawCropView extends View {

    /** Gets the cut-out once a loop is closed. */
    public interface OnCropListener {
        void onCrop(Bitmap croppedBitmap);
    }

    // edge softness of the cut-out in pixels, 1..50
    public int opacity = 1;

    private Bitmap bitmap;
    private OnCropListener listener;
    private final Path path = new Path();
    private final Path circle = new Path();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // loop state
    private int positions;
    private boolean closed, touching;
    private float startX, startY, touchX, touchY;
    // settings
    private int minimumPositions = 12;
    private int distanceCloser = 100;
    private boolean magnifierEnabled;
    private int magnifierSize = 200;
    private int magnifyPartSize = 40;

    public DrawCropView(Context context) {
        this(context, null);
    }

    public DrawCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(5);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setColor(Color.WHITE);
        // dashes over the solid line, so the loop shows on light and dark photos
        dashPaint.set(linePaint);
        dashPaint.setColor(Color.BLACK);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setOnCropListener(OnCropListener listener) {
        this.listener = listener;
    }

    public void setMinimumPositions(int minimumPositions) {
        this.minimumPositions = minimumPositions;
    }

    public void setDistanceCloser(int distanceCloser) {
        this.distanceCloser = distanceCloser;
    }

    public void setMaginfierEnabled(boolean enabled) {
        magnifierEnabled = enabled;
    }

    public void setMagnifierSize(int size) {
        magnifierSize = size;
    }

    public void setMagnifyPartSize(int size) {
        magnifyPartSize = size;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public Paint getLineWithDashPaint() {
        return dashPaint;
    }

    public void reset() {
        path.reset();
        positions = 0;
        closed = false;
        invalidate();
    }

    /** The photo's pixels inside the closed loop with a soft edge, or null with no closed loop. */
    public Bitmap getCroppedBitmap() {
        if (!closed) {
            return null;
        }
        // Same size as the photo, so the mask and the photo line up at 0,0. Everything outside the
        // loop stays transparent.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // mask: the loop filled white, blurred over opacity pixels
        Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
        mask.setColor(Color.WHITE);
        // The blur radius must be above 0, which the 1..50 range keeps.
        mask.setMaskFilter(new BlurMaskFilter(opacity, BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(path, mask);
        // the photo through the mask
        Paint photo = new Paint();
        // SRC_IN keeps the photo only where the mask has alpha and takes that alpha, so the
        // blurred edge fades out.
        photo.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, photo);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a new loop
                path.reset();
                path.moveTo(touchX, touchY);
                startX = touchX;
                startY = touchY;
                // The down point counts as the first position, and each move adds one.
                positions = 1;
                closed = false;
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move sample adds a straight segment, and none are thinned out.
                path.lineTo(touchX, touchY);
                positions++;
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // With the defaults, a loop needs at least 12 positions and must end within 100
                // pixels of where it began.
                if (positions >= minimumPositions
                        && Math.hypot(touchX - startX, touchY - startY) <= distanceCloser) {
                    // close() joins the end back to the start, so the fill covers the whole loop.
                    path.close();
                    closed = true;
                    if (listener != null) {
                        // A new bitmap is built for every closed loop.
                        listener.onCrop(getCroppedBitmap());
                    }
                } else {
                    // too short or ends too far from its start
                    path.reset();
                    positions = 0;
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The photo is drawn unscaled from 0,0, so a touch point is also the photo pixel it lies
        // on.
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(path, linePaint);
        canvas.drawPath(path, dashPaint);
        if (magnifierEnabled && touching) {
            // a top corner away from the finger
            float r = magnifierSize / 2f;
            // A finger on the right half puts the lens at the top-left, otherwise at the
            // top-right.
            float cx = touchX > getWidth() / 2f ? r : getWidth() - r;
            float cy = r;
            // save and restore undo the clip and the transform before the lens border is drawn.
            canvas.save();
            circle.reset();
            circle.addCircle(cx, cy, r, Path.Direction.CW);
            canvas.clipPath(circle);
            canvas.drawColor(Color.WHITE);
            // the square around the finger, enlarged to the circle
            float scale = (float) magnifierSize / magnifyPartSize;
            // Order matters: after scaling, the touch point lands on the lens centre, so the
            // finger's pixel shows in the middle.
            canvas.translate(cx, cy);
            canvas.scale(scale, scale);
            canvas.translate(-touchX, -touchY);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();
            canvas.drawCircle(cx, cy, r, linePaint);
            // The small dot marks the finger's exact point.
            canvas.drawCircle(cx, cy, 3, dashPaint);
        }
    }
}

/*
 * One Matrix maps bitmap coordinates onto the view, and drawing, hit tests and the corner controls
 * all go through it. ensurePlaced sets that matrix lazily on the first draw or touch after the
 * view has a width. setBitmap resets it, so a new bitmap is placed afresh. ACTION_DOWN picks a
 * mode, and each ACTION_MOVE then moves the sticker, or rotates and scales it, relative to the
 * previous touch point. The listener decides what a delete or a select does to the view tree.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker placed on the picture. The view fills its parent and draws its bitmap under a matrix.
 * In edit mode it draws a border with a delete control on the top-left corner and a rotate/scale
 * control on the bottom-right corner. Touches outside the sticker are not consumed, so the views
 * below receive them.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDelete();

        void onSelect(StickerView sticker);

        void onBringToFront(StickerView sticker);
    }

    /**
     * The drag modes are: NONE ignores moves, MOVE translates, and ROTATE turns and scales from
     * the bottom-right control.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int ROTATE = 2;

    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rotatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius for both drawing and touching the controls is 14 dp, which is 28 pixels at
     * density 2. The border is a fifth of it.
     */
    private final float controlRadius;
    private Bitmap bitmap;
    /**
     * Stays false until ensurePlaced has set the starting matrix; setBitmap clears it again.
     */
    private boolean placed;
    /**
     * Only in edit mode are the border and controls drawn and the controls touchable.
     */
    private boolean inEdit;
    private OperationListener listener;
    private int mode = NONE;
    /**
     * The previous touch point, updated after every handled event, so each move is applied as a
     * delta.
     */
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        controlRadius = 14 * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(controlRadius / 5);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        rotatePaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    // A new sticker starts in the middle of the view, at most half its width, once the view has a size.
    private boolean ensurePlaced() {
        // With no width yet, the size is unknown, so nothing is drawn or touched until layout.
        if (placed || getWidth() == 0) {
            return placed;
        }
        // The sticker is only ever scaled down. A 1000-pixel-wide bitmap in a 720-pixel view gets
        // 360 / 1000 = 0.36, while a 200-pixel one stays at 1.
        float scale = Math.min(1f, getWidth() / 2f / bitmap.getWidth());
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap. For example, a 200x100 bitmap at scale 1 in a 720x1000 view
        // starts at (260, 450).
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
        return true;
    }

    // The corners top-left, top-right, bottom-right, bottom-left, as x, y pairs on the view.
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || !ensurePlaced()) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            // Joins each corner to the next, wrapping from the last back to the first through % 8,
            // so the border follows any rotation.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            canvas.drawCircle(c[0], c[1], controlRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], controlRadius, rotatePaint);
        }
    }

    private boolean near(float x, float y, float pointX, float pointY) {
        return Math.hypot(x - pointX, y - pointY) <= controlRadius;
    }

    private boolean inside(float x, float y) {
        // Maps the touch back into bitmap coordinates, so a turned or scaled sticker is hit on its
        // own outline, not on an upright box around it.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !ensurePlaced()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is tested first, so where both controls overlap on a small sticker,
                // delete wins. mode becomes NONE, so later moves in this gesture do nothing.
                if (inEdit && near(x, y, c[0], c[1])) {
                    mode = NONE;
                    if (listener != null) {
                        listener.onDelete();
                    }
                    return true;
                }
                // The control is centred on the corner, so half of it lies outside the bitmap;
                // that is why it is tested before inside().
                if (inEdit && near(x, y, c[4], c[5])) {
                    mode = ROTATE;
                } else if (inside(x, y)) {
                    mode = MOVE;
                    if (listener != null) {
                        listener.onSelect(this);
                        // onSelect comes before onBringToFront, and both run on every press of the
                        // body, even when the sticker is already selected.
                        listener.onBringToFront(this);
                    }
                } else {
                    // Because this down is not consumed, the view gets no more events of this
                    // gesture, and the views below receive the touch.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    // The sticker moves by the distance since the last event, not since the down,
                    // so the steps add up.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == ROTATE) {
                    rotateAndScale(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // The point is stored after every case, including the down, so the first move is measured
        // from the down point.
        lastX = x;
        lastY = y;
        return true;
    }

    // Turns and scales about the sticker's centre as the control moves from (lastX, lastY) to (x, y).
    private void rotateAndScale(float x, float y) {
        float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(centre);
        double before = Math.hypot(lastX - centre[0], lastY - centre[1]);
        double after = Math.hypot(x - centre[0], y - centre[1]);
        // A touch exactly on the centre gives a zero distance, so the step is skipped rather than
        // dividing by zero or taking an undefined angle.
        if (before > 0 && after > 0) {
            // The ratio of distances from the centre. Moving from 70.7 to 141.4 pixels out gives
            // 2, which doubles the sticker.
            float scale = (float) (after / before);
            matrix.postScale(scale, scale, centre[0], centre[1]);
            // The angle swept around the centre between the two points, in degrees. A jump across
            // ±180 gives nearly ±360, which is still the same turn.
            double degrees = Math.toDegrees(Math.atan2(y - centre[1], x - centre[0]) - Math.atan2(lastY - centre[1], lastX - centre[0]));
            matrix.postRotate((float) degrees, centre[0], centre[1]);
        }
    }
}

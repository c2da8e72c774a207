// Stand-in for at.markushi's CircleButton (the library is not served here): an ImageView drawn as a filled circle
// of its colour, with a darker ring while pressed. No custom XML attributes are read.
package at.markushi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {
    private static final int DEFAULT_COLOR = Color.BLACK;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = DEFAULT_COLOR;

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setClickable(true);
        circlePaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        setColor(DEFAULT_COLOR);
    }

    public void setColor(int color) {
        this.color = color;
        circlePaint.setColor(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.7f;
        ringPaint.setColor(Color.HSVToColor(Color.alpha(color), hsv));
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - 2f;
        if (radius > 0) {
            canvas.drawCircle(cx, cy, radius, circlePaint);
            // The ring appears at full width as soon as the view is pressed; the library's button
            // animates its pressed ring in instead.
            if (isPressed()) {
                float ring = Math.max(2f, radius / 6f);
                ringPaint.setStrokeWidth(ring);
                canvas.drawCircle(cx, cy, radius - ring / 2f, ringPaint);
            }
        }
        super.onDraw(canvas);
    }
}

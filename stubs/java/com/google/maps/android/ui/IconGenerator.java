// Stand-in for android-maps-utils' IconGenerator (the real library needs Google Play services' maps on a device):
// draws black text on a white rounded rectangle into a new bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class IconGenerator {
    private final float density;

    public IconGenerator(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public Bitmap makeIcon(CharSequence text) {
        String s = text == null ? "" : text.toString();
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14 * density);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float padding = 8 * density;
        float textWidth = textPaint.measureText(s);
        float textHeight = fm.descent - fm.ascent;
        int width = Math.max(1, (int) Math.ceil(textWidth + 2 * padding));
        int height = Math.max(1, (int) Math.ceil(textHeight + 2 * padding));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bubble = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubble.setColor(Color.WHITE);
        float radius = 4 * density;
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, bubble);
        if (!s.isEmpty()) canvas.drawText(s, padding, padding - fm.ascent, textPaint);
        return bitmap;
    }

    public float getAnchorU() { return 0.5f; }

    public float getAnchorV() { return 1f; }
}

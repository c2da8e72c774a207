// Stand-in for MPAndroidChart's LineChart (the library is not served here): keeps its data, legend, axes and
// description and draws the data sets as plain lines (with optional fill), a few x-axis labels, the left
// axis' minimum and maximum beside the plot and the custom legend entries in one row above it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View implements LineDataProvider {
    private static final float PADDING = 16f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private LineData data;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, getResources().getDisplayMetrics()));
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
        // The axes get exactly the data's minimum and maximum here; the library's y-axes add
        // spacing above and below the data by default, so values sit at different heights than in
        // the real chart.
        float xMin = data == null ? 0f : data.getXMin();
        float xMax = data == null ? 0f : data.getXMax();
        float yMin = data == null ? 0f : data.getYMin();
        float yMax = data == null ? 0f : data.getYMax();
        xAxis.calculate(xMin, xMax);
        axisLeft.calculate(yMin, yMax);
        axisRight.calculate(yMin, yMax);
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    /**
     * The description is kept but never drawn in this stub, while the library draws it in a corner
     * of the chart by default.
     */
    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    private boolean hasEntries() {
        if (data == null) return false;
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        int w = getWidth();
        int h = getHeight();
        if (!hasEntries()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", w / 2f, h / 2f, textPaint);
            return;
        }
        // Only the left axis' range and three x labels are drawn; the right axis, which the
        // library shows by default, and all grid lines, which it draws by default, are left out
        // here.
        float textSize = textPaint.getTextSize();
        float density = getResources().getDisplayMetrics().density;
        float xMin = xAxis.getAxisMinimum();
        float xMax = xAxis.getAxisMaximum();
        float yMin = axisLeft.getAxisMinimum();
        float yMax = axisLeft.getAxisMaximum();
        String yMinLabel = axisLeft.getValueFormatter().getFormattedValue(yMin, axisLeft);
        String yMaxLabel = axisLeft.getValueFormatter().getFormattedValue(yMax, axisLeft);
        float left = PADDING + Math.max(textPaint.measureText(yMinLabel), textPaint.measureText(yMaxLabel)) + 4f;
        float right = w - PADDING;
        float top = PADDING;
        float bottom = h - PADDING - textSize - 4f;

        // the custom legend: a shape of each entry's colour and its label, in one row above the plot
        float legendX = PADDING;
        float legendHeight = 0f;
        for (LegendEntry entry : legend.getEntries()) {
            float size = entry.formSize * density;
            fillPaint.setColor(entry.formColor);
            if (entry.form == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(legendX + size / 2f, top + size / 2f, size / 2f, fillPaint);
            } else {
                canvas.drawRect(legendX, top, legendX + size, top + size, fillPaint);
            }
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(entry.label, legendX + size + 4f, top + (size + textSize) / 2f - 2f, textPaint);
            legendX += size + 4f + textPaint.measureText(entry.label) + PADDING;
            legendHeight = Math.max(legendHeight, Math.max(size, textSize) + PADDING / 2f);
        }
        top += legendHeight;

        // the left axis' range beside the plot
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(yMaxLabel, left - 4f, top + textSize, textPaint);
        canvas.drawText(yMinLabel, left - 4f, bottom, textPaint);
        float xSpan = xMax > xMin ? xMax - xMin : 1f;
        float ySpan = yMax > yMin ? yMax - yMin : 1f;

        for (ILineDataSet set : data.getDataSets()) {
            int n = set.getEntryCount();
            if (n == 0) continue;
            Path line = new Path();
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - xMin) / xSpan * (right - left);
                float py = bottom - (e.getY() - yMin) / ySpan * (bottom - top);
                if (i == 0) line.moveTo(px, py); else line.lineTo(px, py);
            }
            if (set.isDrawFilledEnabled()) {
                float fillY = set.getFillFormatter() != null
                        ? set.getFillFormatter().getFillLinePosition(set, this) : yMin;
                float fy = bottom - (fillY - yMin) / ySpan * (bottom - top);
                float firstX = left + (set.getEntryForIndex(0).getX() - xMin) / xSpan * (right - left);
                float lastX = left + (set.getEntryForIndex(n - 1).getX() - xMin) / xSpan * (right - left);
                Path fill = new Path(line);
                fill.lineTo(lastX, fy);
                fill.lineTo(firstX, fy);
                fill.close();
                fillPaint.setColor(set.getFillColor());
                fillPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, fillPaint);
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(Math.max(1f, set.getLineWidth()));
            canvas.drawPath(line, linePaint);
        }

        float labelY = h - PADDING;
        float[] values = {xMin, xMin + (xMax - xMin) / 2f, xMax};
        float[] positions = {left, (left + right) / 2f, right};
        Paint.Align[] aligns = {Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT};
        for (int i = 0; i < 3; i++) {
            textPaint.setTextAlign(aligns[i]);
            String label = xAxis.getValueFormatter().getFormattedValue(values[i], xAxis);
            if (label != null) canvas.drawText(label, positions[i], labelY, textPaint);
        }
    }
}

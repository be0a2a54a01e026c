/*
 * Stand-in for HIChartView of the Highcharts Android library, which no registry here serves (the
 * library renders in a web view with its own scripts). This view holds its options and draws
 * them plainly: the title and subtitle, each series as columns (stacked when the column options
 * say "normal") or as a line, and a legend of the series names. A tap on a column runs the
 * series' click event, or the one of the shared series options, with that point's properties.
 */
package com.highsoft.highcharts.Core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.highsoft.highcharts.Common.HIChartsClasses.HIColumn;
import com.highsoft.highcharts.Common.HIChartsClasses.HIEvents;
import com.highsoft.highcharts.Common.HIChartsClasses.HILang;
import com.highsoft.highcharts.Common.HIChartsClasses.HILine;
import com.highsoft.highcharts.Common.HIChartsClasses.HIOptions;
import com.highsoft.highcharts.Common.HIChartsClasses.HISeries;
import com.highsoft.highcharts.Common.HIColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HIChartView extends View {

    private static final int[] PALETTE = {0xFF7CB5EC, 0xFF434348, 0xFF90ED7D, 0xFFF7A35C, 0xFF8085E9,
            0xFFF15C80, 0xFFE4D354, 0xFF2B908F, 0xFFF45B5B, 0xFF91E8E1};

    /**
     * The library loads the listed script modules and applies these language options to the chart;
     * this stub never reads either field.
     */
    public ArrayList<String> plugins;
    public HILang lang;

    private HIOptions options;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RectF> hitAreas = new ArrayList<>();
    private final List<Map<String, Object>> hitPoints = new ArrayList<>();
    private final List<HIEvents> hitEvents = new ArrayList<>();

    public HIChartView(Context context) {
        super(context);
    }

    public HIChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HIChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOptions(HIOptions options) {
        this.options = options;
        reload();
    }

    public HIOptions getOptions() {
        return options;
    }

    /**
     * In this stub, reloading only schedules a redraw of the canvas, unlike the library, which
     * rebuilds its web view from the options.
     */
    public void reload() {
        invalidate();
    }

    /** One point of a series: its name (the point's, else the series'), value and colour. */
    private Map<String, Object> point(HISeries series, Object item, int seriesIndex) {
        // The point carries only name, y and colour, so a click handler asking for any other
        // property, such as x or category, gets null in this stub, unlike the library, which reads
        // it from the point.
        Map<String, Object> p = new HashMap<>();
        Object y = item;
        Object name = series.getName();
        Object color = null;
        if (item instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) item;
            y = m.get("y");
            if (m.get("name") != null) name = m.get("name");
            color = m.get("color");
        } else if (item instanceof Object[] && ((Object[]) item).length > 1) {
            name = ((Object[]) item)[0];
            y = ((Object[]) item)[1];
        } else if (item instanceof List && ((List<?>) item).size() > 1) {
            name = ((List<?>) item).get(0);
            y = ((List<?>) item).get(1);
        }
        p.put("name", name);
        // A missing or non-numeric y is drawn as 0 here, unlike the library, which leaves a gap
        // for a null point.
        p.put("y", y instanceof Number ? ((Number) y).doubleValue() : 0d);
        p.put("color", colorOf(series, color, seriesIndex));
        return p;
    }

    private int colorOf(HISeries series, Object pointColor, int seriesIndex) {
        if (pointColor instanceof String) {
            try {
                return Color.parseColor(((String) pointColor).trim());
            } catch (IllegalArgumentException ignored) {
                // not a colour Android can read; fall back to the series colour
            }
        }
        if (series.getColor() != null) {
            return series.getColor().getColor();
        }
        ArrayList<HIColor> colors = options.getColors();
        if (colors != null && !colors.isEmpty()) {
            return colors.get(seriesIndex % colors.size()).getColor();
        }
        return PALETTE[seriesIndex % PALETTE.length];
    }

    private boolean isColumn(HISeries series) {
        if (series instanceof HIColumn) return true;
        if (series instanceof HILine) return false;
        return options.getChart() != null && "column".equals(options.getChart().getType());
    }

    private float drawText(Canvas canvas, String text, float size, boolean bold, float y) {
        if (text == null || text.isEmpty()) return y;
        paint.setTextSize(size);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(text, getWidth() / 2f, y + size, paint);
        return y + size * 1.4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        hitAreas.clear();
        hitPoints.clear();
        hitEvents.clear();
        if (options == null) return;
        float density = getResources().getDisplayMetrics().density;
        float pad = 8 * density;
        float top = drawText(canvas, options.getTitle() == null ? null : options.getTitle().getText(), 16 * density, true, pad);
        top = drawText(canvas, options.getSubtitle() == null ? null : options.getSubtitle().getText(), 12 * density, false, top);
        List<HISeries> seriesList = options.getSeries() == null ? new ArrayList<HISeries>() : options.getSeries();

        // points per series, and the scale
        List<List<Map<String, Object>>> points = new ArrayList<>();
        boolean stacked = options.getPlotOptions() != null && options.getPlotOptions().getColumn() != null
                && "normal".equals(options.getPlotOptions().getColumn().getStacking());
        int groups = 0, columnSeries = 0;
        for (int s = 0; s < seriesList.size(); s++) {
            List<Map<String, Object>> list = new ArrayList<>();
            if (seriesList.get(s).getData() != null) {
                for (Object item : seriesList.get(s).getData()) list.add(point(seriesList.get(s), item, s));
            }
            points.add(list);
            groups = Math.max(groups, list.size());
            if (isColumn(seriesList.get(s))) columnSeries++;
        }
        double max = 0, min = 0;
        double[] stackUp = new double[groups], stackDown = new double[groups];
        for (int s = 0; s < points.size(); s++) {
            for (int i = 0; i < points.get(s).size(); i++) {
                double y = (Double) points.get(s).get(i).get("y");
                if (stacked && isColumn(seriesList.get(s))) {
                    if (y >= 0) stackUp[i] += y; else stackDown[i] += y;
                    max = Math.max(max, stackUp[i]);
                    min = Math.min(min, stackDown[i]);
                } else {
                    max = Math.max(max, y);
                    min = Math.min(min, y);
                }
            }
        }

        // legend
        float bottom = getHeight() - pad;
        boolean legend = options.getLegend() == null || !Boolean.FALSE.equals(options.getLegend().getEnabled());
        if (legend && !seriesList.isEmpty()) {
            float size = 11 * density, x = pad;
            paint.setTextSize(size);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextAlign(Paint.Align.LEFT);
            for (int s = 0; s < seriesList.size(); s++) {
                String name = seriesList.get(s).getName() == null ? "" : seriesList.get(s).getName();
                paint.setColor(colorOf(seriesList.get(s), null, s));
                canvas.drawRect(x, bottom - size, x + size, bottom, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(name, x + size * 1.4f, bottom - size * 0.15f, paint);
                x += size * 2.4f + paint.measureText(name);
            }
            bottom -= size * 1.8f;
        }
        // This stub draws no axes, labels, tooltip or data labels, and does no drilldown, all of
        // which the library renders from the options.
        if (groups == 0 || max == min || bottom <= top) return;

        // plot
        float left = pad, width = getWidth() - 2 * pad, groupWidth = width / groups;
        float zero = (float) (top + (bottom - top) * max / (max - min));
        float scale = (float) ((bottom - top) / (max - min));
        float barWidth = groupWidth * 0.7f / (stacked ? 1 : Math.max(1, columnSeries));
        double[] upBase = new double[groups], downBase = new double[groups];
        int column = 0;
        for (int s = 0; s < points.size(); s++) {
            HISeries series = seriesList.get(s);
            HIEvents events = series.getEvents() != null ? series.getEvents()
                    : options.getPlotOptions() != null && options.getPlotOptions().getSeries() != null
                    ? options.getPlotOptions().getSeries().getEvents() : null;
            List<Map<String, Object>> list = points.get(s);
            if (isColumn(series)) {
                for (int i = 0; i < list.size(); i++) {
                    double y = (Double) list.get(i).get("y");
                    double base = stacked ? (y >= 0 ? upBase[i] : downBase[i]) : 0;
                    if (stacked) { if (y >= 0) upBase[i] += y; else downBase[i] += y; }
                    float x = left + i * groupWidth + groupWidth * 0.15f + (stacked ? 0 : column * barWidth);
                    float y1 = zero - (float) (base * scale), y2 = zero - (float) ((base + y) * scale);
                    RectF bar = new RectF(x, Math.min(y1, y2), x + barWidth, Math.max(y1, y2));
                    paint.setColor((Integer) list.get(i).get("color"));
                    canvas.drawRect(bar, paint);
                    hitAreas.add(bar);
                    hitPoints.add(list.get(i));
                    hitEvents.add(events);
                }
                column++;
            } else {
                paint.setColor(colorOf(series, null, s));
                paint.setStrokeWidth(2 * density);
                float px = 0, py = 0;
                for (int i = 0; i < list.size(); i++) {
                    float x = left + (i + 0.5f) * groupWidth;
                    float y = zero - (float) ((Double) list.get(i).get("y") * scale);
                    if (i > 0) canvas.drawLine(px, py, x, y, paint);
                    canvas.drawCircle(x, y, 3 * density, paint);
                    px = x;
                    py = y;
                }
            }
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, zero, left + width, zero, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // Only columns record hit areas, so tapping a line's point runs no click event in this
        // stub, unlike the library, where line points take clicks too.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < hitAreas.size(); i++) {
                HIEvents events = hitEvents.get(i);
                if (hitAreas.get(i).contains(event.getX(), event.getY()) && events != null && events.getClick() != null) {
                    events.getClick().call(hitPoints.get(i));
                    break;
                }
            }
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}

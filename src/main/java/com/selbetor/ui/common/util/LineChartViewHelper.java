package com.selbetor.ui.common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a line chart view of several series over one horizontal axis (e.g. systolic, diastolic
 * pressure and heart rate over the hours of a day or the days of a week), drawn on a Canvas.
 * Usage: initBarDataSet(series titles), initRenderer(title, units, y title, labels),
 * getBarChartView() into a layout, then updateChart(x, one value per series) for each reading.
 */
public class LineChartViewHelper {

	/** Colours of the series in order: 收缩压 red, 舒张压 orange, 心率 blue, then more. **/
	private static final int[] SERIES_COLORS = { Color.parseColor("#E35A5A"),
			Color.parseColor("#F5A623"), Color.parseColor("#4A90E2"),
			Color.parseColor("#75D9C8"), Color.parseColor("#9B59B6") };

	private ChartView chartView;
	private String[] titles = new String[0];
	private String chartTitle = "";
	private String yTitle = "";
	private int xMax = 1;
	/** Texts of the horizontal axis, null for numbered ticks. **/
	private List<String> xLabels;
	/** One point list per series. **/
	private List<List<double[]>> series = new ArrayList<List<double[]>>();

	public LineChartViewHelper(Context context) {
		chartView = new ChartView(context);
	}

	/**
	 * Names the series, one per value that updateChart takes; drops any points already added.
	 */
	public void initBarDataSet(String[] titles) {
		this.titles = titles == null ? new String[0] : titles.clone();
		series.clear();
		for (int i = 0; i < this.titles.length; i++) {
			series.add(new ArrayList<double[]>());
		}
		chartView.postInvalidate();
	}

	/**
	 * @param chartTitle
	 *            title above the chart
	 * @param xMax
	 *            the horizontal axis runs from 0 to xMax (24 hours, 7 days)
	 * @param yTitle
	 *            title of the value axis, may be empty
	 * @param xLabelMap
	 *            texts of the horizontal axis in the order of their keys; null numbers the ticks
	 */
	public void initRenderer(String chartTitle, int xMax, String yTitle,
			Map<Integer, String> xLabelMap) {
		this.chartTitle = chartTitle == null ? "" : chartTitle;
		this.xMax = xMax > 0 ? xMax : 1;
		this.yTitle = yTitle == null ? "" : yTitle;
		if (xLabelMap == null) {
			xLabels = null;
		} else {
			xLabels = new ArrayList<String>(new TreeMap<Integer, String>(xLabelMap).values());
		}
		chartView.postInvalidate();
	}

	public View getBarChartView() {
		return chartView;
	}

	/**
	 * Adds one reading: the position x and a value for each series, in the order of the titles.
	 * The view redraws itself; this may be called from any thread.
	 */
	public void updateChart(double x, double... values) {
		synchronized (series) {
			while (series.size() < values.length) {
				series.add(new ArrayList<double[]>());
			}
			for (int i = 0; i < values.length; i++) {
				series.get(i).add(new double[] { x, values[i] });
			}
		}
		chartView.postInvalidate();
	}

	/**
	 * Where label i of count labels sits on an axis of units: on the ticks when there is one label
	 * per tick, in the middle of each unit when there is one per unit, evenly spread otherwise.
	 */
	public static float labelPosition(int i, int count, int units) {
		if (count > units) {
			return count == 1 ? 0 : i * units / (float) (count - 1);
		} else if (count == units) {
			return i + 0.5f;
		}
		return (i + 1) * units / (float) (count + 1);
	}

	/** Draws the vertical axis' title, if any, turned upright along the left edge around height cy. */
	public static void drawYTitle(Canvas canvas, String yTitle, float cy, Paint textPaint) {
		if (yTitle.trim().length() > 0) {
			textPaint.setTextAlign(Paint.Align.CENTER);
			float cx = -textPaint.getFontMetrics().ascent;
			canvas.save();
			canvas.rotate(-90, cx, cy);
			canvas.drawText(yTitle, cx, cy, textPaint);
			canvas.restore();
		}
	}

	private class ChartView extends View {
		private Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float density;

		ChartView(Context context) {
			super(context);
			density = getResources().getDisplayMetrics().density;
			gridPaint.setColor(Color.parseColor("#DDDDDD"));
			gridPaint.setStrokeWidth(1);
			axisPaint.setColor(Color.parseColor("#666666"));
			axisPaint.setStrokeWidth(2 * density);
			textPaint.setColor(Color.parseColor("#999999"));
			textPaint.setTextSize(sp(11));
			titlePaint.setColor(Color.parseColor("#333333"));
			titlePaint.setTextSize(sp(15));
			titlePaint.setTextAlign(Paint.Align.CENTER);
			linePaint.setStrokeWidth(2 * density);
		}

		private float sp(float value) {
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources()
					.getDisplayMetrics());
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			int height = resolveSize((int) (260 * density), heightMeasureSpec);
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int width = getWidth();
			int height = getHeight();
			if (width <= 0 || height <= 0) {
				return;
			}
			List<List<double[]>> data = new ArrayList<List<double[]>>();
			double maxY = 0;
			synchronized (series) {
				for (List<double[]> points : series) {
					// a reading outside the axis (e.g. x = -1 for another week) is left out
					List<double[]> copy = new ArrayList<double[]>();
					for (double[] p : points) {
						if (p[0] >= 0 && p[0] <= xMax) {
							copy.add(p);
							maxY = Math.max(maxY, p[1]);
						}
					}
					data.add(copy);
				}
			}
			// 纵轴从0起, 每格50, 至少到250
			int step = 50;
			int top = Math.max(250, (int) Math.ceil(maxY / step) * step);

			Paint.FontMetrics fm = textPaint.getFontMetrics();
			float textHeight = fm.descent - fm.ascent;
			Paint.FontMetrics tfm = titlePaint.getFontMetrics();
			float y0 = 4 * density;

			// title
			float titleBaseline = y0 - tfm.ascent;
			canvas.drawText(chartTitle, width / 2f, titleBaseline, titlePaint);
			y0 = titleBaseline + tfm.descent + 4 * density;

			// legend: a short line in the series colour and its title
			float legendX = 8 * density;
			float legendBaseline = y0 - fm.ascent;
			textPaint.setTextAlign(Paint.Align.LEFT);
			for (int i = 0; i < titles.length; i++) {
				linePaint.setColor(colorOf(i));
				float midY = legendBaseline - (fm.descent - fm.ascent) / 2 + fm.descent;
				canvas.drawLine(legendX, midY, legendX + 20 * density, midY, linePaint);
				canvas.drawText(titles[i], legendX + 24 * density, legendBaseline, textPaint);
				legendX += 24 * density + textPaint.measureText(titles[i]) + 12 * density;
			}
			y0 = legendBaseline + fm.descent + 8 * density;

			float left = textPaint.measureText(String.valueOf(top)) + 8 * density;
			if (yTitle.trim().length() > 0) {
				left += textHeight + 4 * density;
			}
			float right = width - 16 * density;
			float chartTop = y0 + textHeight / 2;
			float bottom = height - textHeight - 8 * density;
			if (bottom <= chartTop || right <= left) {
				return;
			}

			// value grid
			textPaint.setTextAlign(Paint.Align.RIGHT);
			for (int v = 0; v <= top; v += step) {
				float y = toY(v, top, chartTop, bottom);
				canvas.drawLine(left, y, right, y, gridPaint);
				canvas.drawText(String.valueOf(v), left - 4 * density, y - (fm.ascent + fm.descent)
						/ 2, textPaint);
			}
			drawYTitle(canvas, yTitle, (chartTop + bottom) / 2, textPaint);

			// horizontal axis: numbered ticks (as many as fit) or the given labels
			float unit = (right - left) / xMax;
			textPaint.setTextAlign(Paint.Align.CENTER);
			float labelBaseline = bottom - fm.ascent + 2 * density;
			if (xLabels == null) {
				float widest = textPaint.measureText(String.valueOf(xMax)) + 6 * density;
				int every = Math.max(1, (int) Math.ceil(widest / unit));
				for (int i = 0; i <= xMax; i++) {
					float x = left + unit * i;
					canvas.drawLine(x, chartTop, x, bottom, gridPaint);
					if (i % every == 0) {
						canvas.drawText(String.valueOf(i), x, labelBaseline, textPaint);
					}
				}
			} else {
				for (int i = 0; i <= xMax; i++) {
					float x = left + unit * i;
					canvas.drawLine(x, chartTop, x, bottom, gridPaint);
				}
				for (int i = 0; i < xLabels.size(); i++) {
					String label = xLabels.get(i) == null ? "" : xLabels.get(i);
					float x = left + unit * labelPosition(i, xLabels.size(), xMax);
					canvas.drawText(label, x, labelBaseline, textPaint);
				}
			}
			canvas.drawLine(left, bottom, right, bottom, axisPaint);
			canvas.drawLine(left, chartTop, left, bottom, axisPaint);

			// the series: lines between the points in x order, a dot on each point
			float radius = 3 * density;
			for (int s = 0; s < data.size(); s++) {
				List<double[]> points = data.get(s);
				Collections.sort(points, new Comparator<double[]>() {
					@Override
					public int compare(double[] a, double[] b) {
						return Double.compare(a[0], b[0]);
					}
				});
				linePaint.setColor(colorOf(s));
				float lastX = 0, lastY = 0;
				for (int i = 0; i < points.size(); i++) {
					double[] p = points.get(i);
					float x = left + (float) (p[0] * unit);
					float y = toY(p[1], top, chartTop, bottom);
					if (i > 0) {
						canvas.drawLine(lastX, lastY, x, y, linePaint);
					}
					canvas.drawCircle(x, y, radius, linePaint);
					lastX = x;
					lastY = y;
				}
			}
		}

		private int colorOf(int index) {
			return SERIES_COLORS[index % SERIES_COLORS.length];
		}

		private float toY(double value, int top, float chartTop, float bottom) {
			double v = Math.max(0, Math.min(value, top));
			return (float) (bottom - (bottom - chartTop) * v / top);
		}
	}
}

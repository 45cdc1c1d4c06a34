package com.selbetor.doctorvip.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.selbetor.ui.common.util.LineChartViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart drawn on a Canvas: a value axis from 0 up, a horizontal axis of xCount units with text
 * labels, and the points given to setData. Used for blood sugar readings as a scatter chart.
 */
public class GraphicView extends View {

	public enum ViewStyle {
		/** 散点图: every reading is a dot with its value **/
		Scatter
	}

	private static final int AXIS_COLOR = Color.parseColor("#666666");
	private static final int GRID_COLOR = Color.parseColor("#DDDDDD");
	private static final int TEXT_COLOR = Color.parseColor("#999999");
	private static final int POINT_COLOR = Color.parseColor("#75D9C8");
	private static final int VALUE_COLOR = Color.parseColor("#E35A5A");

	private Double[] yValues;
	private Double[] xValues;
	private List<String> xLabels = new ArrayList<String>();
	private int maxValue = 50;
	private int spacing = 10;
	private int xCount = 1;
	private ViewStyle style = ViewStyle.Scatter;
	private String yTitle = "";

	private Paint axisPaint;
	private Paint gridPaint;
	private Paint textPaint;
	private Paint pointPaint;
	private Paint valuePaint;
	private float density;

	public GraphicView(Context context) {
		super(context);
		init();
	}

	public GraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GraphicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;
		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setColor(AXIS_COLOR);
		axisPaint.setStrokeWidth(2 * density);
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setColor(GRID_COLOR);
		gridPaint.setStrokeWidth(1);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(TEXT_COLOR);
		textPaint.setTextSize(sp(11));
		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setColor(POINT_COLOR);
		pointPaint.setStyle(Paint.Style.FILL);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(VALUE_COLOR);
		valuePaint.setTextSize(sp(10));
		valuePaint.setTextAlign(Paint.Align.CENTER);
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources()
				.getDisplayMetrics());
	}

	/**
	 * Sets what to draw; call invalidate() afterwards (or the view redraws on its next layout).
	 * 
	 * @param yRawData
	 *            the values, y[i] belongs to x[i]
	 * @param xRawData
	 *            the positions on the horizontal axis, from 0 to xCount
	 * @param xLabels
	 *            texts of the horizontal axis
	 * @param maxValue
	 *            top of the value axis (raised to fit larger values)
	 * @param spacing
	 *            distance between two grid lines of the value axis, which starts at 0
	 * @param xCount
	 *            units of the horizontal axis
	 * @param style
	 *            how the points are drawn
	 * @param yTitle
	 *            title of the value axis
	 */
	public void setData(Double[] yRawData, Double[] xRawData, List<String> xLabels,
			int maxValue, int spacing, int xCount, ViewStyle style, String yTitle) {
		this.yValues = yRawData;
		this.xValues = xRawData;
		this.xLabels = xLabels == null ? new ArrayList<String>() : new ArrayList<String>(xLabels);
		this.spacing = spacing > 0 ? spacing : Math.max(1, maxValue / 5);
		int top = Math.max(maxValue, this.spacing);
		if (yRawData != null) {
			for (Double y : yRawData) {
				if (y != null && y > top) {
					top = (int) Math.ceil(y / this.spacing) * this.spacing;
				}
			}
		}
		this.maxValue = top;
		this.xCount = xCount > 0 ? xCount : 1;
		this.style = style == null ? ViewStyle.Scatter : style;
		this.yTitle = yTitle == null ? "" : yTitle;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultHeight = (int) (220 * density);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(defaultHeight, heightMeasureSpec);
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
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;

		float left = textPaint.measureText(String.valueOf(maxValue)) + 8 * density;
		if (yTitle.trim().length() > 0) {
			left += textHeight + 4 * density;
		}
		float right = width - 16 * density;
		float top = textHeight + 8 * density;

		// 横坐标文字太宽时斜着写
		float unitWidth = (right - left) / xCount;
		float widest = 0;
		for (String label : xLabels) {
			widest = Math.max(widest, textPaint.measureText(label == null ? "" : label));
		}
		float labelSlot = xLabels.isEmpty() ? unitWidth : (right - left)
				/ Math.max(xLabels.size(), 1);
		boolean slanted = widest > labelSlot * 0.95f;
		float labelHeight = slanted ? widest * 0.87f + textHeight : textHeight;
		float bottom = height - labelHeight - 6 * density;
		if (bottom <= top) {
			return;
		}

		// value grid and labels
		textPaint.setTextAlign(Paint.Align.RIGHT);
		for (int v = 0; v <= maxValue; v += spacing) {
			float y = toY(v, top, bottom);
			canvas.drawLine(left, y, right, y, gridPaint);
			canvas.drawText(String.valueOf(v), left - 4 * density, y - (fm.ascent + fm.descent)
					/ 2, textPaint);
		}
		for (int i = 1; i <= xCount; i++) {
			float x = left + unitWidth * i;
			canvas.drawLine(x, top, x, bottom, gridPaint);
		}
		canvas.drawLine(left, bottom, right, bottom, axisPaint);
		canvas.drawLine(left, top, left, bottom, axisPaint);

		LineChartViewHelper.drawYTitle(canvas, yTitle, (top + bottom) / 2, textPaint);

		// axis labels
		for (int i = 0; i < xLabels.size(); i++) {
			String label = xLabels.get(i) == null ? "" : xLabels.get(i);
			float x = left + unitWidth * LineChartViewHelper.labelPosition(i, xLabels.size(), xCount);
			if (slanted) {
				textPaint.setTextAlign(Paint.Align.RIGHT);
				float y = bottom + textHeight;
				canvas.save();
				canvas.rotate(-60, x, y);
				canvas.drawText(label, x, y, textPaint);
				canvas.restore();
			} else {
				textPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(label, x, bottom - fm.ascent + 2 * density, textPaint);
			}
		}

		if (yValues == null || xValues == null) {
			return;
		}
		int n = Math.min(yValues.length, xValues.length);
		float radius = 4 * density;
		for (int i = 0; i < n; i++) {
			// a reading outside the axis (e.g. x = -1 for another week) is left out
			if (yValues[i] == null || xValues[i] == null || xValues[i] < 0
					|| xValues[i] > xCount) {
				continue;
			}
			float x = left + (float) (xValues[i] / xCount) * (right - left);
			float y = toY(yValues[i], top, bottom);
			if (style == ViewStyle.Scatter) {
				canvas.drawCircle(x, y, radius, pointPaint);
				canvas.drawText(formatValue(yValues[i]), x, y - radius - 2 * density, valuePaint);
			}
		}
	}

	private float toY(double value, float top, float bottom) {
		double v = Math.max(0, Math.min(value, maxValue));
		return (float) (bottom - (bottom - top) * v / maxValue);
	}

	private static String formatValue(double value) {
		if (value == Math.rint(value)) {
			return String.valueOf((long) value);
		}
		return String.valueOf(Math.round(value * 10) / 10.0);
	}
}

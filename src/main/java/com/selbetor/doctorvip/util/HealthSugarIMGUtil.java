/*
 * Draws blood sugar readings as a scatter chart on a fixed 1280x800 bitmap, saves it as a PNG
 * under external storage and returns the file's path. createSugarIMG builds the canvas and paints
 * and fills the shared grid arrays baseX and baseY. It then calls the draw helpers in turn, and
 * each helper reads those arrays and the canvas. Points are placed through changeXValueScreen and
 * changeYValueScreen.
 */
package com.selbetor.doctorvip.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.selbetor.doctorvip.R;
import com.selbetor.shared.datamodel.BloodSugar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HealthSugarIMGUtil {
	private int screenWidth;
	private int  screenHeight;
	Canvas mCanvas;
	Paint mPaint;
	Paint textPaint;
	/**
	 * Pixel positions of the eight vertical and six horizontal grid lines, filled by
	 * createSugarIMG before any drawing.
	 */
	int[] baseX;
	int[] baseY;
	Paint legendPaint;
	private Map<Integer, String> mapWeek;
	int leftRightMargin = 60;// 横向（左右）留空，看情况而动
	int topBottoMargin = 100;// 纵向 （上下）留空

	public HealthSugarIMGUtil() {
		super();
		// Fixed output size; all grid spacing below is derived from it.
		screenWidth = 1280;
		screenHeight = 800;
	}

	/**
	 * An empty list draws only the grid and labels. The returned path points under external
	 * storage at wehealthvip/doctor/img; it is "" when that file cannot be opened.
	 */
	public String createSugarIMG(Context mContext, List<BloodSugar> sugarLists){
		Bitmap mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(mContext.getResources().getColor(R.color.ecg_back_color));
		mPaint = new Paint();
		textPaint = new Paint();
		legendPaint = new Paint();
		
		baseX = new int[8];
		mapWeek = DateUtils.getWeekLabel();
		int totalX = screenWidth - leftRightMargin;
		for (int i = 0; i < 8; i++) {
			// With integer division 1220/8 is 152, so baseX runs 110, 262, and so on up to 1174.
			baseX[i] = leftRightMargin + totalX / 8 * i + 50;
		}
		baseY = new int[6];
		int totalY = screenHeight - topBottoMargin;
		for (int i = 0; i < 6; i++) {
			// 700/6 is 116, so baseY runs 130, 246, and so on up to 710, the x axis.
			baseY[i] = topBottoMargin + totalY / 6 * i + 30;
		}
		textPaint.setColor(Color.GRAY);
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(2);
		// The labels use textPaint while it is gray and drawSugarPoint turns it red, so the points
		// must be drawn last.
		drawTitle();
		drawHorizontaline();
		drawVerticaLine();
		drawHorizLabel();
		drawVertiLabel();
		drawSugarPoint(sugarLists);
		// 提供保存画布
        mCanvas.save(Canvas.ALL_SAVE_FLAG);
        mCanvas.restore();
        
		File file = null;
		FileOutputStream fos = null;
        File filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/wehealthvip/doctor/img");
		if (!filepath.exists()) {
			filepath.mkdirs();
		}
		final String timeString = DateUtils.sdf_yyyyMMddHHmmss.format(
				new Date().getTime());
		file = new File(filepath.getPath() + "/" + "bs_" + timeString + ".png");
		try {
			fos = new  FileOutputStream(file);
			// 把数据写入文件
			mBitmap.compress(CompressFormat.PNG, 50, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		try {
			if (fos != null) {
				fos.close();// 关闭输出流
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failure to close is only logged, and the path is still returned.
		return file.getAbsolutePath();
	}
	
	private void drawTitle() {
		// 绘制标题
		textPaint.setTextSize(60);
		textPaint.setStrokeWidth(2);
		mCanvas.drawText("一周血糖图", 540, 80, textPaint);
		textPaint.setTextSize(26);
		// Rotating about the caption's own anchor makes it read bottom to top; the matching rotate
		// back keeps later drawing upright.
		mCanvas.rotate(-90, 50, 380);
		// 显示纵向
		mCanvas.drawText("血糖浓度(mmol/L)", 50, 380, textPaint);
		mCanvas.rotate(90, 50, 380);
	}

	private void drawHorizLabel() {
		// 绘制横坐标点和数字标签
		textPaint.setTextSize(28);
		List<String> lastWeeks = DateUtils.getListWeekLabel();
		for (int i = 0; i < lastWeeks.size(); i++) {
			// Labels sit 30 px below the x axis; baseX has eight entries, so the list must hold at
			// most eight labels.
			mCanvas.drawText(lastWeeks.get(i), baseX[i] + 50, baseY[5] + 30,
					textPaint);

		}
	}

	private void drawVertiLabel() {
		// 绘制纵坐标点和数字标签
		textPaint.setTextSize(28);
		// Labels run from 50 at the top down to 0 on the x axis, matching the range in
		// changeYValueScreen.
		for (int i = 0; i < 5 + 1; i++) {
			mCanvas.drawText(String.valueOf((5 - i) * 10), baseX[0] - 32,
					baseY[i], textPaint);

		}
	}

	private void drawSugarPoint(List<BloodSugar> sugarLists) {
		// 绘制血糖点
		textPaint.setColor(Color.RED);
		textPaint.setTextSize(16);
		double[] x = new double[sugarLists.size()];
		double[] y = new double[sugarLists.size()];
		for (int i = 0; i < sugarLists.size(); i++) {
			Date d = sugarLists.get(i).getCreateTime();
			x[i] = DateUtils.getSugarDoubleByDate(mapWeek, d, sugarLists.get(i).getType());
			y[i] = sugarLists.get(i).getNumber();
		}
		for (int i = 0; i < x.length; i++) {
			mCanvas
					.drawCircle(changeXValueScreen((float) x[i], 0),
							changeYValueScreen((float) y[i], 0), 8, textPaint);
		}

	}

	private void drawVerticaLine() {
		for (int i = 0; i < baseX.length; i++) {
			if (i == 0) {
				mPaint.setColor(Color.BLACK);
				// The first line is the black y axis; every line reaches 10 px below the x axis as
				// a tick.
				mCanvas.drawLine(baseX[i], baseY[0], baseX[i], baseY[5] + 10, mPaint);
			} else {
				mPaint.setColor(Color.GRAY);
				mCanvas.drawLine(baseX[i], baseY[0], baseX[i], baseY[5] + 10, mPaint);
			}
		}

	}

	private void drawHorizontaline() {

		for (int i = 0; i < baseY.length; i++) {
			if (i == 5) {
				mPaint.setColor(Color.BLACK);
				// The last line is the black x axis; every line starts 10 px left of the y axis.
				mCanvas.drawLine(baseX[0] - 10, baseY[i], baseX[7], baseY[i], mPaint);
			} else {
				mPaint.setColor(Color.GRAY);
				mCanvas.drawLine(baseX[0] - 10, baseY[i], baseX[7], baseY[i], mPaint);
			}

		}
	}

	/**
	 * 把数据所占用的比例还原成实际屏幕上用的的数据
	 */

	private float changeYValueScreen(float sugarValue, int offset) {
		// y轴刻度范围为0~50
		float yValue = baseY[5] - ((baseY[5] - baseY[0]) / 50.0F) * sugarValue;
		// (710-130)/50 gives 11.6 px per unit, so a reading of 10 lands at 710-116 = 594, level
		// with the "10" label.
		return yValue - offset;

	}

	private float changeXValueScreen(float sugarTime, int offset) {
		// Each unit spans (1174-110)/7 = 152 px, so x = 1.5 maps to 110+228 = 338.
		float xValue = baseX[0] + ((baseX[7] - baseX[0]) / 7.0F) * sugarTime;
		return xValue - offset;
	}

}

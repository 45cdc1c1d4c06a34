/*
 * Draws a week of blood pressure readings as a 1280x800 chart and saves it as a PNG on external
 * storage, returning the path or an empty string when the file can't be opened. createPressIMG
 * sets up the paints and an 8-column by 6-row grid. It then draws the title, legend, grid lines
 * and axis labels, and last the systolic, diastolic and heart-rate series. changeXValueScreen and
 * changeYValueScreen map day 0..7 and value 0..250 linearly onto the grid's edges, so baseX and
 * baseY must be filled before any drawing method runs.
 */
package com.selbetor.doctorvip.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;

import com.selbetor.doctorvip.R;
import com.selbetor.shared.datamodel.BloodPressure;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HealthPressIMGUtil {
	/**Canvas类，表示画布，控制在什么图层上绘制图形或文本*/
	Canvas mCanvas;
	/**视图屏幕的宽和高*/
	private int screenWidth = (1280);
	private int screenHeight = (800);
	/**Paint类，表示画笔，设置绘图的风格，包括画笔的颜色、画笔的字体等*/
	Paint mPaint;
	Paint textPaint;
	Paint highPaint;
	Paint lowPaint;
	Paint heartPaint;
	
	private Map<Integer, String> mapWeek;
	
	int [] baseX ;
	int [] baseY ;
	
	public String createPressIMG(Context context,List<BloodPressure> presLists){
		Bitmap mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);  
		mCanvas = new Canvas(mBitmap);
		
		mCanvas.drawColor(context.getResources().getColor(R.color.ecg_back_color));
		
		mPaint = new Paint();
		textPaint = new Paint();
		highPaint = new Paint();
		lowPaint = new Paint();
		heartPaint = new Paint();
		
		lowPaint.setColor(Color.YELLOW);
		lowPaint.setStrokeWidth(10);
		
		highPaint.setColor(Color.RED);
		highPaint.setStrokeWidth(10);
		
		heartPaint.setColor(Color.BLUE);
		heartPaint.setStrokeWidth(10);
		
		//8个横坐标值
		baseX = new int[8];
		int baseWidth=screenWidth-leftRightMargin;
		for (int i = 0; i < baseX.length; i++) {
			// A drawing width of 1220 gives an integer step of 152, so the columns fall at 110,
			// 262, ... 1174.
			baseX[i] = (baseWidth/(baseX.length))*i+leftRightMargin+50;
		}

		//6个纵坐标轴的值
		baseY = new int[6];
		int baseHeight=screenHeight-topBottoMargin;
		for (int i = 0; i < baseY.length; i++) {
			// A drawing height of 700 gives a step of 116, so the rows fall at 130, 246, ... 710;
			// row 0 is the top line and row 5 the bottom axis.
			baseY[i] = (baseHeight/(baseY.length))*i+topBottoMargin+30;
		}
		
		mapWeek=DateUtils.getWeekLabel();
		
		textPaint.setColor(Color.GRAY);//灰色的文字
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(2);
		
		// The order matters for textPaint: drawTitle uses the gray set above, drawLeagend leaves
		// it blue, and the two label methods reset it to gray.
		drawTitle();
		drawLeagend();
		drawHorizontaline();
		drawVerticaLine();
		drawHorizLabel();
		drawVertiLabel();
		
		drawPressLine(presLists);
		
		
		mCanvas.save(Canvas.ALL_SAVE_FLAG);  
		mCanvas.restore();
		
		//保存文件
		File filepath = new File(Environment.getExternalStorageDirectory().getPath()+"/wehealthvip/doctor/img");
		if(!filepath.exists()){
			filepath.mkdirs();
		}
		
		// The name uses the current time to the second, so two charts rendered within the same
		// second end up in one file.
		String timeString=DateUtils.sdf_yyyyMMddHHmmss.format(new Date().getTime());
		File file=new File(filepath.getPath()+"/bp_"+timeString+".png");
		Log.i("CXC", Environment.getExternalStorageDirectory().getPath());
		
		FileOutputStream fos=null;  
		try {  
		    fos=new FileOutputStream(file);  
		    mBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);  
		} catch (FileNotFoundException e) {  
		    e.printStackTrace();  
		    return "";
		}  		  
		try {  
		    if (fos != null) {
		        fos.close();  
		    }
		} catch (IOException e) {  
		    e.printStackTrace();  
		} 
		
		return file.getAbsolutePath();
	}
	
	/**
	 * 绘制血压线
	 * @param presLists
	 */
	private void drawPressLine(List<BloodPressure> presLists){
		
		double[] x1=new double[presLists.size()];
		double[] y1=new double[presLists.size()];
		double[] y2=new double[presLists.size()];
		double[] y3=new double[presLists.size()];
		
		for (int i = 0; i < presLists.size(); i++) {
			Date d = presLists.get(i).getTestTime();
			// The test time is converted against mapWeek into the day value that
			// changeXValueScreen later scales.
			x1[i]=DateUtils.getPressDoubleByDate(mapWeek,d);
			y1[i]=presLists.get(i).getHigh();
			y2[i]=presLists.get(i).getLow();
			y3[i]=presLists.get(i).getHeartRate();
		}
		
		//画点
		for (int i = 0; i < x1.length; i++) {
			// The dots are filled circles of radius 8, since a new Paint fills by default, so the
			// earlier stroke width of 10 does not enlarge them.
			mCanvas.drawCircle( changeXValueScreen((float)x1[i]), changeYValueScreen((float)y1[i]), 8, highPaint);
			mCanvas.drawCircle( changeXValueScreen((float)x1[i]), changeYValueScreen((float)y3[i]), 8, heartPaint);
			mCanvas.drawCircle( changeXValueScreen((float)x1[i]), changeYValueScreen((float)y2[i]), 8, lowPaint);
		}
		
		// The legend already used width 10, so narrowing to 4 affects only the segments. Segments
		// join consecutive list entries, so list order rather than x position decides which points
		// connect; an empty or one-entry list draws no segment.
		highPaint.setStrokeWidth(4);
		heartPaint.setStrokeWidth(4);
		lowPaint.setStrokeWidth(4);
		//画线
		for (int i = 0; i < x1.length-1; i++) {
			//收缩压
			mCanvas.drawLine(changeXValueScreen((float)x1[i]), changeYValueScreen((float)y1[i]), changeXValueScreen((float)x1[i+1]), changeYValueScreen((float)y1[i+1]), highPaint);
			//心率
			mCanvas.drawLine(changeXValueScreen((float)x1[i]), changeYValueScreen((float)y3[i]), changeXValueScreen((float)x1[i+1]), changeYValueScreen((float)y3[i+1]), heartPaint);
			//舒张压
			mCanvas.drawLine(changeXValueScreen((float)x1[i]), changeYValueScreen((float)y2[i]), changeXValueScreen((float)x1[i+1]), changeYValueScreen((float)y2[i+1]), lowPaint);
		}
		
	}
	
	/**
	 * 绘制图例
	 */
	private void  drawLeagend(){
		textPaint.setStrokeWidth(2);
		//舒张压绘制
		mCanvas.drawLine(720, 100, 760, 100, lowPaint);
		textPaint.setTextSize(24);
		textPaint.setColor(Color.YELLOW);
		mCanvas.drawText("舒张压", 762, 105, textPaint);
		//收缩压
		mCanvas.drawLine(860, 100, 900, 100, highPaint);
		textPaint.setTextSize(24);
		textPaint.setColor(Color.RED);
		mCanvas.drawText("收缩压", 902, 105, textPaint);
		//心率
		mCanvas.drawLine(1000, 100, 1040, 100, heartPaint);
		textPaint.setTextSize(24);
		textPaint.setColor(Color.BLUE);
		mCanvas.drawText("心率", 1042, 105, textPaint);
		
	}
	
	/**
	 * 绘制标题 
	 */
	private void drawTitle(){
		textPaint.setTextSize(60);
		mCanvas.drawText("一周血压图", 600-60, 68, textPaint);
		
		//绘制值轴名称
		textPaint.setTextSize(24);
		// Rotating -90 degrees about the text origin makes the axis title vertical, and the
		// matching +90 rotation restores the canvas for everything drawn afterwards.
		mCanvas.rotate(-90,50,380);
		mCanvas.drawText("血压(mmHg)", 50, 380, textPaint);
		mCanvas.rotate(90,50,380);
	}
	/**
	 * 绘制横坐标Label
	 */
	private void drawHorizLabel(){
		textPaint.setTextSize(24);
		textPaint.setStrokeWidth(2);
		textPaint.setColor(Color.GRAY);
		
		List<String> lastWeeks=DateUtils.getListWeekLabel();
		int count=lastWeeks.size();
		
		for (int i= 0; i < count; i++) {
			// Label i sits 50 pixels right of column line i and 23 below the bottom axis at 710,
			// one label per entry in the week list.
			mCanvas.drawText( lastWeeks.get(i), baseX[i]+50, baseY[5]+23, textPaint);
		}
	}
	/**
	 * 绘制纵坐标Label
	 */
	private void drawVertiLabel(){
		textPaint.setTextSize(24);
		textPaint.setStrokeWidth(2);
		textPaint.setColor(Color.GRAY);
		for (int i= 0; i < 6; i++) {
			// The values run from 250 on the top row down to 0 on the bottom axis, matching the
			// range of changeYValueScreen.
			mCanvas.drawText( ((5-i)*50)+"", baseX[0]-40, baseY[i], textPaint);
		}
	}
	/**
	 * 绘制横线
	 */
	private void drawHorizontaline(){
		for (int i = 0; i < baseY.length; i++) {
			// The bottom line is the x axis and is drawn black; the others are gray.
			if(i==baseY.length-1){
				mPaint.setColor(Color.BLACK);
				mCanvas.drawLine(baseX[0]-10, baseY[i], baseX[7], baseY[i], mPaint);
			}else{
				mPaint.setColor(Color.GRAY);
				mCanvas.drawLine(baseX[0]-10, baseY[i], baseX[7], baseY[i], mPaint);
			}
		}
	}
	/**
	 * 绘制竖线
	 */
	private void drawVerticaLine(){
		for (int i = 0; i < baseX.length; i++) {
			// The first column is the y axis, drawn black, and every column line reaches 10 pixels
			// below the x axis.
			if(i==0){
				mPaint.setColor(Color.BLACK);
				mCanvas.drawLine(baseX[i], baseY[0], baseX[i], baseY[5]+10, mPaint);	
			}else{
				mPaint.setColor(Color.GRAY);
				mCanvas.drawLine(baseX[i], baseY[0],  baseX[i], baseY[5]+10,mPaint);
			}
		}
	}
	
	/**
	 * 设置上下边距为100</br>
	 * 左右边距为60</br>
	 */
	int leftRightMargin=60;
	/**
	 * Field initializers run at construction, so these margins are set before createPressIMG reads
	 * them even though they are declared below it.
	 */
	int topBottoMargin=100;
	private float changeYValueScreen(float pressValue) {//将数值转换为屏幕纵坐标...
		// Maps 0..250 onto 710..130 as 710 - 2.32 * value, so 120 mmHg lands at y 431.6, and
		// values over 250 rise above the top row.
		return baseY[5]- (baseY[5]-baseY[0])/250.0f*pressValue;
	}
	
	private float changeXValueScreen(float day) {//将时间值转换为屏幕横坐标...
		// Each day unit is 152 pixels right of column 110, so day 3.5 lands at x 642.
		return  baseX[0]+(baseX[7]-baseX[0])/(float)7.0*day;
	}
	
}

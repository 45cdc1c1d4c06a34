/*
 * Renders one 12-lead ECG record into a 1280x800 PNG on external storage and returns its path, or
 * an empty string when the file can't be opened. creatECGDataImage sets each lead's baseline and
 * column, then draws the 5-pixel grid and the lead labels. DrawECGWaveLine then unzips each lead,
 * passes it through a per-lead SampleDot built for 500 and 125 samples per second, and plots it
 * with drawWaveLine. The canvas, paints, samplers and coordinate arrays are instance fields
 * rebuilt on each call, so the helper methods work only after creatECGDataImage has set them up.
 */
package com.selbetor.doctorvip.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.selbetor.doctorvip.R;
import com.selbetor.shared.datamodel.ECGData;
import com.selbetor.shared.datamodel.util.DataUtil;
import com.selbetor.shared.datamodel.util.ZipUtil;
import com.selbetor.ui.common.util.SampleDot;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HealthECGIMGUtil {

	Paint paint;
	private int screenWidth = 1280;
	private int screenHeight = 800;
	Paint topGridPaint;
	Paint subGridPaint;
	private short[] v1short;
	private short[] v2short;
	private short[] v3short;
	private short[] v4short;
	private short[] v5short;
	private short[] v6short;
	private short[] viiishort;
	private short[] viishort;
	private short[] vishort;
	private short[] vrshort;
	private short[] vlshort;
	private short[] vfshort;
	private final int MaxValue = 4095;
	private final int BaseLine = 0;
	private final int ECG_SAMPLE_RATE = 500;
	private final int DESTINATION_SAMPlE_RATE = 125;
	private int MARGIN = 5;	
	SampleDot[] sampleDot;
	
	/**
	 * Holds the last y coordinate for each drawing slot, so each segment starts where the previous
	 * sample ended.
	 */
	int[] oldY = new int[13];
	
	static final int LEADNUM = 12;
	
	String leadName[] = { "I", "II", "III", "avR", "avL", "avF", "V1", "V2",
			"V3", "V4", "V5", "V6" };
	
	int baseY[] = new int[LEADNUM];
	int baseX[] = new int[LEADNUM];
	
	Canvas mCanvas;
	
	public String creatECGDataImage(Context mContext, ECGData ecgData) {
		
		for (int i = 0; i < LEADNUM; i++) {
			baseY[i] = screenHeight / LEADNUM * 2 * (i % 6 + 1)-50;
		}
		for (int i = 0; i < LEADNUM; i++) {
			// Leads 0-5 fill the left half starting at x 0, and leads 6-11 start at 645, just past
			// the middle.
			if (i < LEADNUM / 2)
				baseX[i] = 0;
			else
				baseX[i] = screenWidth / 2 + MARGIN;
		}
		
		Bitmap mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);  
		mCanvas = new Canvas(mBitmap);  
		mCanvas.drawColor(mContext.getResources().getColor(R.color.ecg_back_color));
		
		paint = new Paint();
		sampleDot = new SampleDot[LEADNUM];
		for (int i = 0; i < LEADNUM; i++) {
			sampleDot[i] = new SampleDot(ECG_SAMPLE_RATE, DESTINATION_SAMPlE_RATE);
		}

		subGridPaint = new Paint();
		topGridPaint = new Paint();
		topGridPaint.setColor(mContext.getResources().getColor(R.color.ecg_back_blue));
		topGridPaint.setStrokeWidth(1.5f);
		subGridPaint.setColor(mContext.getResources().getColor(R.color.ecg_back_little));

		// The grid and labels go down first so the traces are painted over them, and paint
		// switches from the white label settings to green only after DrawWaveTag.
		DrawVerticalLine(5);//在画布上画竖线...
		DrawHorizontalLine(5);//在画布上画横线...
		DrawWaveTag();//在画布上绘制波形标签...

		paint.setStrokeWidth(2);
		paint.setColor(Color.GREEN);
		DrawECGWaveLine(ecgData);
		
		mCanvas.save(Canvas.ALL_SAVE_FLAG);  
		mCanvas.restore();
		
		
		//保存文件
		File filepath = new File(Environment.getExternalStorageDirectory().getPath()+"/wehealthvip/doctor/img");
		if(!filepath.exists()){
			filepath.mkdirs();
		}

		// The name comes from the record's own time, so rendering the same record again overwrites
		// the earlier image.
		String timeString=DateUtils.sdf_yyyyMMddHHmmss.format(ecgData.getTime());
		
		File file=new File(filepath.getPath()+"/ecg_"+timeString+".png");
		
		FileOutputStream fos=null;  
		try {  
		    fos=new FileOutputStream(file);  
		    // PNG is lossless, so the quality argument of 100 has no effect on the output.
		    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);  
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

	private void DrawECGWaveLine(ECGData ecgData) {// 绘制ECG波形...

		//ecgData.getaVf(),本身是字节数组，用DataUtil.toShortArray转换后，得到短整型数组。
		short[] temp = DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getaVf()));
		// The second argument only picks the sampler instance. The drawing slot is chosen
		// separately below, where each lead is matched to its entry in leadName; for example, aVF
		// is sampled with sampler 0 but drawn in slot 5, labelled avF.
		vfshort = sampleReadEcgData(temp, 0);
		temp = DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getaVl()));
		vlshort = sampleReadEcgData(temp, 1);
		temp = DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getaVr()));
		vrshort = sampleReadEcgData(temp, 2);
		temp = DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV1()));
		v1short = sampleReadEcgData(temp, 3);
		temp = DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV2()));
		v2short = sampleReadEcgData(temp, 4);
		temp = DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV3()));
		v3short = sampleReadEcgData(temp, 5);
		temp = DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV4()));
		v4short = sampleReadEcgData(temp, 6);
		temp = DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV5()));
		v5short = sampleReadEcgData(temp, 7);
		temp = DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV6()));
		v6short = sampleReadEcgData(temp, 8);
		temp = DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getvI()));
		vishort = sampleReadEcgData(temp, 9);
		temp = DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getvII()));
		viishort = sampleReadEcgData(temp, 10);
		temp = DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getvIII()));
		viiishort = sampleReadEcgData(temp, 11);

		drawWaveLine(vfshort, 5);
		drawWaveLine(vlshort, 4);
		drawWaveLine(vrshort, 3);
		drawWaveLine(vishort, 0);
		drawWaveLine(viishort, 1);
		drawWaveLine(viiishort, 2);
		drawWaveLine(v1short, 6);
		drawWaveLine(v2short, 7);
		drawWaveLine(v3short, 8);
		drawWaveLine(v4short, 9);
		drawWaveLine(v5short, 10);
		drawWaveLine(v6short, 11);

	}

	private void drawWaveLine(short[] src, int lead) {// 单个波形绘制方法....
		// At most 610 samples are drawn, about 4.9 s at 125 per second. With x = 25 + j + baseX,
		// the left column spans 25 to 634 and the right one 670 to 1279, so both fit inside the
		// 1280-pixel width.
		int length = src.length > 610 ? 610 : src.length;

		int oldx = 0;
		for (int j = 0; j < length; j++) {
			// Integer division 800/550 gives a scale of 1, so every 32 units of amplitude move the
			// trace one pixel, upward for positive values; -src[j]/32 truncates toward zero.
			int nowy = baseY[lead] + -src[j] / 32 * (screenHeight / 550);
			if (j != 0) {
				mCanvas.drawLine(oldx+MARGIN * 5 + baseX[lead], oldY[lead],
						MARGIN*5+j + baseX[lead], nowy, paint);
			}
			oldY[lead] = nowy;
			oldx = j;
		}
	}

	// 横线...
	private void DrawHorizontalLine(int margin) {
		int cnt = 0;
		for (int i = 0; i <= screenHeight; i = i + margin) {
			// Every fifth line, 25 pixels apart starting at offset MARGIN, uses the thicker blue
			// paint to mark the major grid squares.
			if (cnt == 0)
				mCanvas.drawLine(MARGIN, i + MARGIN, screenWidth + margin, i
						+ MARGIN, topGridPaint);
			else
				mCanvas.drawLine(MARGIN, i + MARGIN, screenWidth + margin, i
						+ MARGIN, subGridPaint);
			cnt++;
			if (cnt >= 5)
				cnt = 0;
		}
	}

	// 竖线...
	private void DrawVerticalLine(int margin) {
		int cnt = 0;
		for (int i = 0; i <= screenWidth; i = i + margin) {
			if (cnt == 0)
				mCanvas.drawLine(i + MARGIN, MARGIN, i + MARGIN, screenHeight
						+ margin, topGridPaint);
			else
				mCanvas.drawLine(i + MARGIN, MARGIN, i + MARGIN, screenWidth
						+ margin, subGridPaint);
			cnt++;
			if (cnt >= 5)
				cnt = 0;
		}
	}

	// 绘制波形标签...
	private void DrawWaveTag() {
		paint.setColor(Color.WHITE);
		paint.setTextSize(30);
		paint.setStrokeWidth(2);
		int mY = 22;
		for (int i = 0; i < LEADNUM; i++) {
			// Each label sits 22 pixels above its baseline and 10 right of its column start; lead
			// I, for example, is drawn at (10, 60).
			mCanvas.drawText(leadName[i], baseX[i] + 10, baseY[i] - mY,
					paint);
		}

	}

	/** 
	 * 接收过来的心电源数据采样率为500，需要降采样至125
	 * 
	 * @param src 12个导联中的一个导联数组
	 * @param lead 需要处理的导联序号
	 * @return
	 */
	private short[] sampleReadEcgData(short[] src, int lead) {
		int len = src.length;
		int[] tempSrc = new int[len];
		// The output is capped at 1250 samples, and the returned array is cut to the count
		// SnapshotSample reports.
		int[] out = new int[1250];

		for (int i = 0; i < len; i++) {
			tempSrc[i] = src[i];
		}
		int outLength = sampleDot[lead].SnapshotSample(tempSrc, tempSrc.length, out, out.length);
		short[] sampled = new short[outLength];
		for (int i = 0; i < outLength; i++) {
			sampled[i] = (short) out[i];
		}
		return sampled;
	}
	
	
	
}

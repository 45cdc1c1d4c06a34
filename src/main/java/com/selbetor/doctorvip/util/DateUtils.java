package com.selbetor.doctorvip.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.selbetor.shared.datamodel.enumtype.BloodSugarType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 日期工具. The week charts cover seven days, from getLastWeek() (six days ago, 00:00) to
 * today; day i of that span (0 = six days ago, 6 = today) is drawn between x = i and x = i + 1.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

	public static final SimpleDateFormat sdf_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat sdf_yyyy_MM_dd_HHmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
	public static final SimpleDateFormat sdf_H = new SimpleDateFormat("HH");
	public static final SimpleDateFormat sdf_m = new SimpleDateFormat("mm");

	private static final int WEEK_DAYS = 7;

	/** 当天血糖图的横轴标签, 与 BloodSugarType 的顺序一致 */
	private static final String[] SUGAR_TYPE_LABELS = { "早餐前", "早餐后1h", "早餐后2h", "午餐前",
			"午餐后1h", "午餐后2h", "晚餐前", "晚餐后1h", "晚餐后2h", "睡前", "其它" };

	/**
	 * Start of the week window: 00:00 of the day six days before today, so that the window and
	 * today make seven days.
	 */
	public static Date getLastWeek() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -(WEEK_DAYS - 1));
		return c.getTime();
	}

	/**
	 * The seven days of the week window as "MM-dd" keyed by their position 0 to 6, oldest
	 * first.
	 */
	public static Map<Integer, String> getWeekLabel() {
		Map<Integer, String> map = new TreeMap<Integer, String>();
		Calendar c = Calendar.getInstance();
		c.setTime(getLastWeek());
		for (int i = 0; i < WEEK_DAYS; i++) {
			map.put(i, dayLabel(c.getTime()));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return map;
	}

	/**
	 * The same seven labels as a list, oldest first.
	 */
	public static List<String> getListWeekLabel() {
		return new ArrayList<String>(getWeekLabel().values());
	}

	/**
	 * Labels of the eleven blood sugar types, in the order of BloodSugarType.
	 */
	public static List<String> getListSugarType() {
		List<String> list = new ArrayList<String>();
		for (String label : SUGAR_TYPE_LABELS) {
			list.add(label);
		}
		return list;
	}

	/**
	 * x of a blood pressure reading on the week axis: its day's position plus the time of day
	 * as a fraction, so 12:00 on the oldest day gives 0.5. -1 for a date outside the week.
	 */
	public static double getPressDoubleByDate(Map<Integer, String> mapWeek, Date date) {
		int day = dayIndex(mapWeek, date);
		if (day < 0) {
			return -1;
		}
		return day + dayFraction(date);
	}

	/**
	 * x of a blood sugar reading on the week image: its day's position, shifted inside the day
	 * by its type so that the eleven types of one day stand side by side. Without a type the
	 * time of day is used. -1 for a date outside the week.
	 */
	public static double getSugarDoubleByDate(Map<Integer, String> mapWeek, Date date,
			BloodSugarType type) {
		int day = dayIndex(mapWeek, date);
		if (day < 0) {
			return -1;
		}
		if (type == null) {
			return day + dayFraction(date);
		}
		int count = BloodSugarType.values().length;
		return day + (type.ordinal() + 0.5) / count;
	}

	/**
	 * x of a reading on the week scatter chart, which shows one sugar type: the middle of its
	 * day, so day 0 gives 0.5. -1 for a date outside the week.
	 */
	public static double getDoubleByDate2(Map<Integer, String> mapWeek, Date date) {
		int day = dayIndex(mapWeek, date);
		if (day < 0) {
			return -1;
		}
		return day + 0.5;
	}

	/**
	 * Pill reminder times are epoch milliseconds joined by commas; they are shown as "HH:mm"
	 * joined by spaces ("08:00 12:00"). An entry that is not a number is shown as it is.
	 */
	public static String parseTime(String times) {
		if (TextUtils.isEmpty(times)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		String[] parts = times.split(",");
		for (String part : parts) {
			String p = part.trim();
			if (p.length() == 0) {
				continue;
			}
			String text;
			try {
				text = new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(p)));
			} catch (NumberFormatException e) {
				text = p;
			}
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(text);
		}
		return sb.toString();
	}

	private static int dayIndex(Map<Integer, String> mapWeek, Date date) {
		if (mapWeek == null || date == null) {
			return -1;
		}
		String label = dayLabel(date);
		for (Map.Entry<Integer, String> entry : mapWeek.entrySet()) {
			if (label.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return -1;
	}

	/** 图表横轴上的日期标签, "MM-dd"; a new format each time, as charts are drawn off the UI thread */
	private static String dayLabel(Date date) {
		return new SimpleDateFormat("MM-dd").format(date);
	}

	private static double dayFraction(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int minutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		return minutes / 1440.0;
	}
}

/*
 * Date-and-time picker built from six numeric wheels for year, month, day, hour, minute and
 * second, with the seconds wheel hidden. Each wheel stores a zero-based item index that
 * getCurrentTime, getCurrentDate and getCurrentClock turn into values: year index + 1900, month
 * and day index + 1, hour and minute as the index. Every wheel change reports getCurrentTime to
 * the TimeChangeListener. Year and month changes also rebuild the day wheel for that month's
 * length, from 28 to 31. init fills the wheels from the current time, and setCurrentDate refills
 * them from a parsed string.
 */
package com.valmefen.moodo.widget.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valmefen.moodo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CustomAccurateWheel extends LinearLayout {
	private NumericWheelView view_years, view_months, view_days;
	public NumericWheelView view_hours,view_mins,view_secs;
	private Context context;
	/**
	 * Static, so every instance shares this one calendar; init resets it to now and the month
	 * handler writes the picked year and month into it.
	 */
	private static Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
	/**
	 * Unit labels read from string resources and passed to each wheel's setAttribute; the locals
	 * in init and setCurrentDate shadow them, so there they appear as this.year and so on.
	 */
	private String year,month,day,hour,min;
	private TimeChangeListener timeChangeListener;
	private View view_Parent;

	/**
	 * Reports the time, then rebuilds the day wheel for the picked year and month and keeps the
	 * picked day inside it.
	 */
	private NumericWheelView.OnWheelChangedListener onYearChangedListener = new NumericWheelView.OnWheelChangedListener() {
		
		@Override
		public void onChanged(NumericWheelView wheel, int oldValue, int newValue) {
			timeChangeListener.onTimeChange(getCurrentTime());
			int year = view_years.getCurrentItem()+1900;
			// This calendar holds the picked year and month, and the picked day kept within that
			// month; the day wheel takes its day and month length from it.
			Calendar lastMonthCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			lastMonthCal.set(year, view_months.getCurrentItem(), 1);
			// The picked day is clamped to the month length: day 31 in a month of 30 days becomes
			// 30.
			lastMonthCal.set(Calendar.DAY_OF_MONTH, Math.min(view_days.getCurrentItem()+1, lastMonthCal.getActualMaximum(Calendar.DAY_OF_MONTH)));
			// Gregorian leap rule: 2024 and 2000 are leap years, 1900 and 2023 are not. February
			// gets a fixed 29 or 28 days; other months take the calendar's own length.
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
				int month = view_months.getCurrentItem()+1;
				if(month==2){
					view_days.setAttribute(true, lastMonthCal.get(Calendar.DAY_OF_MONTH)
							,day ,new NumericWheelAdapter(1, 29, "%02d"));
				}else{
					view_days.setAttribute(true, lastMonthCal.get(Calendar.DAY_OF_MONTH)
							,day ,new NumericWheelAdapter(1, lastMonthCal.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
				}
			}else{
				int month = view_months.getCurrentItem()+1;
				if(month==2){
					view_days.setAttribute(true, lastMonthCal.get(Calendar.DAY_OF_MONTH)
							,day ,new NumericWheelAdapter(1, 28, "%02d"));
				}else{
					view_days.setAttribute(true, lastMonthCal.get(Calendar.DAY_OF_MONTH)
							,day ,new NumericWheelAdapter(1, lastMonthCal.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
				}
				
			}	
			view_days.invalidate();
		}
	};

	/**
	 * Same day-wheel rebuild as the year handler, but it writes into the shared static calendar
	 * instead of a fresh one.
	 */
	private NumericWheelView.OnWheelChangedListener onMonthChangedListener = new NumericWheelView.OnWheelChangedListener() {

		@Override
		public void onChanged(NumericWheelView wheel, int oldValue, int newValue) {
			timeChangeListener.onTimeChange(getCurrentTime());
			// newValue is the month wheel's item index, and 0 means January, as with
			// Calendar.MONTH. The shared calendar is set to the picked year and month, and the
			// picked day kept within that month; its month length then sizes non-February day
			// wheels.
			calendar.set(view_years.getCurrentItem()+1900, newValue, 1);
			calendar.set(Calendar.DAY_OF_MONTH, Math.min(view_days.getCurrentItem()+1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
			int year = view_years.getCurrentItem()+1900;
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
				int month = view_months.getCurrentItem()+1;
				// The month here comes from the wheel's current item, not newValue; item 1 is
				// February.
				if(month==2){
					view_days.setAttribute(true, calendar.get(Calendar.DAY_OF_MONTH)
							,day ,new NumericWheelAdapter(1, 29, "%02d"));
				}else{
					view_days.setAttribute(true, calendar.get(Calendar.DAY_OF_MONTH)
							,day ,new NumericWheelAdapter(1,calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
				}
			}else{
				int month = view_months.getCurrentItem()+1;
				if(month==2){
					view_days.setAttribute(true, calendar.get(Calendar.DAY_OF_MONTH)
							,day ,new NumericWheelAdapter(1, 28, "%02d"));
				}else{
					view_days.setAttribute(true, calendar.get(Calendar.DAY_OF_MONTH)
							,day ,new NumericWheelAdapter(1,calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
				}
			}
			view_days.invalidate();
		}
	};

	/**
	 * The day, hour, minute and second handlers only forward getCurrentTime and change no other
	 * wheel.
	 */
	private NumericWheelView.OnWheelChangedListener onDayChangedListener = new NumericWheelView.OnWheelChangedListener() {

		@Override
		public void onChanged(NumericWheelView wheel, int oldValue, int newValue) {
			timeChangeListener.onTimeChange(getCurrentTime());
		}
	};
	
	private NumericWheelView.OnWheelChangedListener onHourChangedListener = new NumericWheelView.OnWheelChangedListener() {

		@Override
		public void onChanged(NumericWheelView wheel, int oldValue, int newValue) {
			timeChangeListener.onTimeChange(getCurrentTime());
		}
	};
	
	private NumericWheelView.OnWheelChangedListener onMinChangedListener = new NumericWheelView.OnWheelChangedListener() {

		@Override
		public void onChanged(NumericWheelView wheel, int oldValue, int newValue) {
			timeChangeListener.onTimeChange(getCurrentTime());
		}
	};
	
	private NumericWheelView.OnWheelChangedListener onSecChangedListener = new NumericWheelView.OnWheelChangedListener() {

		@Override
		public void onChanged(NumericWheelView wheel, int oldValue, int newValue) {
			timeChangeListener.onTimeChange(getCurrentTime());
		}
	};
	

	/**
	 * Every change handler calls this listener directly, so set it before the user can move a
	 * wheel.
	 */
	public void setTimeChangeListener(TimeChangeListener timeChangeListener) {
		this.timeChangeListener = timeChangeListener;
	}

	public CustomAccurateWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomAccurateWheel(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初始化响应控件
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// Wheels are looked up in the inflated layout, filled from the current time, given their
		// handlers and only then added to this view.
		this.context = context;
		// 加载布局文件
		view_Parent = View.inflate(this.context, R.layout.view_wheel_accurate,
				null);
		view_years = (NumericWheelView) view_Parent.findViewById(R.id.view_wheel_accurate1);
		view_months = (NumericWheelView) view_Parent.findViewById(R.id.view_wheel_accurate2);
		view_days = (NumericWheelView) view_Parent.findViewById(R.id.view_wheel_accurate3);
		view_hours = (NumericWheelView) view_Parent.findViewById(R.id.view_wheel_accurate4);
		view_mins = (NumericWheelView) view_Parent.findViewById(R.id.view_wheel_accurate5);
		view_secs = (NumericWheelView) view_Parent.findViewById(R.id.view_wheel_accurate6);
		// The seconds wheel is hidden but still filled and given a handler, and getCurrentTime
		// always writes 00 seconds.
		view_secs.setVisibility(View.GONE);
		year = context.getString(R.string.years);
		month = context.getString(R.string.moths);
		day = context.getString(R.string.days);
		hour = context.getString(R.string.hours);
		min = context.getString(R.string.mins);
		
		
		// Sets the shared calendar to now in GMT+08:00 before the wheels read from it.
		calendar.setTime(new Date());
		
		//年
		int year =  calendar.get(Calendar.YEAR)-1900+1;
		// The year argument is year - 1900 + 1, so 2024 passes 125; the adapter covers 1900 to
		// 2099.
		view_years.setAttribute(true,year,this.year, new NumericWheelAdapter(
				1900, 2099,"%02d"));
		
		//月
		int month = calendar.get(Calendar.MONTH)+1;
		// Calendar.MONTH is zero-based, so March (2) passes 3.
		view_months.setAttribute(true,month,this.month, new NumericWheelAdapter(
				1, 12,"%02d"));
		//日
		int maxday_of_month = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// The day range uses the current month's real length, so today in February of a leap year
		// gives 1 to 29.
		view_days.setAttribute(true,day,this.day, new NumericWheelAdapter(
				1, maxday_of_month,"%02d"));
		//构造时
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// The hour and minute adapters run 0..23 and 0..59, so item 0 reads as 0 (midnight).
		view_hours.setAttribute(true,hour+1,this.hour, new NumericWheelAdapter(
				0, 23,"%02d"));
		//构造分
		int min = calendar.get(Calendar.MINUTE);
		view_mins.setAttribute(true,min+1,this.min, new NumericWheelAdapter(
				0, 59,"%02d"));
		//构造秒
		int sec = calendar.get(Calendar.SECOND);
		// Seconds use a 1 to 60 adapter and pass the raw second with no offset, unlike hour and
		// minute.
		view_secs.setAttribute(true,sec,"", new NumericWheelAdapter(
				1, 60,"%02d"));
				
		
		view_years.addChangingListener(onYearChangedListener);
		view_months.addChangingListener(onMonthChangedListener);
		view_days.addChangingListener(onDayChangedListener);
		view_hours.addChangingListener(onHourChangedListener);
		view_mins.addChangingListener(onMinChangedListener);
		view_secs.addChangingListener(onSecChangedListener);
		// 添加进本类当中去
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view_Parent, params);
	}
	
	/**
	 * Expects "yyyy-MM-dd HH:mm:ss", for example "2024-03-05 09:07:00"; null or empty input
	 * changes nothing.
	 */
	public void setCurrentDate(String date){
		if(!TextUtils.isEmpty(date)){
			// A local calendar in the device's default time zone, not the shared GMT+08:00 one.
			Calendar calendar = Calendar.getInstance();
			try {
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
			} catch (ParseException e) {
				// On a parse failure the calendar keeps the current time, so the wheels are
				// refilled with now.
				e.printStackTrace();
			}
			//年
			int year =  calendar.get(Calendar.YEAR)-1900+1;
			// Refills every wheel with new adapters using the same offsets as init, so the day
			// range follows the parsed month.
			view_years.setAttribute(true,year,this.year, new NumericWheelAdapter(
					1900, 2099,"%02d"));
			
			//月
			int month = calendar.get(Calendar.MONTH)+1;
			view_months.setAttribute(true,month,this.month, new NumericWheelAdapter(
					1, 12,"%02d"));
			//日
			int maxday_of_month = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			view_days.setAttribute(true,day,this.day, new NumericWheelAdapter(
					1, maxday_of_month,"%02d"));
			//构造时
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			view_hours.setAttribute(true,hour+1,this.hour, new NumericWheelAdapter(
					0, 23,"%02d"));
			//构造分
			int min = calendar.get(Calendar.MINUTE);
			view_mins.setAttribute(true,min+1,this.min, new NumericWheelAdapter(
					0, 59,"%02d"));
			//构造秒
			int sec = calendar.get(Calendar.SECOND);
			view_secs.setAttribute(true,sec,"", new NumericWheelAdapter(
					1, 60,"%02d"));
		}
	}

	/**
	 * Builds an unpadded "y-M-d H:m:00" string, for example "2024-3-5 9:7:00". The year is index +
	 * 1900, month and day are index + 1, hour and minute are the index.
	 */
	public String getCurrentTime() {
		return new StringBuilder().append(view_years.getCurrentItem() + 1900).append("-")
				.append(view_months.getCurrentItem()+1).append("-")
				.append((view_days.getCurrentItem()+1)).append(" ")
				.append((view_hours.getCurrentItem()))
				.append(":").append((view_mins.getCurrentItem())).append(":").append("00").toString();
	}

	
	/**
	 * Unpadded "M/d" from month and day index + 1, for example "3/5".
	 */
	public String getCurrentDate() {
		return new StringBuilder().append(view_months.getCurrentItem()+1).append("/")
				.append((view_days.getCurrentItem()+1)).toString();
	}
	
	/**
	 * Unpadded "H:m" from the raw hour and minute indexes, for example "9:7".
	 */
	public String getCurrentClock() {
		return new StringBuilder().append((view_hours.getCurrentItem()))
				.append(":").append((view_mins.getCurrentItem())).toString();
	}
	
	/**
	 * Receives the getCurrentTime string after any wheel change.
	 */
	public interface TimeChangeListener{
		void onTimeChange(String time);
	}
}

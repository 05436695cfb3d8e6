/*
 * Shows a dialog with date and time pickers seeded from current and limits the date picker to the
 * days from begin's day to end. On confirm it combines both pickers, clamps the result into
 * begin..end and passes it, formatted, to the listener. The Calendar made in openDialog is shared
 * with the confirm handler, and the listener must be set before confirm is pressed.
 */
package com.minetro.util.wheel.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.minetro.R;
import com.minetro.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框，只能选 begin 到 end 之间的时间（毫秒），确认时回调 "yyyy-MM-dd HH:mm:ss"
 */
public class ChoiceDate
{
	public interface OnButtonClickListener
	{
		void onConfirm(String content);
	}

	private Context context;
	/**
	 * All three are epoch milliseconds; if begin were greater than end, the clamp on confirm would
	 * always return begin.
	 */
	private long begin, end, current;
	private boolean showTime;
	private OnButtonClickListener listener;

	/**
	 * showTime 为 false 时只选日期，时分沿用 current 的
	 */
	public ChoiceDate(Context context, long begin, long end, long current, boolean showTime)
	{
		this.context = context;
		this.begin = begin;
		this.end = end;
		this.current = current;
		this.showTime = showTime;
	}

	public void setOnButtonClickListener(OnButtonClickListener listener)
	{
		this.listener = listener;
	}

	public void openDialog()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_choice_date, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.cd_date);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.cd_time);
		// The confirm handler overwrites this calendar's date, hour and minute, but its seconds
		// and milliseconds stay those of current, so the formatted result keeps current's seconds.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(current);
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// bounds after the date. The calendar behind the picker refuses a min later than its
		// selected day at midnight, so the min is begin's day; the time is clamped on confirm
		Calendar beginDay = Calendar.getInstance();
		beginDay.setTimeInMillis(begin);
		// For example, begin at 10:00 on 6 May gives a minimum of 00:00 on 6 May, so that day
		// stays selectable even though its early hours are out of range.
		beginDay.set(beginDay.get(Calendar.YEAR), beginDay.get(Calendar.MONTH), beginDay.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		beginDay.set(Calendar.MILLISECOND, 0);
		datePicker.setMaxDate(end);
		datePicker.setMinDate(beginDay.getTimeInMillis());
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		// When hidden, the time picker still holds current's hour and minute, and confirm reads
		// them back, so a date-only choice keeps current's time of day.
		timePicker.setVisibility(showTime ? View.VISIBLE : View.GONE);

		new AlertDialog.Builder(context).setView(view)
				.setNegativeButton(Utils.getAppString("fc_cancel"), null)
				.setPositiveButton(Utils.getAppString("fc_confirm"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						// With begin 10:00:00 and end 18:00 on the same day, a choice of 09:08
						// passes min unchanged, then max raises it to begin, so the listener gets
						// 10:00:00.
						long time = Math.max(begin, Math.min(end, calendar.getTimeInMillis()));
						listener.onConfirm(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(time));
					}
				}).show();
	}
}

/*
 * Builds and shows a dialog whose DatePicker starts at a date parsed from text. On confirm it
 * writes the picked date back into an EditText in the same pattern, so the field can be reopened
 * with its own value.
 */
package com.dorsario.wyyf.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.dorsario.wyyf.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择框，选定的日期以 yyyy年MM月dd日 写入输入框
 */
public class DatePickDialogUtil {

	private Activity activity;
	private String initDate;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");

	public DatePickDialogUtil(Activity activity, String initDate) {
		this.activity = activity;
		this.initDate = initDate;
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.datepicker);
		// 初始日期解析失败时停在今天
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(initDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar and DatePicker both count months from 0, so the month passes through unchanged.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		// show() displays the dialog before it is returned; the cancel button has no listener and
		// only closes it.
		return new AlertDialog.Builder(activity).setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar picked = Calendar.getInstance();
						// Only year, month and day are set; the current time of day remains but is
						// not part of the output format.
						picked.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth());
						inputDate.setText(format.format(picked.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}

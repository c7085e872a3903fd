/*
 * Builds and shows a one-date picker dialog. The picker starts at the given text date, and "设置"
 * writes the chosen date back into the target TextView in the same pattern.
 */
package com.dalvodor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodor.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker dialog that starts on a given "yyyy-MM-dd" date and writes the chosen date,
 * in the same form, into a TextView when "设置" is tapped.
 */
public class DateTimePickDialogUtil {
	private final Activity activity;
	private final String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.date_picker, null);
		final DatePicker datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.new_act_date_picker);
		// A fixed locale keeps the digits and pattern the same on every device; the same formatter
		// later writes the result.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		try {
			// Only a date given in the right pattern moves the picker; anything else, null
			// included, is caught.
			calendar.setTime(sdf.parse(initDateTime));
		} catch (Exception e) {
			// an unreadable start date leaves the picker on today
		}
		// Calendar months count from 0, as DatePicker expects, so the month is passed without
		// shifting.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		// The title shows the start text as given, even when it could not be parsed.
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Calendar chosen = Calendar.getInstance();
						// Hour and minute keep the current time but the pattern drops them; month
						// index 0 is written as "01".
						chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						inputDate.setText(sdf.format(chosen.getTime()));
					}
				})
				.setNegativeButton("取消", null).show();
		return dialog;
	}
}

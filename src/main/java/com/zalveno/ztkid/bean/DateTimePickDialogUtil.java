package com.zalveno.ztkid.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.zalveno.ztkid.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date-and-time picker dialog. It opens at initDateTime ("yyyy-MM-dd HH:mm"; the current time if
 * that does not parse), shows the chosen value as its title, and on "设置" writes it into the
 * EditText as "yyyy-MM-dd HH:mm:00", the form the clock fields are prefilled with.
 */
public class DateTimePickDialogUtil {
    private final Activity activity;
    private final String initDateTime;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog ad;

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    /** Shows the picker; "设置" writes the chosen date and time into inputDate. */
    public void dateTimePicKDialog(final EditText inputDate) {
        View layout = activity.getLayoutInflater().inflate(R.layout.datetimepickdialogutil_layout, null);
        datePicker = (DatePicker) layout.findViewById(R.id.datetimepickdialogutil_datepicker);
        timePicker = (TimePicker) layout.findViewById(R.id.datetimepickdialogutil_timepicker);

        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(initDateTime));
        } catch (ParseException e) {
            // Keeps the current time.
        }
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        ad.setTitle(selected());
                    }
                });
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                ad.setTitle(selected());
            }
        });

        ad = new AlertDialog.Builder(activity)
                .setTitle(selected())
                .setView(layout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        inputDate.setText(selected() + ":00");
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** The pickers' value as "yyyy-MM-dd HH:mm". */
    private String selected() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute());
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(calendar.getTime());
    }
}

/*
 * Lets the user pick a date inline and a time from a dialog, then sends the combined text to the
 * host activity through OnAnswerUpdated. The year to min fields hold the current selection, start
 * at the present time and are shared by the date listener and the time dialog, so each callback
 * rebuilds the whole string from the latest values of both.
 */
package com.galberia.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galberia.R;

import java.util.Calendar;

/**
 * Show the date time answer keypad to the fill in the questionnaire
 */
public class DateTimeFragment extends Fragment {

	/**
	 * Root view the fragment
	 */
	private View viewRoot = null;
	private Button btnTimePicker;
	private String response = null;
	private String format = "";
	private Context context;
	private int year;
	private int month;
	private int day;
	private int min;
	private int hour;
	/**
	 * Interface which any fragment activity using this fragment must implement.
	 * Method implementers need to update the response as per the action on this fragment.
	 */
	private OnAnswerUpdated onOptionClicked = null;
	private DatePicker datePicker = null;

	/**
	 * Listener to assist in the date selection.
	 */
	private DatePicker.OnDateChangedListener dateSetListener = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			onOptionClicked = (OnAnswerUpdated)activity;
			onOptionClicked.onInputTextRemoved();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onDataPass");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewRoot = inflater.inflate(R.layout.fragment_date_time, container, false);
		datePicker = (DatePicker)viewRoot.findViewById(R.id.additional_info_datePicker);
		btnTimePicker = (Button)viewRoot.findViewById(R.id.btn_setTime);
        // Kept for the Toast and TimePickerDialog, which are created later inside click callbacks.
        context = getActivity();

		Calendar calender = Calendar.getInstance();
		year = calender.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so the strings below add one: index 0 prints as "01".
		month = calender.get(Calendar.MONTH);
		day = calender.get(Calendar.DAY_OF_MONTH);
		hour = calender.get(Calendar.HOUR_OF_DAY);
		min = calender.get(Calendar.MINUTE);

		// Only stored; the activity gets a response only after the date changes or a time is set.
		// Hour and minute are not padded, so 9:05 prints as "9:5 AM".
		response = year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", day)+ " "  + hour + ":" + min + " "+ showTime(hour, min);
		
		/**
		 * Custom listener to update the response on inputting the date
		 */
		dateSetListener = new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				DateTimeFragment.this.year = year;
				DateTimeFragment.this.month = monthOfYear;
				DateTimeFragment.this.day = dayOfMonth;
				
				// Unlike the time callback, this string ends with a space and no AM/PM suffix.
				response = DateTimeFragment.this.year + "-" + String.format("%02d", DateTimeFragment.this.month + 1) + "-" + String.format("%02d", DateTimeFragment.this.day)+ " " + hour + ":" + min + " ";
				onOptionClicked.onAddedTextInInput(response);
			}
		};
	
		/**
		 * Initialise DatePicker with dateSetListener
		 */
		datePicker.init(year, month, day, dateSetListener);
		
		/**
		 * Pop-up for time picker
		 */
        btnTimePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // These locals shadow the fields, so the dialog always opens at the current clock
                // time, not the last chosen one; false requests a 12-hour view.
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int min = c.get(Calendar.MINUTE);
                TimePickerDialog tpd = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        DateTimeFragment.this.hour = hourOfDay;
                        DateTimeFragment.this.min = minute;
                        // year, month and day here are the fragment's fields, so a date picked
                        // earlier is kept alongside the new time.
                        response = year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", day)+ " " + hourOfDay + ":" + DateTimeFragment.this.min + " "+ showTime(hourOfDay, DateTimeFragment.this.min);
                        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                        onOptionClicked.onAddedTextInInput(response);
                    }
                }, hour, min, false);

                tpd.setTitle("Select Time");
                tpd.show();

            }
        });
        return viewRoot;
	}

    /**
     * Maps 0 to 11 to "AM" and 12 to 23 to "PM", e.g. 0 gives "AM" and 12 gives "PM"; the result
     * is also stored in format.
     */
    public String showTime(int hour, int min) {

        if (hour == 0) {
            format = "AM";
        } else if (hour == 12) {
            format = "PM";
        } else if (hour > 12) {
            format = "PM";
        } else {
            format = "AM";
        }
        return format;
    }
}

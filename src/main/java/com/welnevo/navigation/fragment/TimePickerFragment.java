/*
 * Shows a time picker that opens at the current time and hands the chosen hour and minute to the
 * target fragment. It does this by calling the target's onActivityResult with RESULT_OK, a "time"
 * extra and the target request code.
 */
package com.welnevo.navigation.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.welnevo.navigation.model.DateTime;

import java.util.Calendar;

/**
 * Диалог выбора времени; результат передается целевому фрагменту.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public TimePickerFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog opens at the device's current time, in 24-hour mode when the system setting
        // uses it.
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Holds only the picked hour and minute.
        DateTime dateTime = new DateTime(hourOfDay, minute);
        Intent data = new Intent();
        data.putExtra("time", dateTime);
        // Called directly, with no activity result involved, so a target fragment must be set
        // before show; TimeIntervalFragment uses request codes 2 and 3.
        getTargetFragment().onActivityResult(getTargetRequestCode(),
                Activity.RESULT_OK,
                data
        );
    }
}

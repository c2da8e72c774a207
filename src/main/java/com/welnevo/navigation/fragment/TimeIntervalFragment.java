/*
 * Lets the user pick the start and end dates and times of a period through picker dialogs, and
 * keeps the choice in two DateTime objects that callers read through the getters. The request
 * codes 0 to 3 mean begin date, end date, begin time and end time. They are shared by onClick,
 * which opens a picker with this fragment as target, by onActivityResult, which merges the picked
 * part into the matching DateTime, and by setDateText and setTimeText, which update the matching
 * field.
 */
package com.welnevo.navigation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.welnevo.navigation.R;
import com.welnevo.navigation.model.DateTime;

public class TimeIntervalFragment extends Fragment implements View.OnClickListener {


    EditText beginDateEdit;
    EditText endDateEdit;
    EditText beginTimeEdit;
    EditText endTimeEdit;

    /**
     * Starts from new DateTime objects in bindViews and is then changed in place by each pick.
     */
    private DateTime beginInterval;
    private DateTime endInterval;

    public TimeIntervalFragment() {
    }

    private void bindViews(View rootView) {
        beginTimeEdit = rootView.findViewById(R.id.et_beginningTime);
        beginTimeEdit.setOnClickListener(this);
        endTimeEdit = rootView.findViewById(R.id.et_endingTime);
        endTimeEdit.setOnClickListener(this);
        endDateEdit = rootView.findViewById(R.id.et_endingDate);
        endDateEdit.setOnClickListener(this);
        beginDateEdit = rootView.findViewById(R.id.et_beginningDate);
        beginDateEdit.setOnClickListener(this);

        // The begin and end values differ only in the constructor flag, and the fields start out
        // with their text.
        beginInterval = new DateTime(false);
        endInterval = new DateTime(true);

        setDateText(beginInterval.toShortDate(), 0);
        setDateText(endInterval.toShortDate(), 1);

        setTimeText(beginInterval.getTimeString(), 2);
        setTimeText(endInterval.getTimeString(), 3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_time_interval, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Возвращает начало периода.
     */
    public DateTime getBeginInterval() {
        return beginInterval;
    }

    /**
     * Возвращает конец периода.
     */
    public DateTime getEndInterval() {
        return endInterval;
    }


    @Override
    public void onClick(View v) {
        // Each field opens a new picker whose target request code tells onActivityResult which
        // value to update.
        switch (v.getId()) {
            case R.id.et_beginningDate:
                DatePickerFragment beginDatePickerFragment = new DatePickerFragment();
                beginDatePickerFragment.setTargetFragment(this, 0);
                beginDatePickerFragment.show(getFragmentManager(), "datePicker");
                break;
            case R.id.et_beginningTime:
                TimePickerFragment beginTimePickerFragment = new TimePickerFragment();
                beginTimePickerFragment.setTargetFragment(this, 2);
                beginTimePickerFragment.show(getFragmentManager(), "timePicker");
                break;
            case R.id.et_endingDate:
                DatePickerFragment endDatePickerFragment = new DatePickerFragment();
                endDatePickerFragment.setTargetFragment(this, 1);
                endDatePickerFragment.show(getFragmentManager(), "datePicker");
                break;
            case R.id.et_endingTime:
                TimePickerFragment endTimePickerFragment = new TimePickerFragment();
                endTimePickerFragment.setTargetFragment(this, 3);
                endTimePickerFragment.show(getFragmentManager(), "timePicker");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with null data or a code other than RESULT_OK leaves both values and all fields
        // unchanged.
        if (data != null && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    DateTime dateTime = data.getParcelableExtra("date");
                    // A picked date is passed as the first argument with null for the time; a
                    // picked time is passed as the second argument with null for the date.
                    beginInterval.setFrom(dateTime, null);
                    // The field shows the picked date itself, not the merged interval.
                    setDateText(dateTime.toShortDate(), requestCode);
                    break;
                case 1:
                    dateTime = data.getParcelableExtra("date");
                    endInterval.setFrom(dateTime, null);
                    setDateText(dateTime.toShortDate(), requestCode);
                    break;
                case 2:
                    // The "time" key matches the extra written by TimePickerFragment.onTimeSet.
                    dateTime = data.getParcelableExtra("time");
                    beginInterval.setFrom(null, dateTime);
                    setTimeText(dateTime.getTimeString(), requestCode);
                    break;
                case 3:
                    dateTime = data.getParcelableExtra("time");
                    endInterval.setFrom(null, dateTime);
                    setTimeText(dateTime.getTimeString(), requestCode);
                    break;
            }
        }
    }

    /**
     * Codes other than 2 and 3 are ignored; setDateText likewise handles only 0 and 1.
     */
    private void setTimeText(String time, int requestCode) {
        switch (requestCode) {
            case 2:
                beginTimeEdit.setText(time);
                break;
            case 3:
                endTimeEdit.setText(time);
        }
    }

    private void setDateText(String date, int requestCode) {
        switch (requestCode) {
            case 0:
                beginDateEdit.setText(date);
                break;
            case 1:
                endDateEdit.setText(date);
        }
    }

}

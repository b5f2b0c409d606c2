package com.raldatro.notes;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

//Date picker dialog fragment class
public class DatePickerFragment extends DialogFragment
implements DatePickerDialog.OnDateSetListener {

  //Overriden method onCreateDialog
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    //Used to get current calendar instance
    Calendar calendar = Calendar.getInstance();

    //Current year
    int year = calendar.get(Calendar.YEAR);

    //Current month
    int month = calendar.get(Calendar.MONTH);

    //current Day
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    //Creating the instance of DatePickerDialog and returning it
    return new DatePickerDialog(getActivity(), this, year, month, day);
  }

  //The selected date is not used
  @Override
  public void onDateSet(DatePicker view, int year, int month, int day) { 
  }
}

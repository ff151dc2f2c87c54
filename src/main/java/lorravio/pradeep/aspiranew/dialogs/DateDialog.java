/*
 * Opens a date picker preset from a text view's dd-MM-yyyy text, or from today, and writes the
 * picked date back into that view in the same format. The fragment is retained, and the
 * constructor keeps the target view, which onDateSet looks up again when needed.
 */
package lorravio.pradeep.aspiranew.dialogs;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewCompat;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date Picker Dialog
 */
@SuppressLint("ValidFragment")
public class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener{

    private TextView dateEditText;
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
    Context context;
    public DateDialog(Context context, TextView dateEditText) {
        this.context = context;
        this.dateEditText = dateEditText;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Empty or unparseable text leaves the calendar at the current date; a parse failure
            // is only logged.
            if (!dateEditText.getText().toString().isEmpty())
                calendar.setTime(sdf.parse(dateEditText.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, which is also what DatePickerDialog expects.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), this, year, month, day);
        // Dates after the current moment cannot be chosen.
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        return mDatePicker;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The month is zero-based, so one is added. The string is built without padding, and the
        // parse-and-format round trip below pads it: for example, day 5 and month index 2 become
        // 05-03 before the year.
        String date = day + "-" + (month+1) + "-" + year;
        // The retained dialog outlives a rotation: once the picking screen's view is gone, the date goes to the one shown now.
        if (!ViewCompat.isAttachedToWindow(dateEditText))
            dateEditText = (TextView) getActivity().findViewById(dateEditText.getId());
        try {
            Date d = sdf.parse(date);
            dateEditText.setText(sdf.format(d));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}

/*
 * Static helpers the screens share: modal dialogs, toasts, keyboard hiding, connectivity and
 * external-storage checks, and day-month-year date handling. The only shared state is the static
 * progressDialog. showLoadingDialog replaces it and hideLoadingDialog clears it, so at most one
 * loading dialog is tracked at a time and showing a new one first dismisses the old.
 */
package lorravio.pradeep.aspiranew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

// Static helpers shared by the screens: dialogs, toasts, connectivity, dates, storage.
public class Utils {

    /**
     * getMonthDates and getDateFromString both use this pattern, so dates are written and read in
     * the same day-month-year order.
     */
    private static final String DATE_FORMAT = "dd-MM-yyyy";
    /**
     * The one loading dialog tracked across all screens. It keeps a reference to the Context it
     * was built with until hideLoadingDialog sets it back to null.
     */
    private static ProgressDialog progressDialog;

    public static boolean isMarshmallowOS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isEmpty(String text) {
        // Null and whitespace-only text both count as empty. The null check short-circuits before
        // trim can run.
        return text == null || text.trim().length() == 0;
    }

    public static void hideKeyBoard(Activity activity) {
        // Returns quietly for a null activity. It also does nothing when no view has focus,
        // because the window token comes from the focused view.
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void alertDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        // The dialog is not cancelable, so back or an outside tap cannot close it; only OK does.
        // With a null okListener, OK just dismisses.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", okListener)
                .show();
    }

    public static void contactHOalertDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle("Contact HO")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", okListener)
                .show();
    }

    public static void twoButtonDialog(Context context, String message, String yes, String no,
                                       final View.OnClickListener yesListener, final View.OnClickListener noListener) {
        // The View listeners are adapted to dialog buttons and are called with a null View, so
        // they must not read their argument. A null listener is skipped and its button only
        // dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (yesListener != null) {
                            yesListener.onClick(null);
                        }
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (noListener != null) {
                            noListener.onClick(null);
                        }
                    }
                })
                .show();
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLoadingDialog(Context context, String message, boolean cancelable) {
        // Dismisses any dialog already tracked first, so a second call never leaves an earlier
        // dialog showing with nothing left to close it.
        hideLoadingDialog(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static void hideLoadingDialog(Context context) {
        // Clears the reference even when the dialog was already dismissed, so the next show starts
        // fresh. The context argument is not read.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // The first and the last day of the current month, as dd-MM-yyyy.
    public static String[] getMonthDates() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set before the month's maximum is read, so the month stays put. In a 30-day
        // month the second set picks day 30, giving 01-MM-yyyy and 30-MM-yyyy.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String first = format.format(calendar.getTime());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new String[]{first, format.format(calendar.getTime())};
    }

    public static Calendar getDateFromString(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // When the text does not parse, the stack trace is printed and the returned calendar
            // still holds the current date and time.
            calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Read-only media also counts as available. isExternalStorageReadOnly tells whether
        // writing is possible.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }
}

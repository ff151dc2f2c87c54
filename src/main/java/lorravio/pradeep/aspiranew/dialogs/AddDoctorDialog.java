/*
 * Shows a borderless dialog with three text fields and two buttons, and hands the entered doctor
 * name, speciality and town to a listener. onCreateDialog builds the window and binds the fields
 * and click handlers. onClick then either closes the dialog, or checks the fields through
 * checkValidation and, when all are filled, calls the listener and closes. The instance is
 * retained across configuration changes, and onDestroyView keeps the retained dialog from closing
 * when its view is torn down.
 */
package lorravio.pradeep.aspiranew.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import lorravio.pradeep.aspiranew.R;
import lorravio.pradeep.aspiranew.Utils;

/**
 * Dialog to add new doctor
 */
public class AddDoctorDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Sets the listener on the new instance, but onCreateDialog later replaces it with the host
     * activity. The host must therefore implement AddDoctorInterface, or the cast there throws
     * ClassCastException.
     */
    public static AddDoctorDialog newInstance(AddDoctorInterface listener){
        AddDoctorDialog addDrDialog = new AddDoctorDialog();
        addDrDialog.setAddListener(listener);
        return addDrDialog;
    }
    private EditText doctNameEdt;
    private EditText specialityEdt;
    private EditText townEdt;
    private LinearLayout addDoctorBtn;
    private LinearLayout cancelBtn;

    public interface AddDoctorInterface{
        void onDoctorEntered(String doctName, String specialty, String town);
    }

    public AddDoctorInterface mListener;

    private void setAddListener(AddDoctorInterface listener){
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // llOne acts as cancel and llTwo as add, matching the buttons bound in onCreateDialog.
        switch(v.getId()){
            case R.id.llOne:
                dismiss();
                break;
            case R.id.llTwo:
                // A non-empty message means a field is blank, so it is shown and the dialog stays
                // open for the user to fill the field in.
                if (checkValidation()!=null && !checkValidation().equalsIgnoreCase(""))
                    Utils.alertDialog(getActivity(), checkValidation(), null);
                else {
                    mListener.onDoctorEntered(doctNameEdt.getText().toString(),
                            specialityEdt.getText().toString(), townEdt.getText().toString());
                    dismiss();
                }
                break;
        }
    }

    /**
     * Checks the fields in the order name, speciality, town and reports only the first blank one;
     * an empty string means all three hold text. Text made only of spaces counts as filled, since
     * TextUtils.isEmpty checks length only.
     */
    private String checkValidation(){
        String errorMessage = "";
        if (TextUtils.isEmpty(doctNameEdt.getText().toString())){
            errorMessage = "Please enter doctor name";
        } else if(TextUtils.isEmpty(specialityEdt.getText().toString())){
            errorMessage = "Please enter speciality";
        } else if(TextUtils.isEmpty(townEdt.getText().toString())){
            errorMessage = "Please enter town";
        }
        return errorMessage;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        // The retained dialog is built again for each new host activity, which takes the doctor.
        mListener = (AddDoctorInterface) getActivity();
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_add_doctor);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow()
                .getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The window takes 90 percent of the screen width, for example 972 pixels on a 1080-pixel
        // display, and its height wraps the content; lp.width is set, but only lp.height is used
        // here.
        dialog.getWindow().setLayout((int)((getActivity().getResources().getDisplayMetrics().widthPixels)*0.9), lp.height);
        dialog.show();

        doctNameEdt = dialog.findViewById(R.id.et_doctor_name);
        specialityEdt = dialog.findViewById(R.id.et_doctor_speciality);
        townEdt = dialog.findViewById(R.id.et_doctor_town);

        cancelBtn = dialog.findViewById(R.id.llOne);
        cancelBtn.setOnClickListener(this);

        addDoctorBtn = dialog.findViewById(R.id.llTwo);
        addDoctorBtn.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from closing itself when its view
        // is destroyed during a configuration change.
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}

/*
 * Shows a full-screen, title-less dialog with three divisions. Tapping one passes "AR", "COPD" or
 * "Asthama" to the listener and then closes the dialog. The listener travels in the arguments
 * Bundle as a Parcelable: newInstance writes it and onCreateDialog reads it back.
 */
package lorravio.pradeep.aspiranew;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class DivisionsDialog extends DialogFragment {

    private RelativeLayout ARRelay;
    private RelativeLayout COPDRelay;
    private RelativeLayout AstamaRelay;


    /**
     * Stores the listener under "listener", the key onCreateDialog reads. The dialog must be built
     * through this method so that getArguments() holds the listener.
     */
    public static DivisionsDialog newInstance(NavigateDialogListener listener) {
        DivisionsDialog divisionsdialog = new DivisionsDialog();
        Bundle args = new Bundle();
        args.putParcelable("listener", listener);
        divisionsdialog.setArguments(args);
        return divisionsdialog;

    }

    /**
     * Extends Parcelable so an implementation can be placed in the arguments Bundle.
     */
    public interface NavigateDialogListener extends Parcelable {
        void onClickDivision(String division);
    }

    public NavigateDialogListener mListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps this fragment instance, and with it mListener, when the activity is recreated.
        setRetainInstance(true);
        mListener = getArguments().getParcelable("listener");
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.divisions_dialog);
        // A transparent window background leaves the layout's own drawing as the only visible
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       dialog.show();


        ARRelay = (RelativeLayout) dialog.findViewById(R.id.arRelay);
        COPDRelay = (RelativeLayout) dialog.findViewById(R.id.copdRelay);
        AstamaRelay = (RelativeLayout) dialog.findViewById(R.id.astamaRelay);


        ARRelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClickDivision("AR");
                dismiss();
            }
        });
        COPDRelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClickDivision("COPD");
                dismiss();
            }
        });
        AstamaRelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClickDivision("Asthama");
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onDestroy() {

        // Clears the dismiss message of a retained fragment's dialog during teardown, so the
        // dismissal is not reported through that message.
        if ((getDialog() != null) && getRetainInstance()) {
            Dialog dialog = getDialog();
            dialog.setDismissMessage(null);
        }

        super.onDestroy();
    }
}

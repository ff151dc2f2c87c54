/*
 * Shows the landing screen. It reads the signed-in user's designation, name and HQ from the
 * aspira_credentials preferences, greets the user, and wires each tile and button to swap a
 * destination fragment into the R.id.frame container. Which fragment a tile opens depends on the
 * designation string, compared case-insensitively, and some tiles do nothing for designations they
 * don't list. Every swap is a replace added to the back stack, so Back returns here. The
 * designation is stored in a field that the click listeners read at click time, and
 * click_myactivities offers a similar routing from a dialog.
 */
package lorravio.pradeep.aspiranew;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class Home extends Fragment {
    ImageButton patientsButton;
    ImageButton myActivitiesButton;
    ImageButton competitionButton;
    ImageButton reportsButton;
    ImageButton inputOfMonthButton;
    TextView personNameText;
    /**
     * Designation read from preferences in onCreateView. It is an empty string when none is
     * stored, and an empty string matches none of the named branches below.
     */
    String designation;
    SharedPreferences preferences;

    /**
     * Held in a field so the dialog's item listeners can dismiss it after navigating.
     */
    Dialog dialog;
    Button contactus,changepassword;
    ImageButton menuButton3,menuButton7,menuButton8,menuButton9, menuButton10,menuButton11,menuButton12;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are re-read each time the view is created. A designation or name saved after
        // login shows up the next time this screen is built, not while it is on screen.
        preferences=getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        designation=preferences.getString("designation","");
        // Missing values fall back to "Guest" for the name and to empty strings otherwise, giving
        // "Welcome Guest | HQ:" when nothing is stored.
        String mrname = preferences.getString("mrname","Guest");
        String emphq=preferences.getString("emphq","");

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.home_layout_new, container, false);
        getActivity().setTitle("ASPIRA");
        // Every id below must exist in home_layout_new. A missing one returns null, and the
        // setOnClickListener calls further down would then throw.
        inputOfMonthButton = (ImageButton) v.findViewById(R.id.myiom);
        patientsButton = (ImageButton) v.findViewById(R.id.myrog);
        myActivitiesButton = (ImageButton) v.findViewById(R.id.myact);
        competitionButton = (ImageButton) v.findViewById(R.id.mycomp);
        reportsButton = (ImageButton) v.findViewById(R.id.mypob);
        changepassword=(Button)v.findViewById(R.id.changepassword);
        contactus=(Button)v.findViewById(R.id.contactus);

        personNameText = (TextView) v.findViewById(R.id.personname);
        personNameText.setText("Welcome "+mrname +" | HQ:"+ emphq);

        // Input of month and competition open the same screen for every designation.
        inputOfMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Input_of_month fm = new Input_of_month();
                getFragmentManager().beginTransaction().replace(R.id.frame, fm).addToBackStack(null).commit();
            }
        });

        patientsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only RSM, SBM and SM open PatientsScreenDet, and SBO opens RxGaHome. Any other
                // designation, such as ZBM or an empty one, leaves the click with no effect.
                if (designation.equalsIgnoreCase("RSM")){
                    PatientsScreenDet fm = new PatientsScreenDet();
                    getFragmentManager().beginTransaction().replace(R.id.frame, fm).addToBackStack(null).commit();

                }
                else if (designation.equalsIgnoreCase("SBM")){
                    PatientsScreenDet fm = new PatientsScreenDet();
                    getFragmentManager().beginTransaction().replace(R.id.frame, fm).addToBackStack(null).commit();

                }

                else if (designation.equalsIgnoreCase("SM")){
                    PatientsScreenDet fm = new PatientsScreenDet();
                    getFragmentManager().beginTransaction().replace(R.id.frame, fm).addToBackStack(null).commit();

                }
                else if (designation.equalsIgnoreCase("SBO")){
                    RxGaHome fm = new RxGaHome();
                    getFragmentManager().beginTransaction().replace(R.id.frame, fm).addToBackStack(null).commit();

                }

            }
        });

        myActivitiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SBM, RSM, ZBM and SM all go through setFragment to the same SBM_RSM_MyActivities
                // screen, and SBO gets MyActivities3. Any other value does nothing.
                if (designation.equalsIgnoreCase("SBM")) {
                    setFragment(new SBM_RSM_MyActivities());

                } else if (designation.equalsIgnoreCase("RSM")) {
                    setFragment(new SBM_RSM_MyActivities());
                } else if (designation.equalsIgnoreCase("ZBM")) {
                    setFragment(new SBM_RSM_MyActivities());
                } else if (designation.equalsIgnoreCase("SM")) {
                    setFragment(new SBM_RSM_MyActivities());
                }else if (designation.equalsIgnoreCase("SBO")){
                    MyActivities3 fm = new MyActivities3();
                    getFragmentManager().beginTransaction().replace(R.id.frame, fm).addToBackStack(null).commit();

                }
            }
        });


        competitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Comptetion fm = new Comptetion();
                getFragmentManager().beginTransaction().replace(R.id.frame, fm).addToBackStack(null).commit();
            }
        });

        reportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fm = getFragmentManager();
                Fragment f=null;

                // Unlike the other role-based tiles, this one always navigates. RSM and SBM get
                // their own report screens, and NSM, HO and ZBM share NSMReports. Any other value,
                // for example SBO or an empty designation, falls through to POBValue.
                if (designation.equalsIgnoreCase("RSM"))
                    f=new RSMReports();
                else if (designation.equalsIgnoreCase("SBM"))
                    f=new SBMReports();
                else if (designation.equalsIgnoreCase("NSM") ||designation.equalsIgnoreCase("HO")||designation.equalsIgnoreCase("ZBM"))
                    f=new NSMReports();
                else
                    f = new POBValue();


                fm.beginTransaction().replace(R.id.frame,f).addToBackStack(null).commit();
            }
        });

        // Change password and contact us are offered to every designation and stack the same way
        // as the tiles.
        changepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePassword cp=new ChangePassword();
                getFragmentManager().beginTransaction().replace(R.id.frame,cp).addToBackStack(null).commit();
            }
        });

        contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUS cp=new ContactUS();
                getFragmentManager().beginTransaction().replace(R.id.frame,cp).addToBackStack(null).commit();
            }
        });

        return v;
    }

    /**
     * Builds and shows a dialog of activity choices for the given designation, which shadows the
     * field so the caller decides which role's menu appears. employee_reports starts hidden and
     * rsm_roi gets a fixed label. The branches below then hide items and attach listeners, and
     * each listener swaps in a screen via setFragment and then dismisses the dialog. A designation
     * matching none of the branches shows the dialog with no item listeners attached.
     */
    public void click_myactivities(String designation){
        dialog=new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.show_myactivities_dialog);
        // Cancelable, so Back or a tap outside closes it without navigating.
        dialog.setCancelable(true);


        TextView employee_reports=(TextView)dialog.findViewById(R.id.employee_reports);
        TextView rsm_activity=(TextView)dialog.findViewById(R.id.rsm_activity);
        TextView rsm_roi=(TextView)dialog.findViewById(R.id.rsm_roi);
        rsm_roi.setText("RSM Super core 100 & ID's Doctors");


        employee_reports.setVisibility(View.GONE);

        // The literals here are lower case, but equalsIgnoreCase makes them match the upper-case
        // values used elsewhere too.
        if (designation.equalsIgnoreCase("rsm")){
            rsm_roi.setVisibility(View.GONE);

            rsm_activity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFragment(new SBM_RSM_MyActivities());
                    dialog.dismiss();

                }
            });

            rsm_roi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFragment(new ROI_RSM_MyActivities());
                    dialog.dismiss();

                }
            });
        }

        else if (designation.equalsIgnoreCase("sbm")){

            // SBM and SM get identical setups. rsm_roi is hidden, the employee item is relabelled
            // and routed to MyActivities_for_SBM, and the activity item is routed to
            // SBM_RSM_MyActivities.
            rsm_roi.setVisibility(View.GONE);
            employee_reports.setText("Manager Super 100");

            employee_reports.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFragment(new MyActivities_for_SBM());
                    dialog.dismiss();

                }
            });

            rsm_activity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFragment(new SBM_RSM_MyActivities());
                    dialog.dismiss();
                }
            });
        }

        else if (designation.equalsIgnoreCase("sm")){

            rsm_roi.setVisibility(View.GONE);
            employee_reports.setText("Manager Super 100");

            employee_reports.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFragment(new MyActivities_for_SBM());
                    dialog.dismiss();

                }
            });

            rsm_activity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFragment(new SBM_RSM_MyActivities());
                    dialog.dismiss();
                }
            });
        }

        else if (designation.equalsIgnoreCase("zbm")){

            // ZBM is the one branch that leaves rsm_roi visible. Its employee item is relabelled
            // and leads to RSM_MyActivities_Reports.
            employee_reports.setText("RSM Super Core 100 Reports");

            employee_reports.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFragment(new RSM_MyActivities_Reports());
                    dialog.dismiss();

                }
            });

            rsm_activity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFragment(new SBM_RSM_MyActivities());
                    dialog.dismiss();
                }
            });
        }

        dialog.show();

    }

    /**
     * Shared navigation helper. It replaces whatever occupies R.id.frame with f and records the
     * transaction on the back stack, so Back restores the previous screen. commit is asynchronous,
     * so the swap happens on a later main-thread pass, and committing after the host activity has
     * saved its state throws IllegalStateException.
     */
    public void setFragment(Fragment f ){

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.frame,f).addToBackStack(null).commit();
    }
}

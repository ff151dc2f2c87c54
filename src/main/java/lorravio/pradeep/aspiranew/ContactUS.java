/*
 * Sets the activity title and inflates the static contact layout; it holds no state and loads
 * nothing.
 */
package lorravio.pradeep.aspiranew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Home's contact screen; its lines are string resources (home_contact_*).
public class ContactUS extends Fragment {

    public ContactUS() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set on each view creation, so coming back through the back stack restores
        // it.
        getActivity().setTitle("Contact Us");
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }
}

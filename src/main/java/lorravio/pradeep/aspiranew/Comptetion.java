/*
 * Builds two tabs in code and swaps a fresh child fragment into comp_frame each time a tab is
 * selected. Tab 0 is shown when the view is created.
 */
package lorravio.pradeep.aspiranew;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Home's competition screen: the zone's top performers of all brands (TabAllBrands) and of the EC
// brands (TabEmlClmp), one tab each; the shown tab answers the main menu's refresh.
public class Comptetion extends Fragment {

    public Comptetion() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comptetion, container, false);
        getActivity().setTitle("Competition");
        TabLayout tabs = (TabLayout) view.findViewById(R.id.comp_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.home_tab_all_brands));
        tabs.addTab(tabs.newTab().setText(R.string.home_tab_ec_brands));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
        // The first tab was selected as it was added, before the listener existed, so tab 0 has to
        // be shown here explicitly.
        showTab(0);
        return view;
    }

    /**
     * Position 0 gives TabAllBrands and any other position gives TabEmlClmp. replace drops the
     * previous child, so each switch builds a new fragment and keeps none of the old tab's state.
     */
    private void showTab(int position) {
        Fragment tab = position == 0 ? new TabAllBrands() : new TabEmlClmp();
        getChildFragmentManager().beginTransaction().replace(R.id.comp_frame, tab).commit();
    }
}

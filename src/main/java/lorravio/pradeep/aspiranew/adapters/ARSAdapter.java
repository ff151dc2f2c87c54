/*
 * Binds a list of ARSReport rows into a ListView and shows at most one row as selected with a
 * radio button. getView reuses recycled row views through a ViewHolder kept in the view's tag,
 * then fills the five text fields from the row's getters. setSelectedPosition stores the chosen
 * index and redraws, so only the row whose position matches is checked.
 */
package lorravio.pradeep.aspiranew.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import lorravio.pradeep.aspiranew.R;
import lorravio.pradeep.aspiranew.pojo.ARSReport;

import java.util.ArrayList;

public class ARSAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ARSReport> rowItems;
    /**
     * A value of -1 means no row is selected, since no list position ever equals it.
     */
    private int selectedPosition = -1;

    public ARSAdapter(Context context, ArrayList<ARSReport> items) {
        this.context = context;
        this.rowItems = items;
    }

    /* private view holder class */
    private class ViewHolder {
        RadioButton arsRadioBtn;
        TextView doctorTxt, planTxt, achievedTxt, pobTxt, balanceTxt;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a fresh row inflates its layout and looks up its views. A recycled row gets its
        // holder back from the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ars_layout, null);
            holder = new ViewHolder();

            holder.arsRadioBtn = (RadioButton) convertView.findViewById(R.id.ars_radio_btn);
            holder.planTxt = (TextView) convertView.findViewById(R.id.plan_txt);
            holder.achievedTxt = (TextView) convertView.findViewById(R.id.achiv_txt);
            holder.balanceTxt = (TextView) convertView.findViewById(R.id.balance_txt);
            holder.pobTxt = (TextView) convertView.findViewById(R.id.pob_txt);
            holder.doctorTxt = (TextView) convertView.findViewById(R.id.dr_name_txt);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        ARSReport rowItem = (ARSReport) getItem(position);
        holder.doctorTxt.setText(rowItem.getDoctorName());
        holder.planTxt.setText(rowItem.getPlan());
        holder.achievedTxt.setText(rowItem.getAchieved());
        holder.balanceTxt.setText(rowItem.getBalance());
        holder.pobTxt.setText(rowItem.getPob());

        // Set on every bind, because a recycled view may still carry a checked state from the row
        // it showed before.
        holder.arsRadioBtn.setChecked(position == selectedPosition);
        // Stores the row index so that code handling a click on the button can tell which row it
        // belongs to.
        holder.arsRadioBtn.setTag(position);

        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    /**
     * Returns the index of the first element equal to this row, so when two rows are equal the
     * later one gets the earlier one's id.
     */
    @Override
    public long getItemId(int position) {
        return rowItems.indexOf(getItem(position));
    }
}

/*
 * Binds ReportObj rows into a ListView, each showing a doctor name, the getPs value and the pob
 * value, with one radio button per row for single selection. Recycled rows keep their view lookups
 * in a ViewHolder stored as the view's tag. setSelectedPosition records the chosen index and
 * redraws, so only the matching row is checked.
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
import lorravio.pradeep.aspiranew.pojo.ReportObj;

import java.util.ArrayList;

public class SpiroAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ReportObj> rowItems;
    /**
     * Starts at -1, so no row is checked until a selection is made.
     */
    private int selectedPosition = -1;

    public SpiroAdapter(Context context, ArrayList<ReportObj> items) {
        this.context = context;
        this.rowItems = items;
    }

    /* private view holder class */
    private class ViewHolder {
        RadioButton rb;
        TextView campsTxt, pobTxt, drNameTxt;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_spiro_layout, null);
            holder = new ViewHolder();

            holder.drNameTxt = (TextView) convertView.findViewById(R.id.dr_name_txt);
            holder.campsTxt = (TextView) convertView.findViewById(R.id.camps_txt);
            holder.pobTxt = (TextView) convertView.findViewById(R.id.pob_txt);
            holder.rb = (RadioButton) convertView.findViewById(R.id.radio_btn);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        ReportObj rowItem = (ReportObj) getItem(position);
        holder.drNameTxt.setText(rowItem.getDoctorName());
        holder.campsTxt.setText(rowItem.getPs());
        holder.pobTxt.setText(rowItem.getPob());
        // Set on every bind, because a reused view keeps the checked state of its previous row.
        // The tag carries the position so click handling can find the row.
        holder.rb.setChecked(position == selectedPosition);
        holder.rb.setTag(position);

        return convertView;
    }
    public void setSelectedPosition(int selectedPosition){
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

    @Override
    public long getItemId(int position) {
        // indexOf finds the first equal element, so two equal reports share the lower index as
        // their id.
        return rowItems.indexOf(getItem(position));
    }
}

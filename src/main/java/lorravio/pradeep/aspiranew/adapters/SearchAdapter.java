/*
 * Shows doctor names in a RecyclerView and forwards taps to an OnItemClickListener. searchList is
 * the list that is displayed, counted and clicked, and filterList swaps it for another list and
 * refreshes. Each row reports a tap on its inactive image as onInActiveDoctor and a tap anywhere
 * else on the row as onItemClick. Both calls pass the Doctor at the tapped position.
 */
package lorravio.pradeep.aspiranew.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lorravio.pradeep.aspiranew.R;
import lorravio.pradeep.aspiranew.pojo.Doctor;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.DoctorViewHolder> {

    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onInActiveDoctor(Doctor doctor);
        void onItemClick(Doctor doctor);
    }
    private ArrayList<Doctor> searchList;
    private ArrayList<Doctor> mFilteredList;
    private Context mContext;

    /**
     * Both fields refer to the same list object until filterList replaces searchList.
     */
    public SearchAdapter(Context context, ArrayList<Doctor> list, OnItemClickListener listener) {
        searchList = list;
        mFilteredList = list;
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public DoctorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor, parent, false);
        return new DoctorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DoctorViewHolder holder, final int position) {
        final Doctor doctor = searchList.get(position);
        holder.nameTxt.setText(doctor.getDoctorName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so filterList(null) empties the view instead of
        // throwing here.
        return (null != searchList ? searchList.size() : 0);
    }

    public void filterList(ArrayList<Doctor> filteredNames) {
        this.searchList = filteredNames;
        notifyDataSetChanged();
    }

    public class DoctorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameTxt;
        public ImageView closeImg;

        public DoctorViewHolder(View view) {
            super(view);
            nameTxt = (TextView) view.findViewById(R.id.item_doctor_name);
            closeImg = (ImageView) view.findViewById(R.id.inactive_img);
            // The image and the whole row share this listener, and onClick tells them apart by
            // view id.
            closeImg.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if(v.getId() == R.id.inactive_img){
                // Looks up the Doctor in the current searchList at the holder's adapter position,
                // so after filterList the Doctor comes from the filtered list.
                mListener.onInActiveDoctor(searchList.get(getAdapterPosition()));
            }else{
                mListener.onItemClick(searchList.get(getAdapterPosition()));
            }
        }
    }
}

package lorravio.pradeep.aspiranew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * A custom radio group for TableLayout widget. Use ToggleButtonGroupTableLayout to specify the id 
 * of the selected radio button group , rather than using the RadioGroup from the standard Android SDK.  	
 */
public class ToggleButtonGroupTableLayout extends TableLayout implements View.OnClickListener {
	
	private static final String TAG = "ToggleButtonGroupTableLayout";
	
	private RadioButton activeRadioButton;

	private RadioTableRowListener mListener;
	
	public ToggleButtonGroupTableLayout(Context context) {
		super(context);
	} 
	
	public ToggleButtonGroupTableLayout(Context context, AttributeSet attribute) {
		super(context, attribute);
	}

	/**
	 * toggle on and off current active radio button. 
	 */
	public void onClick(View v) {
		// The cast holds because setChildrenOnClickListener registers this listener only on
		// RadioButtons.
		RadioButton checked_rb = (RadioButton) v;
		// RadioButtons in different TableRows share no RadioGroup, so the previous one is
		// unchecked by hand to keep a single selection across the table.
		if(activeRadioButton != null) {
			activeRadioButton.setChecked(false);
		}
		
		checked_rb.setChecked(true);
		activeRadioButton = checked_rb;
		
		// setOnCheckedListener must be called before the first click. It is invoked even when the
		// same button is clicked again.
		mListener.onClickTableRowRadioBtn();
	}
	
	/** 
	 * <p>This is an essential step. We must go through all child 
	 * radiobuttons and register the click listener.
	 * 
	 * We must override all the addView methods, because the radio buttons could be added in two ways.</p>
	 * 
	 * <li>use the layout file
	 * <li>addView() programmatically
	 *  
	 */
	@Override
	public void addView (View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Every direct child must be a TableRow, or the cast throws. Only buttons already in the
		// row at this point are wired. Rows from a layout file arrive with their children already
		// inflated.
		setChildrenOnClickListener((TableRow)child);
	}
	
	/** 
	 * <p>This is an essential step. We must go through all child 
	 * radiobuttons and register the click listener.
	 * 
	 * We must override all the addView methods, because the radio buttons could be added in two ways.</p>
	 * 
	 * <li>use the layout file
	 * <li>addView() programmatically
	 *  
	 */
	@Override
	public void addView (View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		setChildrenOnClickListener((TableRow)child);
	}
	
	/**
	 * Only direct children of the row are checked. A RadioButton nested inside another layout in
	 * the row gets no listener.
	 */
	private void setChildrenOnClickListener(TableRow tr) {
		final int c = tr.getChildCount();
		for(int i=0; i < c; i++) {
			final View v = tr.getChildAt(i);
			if(v instanceof RadioButton) {
				((RadioButton)v).setOnClickListener(this);
			}
		}
	}
	
	/**
	 * Unchecks and forgets the active radio button.
	 */
	public void clearCheckedState() {
		if(activeRadioButton != null) {
			activeRadioButton.setChecked(false);
			activeRadioButton = null;
		}
	}
	
	/**
	 * Returns -1 when nothing is active, including after clearCheckedState.
	 */
	public int getCheckedRadioButtonId() {
		if(activeRadioButton != null) {
			return activeRadioButton.getId();
		}
		
		return -1;
	}
	
	public void setOnCheckedListener(RadioTableRowListener mListener){
		this.mListener=mListener;
	}
	
	public interface RadioTableRowListener{
		public void onClickTableRowRadioBtn();
	}
	
}

package lorravio.pradeep.aspiranew;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// The picture of an input of the month (fragment_input_fmcontent's inputFM_image). InputFMContent
// sets the touch listener that takes its touches (hiding the submit button), so it adds no gesture.
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

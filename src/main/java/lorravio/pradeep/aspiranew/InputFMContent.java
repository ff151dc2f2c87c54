/*
 * Shows one monthly input item (an image, a video or text alone) and lets the user send written
 * feedback on it. newInstance packs the media URL, description, type and product id into
 * arguments. onCreate unpacks them and reads the user's mrid from preferences. onCreateView lays
 * out the media and wires the feedback box: focusing the box reveals the submit button, and
 * touching the media or the text hides it again. Submitting runs the inner webservice task, which
 * posts the feedback in the background and, on a success reply, returns to Home and pops the back
 * stack.
 */
package lorravio.pradeep.aspiranew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InputFMContent extends Fragment  {

    TouchImageView image;
    VideoView video;
    TextView img_text,loading;
    EditText feedback;
    Button submit;
    ProgressDialog pd;

    /**
     * These four come from the arguments. type picks the layout branch, and product_id is sent as
     * the Id field.
     */
    String url_image_video=null;
    String image_video_text=null;
    String content_type=null;
    String val_image_video_id=null;
    /**
     * Captured from the edit box on submit, then read by the background task.
     */
    String val_feedback=null;

    String domain="https://service.example/portal/mobilewebservices/myinputsofmonth.php?";
    TextView brand_name;
    SharedPreferences preferences;
    /**
     * Position code sent with the feedback; an empty string if none is stored.
     */
    String mrid;

    public InputFMContent() { }

    /**
     * Arguments survive fragment re-creation, unlike constructor parameters, which is why the
     * values go into a Bundle while the public constructor stays empty.
     */
    public static InputFMContent newInstance(String url_image_video, String desc,String type,String product_id) {
        InputFMContent fragment = new InputFMContent();
        Bundle args = new Bundle();
        args.putString("url_image_video", url_image_video);
        args.putString("desc",desc);
        args.putString("type",type);
        args.putString("product_id",product_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences=getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid=preferences.getString("mrid","");

        // Without arguments these fields stay null, and onCreateView then throws when it calls
        // equalsIgnoreCase on content_type. This fragment therefore needs to be created through
        // newInstance with non-null type and desc.
        if (getArguments() != null) {
            url_image_video= getArguments().getString("url_image_video");
            image_video_text = getArguments().getString("desc");
            content_type=getArguments().getString("type");
            val_image_video_id=getArguments().getString("product_id");
            getActivity().setTitle("My Inputs Of The Month");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_input_fmcontent, container, false);
        image=(TouchImageView)view.findViewById(R.id.inputFM_image);
        video=(VideoView)view.findViewById(R.id.inputFM_video);
        img_text=(TextView)view.findViewById(R.id.inputFM_text);
        feedback=(EditText)view.findViewById(R.id.inputFM_feedback);
        submit=(Button)view.findViewById(R.id.inputFM_submit);
        loading=(TextView)view.findViewById(R.id.inputFM_video_loading);

        // type is matched case-insensitively. "Image" loads the picture and "Video" streams the
        // clip. Any other value hides both views, leaving only the description.
        if(content_type.equalsIgnoreCase("Image"))
        {
            video.setVisibility(View.GONE);
            // When offline, Picasso is not called at all, so the image view keeps whatever the
            // layout gives it rather than the error placeholder.
            if (isNetworkAvailable()) {
                Picasso.with(getActivity()).load(url_image_video)
                        .placeholder(R.drawable.image_place_holder).error(R.drawable.error_place_holder)
                        .into(image);
                image.setScaleType(ImageView.ScaleType.FIT_XY);}
        }
        else if(content_type.equalsIgnoreCase("Video"))
        {
            image.setVisibility(View.GONE);
            Uri uri=Uri.parse(url_image_video);
            // Playback starts at once, and the loading label stays up until the player reports it
            // is prepared.
            video.setVideoURI(uri);
            video.start();
            loading.setVisibility(View.VISIBLE);

            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false marks the error as unhandled, which leaves VideoView's
                    // default error handling in place.
                    return false;
                }
            });
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback controls are attached only once the clip is prepared, so they never
                    // appear for a clip that fails to load.
                    MediaController media=new MediaController(getActivity());
                    loading.setVisibility(View.GONE);
                    video.setMediaController(media);
                    media.setAnchorView(video);
                }
            });
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
        }
        else
        {
            image.setVisibility(View.GONE);
            video.setVisibility(View.GONE);

        }

        // Text is set only for a non-empty description; otherwise the view keeps its layout text.
        if(!image_video_text.equals(""))
        {
        img_text.setText(image_video_text);}

        // Both a click and gaining focus reveal submit, because the first tap on an unfocused
        // EditText gives it focus instead of firing a click.
        feedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                submit.setVisibility(View.VISIBLE);

            }
        });

        feedback.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    submit.setVisibility(View.VISIBLE);
                }
            }
        });

        // Touching the description or the image hides submit and the keyboard. Returning true
        // consumes the touch, so the view's own touch handling does not receive it.
        img_text.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                submit.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                try {
                    // getCurrentFocus returns null when no view has focus. The resulting
                    // NullPointerException is swallowed so the touch still completes.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (NullPointerException e) {
                }
                return true;
            }
        });

        image.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                submit.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                try {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (NullPointerException e) {
                }
                return true;
            }
        });

        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                try {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (NullPointerException e) {
                }
                // An empty box only shows a toast. With text but no network nothing visible
                // happens here, because the task is started only when connected.
                val_feedback=feedback.getText().toString();
                if(val_feedback.equals("")||val_feedback==null)
                {
                    Toast.makeText(getActivity(),"Please write in feedback",Toast.LENGTH_LONG).show();
                }
                else
                {
                    if(isNetworkAvailable())
                    {
                        new webservice().execute();
                    }
                }
            }
        });

        return view;
    }

    /**
     * True only when there is an active network that reports itself connected. It calls
     * getActivity, so it works only while the fragment is attached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Passing null with POP_BACK_STACK_INCLUSIVE pops every entry on the activity's back stack.
     */
    public void removeAllFragments() {
        getActivity().getSupportFragmentManager()
                .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Posts the feedback off the main thread. onPreExecute puts up a non-cancelable progress
     * dialog, doInBackground sends the form and reads the reply into one string, and onPostExecute
     * parses the reply as JSON and acts on its responseCode. The task reads the outer fragment's
     * fields at run time, so val_feedback must be set before execute is called.
     */
    public class webservice extends AsyncTask<String,Void,String>
    {
        String url=null;
        @Override
        protected void onPreExecute() {
            pd=new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            // The dialog is created either way so onPostExecute can always dismiss it, but it is
            // shown only when a network is present.
            if(isNetworkAvailable())
                pd.show();
            else
                Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result="";
            // Connectivity is checked again here because it may have dropped since the button was
            // pressed.
            if(isNetworkAvailable())
            {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(domain);

                try {
                    Log.i("url:",domain);
                    // The capacity of 1 is only a starting size; the list grows to hold the four
                    // form fields.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    // Form fields: PositionCode comes from preferences, Id from the product id
                    // argument, feedback from the typed text, and request names the server action
                    // SaveFeedBack.
                    nameValuePairs.add(new BasicNameValuePair("PositionCode", mrid));
                    nameValuePairs.add(new BasicNameValuePair("Id", val_image_video_id));
                    nameValuePairs.add(new BasicNameValuePair("feedback", val_feedback));
                    nameValuePairs.add(new BasicNameValuePair("request","SaveFeedBack"));

                    // UrlEncodedFormEntity sends these pairs as an
                    // application/x-www-form-urlencoded body.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));



                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    InputStream is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    // readLine strips line breaks, so a multi-line reply is joined into one string
                    // with no separators.
                    while ((line = reader.readLine()) != null) {
                        result += line;
                    }

                } catch (Exception e) {
                    // Any failure, including a network error partway through reading, is only
                    // logged, and whatever text was read so far is returned.
                    e.printStackTrace();
                }
            }
            else
            {
                // Toasts must be shown from the main thread, hence runOnUiThread from this
                // background method.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            // The result is never null here, because it starts as an empty string. A reply that
            // isn't valid JSON or lacks responseCode raises JSONException, which is only logged,
            // so the user sees no message.
            if(s!=null)
            {
                Log.i("Result:",s);
                try {
                    JSONObject jsn = new JSONObject(s);
                    String res=jsn.getString("responseCode");
                    // responseCode is compared case-insensitively. "failed" and any unexpected
                    // value both show the same failure toast.
                    if(res.equalsIgnoreCase("success"))
                    {
                        Toast.makeText(getActivity(),"Sent successfully",Toast.LENGTH_LONG).show();

                        // On success a new Home replaces the frame, and then removeAllFragments
                        // pops the whole back stack. Both are queued on the support fragment
                        // manager and run in that order on the main thread.
                        Home home = new Home();
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.frame, home, "fragment_home");
                        ft.addToBackStack(null);
                        ft.commit();
                        removeAllFragments();
                    }
                    else if(res.equalsIgnoreCase("failed")){
                        Toast.makeText(getActivity(),"Failed to send",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(getActivity(),"Failed to send",Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    // Any other exception raised while handling the reply shows a retry toast
                    // instead of propagating.
                    Toast.makeText(getActivity(),"Sorry try again ",Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}

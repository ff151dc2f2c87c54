/*
 * Stores three integer positions in the private preferences file "aspira_shared_pref" through a
 * lazily created singleton. getInstance must be called first, because it puts the context in a
 * static field that every getter and setter reads, and only the first call's context is kept. Each
 * setter writes with apply, which commits to memory at once and queues the disk write in the
 * background. Each getter returns 0 when its key was never written.
 */
package lorravio.pradeep.aspiranew.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

import lorravio.pradeep.aspiranew.keys;

public class MySharedPref implements keys{
    public static MySharedPref mInstance;
    public static Context mCtx;
    SharedPreferences sharedPreferences;


    public boolean defaultvalue = true;



    private MySharedPref(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized so two threads cannot both see a null instance and build two objects. Once the
     * instance exists, the context argument of later calls is ignored.
     */
    public static synchronized MySharedPref getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySharedPref(context);
        }
        return mInstance;
    }

    public void setAstamaFragdata(int position) {
        // Reassigns the shared field on each call, while the getters read through a local variable
        // instead.
        sharedPreferences = mCtx.getSharedPreferences("aspira_shared_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("astama_frag_table_value", position);
        editor.apply();
    }

    public int getAstamaFragdata() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("aspira_shared_pref", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("astama_frag_table_value", 0);
    }

    public void setCopdFragdata(int position) {
        sharedPreferences = mCtx.getSharedPreferences("aspira_shared_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("copd_frag_table_value", position);
        editor.apply();
    }

    public int getCopdFragdata() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("aspira_shared_pref", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("copd_frag_table_value", 0);
    }

    public void setRCATActivity(int position) {
        sharedPreferences = mCtx.getSharedPreferences("aspira_shared_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("rcat_activity_table_value", position);
        editor.apply();
    }

    public int getRCATActivity() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("aspira_shared_pref", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("rcat_activity_table_value", 0);
    }

}

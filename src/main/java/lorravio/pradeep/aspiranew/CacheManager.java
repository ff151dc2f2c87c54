/*
 * Keeps parsed server lists in memory for the whole process, each stored under a string key. One
 * map holds String arrays and six hold lists of String arrays. Each map has a setter, a getter
 * that returns the stored object itself, and an availability check, so a caller can test for a key
 * and then either read it or fetch the data and store it.
 */
package lorravio.pradeep.aspiranew;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CacheManager {

    /**
     * Single instance, created by the first getInstance call and kept for the life of the process.
     */
    private static CacheManager cache;
    Context context;

    Map<String,String[]> material_list = null;
    Map<String,ArrayList<String[]>> inputFMList = null;
    Map<String,ArrayList<String[]>> pob_medicines = null;
    Map<String,ArrayList<String[]>> pob_medicines2 = null;
    Map<String,String[]> activities = null;
    Map<String,ArrayList<String[]>> activities2 = null;
    Map<String,ArrayList<String[]>> activities3 = null;

    /**
     * Private, so instances come only from getInstance; every map starts empty, so each getter
     * returns null until a matching set call.
     */
    private CacheManager(){
        material_list = new HashMap();
        inputFMList = new HashMap();
        pob_medicines = new HashMap();
        pob_medicines2 = new HashMap();
        activities = new HashMap();
        activities2 = new HashMap();
        activities3 = new HashMap();
    }

    /**
     * Checks for null once without locking and again inside the class lock, so two threads that
     * arrive together before creation do not both construct an instance.
     */
    public static CacheManager getInstance() {
        if (cache == null){
            synchronized (CacheManager.class){
                if (cache == null){
                    cache = new CacheManager();
                }
            }
        }
        return cache;
    }


    /**
     * Returns null both for an unknown key and for a key stored with a null value;
     * isActivitiesAvailable tells the two apart.
     */
    public String[] getActivities(String key){
        return activities.get(key);
    }
    public ArrayList<String[]> getinputFMList(String key){
        return inputFMList.get(key);
    }
    public ArrayList<String[]> getPobMed(String key){
        return pob_medicines.get(key);
    }
    public ArrayList<String[]> getPobMed2(String key){
        return pob_medicines2.get(key);
    }
    public ArrayList<String[]> getActivities2(String key){
        return activities2.get(key);
    }
    public ArrayList<String[]> getActivities3(String key){
        return activities3.get(key);
    }

    /**
     * Overwrites any value already stored under the same key.
     */
    public void setActivities(String key,String[] value){
         activities.put(key,value);
    }
    public void setInputFMListName(String key,ArrayList<String[]> value){
        inputFMList.put(key,value);
    }
    public void setPobMed(String key,ArrayList<String[]> value){
        pob_medicines.put(key,value);
    }
    public void setPobMed2(String key,ArrayList<String[]> value){
        pob_medicines2.put(key,value);
    }
    public void setActivities2(String key,ArrayList<String[]> value){
        activities2.put(key,value);
    }
    public void setActivities3(String key,ArrayList<String[]> value){
        activities3.put(key,value);
    }

    /**
     * Uses containsKey, so a key set with a null value still counts as available.
     */
    public boolean isActivitiesAvailable(String key){
        if (activities.containsKey(key)){
            return true;
        }else {
            return false;
        }
    }
    public boolean isinputFMListAvailable(String key){
        if (inputFMList.containsKey(key)){
            return true;
        }else {
            return false;
        }
    }
    public boolean isPobMedAvailable(String key){
        if (pob_medicines.containsKey(key)){
            return true;
        }else {
            return false;
        }
    }
    public boolean isPobMedAvailable2(String key){
        if (pob_medicines2.containsKey(key)){
            return true;
        }else {
            return false;
        }
    }
    public boolean isActivities2Available(String key){
        if (activities2.containsKey(key)){
            return true;
        }else {
            return false;
        }
    }
    public boolean isActivities3Available(String key){
        if (activities3.containsKey(key)){
            return true;
        }else {
            return false;
        }
    }

}

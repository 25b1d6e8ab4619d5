/*
 * Keeps push registration data in the "GCM_PREF" SharedPreferences. A JSON list of host and
 * registration id pairs is stored under "GCM", and a single registration id under
 * "gcm_canonical_id". The constructor loads the list into gcmList. removeGcmData removes from that
 * in-memory list, writes the result back as JSON through Gson, and then swaps the field. Each
 * write uses commit, so it has finished before the method returns.
 */
package com.velveza.library.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCMFuns {
	private final String TAG = GCMFuns.class.getSimpleName();
	private Context activity;
	private SharedPreferences pref;
	public static final String PREF = "GCM_PREF";
	public static final String PREF_GCM = "GCM";
	//Json Tag
	public final static String TOTAL = "total";
    public final static String ITEMS = "items";
    // 定義 Node 節點數值
    public final static String GCM_HOSTID = "hostId";
    public final static String GCM_REGID = "regId";

	/**
	 * In-memory copy of the stored list; removeGcmData reads it and then replaces it.
	 */
	ArrayList<GCMData> gcmList;
	
	public GCMFuns(Context act) {
		this.activity = act;
		pref = activity.getSharedPreferences(PREF, 0);
		init();
	}

	private void init() {
		gcmList = new ArrayList<GCMData>();
		gcmList = getGcmList();
	}

    /**
     * 讀取儲存的資料
     *
     * @return 讀取到的資料
     */
    public String getSharePreferences(String preTag) {
        // Returns an empty string when the key was never saved, which getGcmList treats as no
        // data.
        String prefValue = pref.getString(preTag, "");
        return prefValue;
    }

    /**
     * 以 SharedPreferences 寫入一個值
     * @param Value 要寫入的值
     */
    public void saveSharePreferences(String preTag, String Value) {
        SharedPreferences.Editor preEdt;
        preEdt = pref.edit();
        Log.i(TAG, "save Tag: " +preTag+", value: "+Value);
        preEdt.putString(preTag, Value);
        // commit writes synchronously, so a read right after this call sees the new value.
        preEdt.commit();
    }
    
    public ArrayList<GCMData> getGcmList(){
    	Log.i(TAG, "========================= getGcmList =========================");
    	String json = getSharePreferences(PREF_GCM);
    	GCMData gcmData;
		ArrayList<GCMData> gcmList = new ArrayList<GCMData>();
    	// Expects an object with a numeric "total", which is only logged, and an "items" array of
    	// objects with "hostId" and "regId" strings.
    	if( json != null && json.length() !=0 ){
    		
    		try {
				JSONObject jObject  = new JSONObject(json);
				int total = jObject.getInt(TOTAL);
	            Log.i(TAG, "total:"+total);
	            
	            JSONArray items = jObject.getJSONArray(ITEMS);
	            gcmList.clear();
	            for(int i=0; i<items.length(); i++){
	            	JSONObject item = (JSONObject) items.opt(i);
		            String hostId = item.getString(GCM_HOSTID);
		            String regId = item.getString(GCM_REGID);
		            gcmData = new GCMData();
		            gcmData.setHostId(hostId);
		            gcmData.setRegId(regId);
		            gcmList.add(gcmData);
	            }
	            
			} catch (Exception e) {
				gcmList.clear();
			}
    		
    	}else{
    		gcmList.clear();
    	}
        
    	return gcmList;
    }
    
    public String getRegId(String checkHostId){
     	Log.i(TAG, "========================= getRegId =========================");
    	// Returns the single stored id, or an empty string if saveGcmData has never run.
    	String result = pref.getString("gcm_canonical_id", "");
    	Log.i(TAG, "get gcm_canonical_id:"+result);
    	return result;
    }
    
    public void saveGcmData(String checkHostId, String checkRegId){
    	Log.i(TAG, "========================= saveGcmData =========================");
    	SharedPreferences.Editor preEdt;
        preEdt = pref.edit();
        // Overwrites the single id, so only the most recent registration id is kept.
        preEdt.putString("gcm_canonical_id", checkRegId);
        preEdt.commit();  
        Log.i(TAG, "save gcm_canonical_id:"+checkRegId);
    }
    
    public void removeGcmData(String checkHostId){
    	Log.i(TAG, "========================= removeGcmData =========================");
    	String hostId, regId;
    	
    	// Works on a copy so the loop can read gcmList by index while removing. Removing index i
    	// from the copy is valid because both lists have the same order and the loop stops after
    	// the first match, so only one entry with that host id is removed.
    	ArrayList<GCMData> newList = (ArrayList<GCMData>) gcmList.clone();
    	for(int i=0; i<gcmList.size(); i++){
    		GCMData item = gcmList.get(i);
            hostId = item.getHostId();
            regId = item.getRegId();
            Log.i(TAG, "hostId:"+hostId);
            Log.i(TAG, "regId:"+regId);
            if( hostId.equals(checkHostId) ){
                Log.d(TAG, "find:"+regId);
                newList.remove(i);
                break;
            }
    	}
          
        GCMList saveList = new GCMList();
        saveList.setItems(newList);
        Gson gson = new Gson();
        String json = gson.toJson( saveList );
        Log.i(TAG, "gcm json:"+json);
        saveSharePreferences(PREF_GCM, json);
        
        // The field is replaced only after the preference write, so memory and storage agree once
        // this returns.
        gcmList = newList;
    }
}

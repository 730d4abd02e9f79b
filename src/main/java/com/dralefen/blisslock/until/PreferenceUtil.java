/*
 * Keeps app settings in one private SharedPreferences file behind a lazily created singleton.
 * BleKeyModel and TempPasswordModel objects are turned into JSON with Gson and stored as strings
 * under caller-given keys, so every typed getter and setter goes through getString and setString.
 * The BLE-address key used by getBleKeyModelByMacAdd is the same raw string used by getTempPswd,
 * so the same address given to both reads and overwrites one shared entry. Every write uses
 * commit(), which finishes before returning and reports whether it succeeded.
 */
package com.dralefen.blisslock.until;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dralefen.blisslock.androidble.BleKeyModel;
import com.dralefen.blisslock.model.TempPasswordModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class PreferenceUtil {

	private SharedPreferences mPreference;
	private static PreferenceUtil sInstance;
	private Gson mGson;

	private static final String PREFERENCE = "citymanager_preference";

	private PreferenceUtil(Context context) {
		mPreference = context.getSharedPreferences(PREFERENCE,
				Context.MODE_PRIVATE);
		mGson = new Gson();
	}

	/**
	 * 单例模式
	 */
	public synchronized static PreferenceUtil instance(Context context) {
		// The method is synchronized so two threads cannot both see null and build two instances;
		// only the first caller's context is used to open the file, and later contexts are
		// ignored.
		if (null == sInstance) {
			sInstance = new PreferenceUtil(context);
		}
		return sInstance;
	}
	
	public BleKeyModel getBleKeyModelByMacAdd(String bleAdd) {
		String json = getString(bleAdd, "");
		// A missing key and an empty string both give null rather than an empty model.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		Type type = new TypeToken<BleKeyModel>() {
		}.getType();
		// Gson fills only the fields whose JSON names match BleKeyModel, so an entry holding
		// another type's JSON yields a partly empty object.
		return mGson.fromJson(json, type);
	}

	public boolean setBleKeyModelByMacAdd(String bleAdd, BleKeyModel bleKeyModel) {
		if (bleKeyModel == null) {
			Log.e("cslsmm", "setBleKeyModelByMacAdd bleKeyModel =  null");
			// Passing null to putString removes the key, so clearing a model deletes its entry and
			// the getter then returns null.
			return setString(bleAdd, null);
		}
		Type type = new TypeToken<BleKeyModel>() {
		}.getType();
		return setString(bleAdd, mGson.toJson(bleKeyModel, type));
	}
	
	public BleKeyModel getBleKeyModelByRtcTime(String rtc) {
		String json = getString(rtc, "");
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		Type type = new TypeToken<BleKeyModel>() {
		}.getType();
		return mGson.fromJson(json, type);
	}
	
	public boolean setBleKeyModelByRtcTime(String rtc, BleKeyModel bleKeyModel) {
		if (bleKeyModel == null) {
			return setString(rtc, null);
		}
		Type type = new TypeToken<BleKeyModel>() {
		}.getType();
		return setString(rtc, mGson.toJson(bleKeyModel, type));
	}
	
	public TempPasswordModel getTempPswd(String bleAdd) {
		String json = getString(bleAdd, "");
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		Type type = new TypeToken<TempPasswordModel>() {
		}.getType();
		return mGson.fromJson(json, type);
	}
	
	public boolean setTempPswd(String bleAdd, TempPasswordModel tempPasswordModel) {
		if (tempPasswordModel == null) {
			return setString(bleAdd, null);
		}
		Type type = new TypeToken<TempPasswordModel>() {
		}.getType();
		return setString(bleAdd, mGson.toJson(tempPasswordModel, type));
	}
	
	public boolean setNum(String key,int value){
		SharedPreferences.Editor editor=mPreference.edit();
		editor.putInt(key,value);
		return editor.commit();
	}
	
	/**
	 * Reads the same int storage as getInt, so setNum and setInt write values that either getter
	 * can read.
	 */
	public int getNum(String key,int defalutVale){
		return mPreference.getInt(key,defalutVale);
	}

	public int getInt(String key, int defult) {
		return mPreference.getInt(key, defult);
	}

	public boolean setInt(String key, int value) {
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public boolean setString(String key, String value) {
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public String getString(String key, String defValue) {
		return mPreference.getString(key, defValue);
	}
}

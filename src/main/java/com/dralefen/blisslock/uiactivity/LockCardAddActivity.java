/*
 * Registers a lock card under a user-chosen name by talking to a Bluetooth lock. A save click
 * fetches a clock time, checks the name and hands off to LocalComunicationActivity. That activity
 * returns the lock's address, and onResume then opens a BLE connection. On connect, the chain
 * resetRTC, setSKEY and setCard runs in order through BleFuncs callbacks, each step starting the
 * next. The card number that comes back is saved in the local database, and it is returned to the
 * caller as the result.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.androidble.BleFuncCallback;
import com.dralefen.blisslock.androidble.BleFuncs;
import com.dralefen.blisslock.androidble.BleScanUtil;
import com.dralefen.blisslock.component.GifView;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.TextUtil;
import com.dralefen.blisslock.until.Validator;
import com.jakewharton.rxbinding.view.RxView;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class LockCardAddActivity extends BaseActivity{
	
	/**
	 * Intent extra keys. The caller must supply both, and BLE_MAC_ADDR is also passed on to
	 * LocalComunicationActivity.
	 */
	public final static String BLE_MAC_ADDR = "ble_mac_addr"; 
	public final static String BLE_KEY = "ble_key"; 
	
	@Bind(R.id.lock_btn_save)
	Button btnSave;
	@Bind(R.id.lock_rellv_name)
	RelativeLayout rellv_name;
	@Bind(R.id.lock_imgv_finger)
	GifView imgv_finger;
	@Bind(R.id.lock_finger_edtv_name)
	EditText edtv_name;
	
	Context context;
	String key;
	
	/**
	 * macAddr comes from the launching intent and keys the database lookup; macAddress is the one
	 * returned by LocalComunicationActivity and is used for the BLE connection.
	 */
	String macAddr;
	String macAddress;
	/**
	 * Set in onActivityResult so the following onResume starts the connection exactly once.
	 */
	boolean isFromPrompt = false;
	/**
	 * Reset to 5 in onResume; each connection attempt subtracts 5 from it.
	 */
	int connectionTimes = 5;
	/**
	 * Set true on the first successful connection, which stops the retry path in
	 * onConnectionFailure.
	 */
	boolean connected = false;
	
	String cardId;
	String fpwid;
	AnimationDrawable finger;
	/**
	 * Handler bound to the main thread's looper, used to post reconnect attempts.
	 */
	Handler uiHandler = new Handler();
	/**
	 *时钟时间
	 */
	String rtcTime;
	
	private DataBaseHelper dbh;
	private RxBleDevice bleDevice;
	private Subscription connectionSubscription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_card_add);
		context = this;
		macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);
		key = getIntent().getStringExtra(BLE_KEY);
		
		// Without a key, setSKEY cannot run later, so the screen shows a toast and finishes.
		if (TextUtil.isEmpty(key)) {
			ShowTipMessage.show_toast(R.string.bluetooth_key_null, context);
			finish();
		}
		
		dbh = new DataBaseHelper(this);
		initViews();
		initBindView();
	}
	
	/**
	 * Whether the touch lies outside the focused EditText, so the soft keyboard should be hidden.
	 * @param event
	 * @return
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
	    // Returns true only when the focused view is an EditText and the touch falls outside its
	    // window rectangle. The comparisons are strict, so a touch exactly on an edge counts as
	    // outside.
	    if (v != null && (v instanceof EditText)) {
	        int[] leftTop = { 0, 0 };
	        v.getLocationInWindow(leftTop);
	        int left = leftTop[0];
	        int top = leftTop[1];
	        int bottom = top + v.getHeight();
	        int right = left + v.getWidth();
	        if (event.getX() > left && event.getX() < right
	                && event.getY() > top && event.getY() < bottom) {
	            return false;
	        } else {
	            return true;
	        }
	    }
	    return false;
	}
	 
	 
	/**
	 * Hides the soft keyboard when a touch starts outside the focused EditText.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // The keyboard check runs only on ACTION_DOWN; the event still goes through normal
	    // dispatch afterwards.
	    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if (isShouldHideInput(v, ev)) {
	             
	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            if (imm != null) {
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            }
	        }
	        return super.dispatchTouchEvent(ev);
	    }
	    // Other actions go to the window first and fall back to the activity's onTouchEvent only
	    // if no view consumed them.
	    if (getWindow().superDispatchTouchEvent(ev)) {
	        return true;
	    }
	    return onTouchEvent(ev);
	}

	private void initViews() {
		
		imgv_finger.setMovieResource(R.raw.card);
	}
	
	private void initBindView() {
		
		RxView.clicks(btnSave).subscribe(this::onBtnSaveClick);
	}
	
	
	
	private void onBtnSaveClick(Void aVoid) {
		getSystemTimeStartAddCard();
	}
	
	/**
	 * Gets the clock time (from the server when required) and then starts adding the card.
	 */
	private void getSystemTimeStartAddCard() {
		
		// Three routes to rtcTime: the server time when networking is enabled and reachable;
		// otherwise the local time converted by DateUtil.date2BCD, but only if
		// netFailedIsContinueFlag allows it; otherwise an error message is shown and nothing
		// starts.
		if(Parameter.isNetFlag){
    		if (checkNetworkIsAvailable(context)) {
    			ApiService.getSystemTime(context, new ProgressSubscriber<String>(new SubscriberOnNextListener<String>() {
    				
					@Override
					public void onNext(String s) {
						rtcTime = s;
	    				startAddCard();
					}
					
					@Override
					public void onError(Throwable e) {
						// A failed server request uses the same fallback rule as having no network
						// at all.
						if (Parameter.netFailedIsContinueFlag) {
							rtcTime = DateUtil.date2BCD(System.currentTimeMillis());
							startAddCard();
						}else {
							ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
						}
					}
				}, context, true));
    		}else {
    			if (Parameter.netFailedIsContinueFlag) {
    				rtcTime = DateUtil.date2BCD(System.currentTimeMillis());
    				startAddCard();
    			}else {
    				ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
    			}
			}
    	}else {
    		// With networking disabled, local time is always used.
    		rtcTime = DateUtil.date2BCD(System.currentTimeMillis());
    		startAddCard();
    	}
	}
	
	
	private void startAddCard() {
		
		// Name validation happens only after rtcTime is set, so an empty or emoji-containing name
		// stops here before any Bluetooth work.
		if (TextUtil.isEmpty(edtv_name.getText().toString())) {
			ShowTipMessage.show_toast(R.string.please_input_card_name,context);
			return;
		}
		if (Validator.containsEmoji(edtv_name.getText().toString())) {
			ShowTipMessage.show_toast(R.string.emoji_tip,context);
			return;
		}
		
		// The "function_tag" and "rtc_time" extras tell LocalComunicationActivity what to do; its
		// reply arrives in onActivityResult under request code 1.
		Intent intent = new Intent(LockCardAddActivity.this,LocalComunicationActivity.class);
		intent.putExtra(BLE_MAC_ADDR, macAddr);
		intent.putExtra("function_tag", "tianjiacard");
		intent.putExtra("rtc_time", rtcTime);
		startActivityForResult(intent, 1);
		
		ShowTipMessage.show_toast(R.string.wakeup_lock_tip,context);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode, data);
		// A back-out with no data leaves the screen unchanged.
		if (data == null) {
			return;
		}
		
		// Accepts only result code 1 carrying a non-empty "macAddress". It swaps the save button
		// for the animation and arms isFromPrompt for onResume.
		if (requestCode == 1 && resultCode == 1) {
			String tempMacAddr = data.getStringExtra("macAddress");
			if (TextUtil.isEmpty(tempMacAddr)) {
				return;
			}
			
			imgv_finger.setVisibility(View.VISIBLE);
			btnSave.setVisibility(View.GONE);
			macAddress = tempMacAddr;
			isFromPrompt = true;
		}
	}
	
	@Override
	protected View createToolbarView(LayoutInflater inflater, ViewGroup container) {
		View toolbar = super.createToolbarView(inflater, container);
		
		TextView view_title = (TextView) toolbar.findViewById(R.id.tool_bar_title);
		view_title.setText(R.string.card_manage);
		toolbar.findViewById(R.id.tool_bar_left_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		return toolbar;
	}


	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so the flag set there is seen here. The retry
		// state is reset before each new connection sequence.
		if (isFromPrompt) {
			isFromPrompt = false;
			connectionTimes = 5;
			connected = false;
			gotoConnectBlock(macAddress);
		}
	}


	@Override
	protected void onDestroy() {
		BleScanUtil.instance(this).setStopScan();
		// Drops any live BLE link, and stops scanning, before the database helper is closed.
		if (isConnected()) {
			triggerDisconnect();
		}
		dbh.close();
		super.onDestroy();
	}

	private void gotoConnectBlock(String macStr){
		startToConnectLock(macStr);
	}
	
	
	/**
	 * Connects to the lock with the given address.
	 */
	private void startToConnectLock(String macStr){
		// With connectionTimes at 5, one attempt brings it to 0, so onConnectionFailure takes the
		// retry branch only if the count was above 5.
		connectionTimes -= 5;
		RxBleClient rxBleClient = getAndroidApplication().getRxBleClient(this);
		bleDevice = rxBleClient.getBleDevice(macStr);
		// State updates are observed until DESTROY and delivered on the main thread; the handler
		// ignores them.
		bleDevice.observeConnectionStateChanges()
	    .compose(bindUntilEvent(ActivityEvent.DESTROY))
	    .observeOn(AndroidSchedulers.mainThread())
	    .subscribe(this::onConnectionStateChange);
		// Any earlier link is torn down before a new one is requested.
		if (isConnected()) {
			triggerDisconnect();
		}
		connectionDevice();
	}
	
	
	private boolean isConnected() {
		if (null == bleDevice) {
			return false;
		}
		
	    return bleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
	}
	
	private void triggerDisconnect() {
	    if (null != connectionSubscription) {
	    	connectionSubscription.unsubscribe();
	    	connectionSubscription = null;
	    }
	}
	
	private void connectionDevice(){
		
		// The connection is bound to PAUSE, so leaving the screen ends the link. doOnUnsubscribe
		// clears the field, so isConnected and triggerDisconnect see no stale subscription.
		connectionSubscription = bleDevice.establishConnection(false)
			    .compose(bindUntilEvent(ActivityEvent.PAUSE))
			    .observeOn(AndroidSchedulers.mainThread())
			    .doOnUnsubscribe(this::clearConnectSubscription)
			    .subscribe(this::onConnectionReceived, this::onConnectionFailure);
	}
	
	private void clearConnectSubscription() {
		connectionSubscription = null;
	}
	
	private void onConnectionStateChange(RxBleConnection.RxBleConnectionState newState) {
		
	}
	
	private void onConnectionFailure(Throwable throwable) {
		
		if (isConnected()) {
			triggerDisconnect();
		}
		Log.e("\u8fde\u63a5", "\u5931\u8d25");
		// Retries are posted to uiHandler rather than called directly, while attempts remain and
		// no connection was made. If no connection was made and none remain, the user is asked to
		// retry and the save button is restored.
		if (connectionTimes > 0 && !connected) {
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					gotoConnectBlock(macAddress);
				}
			};
			uiHandler.post(runnable);
		}
		else if (!connected) {
			ShowTipMessage.show_toast(R.string.connection_failure_retry,context);
				imgv_finger.setVisibility(View.GONE);
				btnSave.setVisibility(View.VISIBLE);
		}
		else {
			Log.e("\u8fde\u63a5\u5931\u8d25", "\u5931\u8d25");
			// A failure after a connection had succeeded also restores the save button.
			imgv_finger.setVisibility(View.GONE);
			btnSave.setVisibility(View.VISIBLE);
		}
	}
	
	private void onConnectionReceived(RxBleConnection connection) {
		
		Log.e("fdafda", "3");
		connected = true;
		resetRTC(connection);
	}
	
	private void resetRTC(final RxBleConnection connection) {
		// The lock clock is set from rtcTime. Login follows whether this succeeds or fails.
		BleFuncs.resetRTC(connection, new  BleFuncCallback() {
			
			@Override
			public void startFunc() {
				
			}
			
			@Override
			public void endFuncSuccess(String funcData) {
				startLogind(connection,key);
			}
			
			@Override
			public void endFuncFailed(String funcData) {
				startLogind(connection,key);
			}
			
			@Override
			public void endFuncDataSuccess(String funcData) {
				
			}

			@Override
			public void data2cmdError() {
				
			}
		}, rtcTime);
	}
	
	
	private void startLogind(final RxBleConnection connection, String key){
		BleFuncs.setSKEY(connection, new BleFuncCallback() {
			
			@Override
			public void startFunc() {
				Log.e("startLogind", "1");
			}
			
			@Override
			public void endFuncSuccess(String funcData) {
				Log.e("startLogind", "2");
				// Only a successful login moves on to reading the card; the other outcomes just
				// log.
				setCard(connection);
			}
			
			@Override
			public void endFuncFailed(String funcData) {
				Log.e("startLogind", "3");
			}
			
			@Override
			public void endFuncDataSuccess(String funcData) {
				Log.e("startLogind", "4");
			}

			@Override
			public void data2cmdError() {
				
			}
		}, key);
	}
	
	private void setCard(RxBleConnection connection){
		BleFuncs.setCard(connection,new BleFuncCallback() {
			
			@Override
			public void startFunc() {
				Log.e("fafa", "4");
			}
			
			@Override
			public void endFuncSuccess(String funcData) {
				Log.e("fdafa", funcData);
				// Characters 8–15 of the reply hold four hex byte pairs, and each pair minus 0x30
				// gives one digit. For example, "31323334" becomes 1, 2, 3, 4, so cardId is
				// "1234".
				String cardNum = funcData.substring(8, 16);
				try {
					cardId = String.valueOf(Integer.parseInt(cardNum.substring(0, 2), 16) - 0x30)
							+ String.valueOf(Integer.parseInt(cardNum.substring(2, 4), 16) - 0x30)
							+ String.valueOf(Integer.parseInt(cardNum.substring(4, 6), 16) - 0x30)
							+ String.valueOf(Integer.parseInt(cardNum.substring(6, 8), 16) - 0x30);
				} catch (Exception e) {
					// A pair that is not hex falls back to the id "0000".
					cardId = "0000";
				}
				Thread uiThread = new UIThread();
				uiThread.start();
			}
			
			@Override
			public void endFuncFailed(String funcData) {
				
			}
			
			@Override
			public void endFuncDataSuccess(String funcData) {
				
			}

			@Override
			public void data2cmdError() {
				
			}
		});
	}
	
	private class UIThread extends Thread {
		
		public void run() {
			// The database write, the toast and finish() all run on the main thread, because the
			// view text and setResult are touched here.
			runOnUiThread(() ->{
				ShowTipMessage.show_toast(getString(R.string.finger_number) + cardId, context);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date = sdf.format(Calendar.getInstance().getTime());
				SQLiteDatabase dbw = dbh.getWritableDatabase();
				// The lock row is found by the intent's address, and its id links each card row
				// through stid.
				Cursor c = dbw.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});
				c.moveToFirst();
				int lockTableID = c.getInt(c.getColumnIndex("id"));
				c.close();
				c = dbw.rawQuery("select * from cardtable where stid=" + lockTableID
						+ " and bh = ?", new String[]{cardId});
				if(c.getCount() > 0){
					// An existing card with the same number on the same lock is deleted first, so
					// each number is stored at most once per lock.
					dbw.delete("cardtable", "bh = ? and stid = " + lockTableID, new String[]{cardId});
				}
				c.close();
				ContentValues cv = new ContentValues();
				cv.put("bh", cardId);
				cv.put("mc", edtv_name.getText().toString());
				cv.put("tjsj", date);
				cv.put("sfyx",0);
				cv.put("stid", lockTableID);
				dbw.insert("cardtable", null, cv);
				dbw.close();
				Intent returnId = new Intent();
				returnId.putExtra("cardId", cardId);
				// Result code 1 with "cardId" tells the caller that a card was added.
				setResult(1, returnId);
				finish();
			});
			
		}
	}
}

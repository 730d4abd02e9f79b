/*
 * Scans for BLE devices through the application's shared RxBleClient and reports the first scan
 * result whose address matches a target MAC address given without colons. scanBleClient ends any
 * running scan, resets the per-run state and subscribes. Each result then reaches onScanSuccess on
 * the main thread, which checks every address once per run against the target. A match ends the
 * subscription, closes the isGoOn gate and calls the registered ScanListener. Scan errors of type
 * BleScanException become toasts. setStopScan ends the run from outside.
 */
package com.dralefen.blisslock.androidble;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dralefen.blisslock.component.daggercomponent.AndroidApplication;
import com.dralefen.blisslock.model.KeysModel;
import com.dralefen.blisslock.until.TextUtil;
import com.dralefen.blisslock.until.ToastUtil;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleScanResult;
import com.polidea.rxandroidble.exceptions.BleScanException;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 扫描封装类
 */

public class BleScanUtil {
    /**
     * One instance serves every caller, so the listener, target, context and seen list belong to
     * whichever screen called last.
     */
    private static BleScanUtil sInstance = null;

    /**
     * Holds a value only while a scan is subscribed; the doOnUnsubscribe hook sets it back to
     * null, which is what isScanning reads.
     */
    private Subscription scanSubscription;
    private RxBleClient rxBleClient;
    ScanListener scanListener;
    private Context context;

    private BleScanUtil(Context context){};
    public static synchronized BleScanUtil instance(Context context) {
        if(sInstance==null) {
            sInstance = new BleScanUtil(context);
        }
        return sInstance;
    }
    /**
     * Either "openlock", empty, or a 12-character address without colons that addColons turns into
     * the colon form compared against scan results.
     */
    private String targetMac= "";
    /**
     * Ending the old subscription first keeps at most one scan running. Clearing macaddrs lets
     * addresses seen in an earlier run be compared again. The activity's application must be an
     * AndroidApplication, or the cast throws.
     */
    public void scanBleClient(Activity context,String targetMac){
        if(isScanning()){
            scanSubscription.unsubscribe();
        }
        Log.e(TAG,"接收到的目标地址"+targetMac);
        this.isGoOn = true;
        macaddrs.clear();
        this.rxBleClient =((AndroidApplication)context.getApplication()).getRxBleClient(context);
        this.context = context;
        this.targetMac = targetMac;
        gotoScanBleLock();
    }
    private void gotoScanBleLock() {
        Log.e(TAG,"进入扫描体，准备启动扫描");
        // Results are observed on the main thread. Unsubscribing, from here or from setStopScan,
        // runs clearScanSubscription so isScanning turns false.
        scanSubscription = rxBleClient.scanBleDevices()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(this::clearScanSubscription)
                .subscribe(this::onScanSuccess,this::onScanFailure)
        ;
    }

    //正在扫描中
    private boolean isScanning(){
        return scanSubscription!=null;
    }
    /**
     * 清除扫描会话
     */
    private void clearScanSubscription(){
        scanSubscription=null;
    }

    /**
     * 扫描蓝牙失败的处理
     * @param throwable
     */
    private void onScanFailure(Throwable throwable) {
        // Any other Throwable ends the scan with no message to the user.
        if(throwable instanceof BleScanException){
            handleBleScanException((BleScanException)throwable);
        }
    }

    /**
     * Each reason shows a toast using the context stored by scanBleClient. Only BLUETOOTH_DISABLED
     * goes through ToastUtil.toast rather than toastShort.
     */
    private void handleBleScanException(BleScanException bleScanException){
        final String text;
        switch (bleScanException.getReason()){
            case BleScanException.BLUETOOTH_NOT_AVAILABLE:
                text="Bluetooth is not available";
                ToastUtil.toastShort(context,text);
                break;
            case BleScanException.BLUETOOTH_DISABLED:
                ToastUtil.toast(context,text="蓝牙未打开，请打开蓝牙，再进行开锁操作");
                break;
            case BleScanException.LOCATION_PERMISSION_MISSING:
                text="On Android 6.0 location permission is required. Implement Runtime Permissions";
                ToastUtil.toastShort(context,text);
                break;
            case BleScanException.LOCATION_SERVICES_DISABLED:
                text="Location services needs to be enabled on Android 6.0";
                ToastUtil.toastShort(context,text);
                break;
            default:
                text="Unable to start scanning";
                ToastUtil.toastShort(context,text);
                break;
        }
    }

    //扫描监听


    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    private static final String TAG = "BleScanUtil";
    /**
     * Gate checked first in onScanSuccess; results still queued on the main thread after a match
     * or a stop are dropped.
     */
    boolean isGoOn  = true;
    /**
     * Addresses already examined in this run; a device that advertises many times is checked only
     * on its first result.
     */
    private ArrayList<String> macaddrs = new ArrayList<>();

    /**
     * 扫描成功的处理
     * @param rxBleScanResult
     */
    private void onScanSuccess(RxBleScanResult rxBleScanResult) {
        Log.e(TAG,"扫描成功，发现有设备"+TAG);
        // Locking on the constant TAG string makes the gate check, the seen-list update and the
        // match one step.
        synchronized (TAG) {
            Log.e(TAG,"进入扫描同步体");

            if(!isGoOn){
                Log.e(TAG,"因为继续扫描关闭，退出扫描");
                return;
            }

            Log.e(TAG,"扫描到"+rxBleScanResult.getBleDevice().getMacAddress());
            Log.e(TAG,"判断列表中是否包含："+macaddrs.contains(rxBleScanResult.getBleDevice().getMacAddress()));
            if(rxBleScanResult!=null&&rxBleScanResult.getBleDevice()!=null&& !TextUtil.isEmpty(rxBleScanResult.getBleDevice().getMacAddress())){
                if(!macaddrs.contains(rxBleScanResult.getBleDevice().getMacAddress())){
                    // The address is recorded before the target test, so it is compared once per
                    // run. With target "openlock" or empty, results are only recorded and no
                    // callback fires.
                    macaddrs.add(rxBleScanResult.getBleDevice().getMacAddress());
                    //扫描到符合的的结果，立即扫描到结果，立即处理，并将扫描状态变为false，或者，解除订阅
                    //此共有use二种情况，一种是非开锁，一种是开锁
                    if(!"openlock".equals(targetMac)&& !TextUtil.isEmpty(targetMac)){
                        if(rxBleScanResult!=null&& !TextUtil.isEmpty(rxBleScanResult.getBleDevice().getMacAddress())){
                            String addr = addColons(targetMac);
                            // For example, target "a1b2c3d4e5f6" becomes "a1:b2:c3:d4:e5:f6" and
                            // matches a device reporting "A1:B2:C3:D4:E5:F6", because case is
                            // ignored.
                            if(rxBleScanResult.getBleDevice().getMacAddress().equalsIgnoreCase(addr)){
                                if(isScanning()){
                                    scanSubscription.unsubscribe();
                                }

                                // Closing the gate as well as unsubscribing makes the listener
                                // fire once per run. The KeysModel argument is always null from
                                // this path, and a listener must have been set or this call
                                // throws.
                                isGoOn = false;
                                scanListener.onScanSuccessListener(rxBleScanResult,rxBleClient,null);
                                return;
                            }
                        }

                    }

                }
            }

        }


        /**
         * 00a149731566
         * 00:a1:49:73:15:66
         */
    }
    /**
     * Copies characters 0 to 11 in pairs with a colon between them, giving 17 characters. Input
     * shorter than 12 characters makes substring throw StringIndexOutOfBoundsException, and
     * anything past 12 characters is ignored.
     */
    private String addColons(String addr){
        String output = "";
        for(int i=0;i<6;i++){
            output += addr.substring(i*2,(i+1)*2);
            if(i!=5) output += ":";
        }
        return output;
    }
    /**
     * 手动停止扫描
     */
    public void setStopScan() {
        // The seen list is not reset here; scanBleClient does that on the next start. The
        // listener and the Activity are let go, so the shared instance keeps no closed screen;
        // setScanListener and scanBleClient set them again, and isGoOn drops late results.
        if(isScanning()){
            scanSubscription.unsubscribe();
        }
        isGoOn = false;
        scanListener = null;
        context = null;
    }

    /**
     * Callback for a matched device, given together with the client that found it so the caller
     * can connect.
     */
    public interface ScanListener{
        void onScanSuccessListener(RxBleScanResult rxBleScanResult, RxBleClient rxBleClient, KeysModel keysModel);
    }
}

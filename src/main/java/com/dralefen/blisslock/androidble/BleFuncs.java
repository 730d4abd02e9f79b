/*
 * Runs a command-and-reply exchange with a BLE lock over one write characteristic and one
 * notification characteristic, using RxAndroidBle and RxJava. Each command method first calls
 * startFunc on its BleFuncCallback, builds the command hex through BleDataParse, and calls
 * data2cmdError if that yields nothing usable. Otherwise it installs an anonymous BleCallback
 * through initBleNotification and only then writes the first packet, so the handler is in place
 * for the reply. Every notification flows through one static subscription into whichever handler
 * is current at that moment. Handlers judge replies with BleDefine's ACK checks, and many then
 * drop themselves with cleanNotification. Multi-packet commands keep their progress in fields of
 * the anonymous handler and push further packets with sendPackage.
 */
package com.dralefen.blisslock.androidble;

import android.util.Log;

import com.dralefen.blisslock.until.BuildConfig;
import com.dralefen.blisslock.until.HexString;
import com.dralefen.blisslock.until.StrConvertUtil;
import com.dralefen.blisslock.until.StringUtils;
import com.dralefen.blisslock.until.TextUtil;
import com.polidea.rxandroidble.RxBleConnection;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;

/**
 *
 *
 *蓝牙功能函数
 *
 *
 */

public class BleFuncs {
    private static final String TAG =  BleFuncs.class.getSimpleName() + "cslsmm";
    /**
     * Connection whose notification stream is currently subscribed. initBleNotification compares
     * it by reference to avoid subscribing twice, and the stream's error handler sets it back to
     * null.
     */
    private static RxBleConnection connection;
    /**
     * The single handler that receives every notification. Each command replaces it,
     * cleanNotification sets it to null, and the subscriber checks it for null on each message, so
     * notifications that arrive while no command is waiting are dropped.
     */
    private static BleCallback bleCallback;

    /**
     * 清除状态
     */
    private static void cleanNotification(){
        // Only the handler is dropped. The notification subscription on the connection stays open,
        // so the next command reuses it instead of subscribing again.
        bleCallback = null;
    }

    /**
     * 初始化监听
     *
     * @param connection
     * @param mBleCallback
     */
    private static void initBleNotification(RxBleConnection connection, BleCallback mBleCallback) {
        // A null connection or callback only logs. In that case bleCallback keeps whatever handler
        // was there before, and no subscription is made.
        if(connection==null||mBleCallback==null){
            Log.e("fdacslsmm", "initBleNotification连接变为空了");
        }else{
            Log.e("fdacslsmm", "initBleNotification连接不为空");
                // The handler is swapped even when the connection is unchanged, so a new command
                // takes over from any earlier command that is still waiting for its reply.
                bleCallback = mBleCallback;
                // 同一连接只订阅一次通知，之后只替换回调
                if (connection != BleFuncs.connection) {
                    // Stored before subscribing, so a second call with the same connection, even
                    // one made before notification setup finishes, skips straight to the handler
                    // swap.
                    BleFuncs.connection = connection;
                    // setupNotification emits an inner Observable once notifications are enabled.
                    // flatMap unwraps it so the subscriber sees one byte array per notification,
                    // and observeOn delivers those arrays on the Android main thread, where all
                    // handler state is then touched.
                    BleFuncs.connection.setupNotification(BleDefine.characteristicUuidNotifi)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(notificationObservable -> {
                                // Runs once per setup, when the inner Observable is emitted, not
                                // once per incoming message.
                                if (BuildConfig.DEBUG) Log.e(TAG, "initBleNotification: get notify msg");
                            })
                            .flatMap(notificationObservable -> notificationObservable)
                            .subscribe(bytes -> {
                                // bleCallback is read when each message is delivered, not captured
                                // at subscribe time, so each notification reaches the handler of
                                // the latest command. The bytes are passed on as a hex string, the
                                // form that BleDefine's ACK checks take.
                                if (bleCallback != null) {
                                    bleCallback.receiveOneNotify(HexString.bytesToHex(bytes));
                                }
                             }, throwable -> {
                                if (BuildConfig.DEBUG) {
                                    Log.e(TAG, "initBleNotification: get one Notification failed!");
                                }
                                // An error ends this notification stream. The connection field is
                                // let go of this connection object, so the next call on it
                                // subscribes again.
                                if (BleFuncs.connection == connection) BleFuncs.connection = null;
                                // notifyFailed goes to the handler that is current when the error
                                // arrives. That handler may belong to a later command than the one
                                // that opened the stream.
                                if (bleCallback != null) {
                                    bleCallback.notifyFailed();
                                }
                            });
                }

        }
    }

    /**
     * 发送分包
     *
     * @param connection
     * @param mBleCallback
     * @param data
     */
    public static void sendPackage(RxBleConnection connection, BleCallback mBleCallback, String data) {
        // Blank data, or a null connection or callback, returns without writing and without
        // calling any callback. The caller's handler then simply receives no further packet from
        // this call.
        if (connection == null || mBleCallback == null || StringUtils.isBlank(data)) {
            return;
        }
        // Used by multi-packet handlers either to push the next packet or to write a received page
        // back. The hex text is turned into bytes and written to the same write characteristic the
        // command methods use.
        connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(data))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(bytes -> {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveDataPackage: Begin write data");
                })
                .subscribe(bytes -> {
                    if (BuildConfig.DEBUG) {
                        Log.e(TAG, " sendPackage : wite data successed! " + HexString.bytesToHex(bytes));
                     }
                }, throwable -> {
                    if (BuildConfig.DEBUG) {
                        Log.e(TAG, "receiveDataPackage: wite data failed! " + throwable.getLocalizedMessage());
                     }
                    // A write error goes to the BleCallback passed in. When a handler calls this
                    // with itself, its own sendFailed runs and ends the command.
                    mBleCallback.sendFailed();
                });
    }

    /**
     * 登录报文
     *
     * @param connection
     * @param mBleFuncCallback
     */
    public static void lockLogin(RxBleConnection connection, BleFuncCallback mBleFuncCallback) {
        // startFunc fires before any check, so the caller sees the start even when the command
        // cannot be built and data2cmdError follows right away.
        mBleFuncCallback.startFunc();
        // The fixed digit string is passed as the command's data. A login command must come out of
        // newCMDData as exactly one packet.
        ArrayList<String> cmdArr = BleDataParse.newCMDData(BleDefine.COMMAND_LOCK_LOGIN, "12345678901234",BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR, null);
        // The size check rejects both an empty list and a command split into several packets,
        // because this handler sends a single request and expects a single reply.
        if(cmdArr==null||cmdArr.size()!=1||cmdArr.get(0)==null){
            mBleFuncCallback.data2cmdError();//指令错误
        }else{
            Log.e("cslsmm", "登录报文：" + cmdArr.toString());
            Log.e("bluetoothPackage", cmdArr.toString());
            // The handler ends the command on the very first notification, whatever that
            // notification holds.
            initBleNotification(connection, new BleCallback() {
                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "登录确认" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    // The handler is cleared before the reply is judged, so any further
                    // notification is dropped and the caller gets exactly one result.
                    cleanNotification();
                    if(BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_LOCK_LOGIN)){
                        mBleFuncCallback.endFuncSuccess(responseData);
                    }else{
                        // On a reply that is not a success ACK for the login code, the caller
                        // receives only the ACK parameter that BleDefine extracts, not the whole
                        // reply.
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            // writeCharacteristic emits the bytes written once the write completes. Success here
            // only logs, because the command's real result comes from the notification handler
            // above.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdArr.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG) Log.e(TAG, "userBindDevice: lockLogin Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  lockLogin wite data successed! " + HexString.bytesToHex(bytes));
                         }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  lockLogin wite data failed! " + throwable.getLocalizedMessage());
                         }
                        // A write error ends the command with the throwable's localized message.
                        // For an exception created without a message, this passes null to
                        // endFuncFailed.
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 获取MAC地址
     * @param connection
     * @param mBleFuncCallback
     */
    public static void getMacAddr(RxBleConnection connection, BleFuncCallback mBleFuncCallback) {
        mBleFuncCallback.startFunc();
        // No payload: the MAC request is built from the command code alone, and like login it must
        // yield a single packet.
        ArrayList<String> cmdArr = BleDataParse.newCMDData(BleDefine.COMMAND_GET_MAC_ADDR, "", BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR, null);
        if (cmdArr == null || cmdArr.size() != 1 || cmdArr.get(0) == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "获取mac:" + cmdArr.toString());
            // Same single-reply shape as lockLogin: the first notification clears the handler and
            // is judged against COMMAND_GET_MAC_ADDR.
            initBleNotification(connection, new BleCallback() {
                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "获取Mac确认：" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    cleanNotification();
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_GET_MAC_ADDR)) {
                        // The whole reply string is handed over unparsed. This method does not
                        // pick the address out of it.
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else {
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdArr.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG) Log.e(TAG, "userBindDevice: getMacAddr Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  getMacAddr wite data successed! " + HexString.bytesToHex(bytes));
                         }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  getMacAddr wite data failed! " + throwable.getLocalizedMessage());
                         }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }


    /**
     * 获取锁蓝牙电量
     * @param connection
     * @param mBleFuncCallback
     */
    public static void getBtBattery(RxBleConnection connection, BleFuncCallback mBleFuncCallback) {
        mBleFuncCallback.startFunc();
        // The battery request also carries no data and must build to exactly one packet.
        ArrayList<String> cmdArr = BleDataParse.newCMDData(BleDefine.COMMAND_GET_BAT, "", BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR, null);
        if (cmdArr == null || cmdArr.size() != 1 || cmdArr.get(0) == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "获取电池电量：" + cmdArr.toString());
            // The first notification decides the outcome. A success ACK for COMMAND_GET_BAT passes
            // the raw reply, and anything else passes its ACK parameter.
            initBleNotification(connection, new BleCallback() {
                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "获取电池电量确认：" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    cleanNotification();
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_GET_BAT)) {
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else {
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            // Only write errors reach the caller from this chain. A completed write merely logs,
            // since the battery level arrives later as a notification.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdArr.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG) Log.e(TAG, "userBindDevice: getMacAddr Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  getMacAddr wite data successed! " + HexString.bytesToHex(bytes));
                        }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  getMacAddr wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 获取C
     *
     * @param connection
     * @param mBleFuncCallback
     */
    public static void getSeedC(RxBleConnection connection, BleFuncCallback mBleFuncCallback) {
        mBleFuncCallback.startFunc();
        // Requests seed C with an empty payload; a list of any size other than one counts as a
        // build error.
        ArrayList<String> cmdArr = BleDataParse.newCMDData(BleDefine.COMMAND_GET_SEED_C, "", BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR, null);
        if (cmdArr == null || cmdArr.size() != 1 || cmdArr.get(0) == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "获取seedC:" + cmdArr.toString());
            // Single-reply handler: it clears itself on the first notification and succeeds only
            // on a COMMAND_GET_SEED_C success ACK.
            initBleNotification(connection, new BleCallback() {
                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "获取seedC确认：" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    cleanNotification();
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_GET_SEED_C)) {
                        // The raw reply goes to the caller, who receives the seed still embedded
                        // in the ACK frame.
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else {
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdArr.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG) Log.e(TAG, "userBindDevice: getSeedC Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  getSeedC wite data successed! " + HexString.bytesToHex(bytes));
                         }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  getSeedC wite data failed! " + throwable.getLocalizedMessage());
                         }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 设置蓝牙时钟
     *
     * @param connection
     * @param mBleFuncCallback
     * @param data
     */
    public static void setRTC(RxBleConnection connection, BleFuncCallback mBleFuncCallback, String data) {
        mBleFuncCallback.startFunc();
        // newCMD returns one command string rather than a list. data is converted by cmdHexData
        // first, and null is the only failure this method checks.
        String cmdStr = BleDataParse.newCMD(BleDefine.COMMAND_SET_RTC, BleDefine.cmdHexData(data), BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR);
        if (cmdStr == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "设置时间：" + cmdStr);
            // The clock command uses the same one-reply handler: clear first, then success only
            // for a COMMAND_SET_RTC success ACK.
            initBleNotification(connection, new BleCallback() {
                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "设置时间确认：" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    cleanNotification();
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_SET_RTC)) {
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else {
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            // The write goes out after the handler is installed; a failed write ends the command
            // through endFuncFailed, and a successful write waits for the notification.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdStr))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG)
                            Log.e(TAG, "userBindDevice: setRTC Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setRTC wite data successed! " + HexString.bytesToHex(bytes));
                        }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setRTC wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 设置B
     *
     * @param connection
     * @param mBleFuncCallback
     * @param seedBStr
     */
    public static void setSeedB(RxBleConnection connection, BleFuncCallback mBleFuncCallback, String seedBStr) {
        mBleFuncCallback.startFunc();
        // seedBStr goes through cmdHexData before newCMD, as the clock data does in setRTC.
        String cmdStr = BleDataParse.newCMD(BleDefine.COMMAND_SET_SEED_B, BleDefine.cmdHexData(seedBStr), BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR);
        if (cmdStr == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "设置seedB:" + cmdStr);
            // The first notification clears this handler. Only a COMMAND_SET_SEED_B success ACK
            // counts as success, and any other reply yields its ACK parameter.
            initBleNotification(connection, new BleCallback() {
                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "设置seedB确认:" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    cleanNotification();
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_SET_SEED_B)) {
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else {
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            // This chain also subscribes on the main thread. The begin and success steps are
            // empty, so only a write error produces a log line and a caller result.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdStr))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                    })
                    .subscribe(bytes -> {
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setSeedB wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }


    /**
     * 设置key
     *
     * @param connection
     * @param mBleFuncCallback
     * @param hexData
     */
    public static void setSKEY(RxBleConnection connection, BleFuncCallback mBleFuncCallback, String hexData) {
        mBleFuncCallback.startFunc();
        // newHexCMDData splits hexData into a list of packets. Fewer than two packets counts as a
        // build error, because the handler below is written to stream packets after the first.
        ArrayList<String> cmdArr = BleDataParse.newHexCMDData(BleDefine.COMMAND_SET_SKEY, "", BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR, hexData);
        if (cmdArr == null || cmdArr.size() < 2) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            if (BuildConfig.DEBUG) Log.e("cslsmm", "设置key：" + cmdArr.toString());

            // A state machine for streaming the packets. index is the next packet to send,
            // ifsuccess records the Done ACK, ifdone records that every packet has been echoed,
            // and doneStr holds the Done reply until both flags are true.
            initBleNotification(connection, new BleCallback() {
                int index = 1;
                boolean ifsuccess = false;
                boolean ifdone = false;
                // Overwritten by the Done reply before it can ever be reported, because the ifdone
                // branch only reports it when ifsuccess has already stored the real reply.
                String doneStr = "AAAAAAAAAAAAAAAAAAAAAAAA";

                @Override
                public void receiveOneNotify(String responseData) {
                    if (BuildConfig.DEBUG)
                        Log.e(TAG, "cslsmm receiveOneNotify: " + responseData);
                    // An ACK for the command code sends cmdArr[index] without advancing index.
                    // index moves only when that packet is echoed back, in the last branch.
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_SET_SKEY)) {
                        //看是不是最后一条
                        if (index < cmdArr.size()) {
                            if (BuildConfig.DEBUG) Log.e("cslsmm1", "设置key cmds.get(" + index + ")：" + cmdArr.get(index));
                            sendPackage(connection, this, cmdArr.get(index));
                        }
                    } else if (BleDefine.isACKFailed(responseData, BleDefine.COMMAND_SET_SKEY)) {
                        //ACK失败
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));

                    } else if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_SET_SKEY_Done)) {
                        Log.e("cslsmm1", "设置key SET_SKEY_Done 95：" + responseData);
                        // Done may arrive before or after the last echo. Whichever of the two
                        // comes second triggers success, and either way the Done reply is what the
                        // caller receives.
                        ifsuccess = true;
                        doneStr = responseData;
                        if (ifsuccess && ifdone) {
                            Log.e("cslsmm1", "endFuncSuccess ");
                            mBleFuncCallback.endFuncSuccess(responseData);
                        }

                    } else if (BleDefine.isACKFailed(responseData, BleDefine.COMMAND_SET_SKEY_Done)) {
                        // A failed Done passes the raw reply, not just its parameter as the
                        // command-code failure branch does.
                        mBleFuncCallback.endFuncFailed(responseData);
                    } else {
                        // A notification that matches no ACK form is taken as the echo of the
                        // packet just sent. It must equal cmdArr[index], ignoring case and
                        // surrounding spaces. With three packets: 0 is written directly, the ACK
                        // sends 1, the echo of 1 makes index 2 and sends 2, and the echo of 2
                        // makes index 3 and sets ifdone. Echoes that arrive once index has passed
                        // the end are ignored.
                        if (index < cmdArr.size()) {
                            if (cmdArr.get(index).equalsIgnoreCase(responseData.trim())) {
                                index++;
                                //看是不是最后一条
                                if (index < cmdArr.size()) {
                                    if (BuildConfig.DEBUG) Log.e(TAG, "cslsmm2 cmds.get(" + index + ") = " + cmdArr.get(index));
                                    sendPackage(connection, this, cmdArr.get(index));
                                } else {
                                    Log.e("cslsmm2", "ifdone");
                                    // All packets have been echoed. Success still waits for the
                                    // Done ACK unless it has already arrived.
                                    ifdone = true;
                                    if (ifsuccess && ifdone) {
                                        Log.e("cslsmm2", "异常顺序");
                                        mBleFuncCallback.endFuncSuccess(doneStr);
                                    }

                                }
                            } else {
                                //错误指令
                                mBleFuncCallback.endFuncFailed("数据格式错误，请重试");
                            }
                        }
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG)
                        Log.e(TAG, "cslsmm receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG)
                        Log.e(TAG, "cslsmm receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            // Only packet 0 is written here. The rest go out from the handler through sendPackage,
            // which reports its write errors to this handler's sendFailed instead of to this
            // chain.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdArr.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG)
                            Log.e(TAG, "cslsmm userBindDevice: setSKEY Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "cslsmm userBindDevice:  setSKEY wite data successed! " + HexString.bytesToHex(bytes));
                        }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "cslsmm userBindDevice:  setSKEY wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 设置临时密码
     *
     * @param connection
     * @param mBleFuncCallback
     * @param hexData
     */
    public static void setPasswordPackage(RxBleConnection connection, BleFuncCallback mBleFuncCallback, String hexData) {
        mBleFuncCallback.startFunc();
        // Builds the packet list from hexData with newCMDData, unlike the hex-specific builder
        // used by setSKEY. At least two packets are required.
        ArrayList<String> cmdArr = BleDataParse.newCMDData(BleDefine.COMMAND_SET_PASSWORD_PACKAGE, "", BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR, hexData);
        if (cmdArr == null || cmdArr.size() < 2) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "设置临时密码:" + cmdArr.get(0));
            // index is the next packet to send. Packet 0 is written below, so streaming from the
            // handler starts at 1.
            initBleNotification(connection, new BleCallback() {
                int index = 1;

                @Override
                public void receiveOneNotify(String responseData) {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    Log.e("cslsmm", "设置临时密码确认:" + responseData);
                    // An ACK for the command code sends the packet at index without advancing it.
                    // Advancing happens only on a matching echo.
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_SET_PASSWORD_PACKAGE)) {
                        //看是不是最后一条
                        if (index < cmdArr.size()) {
                            sendPackage(connection, this, cmdArr.get(index));
                            Log.e("cslsmm", "设置临时密码:" + cmdArr.get(index));
                        }
                    } else if (BleDefine.isACKFailed(responseData, BleDefine.COMMAND_SET_PASSWORD_PACKAGE)) {
                        //ACK失败
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    } else if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_SET_PASSWORD_PACKAGE_Done)) {
                        // Here the Done ACK on its own finishes the command. No count of echoed
                        // packets is checked, unlike setSKEY, and the handler is cleared right
                        // after the caller is told.
                        mBleFuncCallback.endFuncSuccess(responseData);
                        cleanNotification();
                        Log.e("cslsmm", "设置临时密码完成确认:" + responseData);
                    } else if (BleDefine.isACKFailed(responseData, BleDefine.COMMAND_SET_PASSWORD_PACKAGE_Done)) {
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    } else {
                        // Any other notification is an echo. A match advances index and sends the
                        // next packet. After the last packet's echo nothing more is sent, and the
                        // handler waits for Done. Echoes that arrive when index has passed the end
                        // are ignored.
                        if (index < cmdArr.size()) {
                            if (cmdArr.get(index).equalsIgnoreCase(responseData.trim())) {
                                index++;
                                //看是不是最后一条
                                if (index < cmdArr.size()) {
                                    sendPackage(connection, this, cmdArr.get(index));
                                    Log.e("cslsmm", "设置临时密码:" + cmdArr.get(index));
                                }
                            } else {
                                //错误指令
                                Log.e("ceshilinshimima","10");
                                // A wrong echo ends the command with a fixed message rather than
                                // the reply itself.
                                mBleFuncCallback.endFuncFailed("数据格式错误，请重试");
                            }
                        }
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) {
                        Log.e(TAG, "receiveOneNotify sendFailed! ");
                     }
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdArr.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG)
                            Log.e(TAG, "userBindDevice: setPasswordPackage Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice: setPasswordPackage wite data successed! " + HexString.bytesToHex(bytes));
                        }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setPasswordPackage wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 蓝牙开锁
     *
     * @param connection
     * @param mGetSendBtPwOpenLockFuncCallback
     * @param password
     */
    public static void sendOpenLockPassword(RxBleConnection connection, BleFuncCallback mGetSendBtPwOpenLockFuncCallback, String password) {

        mGetSendBtPwOpenLockFuncCallback.startFunc();
        // password goes through cmdHexData before newCMD. The log line just below runs before the
        // null check, so it appears even when building fails.
        String cmdStr = BleDataParse.newCMD(BleDefine.COMMAND_SEND_BT_PASSWORD_OPEN_LOCK, BleDefine.cmdHexData(password), BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR);
        Log.e("cslsmm", "发送蓝牙开锁");
        if (cmdStr == null) {
            mGetSendBtPwOpenLockFuncCallback.data2cmdError();//指令错误
        } else {
            // Sent as one packet with a one-reply handler. The handler's success test uses the
            // DONE code rather than the command's own code.
            initBleNotification(connection, new BleCallback() {
                @Override
                public void receiveOneNotify(String responseData) {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    Log.e("cslsmm", "发送蓝牙开锁确认:" + responseData);
                    // Only the OPEN_LOCK_DONE reply counts as success. The handler is cleared on
                    // either outcome, so one request gets one result.
                    cleanNotification();
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_SEND_BT_PASSWORD_OPEN_LOCK_DONE)) {
                        mGetSendBtPwOpenLockFuncCallback.endFuncSuccess(responseData);
                    }else{
                        mGetSendBtPwOpenLockFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    }

                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mGetSendBtPwOpenLockFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mGetSendBtPwOpenLockFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            // The log calls in this chain are not gated on the debug flag, so they print in every
            // build.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdStr))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> Log.e("fdacslsmm", "userBindDevice: setLocalPassword Begin write data"))
                    .subscribe(bytes -> Log.e("fdacslsmm", "userBindDevice:  setLocalPassword wite data successed! "), throwable -> {
                        Log.e("fdacslsmm", "userBindDevice:  setRTC wite data failed! " + throwable.getLocalizedMessage());
                        mGetSendBtPwOpenLockFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }



    /**
     * 设置本地密码
     *
     * @param connection
     * @param mBleFuncCallback
     * @param password
     */
    public static void setLocalPassword(RxBleConnection connection, BleFuncCallback mBleFuncCallback, String password) {

        mBleFuncCallback.startFunc();
        // The password passes through cmdHexData, and newCMD builds the single packet for
        // COMMAND_SET_LOCAL_PASSWORD.
        String cmdStr = BleDataParse.newCMD(BleDefine.COMMAND_SET_LOCAL_PASSWORD, BleDefine.cmdHexData(password), BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR);
        Log.e("cslsmm", "设置本地密码");
        if (cmdStr == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            // This handler reacts only to replies for the Done code: a success ACK, or either of
            // the two failure forms checked by isACKFailed and isACKFailed32.
            initBleNotification(connection, new BleCallback() {
                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "设置本地密码确认:" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    // Any notification that matches none of the three Done tests is ignored, and
                    // the handler keeps waiting.
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_SET_LOCAL_PASSWORD_Done)) {
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else if (BleDefine.isACKFailed(responseData, BleDefine.COMMAND_SET_LOCAL_PASSWORD_Done)) {
                        // Both failure forms hand the caller the raw reply rather than its
                        // extracted ACK parameter.
                        mBleFuncCallback.endFuncFailed(responseData);
                    }
                    else if (BleDefine.isACKFailed32(responseData, BleDefine.COMMAND_SET_LOCAL_PASSWORD_Done)) {
                        mBleFuncCallback.endFuncFailed(responseData);
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdStr))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> Log.e("fdacslsmm", "userBindDevice: setLocalPassword Begin write data"))
                    .subscribe(bytes -> Log.e("fdacslsmm", "userBindDevice:  setLocalPassword wite data successed! "), throwable -> {
                        Log.e("fdacslsmm", "userBindDevice:  setRTC wite data failed! " + throwable.getLocalizedMessage());
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 设置临时绑定码
     *
     * @param connection
     * @param mBleFuncCallback
     * @param data
     */
    public static void setTempBindCode(RxBleConnection connection, BleFuncCallback mBleFuncCallback, String data) {

        mBleFuncCallback.startFunc();
        // The log line prints the built command before the null check, so a failed build logs a
        // null command.
        String cmdStr = BleDataParse.newCMD(BleDefine.COMMAND_SET_BIND_CODE, BleDefine.cmdHexData(data), BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR);
        Log.e(TAG, "cslsmm setTempBindCode cmd=" + cmdStr);
        if (cmdStr == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            // One reply ends the command: the handler is cleared, then the reply is judged against
            // COMMAND_SET_BIND_CODE.
            initBleNotification(connection, new BleCallback() {

                @Override
                public void receiveOneNotify(String responseData) {

                    Log.e(TAG, "cslsmm setTempBindCode receiveOneNotify: " + responseData);
                    cleanNotification();
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_SET_BIND_CODE)) {
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else {
                        //ACK失败
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    }
                }

                @Override
                public void sendFailed() {
                    Log.e(TAG, "cslsmm receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    Log.e(TAG, "cslsmm receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            // The begin and success steps log in every build, and a write error ends the command
            // with the throwable's message.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdStr))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> Log.e(TAG, "cslsmm: setTempBindCode Begin write data"))
                    .subscribe(bytes -> Log.e(TAG, "cslsmm:  setTempBindCode wite data successed! " + HexString.bytesToHex(bytes)), throwable -> {
                        Log.e(TAG, "cslsmm:  setTempBindCode wite data failed! " + throwable.getLocalizedMessage());
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });

        }
    }

    /**
     * 设置管理员密码
     *
     * @param connection
     * @param mBleFuncCallback
     * @param password
     */
    public static void setAdministratorPassword(RxBleConnection connection, BleFuncCallback mBleFuncCallback, String password) {
        mBleFuncCallback.startFunc();
        // The password is hex-converted by cmdHexData and must build into one command string.
        String cmdStr = BleDataParse.newCMD(BleDefine.COMMAND_SET_ADMINISTRATOR_PASSWORD, BleDefine.cmdHexData(password), BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR);
        Log.e("cslsmm", "设置蓝牙管理员密码");
        if (cmdStr == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            // Single-reply handler. It clears itself first and succeeds only on a success ACK for
            // COMMAND_SET_ADMINISTRATOR_PASSWORD.
            initBleNotification(connection, new BleCallback() {

                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "设置蓝牙管理员密码确认");
                    cleanNotification();
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_SET_ADMINISTRATOR_PASSWORD)) {
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else {
                        //ACK失败
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    }
                }

                @Override
                public void sendFailed() {
                    Log.e("fdacslsmm", "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    Log.e("fdacslsmm", "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            // The subscribe call returns without waiting for the write. Because of observeOn,
            // results arrive later on the main thread.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdStr))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        Log.e("fdacslsmm", "userBindDevice: setAdministratorPassword Begin write data");
                        Log.e("fdacslsmm", "userBindDevice: setAdministratorPassword write data");
                    })
                    .subscribe(bytes -> Log.e("fdacslsmm", "userBindDevice:  setAdministratorPassword wite data successed! "), throwable -> {
                        Log.e("fdacslsmm", "userBindDevice:  setAdministratorPassword wite data failed! " + throwable.getLocalizedMessage());
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
            // Logged as soon as the write is queued, before the write completes or any reply comes
            // back.
            Log.e("fdacslsmm", "发送命令已执行");
        }
    }

    /**
     * 获取本地密码列表
     *
     * @param connection
     * @param mBleFuncCallback
     */
    public static void getLocalPasswordList(RxBleConnection connection, BleFuncCallback mBleFuncCallback) {
        mBleFuncCallback.startFunc();
        // Only the first packet of the list is written. Rejection here is for a null or empty
        // list, unlike the single-packet commands that demand exactly one packet.
        ArrayList<String> cmdArr = BleDataParse.newCMDData(BleDefine.COMMAND_GET_LOCAL_PASSWORD_list, "", BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR, null);
        if (cmdArr == null || cmdArr.size() < 1) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "获取本地密码列表:" + cmdArr.toString());
            // Collects a paged reply. A header, the Done success ACK, gives the total length.
            // Numbered data pages follow, and each accepted page is written back to the lock
            // before the next one is expected.
            initBleNotification(connection, new BleCallback() {
                // Holds one data page that arrived before the header, so it can be replayed once
                // the header has set the page count.
                String stashedPage;//存储不正常的数据
                // Number of the next expected page, which is also the count of pages accepted so
                // far. Pages start at 0.
                int index = 0;
                // Total pages, computed from len when the header arrives. It stays 0 until then.
                int pageNum = 0;
                // Data length taken from the header. It must fit a Short and is later printed as
                // the five-digit prefix of the result.
                Short len = 0;
                // All accepted page payloads, appended in page order.
                String hexData = "";
                // Becomes true once the header arrives. Until then, data pages are stashed instead
                // of checked.
                boolean isUsual = false;

                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "获取本地密码列表确认:" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    // The header may come before the pages or after the first page. Both orders
                    // are handled through the stash.
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_GET_LOCAL_PASSWORD_list_Done)) {
                        isUsual = true;
                        String hexLen = BleDefine.getACKParameter(responseData);
                        // The header's parameter is decoded by StrConvertUtil.bytesToIntLe, then
                        // turned into a Short through its decimal string. A value above 32767
                        // makes Short.valueOf throw NumberFormatException.
                        len = Short.valueOf(String.valueOf(StrConvertUtil.bytesToIntLe(HexString.hexToBytes(hexLen))));
                        if (len <= 0) {
                            // An empty list gets the raw header through endFuncSuccess, not
                            // endFuncDataSuccess. The handler is not cleared on this path.
                            mBleFuncCallback.endFuncSuccess(responseData);//空数据返回
                            return;
                        }
                        //获取接收数据的包数
                        if (len % 18 == 0)
                            pageNum = len / 18;
                        else
                            pageNum = len / 18 + 1;

                        //处理不正常的数据
                        if (TextUtil.isEmpty(this.stashedPage)) {
                            // Reached once pageNum is set. For example, len 40 gives 40 / 18 = 2
                            // with remainder 4, so 3 pages, while len 36 gives exactly 2. With no
                            // page stashed, the header was all this notification carried.
                            return;
                        }
                        // A page that arrived before the header is now processed as if it had just
                        // come in. The stash is emptied so that page is used only once.
                        responseData = this.stashedPage;
                        this.stashedPage = "";
                        Log.e("不正常的现象", "");
                    }

                    // Checked after the header block, so a replayed stash page passes the same
                    // tests as a live one. A failed Done ends the command with its parameter.
                    if (BleDefine.isACKFailed(responseData, BleDefine.COMMAND_GET_LOCAL_PASSWORD_list_Done)) {
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    } else {
                        if (!isUsual) {
                            // Before the header nothing can be checked, so the page is held. Only
                            // one is kept, and a second early page replaces the first.
                            this.stashedPage = responseData;
                            Log.e("temp", "有了不正常的数据");
                            return;
                        }
                        // Pages must come in order from 0. A page whose number cannot be read
                        // (null) or does not equal index fails the command.
                        Integer pageNumNow = BleDefine.getACKDataPageNum(responseData);
                        if (pageNumNow != null && pageNumNow.intValue() == index) {
                            index++;
                            hexData += BleDefine.getACKDataPageData(responseData);
                            // After every accepted page, including the last, the page is written
                            // back unchanged as the acknowledgement. On the last page, the result
                            // is delivered and the handler cleared before that write.
                            if (index >= pageNum) {
                                // len is left-padded with zeros to five digits, so 40 becomes
                                // 00040 and 1234 becomes 01234. A five-digit len up to 32767 is
                                // kept as is. The caller receives the padded length followed by
                                // all page data.
                                String paddedLen = len + "";
                                if (paddedLen.length() == 1) {
                                    paddedLen = "0000" + len;
                                } else if (paddedLen.length() == 2) {
                                    paddedLen = "000" + len;
                                } else if (paddedLen.length() == 3) {
                                    paddedLen = "00" + len;
                                } else if (paddedLen.length() == 4) {
                                    paddedLen = "0" + len;
                                }

                                mBleFuncCallback.endFuncDataSuccess(paddedLen + hexData);
                                // Cleared after the final page so later notifications are dropped.
                                // The write-back below still uses this handler for sendFailed.
                                cleanNotification();
                            }
                            //原包返回
                            sendPackage(connection, this, responseData);
                            Log.e("cslsmm", "获取本地密码列表:" + responseData);
                        } else {
                            // The command fails on an out-of-order page, and no write-back is
                            // sent.
                            mBleFuncCallback.endFuncFailed("数据接收错误");
                        }
                    }

                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdArr.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG)
                            Log.e(TAG, "userBindDevice: setGetLocalPasswordList Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice: setGetLocalPasswordList wite data successed! " + HexString.bytesToHex(bytes));
                        }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setGetLocalPasswordList wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 删除某一个本地密码
     *
     * @param connection
     * @param mBleFuncCallback
     * @param data
     */
    public static void delSelectNativePassword(RxBleConnection connection, BleFuncCallback mBleFuncCallback, String data) {
        mBleFuncCallback.startFunc();
        // Unlike setLocalPassword, data skips cmdHexData and goes to newCMD unchanged.
        String cmdStr = BleDataParse.newCMD(BleDefine.COMMAND_DEL_SELECT_LOCAL_PASSWORD, data, BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR);
        // The built command is logged before the null check, so a failed build logs null.
        Log.e("cslsmm", "删除本地密码:" + cmdStr);
        if (cmdStr == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            // The first notification clears the handler. Only the command's success ACK and its
            // two failure forms call back into the caller.
            initBleNotification(connection, new BleCallback() {
                @Override
                public void receiveOneNotify(String responseData) {
                    if (BuildConfig.DEBUG) Log.e(TAG, "cslsmm receiveOneNotify 删除本地密码确认: " + responseData);
                    cleanNotification();
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_DEL_SELECT_LOCAL_PASSWORD)) {
                        Log.e(TAG, "cslsmm 删除本地密码确认: isACKSuccessed");
                        // Success passes the whole reply. Both failure branches below pass the raw
                        // reply as well.
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else if (BleDefine.isACKFailed(responseData, BleDefine.COMMAND_DEL_SELECT_LOCAL_PASSWORD)) {
                        mBleFuncCallback.endFuncFailed(responseData);
                    } else if (BleDefine.isACKFailed32(responseData, BleDefine.COMMAND_DEL_SELECT_LOCAL_PASSWORD)) {
                        mBleFuncCallback.endFuncFailed(responseData);
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });

            // Subscribes on and observes the main thread. Only a write error reaches the caller,
            // and the success path does nothing.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdStr))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                    })
                    .subscribe(bytes -> {
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setSeedB wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }





    /**
     * 添加卡片
     *
     * @param connection
     * @param mBleFuncCallback
     */
    public static void setCard(RxBleConnection connection, BleFuncCallback mBleFuncCallback) {
        mBleFuncCallback.startFunc();
        // Starting card enrolment takes no data and must build to exactly one packet.
        ArrayList<String> cmdArr = BleDataParse.newCMDData(BleDefine.COMMAND_SET_LOCAL_CARD, "", BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR, null);
        if (cmdArr == null || cmdArr.size() != 1 || cmdArr.get(0) == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "添加卡片:" + cmdArr.toString());
            initBleNotification(connection, new BleCallback() {
                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "添加卡片确认:" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    // Only the SET_LOCAL_CARD_DONE reply counts as success. As in setFinger, other
                    // notifications (such as the command's own acknowledgement before the card is
                    // presented) are ignored while the handler waits for the Done reply or its
                    // failure forms; either of those clears the handler.
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_SET_LOCAL_CARD_DONE)) {
                        cleanNotification();
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else if (BleDefine.isACKFailed(responseData, BleDefine.COMMAND_SET_LOCAL_CARD_DONE)
                            || BleDefine.isACKFailed32(responseData, BleDefine.COMMAND_SET_LOCAL_CARD_DONE)) {
                        cleanNotification();
                        mBleFuncCallback.endFuncFailed(responseData);
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            // Writing the request only starts enrolment. The result comes later, from the DONE
            // notification the handler waits for.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdArr.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG) Log.e(TAG, "userBindDevice: setCard Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setCard wite data successed! " + HexString.bytesToHex(bytes));
                        }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setCard wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 添加指纹
     *
     * @param connection
     * @param mBleFuncCallback
     */
    public static void setFinger(RxBleConnection connection, BleFuncCallback mBleFuncCallback) {
        mBleFuncCallback.startFunc();
        // Starting fingerprint enrolment takes no data and must build to exactly one packet.
        ArrayList<String> cmdArr = BleDataParse.newCMDData(BleDefine.COMMAND_SET_FINGER, "", BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR, null);
        if (cmdArr == null || cmdArr.size() != 1 || cmdArr.get(0) == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "添加指纹:" + cmdArr.toString());
            // Unlike most handlers here, this one does not clear itself when a reply arrives. Only
            // sendFailed and notifyFailed call cleanNotification.
            initBleNotification(connection, new BleCallback() {
                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "添加指纹确认receiveOneNotify:" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    // Only replies for COMMAND_SET_FINGER_DONE produce a result. Any other
                    // notification matches none of the three tests and is ignored, so the handler
                    // keeps waiting.
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_SET_FINGER_DONE)) {
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else if (BleDefine.isACKFailed(responseData, BleDefine.COMMAND_SET_FINGER_DONE)) {
                        mBleFuncCallback.endFuncFailed(responseData);
                    } else if (BleDefine.isACKFailed32(responseData, BleDefine.COMMAND_SET_FINGER_DONE)) {
                        mBleFuncCallback.endFuncFailed(responseData);
                    }

                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    // These failure messages differ from the shared wording used elsewhere, so
                    // callers comparing message text see different strings for this command.
                    mBleFuncCallback.endFuncFailed("添加指纹:蓝牙连接异常,发送数据失败111!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("添加指纹:蓝牙连接异常, 接收数据失败222!");
                }
            });
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdArr.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG) Log.e(TAG, "userBindDevice: setFinger Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setFinger wite data successed! " + HexString.bytesToHex(bytes));
                        }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setFinger wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 获取卡片列表
     *
     * @param connection
     * @param mBleFuncCallback
     */
    public static void getCardList(RxBleConnection connection, BleFuncCallback mBleFuncCallback) {
        mBleFuncCallback.startFunc();
        // Same request shape as the password list: only packet 0 is written, and only a null or
        // empty list is rejected.
        ArrayList<String> cmdArr = BleDataParse.newCMDData(BleDefine.COMMAND_GET_CARD_LIST, "", BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR, null);
        if (cmdArr == null || cmdArr.size() < 1) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "获取卡片列表:" + cmdArr.toString());
            // Same paging rules as getLocalPasswordList, keyed on COMMAND_GET_CARD_LIST_DONE. The
            // header gives len, pages 0 to pageNum - 1 must arrive in order, and each accepted
            // page is written back.
            initBleNotification(connection, new BleCallback() {
                String stashedPage;//存储不正常的数据
                int index = 0;
                int pageNum = 0;
                Short len = 0;
                String hexData = "";
                boolean isUsual = false;

                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "获取卡片列表确认:" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_GET_CARD_LIST_DONE)) {
                        isUsual = true;
                        String hexLen = BleDefine.getACKParameter(responseData);
                        // A header length of 18 gives exactly one page, and 19 gives two. A zero
                        // or negative length ends with the raw header through endFuncSuccess.
                        len = Short.valueOf(String.valueOf(StrConvertUtil.bytesToIntLe(HexString.hexToBytes(hexLen))));
                        if (len <= 0) {
                            mBleFuncCallback.endFuncSuccess(responseData);//空数据返回
                            return;
                        }
                        //获取接收数据的包数
                        if (len % 18 == 0)
                            pageNum = len / 18;
                        else
                            pageNum = len / 18 + 1;

                        //处理不正常的数据
                        if (TextUtil.isEmpty(this.stashedPage)) {
                            return;
                        }
                        // Replays a card page that came in before the header. The page count is
                        // known now, so the page can be checked against index.
                        responseData = this.stashedPage;
                        this.stashedPage = "";
                        Log.e("不正常的现象", "");
                    }

                    if (BleDefine.isACKFailed(responseData, BleDefine.COMMAND_GET_CARD_LIST_DONE)) {
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    } else {
                        if (!isUsual) {
                            // Kept until the header arrives. A later early page would overwrite
                            // it.
                            this.stashedPage = responseData;
                            Log.e("temp", "有了不正常的数据");
                            return;
                        }
                        Integer pageNumNow = BleDefine.getACKDataPageNum(responseData);
                        // Example with pageNum 3: pages 0, 1 and 2 are accepted in that order. A
                        // page numbered 1 arriving while index is 0 fails the command.
                        if (pageNumNow != null && pageNumNow.intValue() == index) {
                            index++;
                            hexData += BleDefine.getACKDataPageData(responseData);
                            if (index >= pageNum) {
                                // Same five-digit padding: len 7 becomes 00007, and the caller
                                // gets that prefix followed by every card page's data.
                                String paddedLen = len + "";
                                if (paddedLen.length() == 1) {
                                    paddedLen = "0000" + len;
                                } else if (paddedLen.length() == 2) {
                                    paddedLen = "000" + len;
                                } else if (paddedLen.length() == 3) {
                                    paddedLen = "00" + len;
                                } else if (paddedLen.length() == 4) {
                                    paddedLen = "0" + len;
                                }

                                mBleFuncCallback.endFuncDataSuccess(paddedLen + hexData);
                                cleanNotification();
                            }
                            //原包返回
                            sendPackage(connection, this, responseData);
                            Log.e("cslsmm", "获取卡片列表:" + responseData);
                        } else {
                            // Out-of-order or unreadable page numbers end the command without
                            // writing the page back.
                            mBleFuncCallback.endFuncFailed("数据接收错误");
                        }
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdArr.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG)
                            Log.e(TAG, "userBindDevice: setGetLocalPasswordList Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice: setGetLocalPasswordList wite data successed! " + HexString.bytesToHex(bytes));
                        }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setGetLocalPasswordList wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 获取指纹列表
     *
     * @param connection
     * @param mBleFuncCallback
     */
    public static void getFingerList(RxBleConnection connection, BleFuncCallback mBleFuncCallback) {
        mBleFuncCallback.startFunc();
        // The fingerprint list is requested with one packet, and its reply is paged like the other
        // lists.
        ArrayList<String> cmdArr = BleDataParse.newCMDData(BleDefine.COMMAND_GET_FINGER_LIST, "", BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR, null);
        if (cmdArr == null || cmdArr.size() < 1) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "获取指纹列表:" + cmdArr.toString());
            // Paged reply handler keyed on COMMAND_GET_FINGER_LIST_DONE, with the same stash,
            // in-order page check and write-back as the card and password lists.
            initBleNotification(connection, new BleCallback() {
                String stashedPage;//存储不正常的数据
                int index = 0;
                int pageNum = 0;
                Short len = 0;
                String hexData = "";
                boolean isUsual = false;

                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "获取指纹列表确认:" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_GET_FINGER_LIST_DONE)) {
                        Log.e(TAG, "同步指纹 : " + responseData);
                        isUsual = true;
                        String hexLen = BleDefine.getACKParameter(responseData);
                        Log.e(TAG, "同步指纹hexLen : " + hexLen);
                        // The header parameter becomes len through bytesToIntLe and a
                        // decimal-string round trip into Short. A value that does not fit a Short
                        // throws.
                        len = Short.valueOf(String.valueOf(StrConvertUtil.bytesToIntLe(HexString.hexToBytes(hexLen))));
                        Log.e(TAG, "同步指纹len : " + len);
                        // No fingerprints: the raw header goes to endFuncSuccess, and no data
                        // pages are expected.
                        if (len <= 0) {
                            Log.e(TAG, "同步指纹len<0: allback.endFuncSuccess(hexString) return");
                            mBleFuncCallback.endFuncSuccess(responseData);//空数据返回
                            return;
                        }
                        //获取接收数据的包数
                        if (len % 18 == 0)
                            pageNum = len / 18;
                        else
                            pageNum = len / 18 + 1;
                        Log.e(TAG, "同步指纹pageNum : " + pageNum);
                        //处理不正常的数据
                        if (TextUtil.isEmpty(this.stashedPage)) {
                            return;
                        }
                        // The stashed early page is replayed here and then falls through to the
                        // page checks below.
                        responseData = this.stashedPage;
                        this.stashedPage = "";
                        Log.e("不正常的现象", "");
                    }

                    if (BleDefine.isACKFailed(responseData, BleDefine.COMMAND_GET_FINGER_LIST_DONE)) {
                        Log.e(TAG, "同步指纹isACKFailed");
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    } else {
                        Log.e(TAG, "同步指纹isUsual=" +isUsual);
                        if (!isUsual) {
                            // A page that arrives before the header cannot be numbered against
                            // pageNum yet, so it waits in the stash.
                            this.stashedPage = responseData;
                            Log.e("cslsmm", "有了不正常的数据");
                            return;
                        }
                        Integer pageNumNow = BleDefine.getACKDataPageNum(responseData);
                        Log.e(TAG, "同步指纹pageNumNow 8A后一个字节 =" + pageNumNow);
                        // index must equal the page's own number. For len 50, pageNum is 3, and
                        // the result is delivered when index reaches 3.
                        if (pageNumNow != null && pageNumNow.intValue() == index) {
                            index++;
                            hexData += BleDefine.getACKDataPageData(responseData);
                            Log.e(TAG, "同步指纹hexData =" + hexData);
                            Log.e(TAG, "同步指纹index =" + index);
                            Log.e(TAG, "同步指纹pageNum =" + pageNum);
                            if (index >= pageNum) {

                                Log.e(TAG, "同步指纹 数据已经获取完毕 index >= pageNum)");

                                // For len 50 the prefix is 00050. A five-digit length falls into
                                // the last branch and is used unpadded.
                                String paddedLen = len + "";
                                if (paddedLen.length() == 1) {
                                    paddedLen = "0000" + len;
                                    Log.e(TAG, "同步指纹组装数据 temp"+paddedLen);
                                } else if (paddedLen.length() == 2) {
                                    paddedLen = "000" + len;
                                    Log.e(TAG, "同步指纹组装数据 temp="+paddedLen);
                                } else if (paddedLen.length() == 3) {
                                    paddedLen = "00" + len;
                                    Log.e(TAG, "同步指纹组装数据 temp="+paddedLen);
                                } else if (paddedLen.length() == 4) {
                                    paddedLen = "0" + len;
                                    Log.e(TAG, "同步指纹组装数据 temp="+paddedLen);
                                } else {
                                    Log.e(TAG, "同步指纹组装数据 temp="+paddedLen);
                                }
                                Log.e(TAG, "同步指纹temp =" + paddedLen);
                                Log.e(TAG, "同步指纹temp+hexData =" + paddedLen+hexData);
                                Log.e(TAG, "同步指纹 数据已经获取完毕 callback.endFuncDataSuccess");
                                // Delivered before the handler is cleared and before the last page
                                // is written back.
                                mBleFuncCallback.endFuncDataSuccess(paddedLen + hexData);
                                cleanNotification();
                            }
                            //原包返回
                            sendPackage(connection, this, responseData);
                            Log.e("cslsmm", "同步指纹原包返回:" + responseData);
                        } else {
                            Log.e(TAG, "同步指纹  数据接收错误不发 index=" + index);
                            Log.e(TAG, "同步指纹  数据接收错误不发 pageNumNow=" + pageNumNow);
                            // The page that broke the order is not written back, and the handler
                            // stays installed.
                            mBleFuncCallback.endFuncFailed("数据接收错误");
                        }
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdArr.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG)
                            Log.e(TAG, "userBindDevice: setGetLocalPasswordList Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice: setGetLocalPasswordList wite data successed! " + HexString.bytesToHex(bytes));
                        }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setGetLocalPasswordList wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 删除一个卡片
     *
     * @param connection
     * @param mBleFuncCallback
     * @param data
     */
    public static void delSelectCard(RxBleConnection connection, BleFuncCallback mBleFuncCallback, String data) {
        mBleFuncCallback.startFunc();
        // data goes to newCMD unchanged, without cmdHexData.
        String cmdStr = BleDataParse.newCMD(BleDefine.COMMAND_DEL_SELECT_LOCAL_CARD, data, BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR);
        if (cmdStr == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "删除卡片:" + cmdStr);
            // Single-reply handler: the first notification clears it and decides between success
            // and the failure path.
            initBleNotification(connection, new BleCallback() {

                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "获取卡片确认:" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    cleanNotification();
                    // Any reply that is not a success ACK for COMMAND_DEL_SELECT_LOCAL_CARD yields
                    // its ACK parameter as the failure.
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_DEL_SELECT_LOCAL_CARD)) {
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else {
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });

            // Subscribes on and observes the main thread. Only a write error calls back, and no
            // log line is written for it.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdStr))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                    })
                    .subscribe(bytes -> {
                    }, throwable -> {
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 删除一个指纹
     *
     * @param connection
     * @param mBleFuncCallback
     * @param data
     */
    public static void delSelectFingerPassword(RxBleConnection connection, BleFuncCallback mBleFuncCallback, String data) {
        mBleFuncCallback.startFunc();
        // data goes to newCMD unchanged, without cmdHexData.
        String cmdStr = BleDataParse.newCMD(BleDefine.COMMAND_DEL_SELECT_FINGER_PASSWORD, data, BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR);
        if (cmdStr == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "删除指纹:" + cmdStr);
            // The first notification clears the handler. Success and the two failure forms of
            // COMMAND_DEL_SELECT_FINGER_PASSWORD call back with the raw reply.
            initBleNotification(connection, new BleCallback() {

                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "删除指纹确认:" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    cleanNotification();
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_DEL_SELECT_FINGER_PASSWORD)) {
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else if (BleDefine.isACKFailed(responseData, BleDefine.COMMAND_DEL_SELECT_FINGER_PASSWORD)) {
                        mBleFuncCallback.endFuncFailed(responseData);
                    } else if (BleDefine.isACKFailed32(responseData, BleDefine.COMMAND_DEL_SELECT_FINGER_PASSWORD)) {
                        mBleFuncCallback.endFuncFailed(responseData);
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            // Subscribes on the main thread as well as observing on it. The begin and success
            // steps log only in debug builds.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdStr))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG)
                            Log.e(TAG, "userBindDevice: 删除指纹 Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  删除指纹 wite data successed! " + HexString.bytesToHex(bytes));
                        }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  删除指纹 wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });

        }
    }


    /**
     * 获取开锁记录
     *
     * @param connection
     * @param mBleFuncCallback
     */
    public static void getLog(RxBleConnection connection, BleFuncCallback mBleFuncCallback) {
        mBleFuncCallback.startFunc();
        // The log request carries no data and must build to a single packet.
        ArrayList<String> cmdArr = BleDataParse.newCMDData(BleDefine.COMMAND_GET_LOG, "", BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR, null);
        if (cmdArr == null || cmdArr.size() != 1 || cmdArr.get(0) == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "获取开锁记录:" + cmdArr.toString());
            initBleNotification(connection, new BleCallback() {
                @Override
                public void receiveOneNotify(String responseData) {
                    if (BuildConfig.DEBUG) Log.e(TAG, "cslsmm receiveOneNotify 获取开锁记录确认: " + responseData);
                    // The first notification decides. A COMMAND_GET_LOG success ACK passes the
                    // whole reply, and anything else passes its ACK parameter.
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_GET_LOG)) {
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else {
                        //ACK失败
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            // The log contents arrive through the notification handler. This chain only reports
            // write errors.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdArr.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG) Log.e(TAG, "userBindDevice: getLog Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  getLog wite data successed! " + HexString.bytesToHex(bytes));
                        }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  getLog wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 重置 蓝牙时钟
     *  @param connection
     * @param mBleFuncCallback
     * @param data
     */
    public static void resetRTC(RxBleConnection connection, BleFuncCallback mBleFuncCallback, String data) {
        mBleFuncCallback.startFunc();
        // data goes through cmdHexData before newCMD, as in setRTC.
        String cmdStr = BleDataParse.newCMD(BleDefine.COMMAND_RESET_RTC, BleDefine.cmdHexData(data), BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR);
        if (cmdStr == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            // The built command is logged only after the null check has passed.
            Log.e("cslsmm", "重置时钟:" + cmdStr);
            initBleNotification(connection, new BleCallback() {
                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "重置时钟确认:" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    cleanNotification();
                    // The first reply clears the handler. A COMMAND_RESET_RTC success ACK
                    // succeeds, and anything else fails with its ACK parameter.
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_RESET_RTC)) {
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else {
                        //ACK失败
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            // Only a write error from this chain reaches the caller, through endFuncFailed with
            // the throwable's message.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdStr))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG) Log.e(TAG, "userBindDevice: setRTC Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setRTC wite data successed! " + HexString.bytesToHex(bytes));
                        }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setRTC wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 重置完成
     *
     * @param connection
     * @param mBleFuncCallback
     */
    public static void resetDone(RxBleConnection connection, BleFuncCallback mBleFuncCallback) {
        mBleFuncCallback.startFunc();
        // Signals the end of a reset. It takes no data and must build to exactly one packet.
        ArrayList<String> cmdArr = BleDataParse.newCMDData(BleDefine.COMMAND_RESET_DONE, "", BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR, null);
        if (cmdArr == null || cmdArr.size() != 1 || cmdArr.get(0) == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "重置确认:" + cmdArr.toString());
            // Single-reply handler: it clears itself, then succeeds only on a COMMAND_RESET_DONE
            // success ACK.
            initBleNotification(connection, new BleCallback() {
                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "重置确认:" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    cleanNotification();
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_RESET_DONE)) {
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else {
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    }
                }

                @Override
                public void sendFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            // A write error ends the command. A completed write waits for the notification that
            // the handler judges.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdArr.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> {
                        if (BuildConfig.DEBUG) Log.e(TAG, "userBindDevice: setFinger Begin write data");
                    })
                    .subscribe(bytes -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setFinger wite data successed! " + HexString.bytesToHex(bytes));
                        }
                    }, throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, "userBindDevice:  setFinger wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }

    /**
     * 绑定完成
     *
     * @param connection
     * @param mBleFuncCallback
     */
    public static void bindDone(RxBleConnection connection, BleFuncCallback mBleFuncCallback) {
        mBleFuncCallback.startFunc();
        // Signals the end of binding with an empty payload; the list must hold exactly one
        // non-null packet.
        ArrayList<String> cmdArr = BleDataParse.newCMDData(BleDefine.COMMAND_BIND_DONE, "", BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR, null);
        if (cmdArr == null || cmdArr.size() != 1 || cmdArr.get(0) == null) {
            mBleFuncCallback.data2cmdError();//指令错误
        } else {
            Log.e("cslsmm", "绑定结束:" + cmdArr.toString());
            // The first notification clears this handler and is judged against COMMAND_BIND_DONE.
            // A failure passes the ACK parameter.
            initBleNotification(connection, new BleCallback() {
                @Override
                public void receiveOneNotify(String responseData) {
                    Log.e("cslsmm", "绑定结束确认:" + responseData);
                    if (BuildConfig.DEBUG) Log.e(TAG, "receiveOneNotify: " + responseData);
                    cleanNotification();
                    if (BleDefine.isACKSuccessed(responseData, BleDefine.COMMAND_BIND_DONE)) {
                        mBleFuncCallback.endFuncSuccess(responseData);
                    } else {
                        mBleFuncCallback.endFuncFailed(BleDefine.getACKParameter(responseData));
                    }
                }

                @Override
                public void sendFailed() {
                    Log.e("fdacslsmm", "receiveOneNotify sendFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常,发送数据失败!");
                }

                @Override
                public void notifyFailed() {
                    Log.e("fdacslsmm", "receiveOneNotify notifyFailed! ");
                    cleanNotification();
                    mBleFuncCallback.endFuncFailed("蓝牙连接异常, 接收数据失败!");
                }
            });
            // The begin and success steps log in every build, while the failure log is gated on
            // the debug flag. Only a write error calls the caller from here.
            connection.writeCharacteristic(BleDefine.characteristicUuidWrite, HexString.hexToBytes(cmdArr.get(0)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(bytes -> Log.e("fdacslsmm", "userBindDevice: 临时密码发完 Begin write data"))
                    .subscribe(bytes -> Log.e("fdacslsmm", "userBindDevice:  临时密码发完 wite data successed! " + HexString.bytesToHex(bytes)), throwable -> {
                        if (BuildConfig.DEBUG) {
                            Log.e("fdacslsmm", "userBindDevice:  临时密码发完 wite data failed! " + throwable.getLocalizedMessage());
                        }
                        mBleFuncCallback.endFuncFailed(throwable.getLocalizedMessage());
                    });
        }
    }






}

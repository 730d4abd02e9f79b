/*
 * Sends this phone's lock, password, fingerprint and card records to another phone over a TCP
 * socket, after the user scans a code holding that phone's IPv4 address. The scan button opens the
 * scanner, onActivityResult checks the address, and startClient runs a background thread through a
 * six-step handshake, answering each "OK" from the peer with the next batch of table data as JSON.
 * The thread reports progress only through myHandler, which updates the text, progress bar and
 * button on the main thread. onDestroy clears flag and closes the shared socket to stop the
 * thread.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.model.CardModel;
import com.dralefen.blisslock.model.FingerModel;
import com.dralefen.blisslock.model.LocalPasswordModel;
import com.dralefen.blisslock.model.UserModel;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.zxing.CaptureActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the UI and connection state shared between the main thread and the transfer thread started
 * by startClient.
 */
public class SwitchPhoneClientActivity extends BaseActivity {

    @Bind(R.id.scan_btn)      Button        scanBtn;
    @Bind(R.id.tv)            TextView      tv;
    @Bind(R.id.pb_progressbar) ProgressBar  pb;

    /**
     * Created inside the transfer thread and closed both by that thread's finally block and by
     * onDestroy, whichever runs; closing it from onDestroy makes a read blocked in the thread
     * throw and ends the loop.
     */
    Socket     socket = null;
    /**
     * Last chunk read from the peer, decoded as UTF-8 and compared with "OK" to decide whether to
     * advance a step.
     */
    String     bufStr = "";
    Context    context;
    DataBaseHelper dbh;
    /**
     * Address taken from the scanned code; startClient connects to it on port 38481.
     */
    String     serverIp = "";
    /**
     * Keeps the transfer loop running; cleared by the last step and by onDestroy, and the loop
     * checks it only between reads.
     */
    boolean    flag   = true;
    /**
     * Running count of records sent, summed over the lock, password, fingerprint and card steps
     * and posted as progress.
     */
    int        pbcount = 0;

    /**
     * Created on the main thread, so it applies messages there by what code: 0 only sets the text
     * (the connection-failure message keeps the default what of 0), 1 also sets the bar maximum to
     * the total record count, 2 sets the bar to the running count, and 3 fills the bar and
     * relabels the button 关闭 so the next click closes the screen.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case 0:
                    tv.setText(data.getString("msg"));
                    break;
                case 1:
                    tv.setText(data.getString("msg"));
                    pb.setMax(data.getInt("pb"));
                    break;
                case 2:
                    tv.setText(data.getString("msg"));
                    pb.setProgress(data.getInt("pb"));
                    break;
                case 3:
                    tv.setText(data.getString("msg"));
                    pb.setProgress(pb.getMax());
                    scanBtn.setText("关闭");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_phone_client);
        context = this;
        // Used by the transfer thread to open the database at each step.
        dbh = new DataBaseHelper(this);
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup parent) {
        View view = super.createToolbarView(inflater, parent);
        ((TextView) view.findViewById(R.id.tool_bar_title)).setText(R.string.title_activity_switch_phone);
        View btn = view.findViewById(R.id.tool_bar_left_btn);
        // The toolbar back button only finishes; a running transfer is then stopped by onDestroy.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loop after its current read and closes the socket so a read blocked on the
        // peer fails instead of waiting; the IOException then lands in the thread's catch block.
        flag = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.scan_btn)
    public void getScanCode() {
        // The button text selects the action: 扫码 opens the scanner with request code 1, and 关闭,
        // set by the handler once the transfer is done, closes the screen.
        if (scanBtn.getText().toString().equals("扫码")) {
            Intent intent = new Intent(context, CaptureActivity.class);
            startActivityForResult(intent, 1);
        }
        // Checked separately from the first branch; launching the scanner leaves the text as 扫码,
        // so only one branch acts per click.
        if (scanBtn.getText().toString().equals("关闭")) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only a successful scan is processed.
        if (resultCode == RESULT_OK) {
            String result = data.getExtras().getString("result");
            // The first eight characters of the scanned text are dropped and the rest must be a
            // dotted IPv4 address; a missing result or one under eight characters gives null and
            // shows the retry tip.
            serverIp = result != null && result.length() >= 8 ? result.substring(8) : null;
            if (serverIp == null || !isIp(serverIp)) {
                // The scanner is not reopened; the user has to tap the button again.
                ShowTipMessage.show_msg("未扫描到有效的数据，请重新扫码", context);
            } else {
                startClient();
            }
        }
    }

    /** 验证 IPv4 地址格式 */
    public boolean isIp(String ip) {
        ip = ip.trim();
        if (ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
            String[] ips = ip.split("\\.");
            return Integer.parseInt(ips[0]) < 255
                    && Integer.parseInt(ips[1]) < 255
                    && Integer.parseInt(ips[2]) < 255
                    && Integer.parseInt(ips[3]) < 255;
        }
        return false;
    }

    /**
     * Resets the bar and starts the transfer thread, then returns at once; every outcome reaches
     * the screen only through myHandler.
     */
    public void startClient() {
        pb.setProgress(0);
        new Thread() {
            @Override
            public void run() {
                byte[] buf;
                Bundle bundle = new Bundle();
                OutputStream out = null;
                try {
                    bundle.clear();
                    socket = new Socket();
                    // Port 38481 with a one-second connect timeout; a peer that does not accept
                    // within that time raises an IOException handled below.
                    SocketAddress socAddress = new InetSocketAddress(serverIp, 38481);
                    socket.connect(socAddress, 1000);
                    out = socket.getOutputStream();
                    // state names the step whose data the next "OK" triggers; each step advances
                    // it only after sending, so any other chunk leaves it unchanged and the loop
                    // simply reads again.
                    int state = 1;
                    while (flag) {
                        buf = new byte[100];
                        // Reads at most 100 bytes; one read may hold part of a peer message or
                        // several, and only a chunk that is exactly "OK" advances the protocol.
                        int len = socket.getInputStream().read(buf);
                        // 对方已关闭连接
                        if (len < 0) {
                            // Ends the loop with no UI message, so the text keeps whatever step
                            // was last shown.
                            break;
                        }
                        // Copies only the bytes read so the decoded string carries no trailing
                        // zero bytes from the 100-byte buffer.
                        byte[] byteMsg = new byte[len];
                        for (int i = 0; i < len; i++) {
                            byteMsg[i] = buf[i];
                        }
                        // UTF-8 here matches the encoding used for every write below.
                        bufStr = new String(byteMsg, "UTF-8");
                        switch (state) {
                            // 1. 发送总记录数
                            case 1:
                                // Step 1 sums the row counts of all four tables; for example 2
                                // locks, 3 passwords, 1 fingerprint and 0 cards send the text 6.
                                if (bufStr.equals("OK")) {
                                    SQLiteDatabase db = dbh.getWritableDatabase();
                                    int totalRecords = 0;
                                    Cursor cursor = db.rawQuery("select * from locktable", null);
                                    totalRecords += cursor.getCount();
                                    cursor.close();
                                    cursor = db.rawQuery("select * from passwordtable", null);
                                    totalRecords += cursor.getCount();
                                    cursor.close();
                                    cursor = db.rawQuery("select * from fingertable", null);
                                    totalRecords += cursor.getCount();
                                    cursor.close();
                                    cursor = db.rawQuery("select * from cardtable", null);
                                    totalRecords += cursor.getCount();
                                    cursor.close();
                                    db.close();
                                    // The count is written as plain decimal text, with no length
                                    // prefix or terminator.
                                    out.write((totalRecords + "").getBytes("UTF-8"));
                                    out.flush();
                                    Message msg = new Message();
                                    msg.what = 1;
                                    bundle = new Bundle();
                                    bundle.putString("msg", "已发送总记录条数" + totalRecords);
                                    // The total also becomes the bar maximum, so the running count
                                    // reaches the maximum exactly when the last table has been
                                    // sent.
                                    bundle.putInt("pb", totalRecords);
                                    msg.setData(bundle);
                                    myHandler.sendMessage(msg);
                                    state = 2;
                                }
                                break;
                            // 2. 智能锁信息
                            case 2:
                                if (bufStr.equals("OK")) {
                                    SQLiteDatabase db = dbh.getWritableDatabase();
                                    List<UserModel> userModelList = new ArrayList<>();
                                    Cursor cursor = db.rawQuery("select * from locktable", null);
                                    int totalRecords = cursor.getCount();
                                    // The guard only skips the loop; an empty table still sends
                                    // the JSON array [], which Gson produces for an empty list.
                                    if (totalRecords > 0) {
                                        while (cursor.moveToNext()) {
                                            UserModel userModel = new UserModel();
                                            userModel.setAzdz(cursor.getString(cursor.getColumnIndex("azdz")));
                                            userModel.setAzsj(cursor.getString(cursor.getColumnIndex("azsj")));
                                            userModel.setCpxh(cursor.getString(cursor.getColumnIndex("cpxh")));
                                            userModel.setCs(cursor.getString(cursor.getColumnIndex("cs")));
                                            userModel.setDhhm(cursor.getString(cursor.getColumnIndex("dhhm")));
                                            userModel.setGj(cursor.getString(cursor.getColumnIndex("gj")));
                                            userModel.setGpsdw(cursor.getString(cursor.getColumnIndex("gpsdw")));
                                            userModel.setJd(cursor.getString(cursor.getColumnIndex("jd")));
                                            userModel.setJwdjd(cursor.getString(cursor.getColumnIndex("jwdjd")));
                                            userModel.setJwdwd(cursor.getString(cursor.getColumnIndex("jwdwd")));
                                            userModel.setLydz(cursor.getString(cursor.getColumnIndex("lydz")));
                                            userModel.setMrmc(cursor.getString(cursor.getColumnIndex("mrmc")));
                                            userModel.setQy(cursor.getString(cursor.getColumnIndex("qy")));
                                            userModel.setSf(cursor.getString(cursor.getColumnIndex("sf")));
                                            userModel.setXsmc(cursor.getString(cursor.getColumnIndex("xsmc")));
                                            userModel.setYzmc(cursor.getString(cursor.getColumnIndex("yzmc")));
                                            // The row's id column goes into the Myd field.
                                            userModel.setMyd(cursor.getInt(cursor.getColumnIndex("id")));
                                            userModelList.add(userModel);
                                        }

                                    }
                                    cursor.close();
                                    db.close();
                                    // Continuing the example, progress becomes 2 after this step,
                                    // then 5 after passwords, 6 after fingerprints and still 6
                                    // after the empty card table.
                                    pbcount = pbcount + totalRecords;
                                    // The whole table goes out as one JSON array, and nothing more
                                    // is sent until the peer's next OK.
                                    out.write(new Gson().toJson(userModelList).getBytes("UTF-8"));
                                    out.flush();
                                    Message msg = new Message();
                                    msg.what = 2;
                                    bundle = new Bundle();
                                    bundle.putString("msg", "已发送智能锁信息");
                                    bundle.putInt("pb", pbcount);
                                    msg.setData(bundle);
                                    myHandler.sendMessage(msg);
                                    state = 3;
                                }
                                break;
                            // 3. 密码用户信息
                            case 3:
                                if (bufStr.equals("OK")) {
                                    List<LocalPasswordModel> localPasswordModelList = new ArrayList<>();
                                    // Password rows carry the type and the stored password on top
                                    // of the five columns shared with fingerprint and card rows.
                                    SQLiteDatabase db = dbh.getReadableDatabase();
                                    Cursor cursor = db.rawQuery("select * from passwordtable", null);
                                    int totalRecords = cursor.getCount();
                                    while (cursor.moveToNext()) {
                                        LocalPasswordModel password = new LocalPasswordModel();
                                        password.setUserNumber(cursor.getString(cursor.getColumnIndex("bh")));
                                        password.setEnable(cursor.getInt(cursor.getColumnIndex("sfyx")));
                                        password.setStartTime(cursor.getString(cursor.getColumnIndex("tjsj")));
                                        password.setStid(cursor.getInt(cursor.getColumnIndex("stid")));
                                        password.setType(cursor.getInt(cursor.getColumnIndex("mmlx")));
                                        password.setUserName(cursor.getString(cursor.getColumnIndex("mc")));
                                        password.setUserPassword(cursor.getString(cursor.getColumnIndex("mm")));
                                        localPasswordModelList.add(password);
                                    }
                                    cursor.close();
                                    db.close();
                                    pbcount = pbcount + totalRecords;
                                    out.write(new Gson().toJson(localPasswordModelList).getBytes("UTF-8"));
                                    out.flush();
                                    // Here state advances before the progress message is posted,
                                    // unlike step 2; the order does not matter because the message
                                    // only reaches the handler.
                                    state = 4;
                                    Message msg = new Message();
                                    msg.what = 2;
                                    bundle = new Bundle();
                                    bundle.putString("msg", "已发送密码信息");
                                    bundle.putInt("pb", pbcount);
                                    msg.setData(bundle);
                                    myHandler.sendMessage(msg);
                                }
                                break;
                            // 4. 指纹用户
                            case 4:
                                if (bufStr.equals("OK")) {
                                    List<FingerModel> localFingerModelList = new ArrayList<>();
                                    SQLiteDatabase db = dbh.getReadableDatabase();
                                    // Fingerprint and card rows map the same five columns, so
                                    // steps 4 and 5 differ only in table, model type and message
                                    // text.
                                    Cursor cursor = db.rawQuery("select * from fingertable", null);
                                    int totalRecords = cursor.getCount();
                                    while (cursor.moveToNext()) {
                                        FingerModel finger = new FingerModel();
                                        finger.setUserNumber(cursor.getString(cursor.getColumnIndex("bh")));
                                        finger.setEnable(cursor.getInt(cursor.getColumnIndex("sfyx")));
                                        finger.setStartTime(cursor.getString(cursor.getColumnIndex("tjsj")));
                                        finger.setStid(cursor.getInt(cursor.getColumnIndex("stid")));
                                        finger.setUserName(cursor.getString(cursor.getColumnIndex("mc")));
                                        localFingerModelList.add(finger);
                                    }
                                    cursor.close();
                                    db.close();
                                    pbcount = pbcount + totalRecords;
                                    out.write(new Gson().toJson(localFingerModelList).getBytes("UTF-8"));
                                    out.flush();
                                    state = 5;
                                    Message msg = new Message();
                                    msg.what = 2;
                                    bundle = new Bundle();
                                    bundle.putString("msg", "已发送指纹信息");
                                    bundle.putInt("pb", pbcount);
                                    msg.setData(bundle);
                                    myHandler.sendMessage(msg);
                                }
                                break;
                            // 5. 智能卡用户
                            case 5:
                                if (bufStr.equals("OK")) {
                                    List<CardModel> cardModelList = new ArrayList<>();
                                    SQLiteDatabase db = dbh.getReadableDatabase();
                                    Cursor cursor = db.rawQuery("select * from cardtable", null);
                                    int totalRecords = cursor.getCount();
                                    while (cursor.moveToNext()) {
                                        CardModel card = new CardModel();
                                        card.setUserNumber(cursor.getString(cursor.getColumnIndex("bh")));
                                        card.setEnable(cursor.getInt(cursor.getColumnIndex("sfyx")));
                                        card.setStartTime(cursor.getString(cursor.getColumnIndex("tjsj")));
                                        card.setStid(cursor.getInt(cursor.getColumnIndex("stid")));
                                        card.setUserName(cursor.getString(cursor.getColumnIndex("mc")));
                                        cardModelList.add(card);
                                    }
                                    cursor.close();
                                    db.close();
                                    pbcount = pbcount + totalRecords;
                                    out.write(new Gson().toJson(cardModelList).getBytes("UTF-8"));
                                    out.flush();
                                    state = 6;
                                    Message msg = new Message();
                                    msg.what = 2;
                                    bundle = new Bundle();
                                    bundle.putString("msg", "已发送门禁卡信息");
                                    bundle.putInt("pb", pbcount);
                                    msg.setData(bundle);
                                    myHandler.sendMessage(msg);
                                }
                                break;
                            // 6. 完成
                            case 6:
                                // Step 6 tells the UI the transfer is complete before sending
                                // OVER, then clears flag so the loop exits without another read;
                                // state 7 matches no case.
                                if (bufStr.equals("OK")) {
                                    Message msg = new Message();
                                    msg.what = 3;
                                    bundle = new Bundle();
                                    bundle.putString("msg", "数据信息转移完成");
                                    msg.setData(bundle);
                                    myHandler.sendMessage(msg);
                                    out.write("OVER".getBytes("UTF-8"));
                                    out.flush();
                                    flag = false;
                                    state = 7;
                                }
                                break;
                        }
                    }
                } catch (IOException e) { // a connect timeout included
                    e.printStackTrace();
                    // what stays 0, so the handler only replaces the text and leaves the bar as it
                    // was.
                    Message msg = new Message();
                    bundle = new Bundle();
                    bundle.putString("msg", "连接新手机失败！请检查两个手机是否在同一个WiFi网络中");
                    msg.setData(bundle);
                    myHandler.sendMessage(msg);
                } finally {
                    // Closes the stream and the socket on every exit path; errors while closing
                    // are ignored.
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }
}

/*
 * Shows a QR code holding this phone's Wi-Fi IPv4 address after a fixed prefix. A background
 * thread then accepts one TCP connection on port 38481 and copies the sender's lock, password,
 * fingerprint and card records into local SQLite tables. Reception is a state machine: a record
 * count, then four JSON lists in fixed order, then OVER, with OK written back on connect and after
 * each step. Lock rows are stored first so stidIndexes can remap lock ids in the later lists.
 * Progress reaches the UI through mHandler; flag ends the loop, and onDestroy closes the shared
 * server socket.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.model.CardModel;
import com.dralefen.blisslock.model.FingerModel;
import com.dralefen.blisslock.model.LocalPasswordModel;
import com.dralefen.blisslock.model.StidIndex;
import com.dralefen.blisslock.model.UserModel;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchPhoneServerActivity extends BaseActivity {
    public static final String TAG = "SwitchPhoneServercslsmm";

    /**
     * Set to this activity in onCreate.
     */
    Context context;

    /**
     * Static, so it is shared by every instance of this activity. The worker thread assigns it,
     * and both the worker's cleanup and onDestroy close it. Closing it also makes a blocked
     * accept() throw, which ends a worker still waiting for a sender.
     */
    public static ServerSocket serverSocket;

    /**
     * Created in onCreate. The worker opens one writable database from it and uses that database
     * for the whole transfer.
     */
    DataBaseHelper dbh;

    @Bind(R.id.iv)
    ImageView imageView;

    @Bind(R.id.tv)
    TextView tv;

    @Bind(R.id.pb_progressbar)
    ProgressBar pb;

    /**
     * Holds the text decoded from all bytes gathered so far for the current message. The worker
     * writes it, and each state's branch reads it.
     */
    String bufStr = "";

    /**
     * Pairs each sender lock id (the myd value of a received UserModel) with the id of the
     * matching locktable row here. It is filled in state 2 and looked up in states 3 to 5.
     */
    ArrayList<StidIndex> stidIndexes;

    //是否继续接收客户端传来的数据
    boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_phone_server);

        context=this;

        // This list must exist before startServerSocket runs, because state 2 on the worker thread
        // adds to it.
        stidIndexes = new ArrayList<StidIndex>();

        dbh = new DataBaseHelper(this);

        // Starts with blank status text; mHandler fills it with each stage's message.
        tv.setText("");

        // The QR code is built from the Wi-Fi address at this moment, before the server starts. A
        // later change of address is not reflected in it.
        generate();
        startServerSocket();

    }

    @Override
    protected View createToolbarView(final LayoutInflater inflater, final ViewGroup container) {
        // Reuses the base toolbar, sets this screen's title, and makes the left button finish the
        // activity. Finishing leads to onDestroy, which closes the server socket.
        final View bar = super.createToolbarView(inflater, container);
        TextView title = (TextView) bar.findViewById(R.id.tool_bar_title);
        title.setText(R.string.title_activity_switch_phone);
        View leftBtn = bar.findViewById(R.id.tool_bar_left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        return bar;
    }

    @Override
    protected void onDestroy() {
        // Closing the listening socket makes a pending accept() throw, so a worker still waiting
        // ends through its outer catch. An already accepted connection is a separate socket and
        // stays open.
        super.onDestroy();
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.close_btn)
    public void closeActivity() {
        // The generated ViewBinder attaches this to the close button.
        finish();
    }

    // 获取ip地址
    private String getLocalIp() {
        // 获取wifi服务
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Reads the current Wi-Fi connection's address as a packed int.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The code reads the first octet from the lowest byte of this int.
        int ip = wifiInfo.getIpAddress();
        // A value of 0 means Wi-Fi has no address, for example when it is not connected, and the
        // method then returns null.
        if(ip==0){
            return null;
        }else {
            return (ip & 0xFF) + "." +
                    ((ip >> 8) & 0xFF) + "." +
                    ((ip >> 16) & 0xFF) + "." +
                    (ip >> 24 & 0xFF);
        }
    }

    /**
     * 生成二维码
     */
    public void  generate() {
        // The payload is the fixed prefix followed by the dotted address from getLocalIp. It is
        // drawn as a 400 by 400 pixel code.
        String url="DeepLock"+getLocalIp();
        Bitmap bitmap = generateBitmap(url,400,400);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Encodes content as a UTF-8 QR code that ZXing scales to width by height pixels. It returns
     * null if encoding throws WriterException.
     */
    private Bitmap generateBitmap(String content, int width, int height) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        Map<EncodeHintType, String> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix encode = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            // BitMatrix.get takes x then y, so j is the column and i is the row. For example, the
            // pixel at row 2, column 3 of a 400-wide image lands at index 2 * 400 + 3 = 803.
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (encode.get(j, i)) {
                        // Set modules become black and empty ones white. RGB_565 has no alpha
                        // channel, so the zero alpha of 0x00000000 is dropped and the pixel shows
                        // as black.
                        pixels[i * width + j] = 0x00000000;
                    } else {
                        pixels[i * width + j] = 0xffffffff;
                    }
                }
            }
            // The stride equals width because pixels holds the rows back to back with no padding.
            return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 建立一个服务器socket并监听38481端口，然后等待客户端发起连接
     */
    public void startServerSocket() {
        // The work runs on a new thread because accept() and read() block. From this thread, the
        // UI is updated only through mHandler.
        new Thread() {
            @Override
            public void run() {
                Socket accept = null;
                try {
                    Bundle bundle = new Bundle();
                    bundle.clear();
                    // Only one connection is accepted per call. The listening socket is closed in
                    // the finally below once that connection ends.
                    serverSocket = new ServerSocket(38481);
                    accept = serverSocket.accept();
                    OutputStream os = null;

                    // Meaning of each state: 1 expects the record count, 2 to 5 expect the lock,
                    // password, fingerprint and card JSON lists, 6 expects the word OVER, and 7
                    // follows OVER.
                    int state = 1;
                    // maxCount becomes the progress bar maximum. receivedCount sums the sizes of
                    // the lists stored so far.
                    int maxCount = 0;
                    int receivedCount = 0;
                    final String okStr = "OK";
                    String query = "";
                    String[] queryArgs = null;

                    try {
                        os = accept.getOutputStream();
                        // The first OK acknowledges the connection. Every completed stage writes
                        // OK again as its acknowledgement.
                        os.write(okStr.getBytes("UTF-8"));
                        os.flush();

                        // This one writable handle serves every stage and is closed when the loop
                        // ends through flag.
                        SQLiteDatabase db = dbh.getWritableDatabase();
                        // 一条消息可能分几次到达，收齐后再处理
                        ByteArrayOutputStream received = new ByteArrayOutputStream();

                        while (true) {
                            // flag is checked before each read, so OVER, a closed connection or an
                            // I/O error ends the loop on the next pass.
                            if (!flag) {
                                db.close();
                                break;
                            }
                            try {
                                byte[] cache = new byte[8 * 1024];

                                // Blocks until the sender delivers up to 8 KB or closes the
                                // stream.
                                int length = accept.getInputStream().read(cache);
                                // 对方已关闭连接
                                if (length < 0) {
                                    // A read of -1 means end of stream. Setting flag and
                                    // continuing lets the top of the loop close the database and
                                    // exit.
                                    flag = false;
                                    continue;
                                }
                                // Copies only the bytes actually read, not the whole 8 KB cache.
                                byte[] datas = new byte[length];
                                for (int i = 0; i < length; i++) {
                                    datas[i] = cache[i];
                                }
                                received.write(datas);
                                // The text is rebuilt from everything gathered so far. A multibyte
                                // character split across two reads is therefore decoded correctly
                                // once both halves arrive.
                                bufStr = received.toString("UTF-8");
                                // In the list stages, a buffer that is not yet valid JSON is kept,
                                // and the next read appends to it. For example, a 20 KB list
                                // arriving through 8 KB reads is parsed no earlier than the third
                                // read.
                                if (state >= 2 && state <= 5) {
                                    try {
                                        JsonParser.parseString(bufStr);
                                    } catch (JsonSyntaxException e) {
                                        continue; // 列表还没收完
                                    }
                                }
                                // Clearing here starts the next message from empty. States 1 and 6
                                // never wait, so they handle whatever one read delivered.
                                received.reset();


                                switch (state) {
                                    case 1:
                                        //记录总条数
                                        bundle = new Bundle();
                                        // The count sets the progress bar maximum; the list sizes
                                        // received later are added up against it.
                                        maxCount = Integer.parseInt(bufStr);
                                        Message msg = new Message();
                                        // what 1 tells the handler to set the bar maximum and show
                                        // the count.
                                        msg.what = 1;
                                        bundle.putString("msg", "已收到记录总条数为" + bufStr);
                                        bundle.putInt("pb", maxCount);
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);

                                        state = 2;

                                        os.write(okStr.getBytes("UTF-8"));
                                        os.flush();

                                        break;
                                    case 2:
                                        //智能锁信息
                                        ArrayList<UserModel> userModels = new ArrayList<>();

                                        // Gson needs the TypeToken to learn the list's element
                                        // type, because the generic type is erased at run time.
                                        Type listType1 = new TypeToken<ArrayList<UserModel>>() {
                                        }.getType();
                                        Gson gson1 = new Gson();

                                        userModels = gson1.fromJson(bufStr, listType1);
                                        for (UserModel userModel : userModels) {
                                            // lydz identifies a lock. An existing row with the
                                            // same value is reused rather than duplicated, so
                                            // repeating a transfer does not add a second copy of a
                                            // lock.
                                            query = "select * from locktable where lydz = ?";
                                            queryArgs = new String[]{String.valueOf(userModel.getLydz())};
                                            Cursor searchItemCursor = db.rawQuery(query, queryArgs);
                                            if (searchItemCursor.getCount() > 0) {
                                                searchItemCursor.moveToFirst();
                                                StidIndex stidIndex = new StidIndex();
                                                stidIndex.setNewId(searchItemCursor.getInt(searchItemCursor.getColumnIndex("id")));
                                                // Maps the sender's id for this lock to the local
                                                // row id, so stid can be remapped in the later
                                                // lists.
                                                stidIndex.setOldId(userModel.getMyd());
                                                stidIndexes.add(stidIndex);
                                            } else {
                                                ContentValues cv = new ContentValues();
                                                Log.e(TAG, "DataBaseHelper onCreate db.execSQL 创建4张表");
                                                cv.put("lydz", userModel.getLydz());
                                                cv.put("mrmc", userModel.getMrmc());
                                                // Fields not taken from the sender get fixed values:
                                                // mrdk 0, an empty glymm, myd 1 and sfsc 0.
                                                cv.put("mrdk", 0);
                                                cv.put("xsmc", userModel.getXsmc());
                                                cv.put("glymm", "");
                                                cv.put("azsj", userModel.getAzsj());
                                                cv.put("azdz", userModel.getAzdz());
                                                cv.put("cpxh", userModel.getCpxh());
                                                cv.put("gj", userModel.getGj());
                                                cv.put("sf", userModel.getSf());
                                                cv.put("cs", userModel.getCs());
                                                cv.put("jd", userModel.getJd());
                                                cv.put("gpsdw", userModel.getGpsdw());
                                                cv.put("jwdjd", userModel.getJwdjd());
                                                cv.put("jwdwd", userModel.getJwdwd());
                                                cv.put("qy", userModel.getQy());
                                                cv.put("dhhm", userModel.getDhhm());
                                                cv.put("myd", 1);
                                                cv.put("sfsc", 0);
                                                db.insert("locktable", null, cv);

                                                // The new row is read back to learn the id that
                                                // SQLite assigned to it.
                                                query = "select * from locktable where lydz = ?";
                                                queryArgs = new String[]{String.valueOf(userModel.getLydz())};
                                                Cursor itemCursor = db.rawQuery(query, queryArgs);
                                                itemCursor.moveToFirst();
                                                StidIndex stidIndex = new StidIndex();
                                                stidIndex.setNewId(itemCursor.getInt(itemCursor.getColumnIndex("id")));
                                                stidIndex.setOldId(userModel.getMyd());
                                                stidIndexes.add(stidIndex);

                                                itemCursor.close();
                                            }
                                            searchItemCursor.close();

                                        }
                                        // Adds this list's length to the running total. The bar is
                                        // full when the four list sizes add up to the count from
                                        // state 1.
                                        receivedCount = receivedCount + userModels.size();
                                        bundle = new Bundle();
                                        Message msg1 = new Message();
                                        msg1.what = 2;
                                        bundle.putString("msg", "智能锁信息" + bufStr);
                                        bundle.putInt("pb", receivedCount);
                                        msg1.setData(bundle);
                                        mHandler.sendMessage(msg1);
                                        // The state advances and OK is written only after every
                                        // row above has been stored.
                                        state = 3;
                                        os.write(okStr.getBytes("UTF-8"));
                                        os.flush();
                                        break;
                                    case 3:
                                        //密码数据
                                        ArrayList<LocalPasswordModel> localPasswordModels = new ArrayList<>();

                                        Type listType2 = new TypeToken<ArrayList<LocalPasswordModel>>() {
                                        }.getType();
                                        Gson gson2 = new Gson();

                                        localPasswordModels = gson2.fromJson(bufStr, listType2);
                                        for (LocalPasswordModel localPasswordModel : localPasswordModels) {

                                            // The sender's stid is replaced with the local lock id
                                            // when stidIndexes holds a pair for it; otherwise it
                                            // is kept as sent. For example, if the sender's lock 7
                                            // was stored here as row 3, a password with stid 7 is
                                            // saved with stid 3.
                                            int stidIn = localPasswordModel.getStid();
                                            for (int i = 0; i < stidIndexes.size(); i++){
                                                if (stidIndexes.get(i).getOldId() == stidIn){
                                                    localPasswordModel.setStid(stidIndexes.get(i).getNewId());
                                                    break;
                                                }
                                            }

                                            // A type 4 entry counts as a duplicate when bh and
                                            // stid match an existing row. A type 5 entry counts as
                                            // one when the password text mm and stid match.
                                            if (localPasswordModel.getType() == 4) {
                                                query = "select * from passwordtable where mmlx =4 and bh =? and stid =" + localPasswordModel.getStid();
                                                queryArgs = new String[]{String.valueOf(localPasswordModel.getUserNumber())};
                                            } else if (localPasswordModel.getType() == 5) {
                                                query = "select * from passwordtable where mmlx =5 and mm =? and stid =" + localPasswordModel.getStid();
                                                queryArgs = new String[]{String.valueOf(localPasswordModel.getUserPassword())};
                                            }
                                            Cursor cursor = db.rawQuery(query, queryArgs);
                                            // Only missing rows are inserted. Each new password
                                            // row gets sfyx 0 instead of a value from the sender.
                                            if (cursor.getCount() == 0) {
                                                ContentValues cv = new ContentValues();
                                                cv.put("bh", localPasswordModel.getUserNumber());
                                                cv.put("mc", localPasswordModel.getUserName());
                                                cv.put("mm", localPasswordModel.getUserPassword());
                                                cv.put("tjsj", localPasswordModel.getStartTime());
                                                cv.put("sfyx", 0);
                                                cv.put("mmlx", localPasswordModel.getType());
                                                cv.put("stid", localPasswordModel.getStid());
                                                db.insert("passwordtable", null, cv);

                                            }
                                            cursor.close();
                                        }
                                        receivedCount = receivedCount + localPasswordModels.size();
                                        bundle = new Bundle();
                                        Message msg2 = new Message();
                                        msg2.what = 2;
                                        bundle.putString("msg", "密码数据" + bufStr);
                                        bundle.putInt("pb", receivedCount);
                                        msg2.setData(bundle);
                                        mHandler.sendMessage(msg2);

                                        state = 4;
                                        os.write(okStr.getBytes("UTF-8"));
                                        os.flush();
                                        break;
                                    case 4:
                                        //指纹数据
                                        ArrayList<FingerModel> fingerModels = new ArrayList<>();

                                        Type listType3 = new TypeToken<ArrayList<FingerModel>>() {
                                        }.getType();
                                        Gson gson3 = new Gson();

                                        fingerModels = gson3.fromJson(bufStr, listType3);
                                        for (FingerModel fingerModel : fingerModels) {

                                            int stidIn = fingerModel.getStid();
                                            for (int i = 0; i < stidIndexes.size(); i++){
                                                if (stidIndexes.get(i).getOldId() == stidIn){
                                                    fingerModel.setStid(stidIndexes.get(i).getNewId());
                                                    break;
                                                }
                                            }

                                            // A fingerprint counts as a duplicate when bh and the
                                            // remapped stid both match an existing row.
                                            query = "select * from fingertable where bh=? and stid =" + fingerModel.getStid();
                                            queryArgs = new String[]{String.valueOf(fingerModel.getUserNumber())};
                                            Cursor cursor = db.rawQuery(query, queryArgs);
                                            if (cursor.getCount() == 0) {
                                                ContentValues cv = new ContentValues();
                                                cv.put("bh", fingerModel.getUserNumber());
                                                cv.put("mc", fingerModel.getUserName());
                                                cv.put("tjsj", fingerModel.getStartTime());
                                                // Unlike passwords, fingerprints keep the sender's
                                                // enable value.
                                                cv.put("sfyx", fingerModel.getEnable());
                                                cv.put("stid", fingerModel.getStid());
                                                db.insert("fingertable", null, cv);
                                            }
                                            cursor.close();
                                        }
                                        receivedCount = receivedCount + fingerModels.size();
                                        bundle = new Bundle();
                                        Message msg3 = new Message();
                                        msg3.what = 2;
                                        bundle.putString("msg", "指纹数据" + bufStr);
                                        bundle.putInt("pb", receivedCount);
                                        msg3.setData(bundle);
                                        mHandler.sendMessage(msg3);

                                        state = 5;
                                        os.write(okStr.getBytes("UTF-8"));
                                        os.flush();
                                        break;
                                    case 5:
                                        //门禁卡数据
                                        List<CardModel> cardModels = new ArrayList<>();

                                        Type listType4 = new TypeToken<ArrayList<CardModel>>() {
                                        }.getType();
                                        Gson gson4 = new Gson();

                                        cardModels = gson4.fromJson(bufStr, listType4);


                                        for (CardModel cardModel : cardModels) {

                                            int stidIn = cardModel.getStid();
                                            for (int i = 0; i < stidIndexes.size(); i++){
                                                if (stidIndexes.get(i).getOldId() == stidIn){
                                                    cardModel.setStid(stidIndexes.get(i).getNewId());
                                                    break;
                                                }
                                            }

                                            ContentValues cv = new ContentValues();
                                            // Cards follow the fingerprint rule: a card is skipped
                                            // when a row with the same bh and remapped stid
                                            // already exists.
                                            query = "select * from cardtable where bh=? and stid =" + cardModel.getStid();
                                            queryArgs = new String[]{String.valueOf(cardModel.getUserNumber())};
                                            Cursor cursor = db.rawQuery(query, queryArgs);
                                            if (cursor.getCount() == 0) {
                                                cv.put("bh", cardModel.getUserNumber());
                                                cv.put("mc", cardModel.getUserName());
                                                cv.put("tjsj", cardModel.getStartTime());
                                                cv.put("sfyx", cardModel.getEnable());
                                                cv.put("stid", cardModel.getStid());
                                                db.insert("cardtable", null, cv);
                                            }
                                            cursor.close();
                                        }
                                        receivedCount = receivedCount + cardModels.size();
                                        bundle = new Bundle();
                                        Message msg4 = new Message();
                                        msg4.what = 2;
                                        bundle.putString("msg", "门禁卡数据" + bufStr);
                                        bundle.putInt("pb", receivedCount);
                                        msg4.setData(bundle);
                                        mHandler.sendMessage(msg4);

                                        // After the card list, only OVER is expected.
                                        state = 6;
                                        os.write(okStr.getBytes("UTF-8"));
                                        os.flush();
                                        break;
                                    case 6:
                                        // Any other text in state 6 is dropped, because the buffer
                                        // was already reset, and the loop waits for the next read.
                                        if (bufStr.equals("OVER")) {
                                            // Setting flag makes the next loop pass close the
                                            // database and leave the loop.
                                            flag = false;
                                            bundle = new Bundle();
                                            Message msg5 = new Message();
                                            msg5.what = 3;
                                            bundle.clear();
                                            bundle.putString("msg", "数据转移完成");
                                            msg5.setData(bundle);
                                            mHandler.sendMessage(msg5);

                                            os.write(okStr.getBytes("UTF-8"));
                                            os.flush();
                                            // Shuts down both directions after the final OK. The
                                            // loop stops on flag before it would read again.
                                            accept.shutdownOutput();
                                            accept.shutdownInput();

                                            state = 7;
                                        }

                                        break;
                                }
                            } catch (IOException e) {
                                // An I/O error in any stage ends the transfer through flag. Rows
                                // stored by earlier stages stay in the database.
                                e.printStackTrace();
                                flag = false;
                            }

                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs only after a connection was accepted. It closes the stream, the
                        // connection and the listening socket, so each activity instance serves a
                        // single sender.
                        try {
                            if (os != null) {
                                os.close();
                            }
                            if (accept != null) {
                                accept.close();
                                serverSocket.close();
                            }
                        } catch (Exception ex) {
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Created while the activity is constructed, so it handles messages on the UI thread. The
     * worker sends what 1 with the count, what 2 after each list and what 3 on completion.
     */
    public Handler mHandler = new Handler() {
        //  这个函数用来处理消息队列中的Msg
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();//定义一个Bundle，用来存放数据
            switch (msg.what) {
                case 1:
                    tv.setText(b.getString("msg"));//获取msg指定的字符串，并显示在对应的TextView里
                    // The maximum becomes the record count, and progress starts at 1 before any
                    // list has arrived.
                    pb.setMax(b.getInt("pb"));
                    pb.setProgress(1);
                    break;
                case 2:
                    pb.setProgress(b.getInt("pb"));
                    tv.setText(b.getString("msg"));
                    break;
                case 3:
                    // Completion fills the bar no matter what the summed list sizes were.
                    pb.setProgress(pb.getMax());
                    tv.setText(b.getString("msg"));
                    break;
            }
        }
    };
}

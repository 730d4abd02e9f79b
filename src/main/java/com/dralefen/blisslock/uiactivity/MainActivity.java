/*
 * Home screen for the lock whose locktable row has mrdk=1 in the local SQLite database. readBleAdd
 * fills macAddr, key, the stmc label and the two product flags from that row, and runs in both
 * onCreate and onResume. setMainFunction relabels three tiles from the flags, and the click
 * handlers pass macAddr and key to the screens they open. With no such row, onCreate sends the
 * user to the lock search screen and finishes. With a network, onCreate also uploads rows marked
 * unsent and checks for updates unless a downloaded newer APK is being offered. Every query method
 * opens and closes its own handle from the shared helper dbh.
 */
package com.dralefen.blisslock.uiactivity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.androidble.BleCrypt;
import com.dralefen.blisslock.component.BaseActivityCheckPermissions;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.model.UserModel;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.PreferenceUtil;
import com.dralefen.blisslock.updateprogram.DeviceUtils;
import com.dralefen.blisslock.updateprogram.DownLoadService;
import com.dralefen.blisslock.updateprogram.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class MainActivity extends BaseActivityCheckPermissions
{
    /**
     * Log tag shared by most Log.e calls in this class.
     */
    private static final String TAG = "MainActivitycslsmm";
    Context context;

    @Bind(R.id.stmc)
    TextView stmc;
    @Bind(R.id.four_image)
    ImageView fourImage;
    @Bind(R.id.four_text)
    TextView fourText;
    @Bind(R.id.five_image)
    ImageView fiveImage;
    @Bind(R.id.five_text)
    TextView fiveText;
    @Bind(R.id.six_image)
    ImageView sixImage;
    @Bind(R.id.six_text)
    TextView sixText;
    @Bind(R.id.sv)
    ScrollView sv;
    @Bind(R.id.ll_two)
    LinearLayout ll_two;
    @Bind(R.id.ll_three)
    LinearLayout ll_three;
    @Bind(R.id.ll_outer)
    LinearLayout ll_outer;

    /**
     * Filled from the cpxh column of the mrdk=1 row; getSfCard and getSffsmm match producttable
     * rows on it.
     */
    String cpxh = "";
    int count = 0;

    /**
     * Created once in onCreate, shared by every query, closed in onDestroy.
     */
    private DataBaseHelper dbh;
    //蓝牙地址
    private String macAddr = "";
    //锁名称
    private String xsmc = "";


    /**
     * Null when PreferenceUtil holds no key model for macAddr. Handlers that check it show a
     * rebind message instead of opening their screen.
     */
    String key;
    /**
     * Cleared by showNoticeDialog when a downloaded APK is waiting to be installed. onCreate reads
     * it to skip the online update check in that case.
     */
    boolean localApkFlag = true;

    ImageButton right;

    /**
     * True when producttable has a row for cpxh with sfcard = '1'. It takes precedence over
     * mrxhsffsmm in setMainFunction and in the tag choices.
     */
    boolean mrxhsfcard = false;
    /**
     * True when producttable has a row for cpxh with sffsmm = '1'. It is set together with
     * mrxhsfcard in readBleAdd.
     */
    boolean mrxhsffsmm = false;

    private Observable<String> observable;
    private Subscriber<String> subscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, because the binder looks up every
        // id in it and fails on a missing one.
        setContentView(R.layout.main_activity_layout);
        ButterKnife.bind(this);
        context = MainActivity.this;

        // Must exist before readBleAdd below, which queries through it.
        dbh = new DataBaseHelper(context);
        // The two arrays are parallel: index i of the message ids explains permission i. That is
        // why the location and storage messages each appear twice.
        setNeedPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA}, new int[]{R.string.common_text_permission_location, R.string.common_text_permission_location, R.string.common_text_permission_storage, R.string.common_text_permission_storage, R.string.common_text_permission_call, R.string.common_text_permission_camera});

        // readBleAdd also fills stmc and the lock fields as a side effect, so it needs the binding
        // done above.
        if (readBleAdd() == false)
        {
            Parameter.programeInitFlag = 0;
            Intent in = new Intent();
            in.setClass(MainActivity.this, SearchLockTipActivity.class);
            startActivity(in);
            ShowTipMessage.show_toast(R.string.binding_lock_tip, context);
            // Without a default lock the screen has nothing to act on. return skips the version
            // and upload steps after finish().
            finish();
            return;
        }
        else
        {
            Parameter.programeInitFlag = 1;
            localApkFlag = true;

            int installedVersionCode = DeviceUtils.getVersionCode(context);
            // Defaults to 0, so with no stored value the check below can never fire. Example:
            // installed code 12 and lastVersion 13 shows the dialog; lastVersion 12 does not.
            int downloadversion = PreferenceUtil.instance(context).getInt("lastVersion", 0);

            if (downloadversion > installedVersionCode)
            {
                showNoticeDialog();
            }

            // The upload runs first. The update check then reads localApkFlag after
            // showNoticeDialog may have cleared it.
            if(checkNetworkIsAvailable(context))
            {
                uploadLocalUserData();

                // Set true at 273, so it is false here only when showNoticeDialog found the
                // downloaded file and is already offering it.
                if (localApkFlag) {
                    new UpdateManager(this).checkUpdate(false);
                }
            }
        }

    }


    /**
     * Offers the already downloaded APK only if its file exists at DownLoadService's fixed
     * directory and name. Otherwise it re-enables the online update check.
     */
    private void showNoticeDialog()
    {
        String message = getString(R.string.bdfxzxazb_label);
        File file = new File(DownLoadService.destFileDir, DownLoadService.destFileName);
        if (file.exists())
        {
            localApkFlag = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.gxbb_label);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ksaz_label, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The package-archive MIME type hands the file to the system installer.
                    // NEW_TASK starts that installer in its own task.
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }
            });
            // Declining only closes the dialog. localApkFlag stays false, so onCreate still skips
            // the online check.
            builder.setNegativeButton(R.string.yhaz_label, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            Dialog noticeDialog = builder.create();
            noticeDialog.setCancelable(false); // 按对话框以外的地方不起作用。按返回键也不起作用
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.show();

        }
        else
        {
            localApkFlag = true;
        }

    }



    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    public boolean isShouldHideInput(View v, MotionEvent event)
    {
        if (v != null && (v instanceof EditText))
        {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
            {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            }
            else
            {
                return true;
            }
        }
        // No focus, or focus on a non-EditText view, never hides the keyboard.
        return false;
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The keyboard is only considered at the start of a gesture. The event is still passed on
        // through super, so the tapped view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev))
            {

                InputMethodManager imm = (InputMethodManager) getSystemService(MainActivity.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    // v is non-null here, because isShouldHideInput returns true only for a
                    // non-null EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev))
        {
            return true;
        }
        return onTouchEvent(ev);
    }


    /**
     * Reads the first locktable row with mrdk=1. The do/while(false) runs once, and break leaves
     * after that row. Returns whether such a row exists. With no row, macAddr, key, the label and
     * the flags keep their previous values.
     */
    private boolean readBleAdd()
    {

        SQLiteDatabase db = dbh.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from locktable where mrdk=1 ", null);
        int bleCount = cursor.getCount();

        do
        {
            if (bleCount > 0)
            {
                cursor.moveToFirst();
                macAddr = cursor.getString(cursor.getColumnIndex("lydz"));
                xsmc = cursor.getString(cursor.getColumnIndex("xsmc"));
                cpxh = cursor.getString(cursor.getColumnIndex("cpxh"));

                // Caps the name at six characters. "ABCDEFGH" becomes "ABCDEF", and the label
                // reads 【ABCDEF】 followed by cpxh.
                if (xsmc.length() > 6)
                {
                    xsmc = xsmc.substring(0, 6);
                }
                stmc.setText("【" + xsmc + "】" + cpxh);

                // key stays null when no key model is stored for this address. Handlers that check
                // key then refuse to open their screens.
                if (PreferenceUtil.instance(context).getBleKeyModelByMacAdd(macAddr) == null)
                {
                    key = null;
                }
                else
                {
                    key = BleCrypt.produceKey(PreferenceUtil.instance(context).getBleKeyModelByMacAdd(macAddr));
                }

                // Logs only whether a key was produced, printing *** instead of the key.
                Log.e("produceKey cslsmm", "final result = " + (key == null ? "null" : "***"));


                // Both lookups depend on cpxh, which was set just above, so they must come after
                // it.
                mrxhsfcard = getSfCard();
                mrxhsffsmm = getSffsmm();

                break;
            }

        }
        while (false);

        cursor.close();

        db.close();

        return (bleCount > 0);

    }

    /**
     * Counts producttable rows with sfcard = '1' for the current cpxh, passed as a bound
     * parameter. String.valueOf turns a null cpxh into the text "null", which then matches no real
     * model.
     */
    private boolean getSfCard()
    {
        SQLiteDatabase db = dbh.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from producttable where sfcard='1' and cpxh = ?", new String[]{String.valueOf(cpxh)});

        boolean flag = cursor.getCount() > 0;

        cursor.close();

        db.close();

        return flag;
    }

    /**
     * Same lookup as getSfCard, but tests the sffsmm column.
     */
    private boolean getSffsmm()
    {
        SQLiteDatabase db = dbh.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from producttable where sffsmm='1' and cpxh = ?", new String[]{String.valueOf(cpxh)});

        boolean flag = cursor.getCount() > 0;

        cursor.close();

        db.close();

        return flag;
    }

    /**
     * Picks tile labels and icons from the two flags. The card flag wins when both are set. Tile
     * four is the same in every case. Tile five shows 门禁卡管理 only with the card flag. Tile six
     * shows 删除临时 only when both flags are false.
     */
    private void setMainFunction()
    {
        if (mrxhsfcard)
        {
            fourImage.setImageResource(R.drawable.temp_password_new_64);
            fourText.setText("临时密码");

            fiveImage.setImageResource(R.drawable.manager_card_64);
            fiveText.setText("门禁卡管理");

            sixImage.setImageResource(R.drawable.password_open_lock_64);
            sixText.setText("密码开锁");
        }
        else
        {
            if (mrxhsffsmm)
            {
                fourImage.setImageResource(R.drawable.temp_password_new_64);
                fourText.setText("临时密码");

                fiveImage.setImageResource(R.drawable.restet_temp_password_64);
                fiveText.setText("重置临时");

                sixImage.setImageResource(R.drawable.password_open_lock_64);
                sixText.setText("密码开锁");
            }
            else
            {
                fourImage.setImageResource(R.drawable.temp_password_new_64);
                fourText.setText("临时密码");

                fiveImage.setImageResource(R.drawable.restet_temp_password_64);
                fiveText.setText("重置临时");

                sixImage.setImageResource(R.drawable.password_open_lock_64);
                sixText.setText("删除临时");
            }
        }
    }


    /**
     * Re-reads the default lock on every resume, so a lock switched or bound in another screen
     * shows here on return. It ignores readBleAdd's result. It then asks to enable Bluetooth under
     * request code 8, or shows a message when the device has no adapter.
     */
    protected void onResume()
    {
        Log.e(TAG, "cslsmm onResume");
        readBleAdd();
        stmc.refreshDrawableState();

        setMainFunction();

        super.onResume();


        /**
         * 检查用户是否打开蓝牙
         */
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null)
        {
            if (!adapter.isEnabled())
            {
                Log.e(TAG, "cslsmm onResum eadapter.isEnabled()= " + adapter.isEnabled());
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 8 is handled in onActivityResult, where cancelling closes this
                // screen.
                startActivityForResult(intent, 8);
                return;
            }
        }
        else
        {
            ShowTipMessage.show_msg(R.string.bluetooth_not_exist_tip, context);
            return;
        }

    }

    protected void onDestroy()
    {
        super.onDestroy();
        // The helper is closed last, after the superclass teardown.
        dbh.close();
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup container)
    {
        View toolbarView = super.createToolbarView(inflater, container);
        //标题
        TextView tv = (TextView) toolbarView.findViewById(R.id.tool_bar_title);
        tv.setText(R.string.app_name);
        //切换锁
        right = (ImageButton) toolbarView.findViewById(R.id.tool_bar_right_btn);

        right.setImageResource(R.drawable.switch_lock);
        right.setVisibility(View.VISIBLE);

        ImageButton left = (ImageButton) toolbarView.findViewById(R.id.tool_bar_left_btn);

        left.setVisibility(View.INVISIBLE);
        left.setImageResource(R.mipmap.login_main_mine);

        left.setOnClickListener(view -> {

        });

        right.setOnClickListener(v -> {

            // Clears the button's selected state before the switch screen opens.
            right.setSelected(false);

            switchLock();

        });

        return toolbarView;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A refusal to enable Bluetooth closes the screen. return keeps code 8 from reaching the
        // code 2 check. Any other result code for 8 does nothing.
        if (requestCode == 8)
        {
            if (resultCode == RESULT_CANCELED)
            {
                ShowTipMessage.show_toast(R.string.not_open_bluetooth_tip, context);
                finish();
            }
            return;
        }

        if (requestCode == 2)
        {
            // 1 is the value Activity.RESULT_FIRST_USER. Result data is only null-checked, never
            // read.
            if (resultCode == 1)
            {
                if (data == null)
                {
                    return;
                }

                String password = "";

                SQLiteDatabase db = dbh.getReadableDatabase();
                Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{String.valueOf(macAddr)});
                // moveToFirst on an empty cursor just returns false. The count check keeps
                // getString from running without a row, so password stays empty.
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                {
                    password = cursor.getString(cursor.getColumnIndex("glymm"));
                }
                cursor.close();
                db.close();

                ShowTipMessage.show_msg(getString(R.string.ble_aministrator_password) + password, context);

            }
        }

    }

    /**
     * Time of the back press that showed the exit tip. Starting at 0 means the first press always
     * shows the tip.
     */
    private long exitTime = 0;

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Example: a press at 10,000 ms shows the tip and stores 10,000. A press at 11,500 is
            // 1,500 ≤ 2000, so the app exits. A press at 12,500 is 2,500 > 2000, so the tip shows
            // again and the timer restarts.
            if ((System.currentTimeMillis() - exitTime) > 2000)
            {
                ShowTipMessage.show_toast("再按一次退出程序", this);
                exitTime = System.currentTimeMillis();
            }
            else
            {
                finish();
                // Ends the whole process after closing this activity, not just the screen.
                System.exit(0);
            }
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 切换锁
     */
    public void switchLock()
    {
        Log.e(TAG, "switchLock macAddr =" + macAddr);
        int otherLockCount = 0;

        //检查除当前锁以外是否还有其他锁，否则提示系统只有一把锁
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from locktable where lydz <> ?", new String[]{String.valueOf(macAddr)});
        otherLockCount = cursor.getCount();
        cursor.close();
        db.close();

        if (otherLockCount > 0)
        {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, SwitchLockActivity.class);
            intent.putExtra("ble_mac_addr", macAddr);
            this.startActivityForResult(intent, 3);
        }
        else
        {
            ShowTipMessage.show_msg(R.string.one_lock_tip, context);
        }

    }


    //本地密码管理
    @OnClick(R.id.one_point)
    public void localPasswordManager()
    {
        // Without a key the message names the current lock label from stmc and no screen opens.
        if (key == null)
        {
            ShowTipMessage.show_msg("请重新绑定" + stmc.getText().toString() + "智能锁，才可以管理密码！", context);
        }
        else
        {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, LockSoftGestureActivity.class);
            intent.putExtra("tag", "LOCAL");
            intent.putExtra("ble_mac_addr", macAddr);
            intent.putExtra("ble_key", key);
            startActivity(intent);
        }
    }

    //指纹管理
    @OnClick(R.id.two_point)
    public void fingerManager()
    {
        // Same key guard as localPasswordManager, but the screen gets the FINGER tag.
        if (key == null)
        {
            ShowTipMessage.show_msg("请重新绑定" + stmc.getText().toString() + "智能锁，才可以管理指纹！", context);
        }
        else
        {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, LockSoftGestureActivity.class);
            intent.putExtra("tag", "FINGER");
            intent.putExtra("ble_mac_addr", macAddr);
            intent.putExtra("ble_key", key);
            startActivity(intent);
        }
    }

    //绑定锁
    @OnClick(R.id.three_point)
    public void bindLock()
    {
        // Request code 3, the same as switchLock; the result is likewise picked up only through
        // onResume.
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, SearchLockTipActivity.class);
        this.startActivityForResult(intent, 3);
    }

    //新建临时密码
    @OnClick(R.id.four_point)
    public void newTemppwd()
    {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, LockSoftGestureActivity.class);
        // Uses the same flag test as setMainFunction's tile labels: TEMPPASSWORD for either
        // product flag, TEMP otherwise.
        if (mrxhsfcard || mrxhsffsmm)
        {
            intent.putExtra("tag", "TEMPPASSWORD");
        }
        else
        {
            intent.putExtra("tag", "TEMP");
        }

        intent.putExtra("ble_mac_addr", macAddr);
        intent.putExtra("ble_key", key);
        startActivityForResult(intent, 1);
    }

    //读取开锁记录
    @OnClick(R.id.five_point)
    public void query_open_lock_record()
    {
        // Same key guard as the other lock operations before opening the record screen.
        if (key == null)
        {
            ShowTipMessage.show_msg("请重新绑定" + stmc.getText().toString() + "智能锁，才可以读取开锁记录！", context);
        }
        else
        {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this,LockOpenRecordActivity.class);
            intent.putExtra("ble_mac_addr", macAddr);
            intent.putExtra("ble_key", key);
            startActivityForResult(intent, 1);
        }
    }

    //获取蓝牙管理员密码
    @OnClick(R.id.six_point)
    public void queryBleAdminpassword()
    {
        // Sends only the tag, without address or key. A result code of 1 under request code 2
        // makes onActivityResult show the stored glymm value for macAddr.
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, LockSoftGestureActivity.class);
        intent.putExtra("tag", "BLEPASSWORD");
        startActivityForResult(intent, 2);
    }


    //维修
    @OnClick(R.id.seven_point)
    public void repair()
    {
        startActivity(new Intent(MainActivity.this, RepairActivity.class));
    }


    //修改手势密码
    @OnClick(R.id.eight_point)
    public void modifygesture()
    {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, MyModifiedGestureActivity.class);
        startActivityForResult(intent, 1);
    }

    //关于
    @OnClick(R.id.nine_point)
    public void about()
    {
        startActivity(new Intent(MainActivity.this, MyAboutActivity.class));
    }

    //锁时间校准
    @OnClick(R.id.ten_point)
    public void calibrationTime()
    {
        // Started without a request code, so no result comes back here.
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, LockSoftGestureActivity.class);
        intent.putExtra("tag", "SYNCHRONIZE");
        startActivity(intent);
    }

    //重置临时密码
    @OnClick(R.id.eleven_point)
    public void resetTemppwd()
    {
        if (key == null)
        {
            ShowTipMessage.show_msg("请重新绑定" + stmc.getText().toString() + "智能锁，才可以重置临时密码！", context);
        }
        else
        {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, LockSoftGestureActivity.class);
            // The card flag alone picks CARD; sffsmm alone still gets RESETTEMP.
            if (mrxhsfcard)
            {
                intent.putExtra("tag", "CARD");
            }
            else
            {
                intent.putExtra("tag", "RESETTEMP");
            }

            intent.putExtra("ble_mac_addr", macAddr);
            intent.putExtra("ble_key", key);
            startActivityForResult(intent, 1);
        }
    }

    //删除临时密码
    @OnClick(R.id.twelve_point)
    public void deleteTempPassword()
    {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, LockSoftGestureActivity.class);
        // Same test that makes setMainFunction show 密码开锁 rather than 删除临时: PASSWORDOPENLOCK for
        // either flag, DELETETEMP otherwise.
        if (mrxhsfcard || mrxhsffsmm)
        {
            intent.putExtra("tag", "PASSWORDOPENLOCK");
        }
        else
        {
            intent.putExtra("tag", "DELETETEMP");
        }

        intent.putExtra("ble_mac_addr", macAddr);
        intent.putExtra("ble_key", key);
        startActivityForResult(intent, 1);
    }



    //检测本地数据中是否有未上传的记录
    private void uploadLocalUserData()
    {
        Log.e(TAG, "uploadLocalUserData检测本地数据中是否有未上传的记录");
        SQLiteDatabase db = dbh.getWritableDatabase();

        List<UserModel> userList = new ArrayList<>();
        Cursor cursor0 = db.rawQuery("select * from locktable where sfsc = 0", null);
        int unsentCount = cursor0.getCount();

        if (unsentCount > 0)
        {
            // The cursor starts before the first row, so moveToNext visits every row once.
            while (cursor0.moveToNext())
            {

                UserModel usersModel = new UserModel();

                usersModel.setAzdz(cursor0.getString(cursor0.getColumnIndex("azdz")));
                Log.e(TAG, "azdz安装地址 =" + cursor0.getString(cursor0.getColumnIndex("azdz")));

                usersModel.setAzsj(cursor0.getString(cursor0.getColumnIndex("azsj")));
                Log.e(TAG, "azsj安装时间 =" + cursor0.getString(cursor0.getColumnIndex("azsj")));


                usersModel.setCpxh(cursor0.getString(cursor0.getColumnIndex("cpxh")));
                Log.e(TAG, "cpxh产品型号 =" + cursor0.getString(cursor0.getColumnIndex("cpxh")));

                usersModel.setCs(cursor0.getString(cursor0.getColumnIndex("cs")));
                Log.e(TAG, "cs =" + cursor0.getString(cursor0.getColumnIndex("cs")));

                usersModel.setDhhm(cursor0.getString(cursor0.getColumnIndex("dhhm")));
                Log.e(TAG, "dhhm电话号码 =" + cursor0.getString(cursor0.getColumnIndex("dhhm")));

                usersModel.setGj(cursor0.getString(cursor0.getColumnIndex("gj")));
                Log.e(TAG, "gj =" + cursor0.getString(cursor0.getColumnIndex("gj")));

                usersModel.setGpsdw(cursor0.getString(cursor0.getColumnIndex("gpsdw")));
                Log.e(TAG, "gpsdw定位 =" + cursor0.getString(cursor0.getColumnIndex("gpsdw")));

                usersModel.setJd(cursor0.getString(cursor0.getColumnIndex("jd")));
                Log.e(TAG, "jd =" + cursor0.getString(cursor0.getColumnIndex("jd")));


                usersModel.setJwdjd(cursor0.getString(cursor0.getColumnIndex("jwdjd")));
                Log.e(TAG, "jwdjd经纬度经度精度 =" + cursor0.getString(cursor0.getColumnIndex("jwdjd")));

                usersModel.setJwdwd(cursor0.getString(cursor0.getColumnIndex("jwdwd")));
                Log.e(TAG, "jwdwd经纬度纬度精度 =" + cursor0.getString(cursor0.getColumnIndex("jwdwd")));


                usersModel.setLydz(cursor0.getString(cursor0.getColumnIndex("lydz")));
                Log.e(TAG, "lydz蓝牙地址 =" + cursor0.getString(cursor0.getColumnIndex("lydz")));

                usersModel.setMrmc(cursor0.getString(cursor0.getColumnIndex("mrmc")));
                Log.e(TAG, "mrmc蓝牙名称 =" + cursor0.getString(cursor0.getColumnIndex("mrmc")));

                usersModel.setQy(cursor0.getString(cursor0.getColumnIndex("qy")));
                Log.e(TAG, "qy =" + cursor0.getString(cursor0.getColumnIndex("qy")));

                usersModel.setSf(cursor0.getString(cursor0.getColumnIndex("sf")));
                Log.e(TAG, "sf =" + cursor0.getString(cursor0.getColumnIndex("sf")));

                usersModel.setXsmc(cursor0.getString(cursor0.getColumnIndex("xsmc")));
                Log.e(TAG, "xsmc新锁名称 =" + cursor0.getString(cursor0.getColumnIndex("xsmc")));

                usersModel.setYzmc(cursor0.getString(cursor0.getColumnIndex("yzmc")));
                Log.e(TAG, "yzmc业主名称 =" + cursor0.getString(cursor0.getColumnIndex("yzmc")));

                // myd is stored as an int in the model, while the other columns are copied as
                // strings.
                usersModel.setMyd(cursor0.getInt(cursor0.getColumnIndex("myd")));
                Log.e(TAG, "myd =" + cursor0.getString(cursor0.getColumnIndex("myd")));

                userList.add(usersModel);
            }
        }
        // Cursor and database are closed before the network call. The success callback opens its
        // own handle.
        cursor0.close();
        db.close();

        if (unsentCount > 0)
        {
            ApiService.addUserInfos(context, new ProgressSubscriber<>(new SubscriberOnNextListener<String>()
            {
                @Override
                public void onNext(String s)
                {
                    SQLiteDatabase db = dbh.getWritableDatabase();
                    // This UPDATE has no WHERE clause, so it sets sfsc = 1 on every row in
                    // locktable.
                    db.execSQL("update locktable set sfsc = 1 ");
                    db.close();
                }

                @Override
                public void onError(Throwable e) {}

            }, context, true, false), userList);
        }

    }


    /**
     * Runs on every focus gain or loss, after layout, so the measured heights are real. It gives
     * ll_two and ll_three the same top margin. margin = third of the scroll view height minus
     * ll_two height. Example: 1500 and 420 give 500 − 420 = 80. If ll_two is taller than a third,
     * the margin is negative.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        int scrollViewHeight = sv.getHeight();
        Log.e("cslsmm sv.getHeight() =", scrollViewHeight + "");


        int ll_two_Height = ll_two.getHeight();
        Log.e("cslsmm ll_two Height =", ll_two_Height + "");


        int margin = (scrollViewHeight / 3) - ll_two_Height;
        Log.e("cslsmm margin Height  =", margin + "");

        // With a ViewGroup.LayoutParams argument this constructor keeps width and height.
        // setMargins then sets the top to margin and the other three sides to 0.
        LinearLayout.LayoutParams linear1Params = new LinearLayout.LayoutParams(ll_two.getLayoutParams());
        LinearLayout.LayoutParams linear2Params = new LinearLayout.LayoutParams(ll_three.getLayoutParams());
        linear1Params.setMargins(0, margin, 0, 0);
        linear2Params.setMargins(0, margin, 0, 0);
        ll_two.setLayoutParams(linear1Params);
        ll_three.setLayoutParams(linear2Params);

    }

}

/*
 * Base activity that checks runtime permissions on every resume. It requests the ones not granted
 * and, after a denial, shows a dialog listing why they are needed, with a button for the app
 * settings screen and one that finishes the activity. The first onResume builds a map from each
 * permission to a description string resource out of two parallel arrays. findDeniedPermissions
 * reads this map, so subclasses must call setNeedPermissions before that first resume. Optional
 * overlay and write-settings checks apply on Android 6.0 and later; each opens its system settings
 * page from a dialog and stops once granted. isNeedCheck pauses re-requesting after a denial until
 * onStop resets it.
 */
package com.dralefen.blisslock.component;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.uiactivity.BaseActivity;
import com.dralefen.blisslock.until.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 检查权限
 */
public class BaseActivityCheckPermissions extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * The default list has 24 permissions, paired by index with the 24 entries of
     * needPermissionsDesc. Several permissions share one description, for example the three
     * contacts entries.
     */
    protected String[] needPermissions = new String[]{
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,

            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.BODY_SENSORS,

            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,

            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS
    };
    /**需要校验权限的说明*/
    protected int[] needPermissionsDesc = new int[]{
            R.string.common_text_permission_accounts,
            R.string.common_text_permission_accounts,
            R.string.common_text_permission_accounts,

            R.string.common_text_permission_call,
            R.string.common_text_permission_call,
            R.string.common_text_permission_call,
            R.string.common_text_permission_call,
            R.string.common_text_permission_call,
            R.string.common_text_permission_call,
            R.string.common_text_permission_call,
            R.string.common_text_permission_calendar,
            R.string.common_text_permission_calendar,
            R.string.common_text_permission_camera,
            R.string.common_text_permission_sensors,

            R.string.common_text_permission_location,
            R.string.common_text_permission_location,
            R.string.common_text_permission_storage,
            R.string.common_text_permission_storage,
            R.string.common_text_permission_record_audio,

            R.string.common_text_permission_sms,
            R.string.common_text_permission_sms,
            R.string.common_text_permission_sms,
            R.string.common_text_permission_sms,
            R.string.common_text_permission_sms
    };

    /**
     * Code 0 is the only one onRequestPermissionsResult handles. Codes 1 and 2 are passed to
     * startActivityForResult for the overlay and write-settings screens.
     */
    private static final int PERMISSON_REQUESTCODE=0;//权限请求码
    private static final int PERMISSON_REQUESTCODE_ALERT_WIN=1;//权限请求码
    private static final int PERMISSON_REQUESTCODE_WRITE_SETTING=2;//权限请求码

    /**
     * Cleared after a denial so the resume that follows the system prompt does not request again
     * while the explanation dialog is up.
     */
    protected boolean isNeedCheck=true;//是否需要检查

    protected Dialog permissionDialog;
    protected Dialog alertDialog;
    protected Dialog settingsDialog;
    /**
     * Built only on the first onResume; later calls to setNeedPermissions do not rebuild it.
     */
    protected HashMap<String,Integer> maps=null;//权限描述
    /**
     * Rebuilt by each findDeniedPermissions call; one line per distinct description of a denied
     * permission, shown in the denial dialog.
     */
    protected String needSettingTips="";
    /**
     * On Android 6.0 and later this is cleared once overlay drawing is granted, ending the check
     * on later resumes.
     */
    protected boolean isRequestAlert=false;//是否请求全局窗口权限
    /**
     * Cleared once Settings.System.canWrite reports true on Android 6.0 and later.
     */
    protected boolean isRequestSettings=false;//是否请求修改settings权限

    /**
     * 描述：设置需要检查的权限以及权限的说明
     * @param needPermissions 需要检查的权限
     * @param needPermissionsDesc 需要检查权限的说明
     */
    public void setNeedPermissions(String[] needPermissions,int[] needPermissionsDesc){
        // Null or empty arrays skip the length check, and a length mismatch only shows a toast;
        // onResume then leaves the map empty.
        this.needPermissions=needPermissions;
        this.needPermissionsDesc=needPermissionsDesc;
        if(needPermissions != null && needPermissions.length > 0 &&
                needPermissionsDesc != null && needPermissionsDesc.length > 0){
            if(needPermissions.length != needPermissionsDesc.length){
                //权限列表设定错误
                Toast.makeText(this,"权限列表设定错误："+this.getClass().getSimpleName(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 描述：设置是否需要检查全局窗口权限
     * @param requestAlert
     */
    public void setRequestAlert(boolean requestAlert) {
        this.isRequestAlert = requestAlert;
    }

    /**
     * 描述：是否需要检查修改设置权限
     * @param requestSettings
     */
    public void setRequestSettings(boolean requestSettings) {
        this.isRequestSettings = requestSettings;
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Entries are built only when both arrays are non-empty and equal in length. Otherwise the
        // map stays empty, and the unboxing in findDeniedPermissions throws for any permission
        // that is not granted.
        if(maps==null){
            maps=new HashMap<>();
            if(needPermissions != null && needPermissions.length > 0 &&
                    needPermissionsDesc != null && needPermissionsDesc.length > 0){
                if(needPermissions.length == needPermissionsDesc.length){
                    for(int i=0;i<needPermissions.length;i++){
                        maps.put(needPermissions[i],needPermissionsDesc[i]);
                    }

                }else{
                    //权限列表设定错误
                    Toast.makeText(this,"权限列表设定错误："+this.getClass().getSimpleName(),Toast.LENGTH_SHORT).show();
                }
            }
        }
        //权限检查
        if(isNeedCheck){
            // A dialog from an earlier denial is closed first, so repeated resumes do not stack
            // dialogs.
            if(permissionDialog!=null&&permissionDialog.isShowing()){
                permissionDialog.dismiss();
                permissionDialog=null;
            }
            // needPermissions must be non-null here, because findDeniedPermissions loops over it
            // directly.
            checkPermissions(needPermissions);
        }
        //检查全局窗口权限
        if(isRequestAlert){
            if(alertDialog!=null&&alertDialog.isShowing()){
                alertDialog.dismiss();
                alertDialog=null;
            }
            // Below Android 6.0 nothing is requested and the flag stays set, but no check runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(!Settings.canDrawOverlays(this)){
                    requestAlert();
                }else{
                    isRequestAlert=false;
                }
            }
        }
        //检查写settings权限
        if(isRequestSettings){
            if(settingsDialog!=null&&settingsDialog.isShowing()){
                settingsDialog.dismiss();
                settingsDialog=null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(!Settings.System.canWrite(this)){
                    requestWriteSettings();
                }else{
                    isRequestSettings=false;
                }
            }
        }
    }

    /**
     * 描述：停止时重置检查标记，下次恢复时重新检查权限
     */
    @Override
    protected void onStop(){
        super.onStop();
        // Opening the settings screen from the denial dialog stops this activity, so returning
        // from it checks again.
        isNeedCheck=true;
    }

    /**
     * 描述：检查权限
     * @param permissions
     */
    protected void checkPermissions(String... permissions){
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        // When every permission is already granted, no request is made and the result callback
        // does not run.
        if(needRequestPermissonList != null && needRequestPermissonList.size() > 0){
            ActivityCompat.requestPermissions(this,needRequestPermissonList.toArray(
                    new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 描述：获取被拒绝的权限
     * @param permissions
     * @return 返回被拒绝的权限列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList();
        // Cleared so descriptions from an earlier check are not carried into the dialog.
        needSettingTips="";
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                // maps.get returns an Integer that is unboxed here; a permission with no entry in
                // maps throws NullPointerException.
                String desc=getString(maps.get(perm));
                // The contains check stops shared descriptions from repeating. If READ_CONTACTS
                // and WRITE_CONTACTS are both denied, the accounts text is added once, followed by
                // "\r\n".
                if(!TextUtil.isEmpty(desc)&&!needSettingTips.contains(desc)){
                    needSettingTips+=desc+"\r\n";
                }
                needRequestPermissonList.add(perm);

            }
        }
        return needRequestPermissonList;
    }

    /**
     * 描述：检测权限
     * @param grantResults
     * @return 是否全部授予
     */
    private boolean verifyPermissions(int[] grantResults) {

        // An empty array, as delivered when the request is interrupted, returns true, so no denial
        // dialog appears.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                // One denied permission is enough to show the dialog, which lists every denied
                // description from the last check.
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }

    /**
     * 描述：请求设置修改权限
     */
    private void requestWriteSettings(){
        //如果不需要请求，直接返回
        if(!isRequestSettings){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The message is notifyMsg1, then the settings description and a line break, then
            // notifyMsg2. Cancel finishes the activity, while Setting opens the system page; the
            // next onResume checks canWrite again.
            settingsDialog=ShowTipMessage.showAlertDialog(getString(R.string.notifyTitle),
                    getString(R.string.notifyMsg1)+getString(R.string.common_text_permission_settings)+"\r\n"+
                            getString(R.string.notifyMsg2),
                    getString(R.string.setting),v -> startRequestWriteSettings(),
                    getString(R.string.cancel), v -> finish(), this);
        }
    }


    /**
     * 描述：启动请求设置修改权限页
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void startRequestWriteSettings(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The "package:" URI makes the system page open for this app instead of listing all
            // apps.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent,PERMISSON_REQUESTCODE_WRITE_SETTING);
        }
    }

    /**
     * 描述：请求全局窗口权限
     */
    private void requestAlert(){
        //如果不需要请求，直接返回
        if(!isRequestAlert){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Built the same way as the write-settings dialog, with the overlay description; after
            // returning from the page, onResume rechecks canDrawOverlays.
            alertDialog=ShowTipMessage.showAlertDialog(getString(R.string.notifyTitle),
                    getString(R.string.notifyMsg1)+getString(R.string.common_text_permission_alert_win)+"\r\n"+
                            getString(R.string.notifyMsg2),
                    getString(R.string.setting), (v) -> startRequestAlert(),
                    getString(R.string.cancel), (v) -> finish(), this);
        }
    }

    /**
     * 描述：启动请求全局窗口权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void startRequestAlert(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent,PERMISSON_REQUESTCODE_ALERT_WIN);
        }
    }

    /**
     * 显示提示对话框
     *
     */
    private void showMissingPermissionDialog() {
        // needSettingTips already ends with "\r\n" per entry, so notifyMsg2 starts on its own
        // line.
        permissionDialog=ShowTipMessage.showAlertDialog(getString(R.string.notifyTitle),
                getString(R.string.notifyMsg1)+needSettingTips+
                        getString(R.string.notifyMsg2),
                getString(R.string.setting), v -> startAppSettings(),
                getString(R.string.cancel), v -> finish(), this);

    }

    /**
     * 启动应用设置界面
     *
     */
    private void startAppSettings() {
        // Started without a result code. Coming back resumes this activity, and the permissions
        // are checked again once onStop has reset isNeedCheck.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}

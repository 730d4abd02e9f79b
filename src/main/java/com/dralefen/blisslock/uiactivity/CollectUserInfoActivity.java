/*
 * Collects owner details for a lock device and records them both locally and on a server. onCreate
 * fills the product-model list from the server, or from two built-in models when offline or on
 * failure, mirrors it into producttable and feeds it to a popup picker. onResume starts location
 * updates, and the first callback fills the location fields and stops the service. showMessage
 * validates the form, writes the details and location into the locktable row keyed by the device
 * address, then calls addUserInfo to upload them. Either upload outcome ends in come_in_main,
 * which opens the main screen or returns a result and finishes.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.component.daggercomponent.AndroidApplication;
import com.dralefen.blisslock.component.spinnercomponent.AbstractSpinerAdapter;
import com.dralefen.blisslock.component.spinnercomponent.CustomObject;
import com.dralefen.blisslock.component.spinnercomponent.CustomSpinerAdapter;
import com.dralefen.blisslock.component.spinnercomponent.IOnItemSelectListener;
import com.dralefen.blisslock.component.spinnercomponent.SpinerPopWindow;
import com.dralefen.blisslock.model.ProductTypeModel;
import com.dralefen.blisslock.model.UserModel;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.systemservice.LocationService;
import com.dralefen.blisslock.until.PreferenceUtil;
import com.dralefen.blisslock.until.TextUtil;
import com.dralefen.blisslock.until.Validator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CollectUserInfoActivity extends BaseActivity implements IOnItemSelectListener{
    private static final String TAG = CollectUserInfoActivity.class.getSimpleName()+"cslsmm";
    @Bind(R.id.name)
    EditText name;

    @Bind(R.id.telephone)
    EditText telephone;

    @Bind(R.id.address)
    EditText address;

    @Bind(R.id.tv_value)
    EditText mTView;

    @Bind(R.id.bt_dropdown)
    ImageButton mBtnDropDown;

    private AbstractSpinerAdapter mAdapter;
    private SpinerPopWindow mSpinerPopWindow;

    @Bind(R.id.rg)
    RadioGroup radioGroup;

    String bleName;
    String macAddr;
    String cellphone;
    Context context;
    String cpxh, xsmc, mrmc;
    /**
     * -1 means no product model has been picked yet, and showMessage refuses to submit while it
     * stays negative.
     */
    int cpxhpos = -1;
    DataBaseHelper dbh;
    /**
     * The location fields stay empty strings until a location callback fills them, so an early
     * submit stores and uploads empties.
     */
    String gj = "";
    String sf = "";
    String cs = "";
    String qy = "";
    String jd = "";
    String gpsdw = "";
    String jwdjd = "";
    String jwdwd = "";
    private List<CustomObject> cpxhList = new ArrayList<>();
    /**
     * Satisfaction level from the radio group: 1, 2 or 3, with 1 when nothing matches.
     */
    private int myd = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_user_info);
        context = this;
        dbh = new DataBaseHelper(context);
        bleName = getIntent().getStringExtra("ble_name");
        macAddr = getIntent().getStringExtra("ble_mac_addr");
        xsmc = getIntent().getStringExtra("xsmc");
        mrmc = getIntent().getStringExtra("mrmc");
        // A stored phone number is prefilled and fully selected, so typing replaces it instead of
        // appending to it.
        cellphone = PreferenceUtil.instance(getContext()).getString("CELLPHONE", "");
        if (!cellphone.isEmpty()) {
            telephone.setText(cellphone);
            telephone.selectAll();
        }
        Log.e(TAG,"onCreate: ");
        // The network check only decides where the list comes from. A failed server call still
        // falls back to the local list through onError.
        if (checkNetworkIsAvailable(context)) {
            getProductType();
        } else {
            setLocalProductType();
        }
        mAdapter = new CustomSpinerAdapter(this);
        // The adapter receives whatever cpxhList holds at this point, which for the local path is
        // already the two built-in models.
        mAdapter.refreshData(cpxhList, 0);
        mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(this);
    }

    private void getProductType() {
        // The list arrives asynchronously, after onCreate has built the adapter. Each item's cpxh
        // becomes one picker entry, and the whole list then replaces producttable.
        ApiService.getProductType(context, new ProgressSubscriber<>(new SubscriberOnNextListener<List<ProductTypeModel>>() {
            @Override
            public void onNext(List<ProductTypeModel> list) {
                for (int i = 0; i < list.size(); i++) {
                    CustomObject c = new CustomObject();
                    c.data = list.get(i).getCpxh().toString();
                    cpxhList.add(c);
                }
                saveCpxh(list);
            }

            @Override
            public void onError(Throwable e) {
                setLocalProductType();
            }
        }, context, true), Parameter.yhbs);
    }

    private void setLocalProductType() {
        // The fallback always offers exactly these two models, with both flags set to "0" in the
        // table rows below.
        String[] sp = {"M5","M6"};
        for (int i = 0; i < sp.length; i++) {
            CustomObject c = new CustomObject();
            c.data = sp[i];
            cpxhList.add(c);
        }
        // the adapter does not exist yet when called from onCreate
        if (mAdapter != null) {
            mAdapter.refreshData(cpxhList, 0);
        }
        List<ProductTypeModel> productTypeModels = new ArrayList<ProductTypeModel>();
        ProductTypeModel productTypeModelst1 = new ProductTypeModel();
        productTypeModelst1.setCpmc("图正M5");
        productTypeModelst1.setCpxh("M5");
        productTypeModelst1.setSfCard("0");
        productTypeModelst1.setSffsmm("0");
        productTypeModels.add(productTypeModelst1);
        ProductTypeModel productTypeModelst2 = new ProductTypeModel();
        productTypeModelst2.setCpmc("图正M6");
        productTypeModelst2.setCpxh("M6");
        productTypeModelst2.setSfCard("0");
        productTypeModelst2.setSffsmm("0");
        productTypeModels.add(productTypeModelst2);
        // Saving the fallback list too keeps producttable matching whatever the picker currently
        // shows.
        saveCpxh(productTypeModels);
    }

    private void saveCpxh(List<ProductTypeModel> list){
        SQLiteDatabase db = dbh.getWritableDatabase();
        // Every existing row is deleted before the inserts, so the table holds only the latest
        // list. An empty list leaves it empty.
        db.execSQL("delete from producttable");
        for (int i = 0; i < list.size(); i++) {
            // String.valueOf turns a null model field into the text "null" rather than SQL NULL.
            db.execSQL("insert into producttable(cpmc,cpxh,sfcard,sffsmm) values(?,?,?,?)",
                    new Object[]{String.valueOf(list.get(i).getCpmc()), String.valueOf(list.get(i).getCpxh()),
                            String.valueOf(list.get(i).getSfCard()), String.valueOf(list.get(i).getSffsmm())});
        }
        db.close();
    }

    @OnClick(R.id.refresh_cpxh_btn)
    public void getRefreshCpxh(){
        // The list is cleared first so the server's answer replaces the old entries instead of
        // being appended to them. If the call fails, onError refills it with the two built-in
        // models.
        cpxhList.clear();
        getProductType();
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup parent) {

        View toolbarView = super.createToolbarView(inflater, parent);
        View leftBtn = toolbarView.findViewById(R.id.tool_bar_left_btn);

        // setOnClickListener replaces any earlier listener on this button, and this one does
        // nothing, so tapping the left toolbar button has no effect.
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });


        TextView tool_bar_title = (TextView)toolbarView.findViewById(R.id.tool_bar_title);
        tool_bar_title.setText(R.string.set_information_add_new_ble_device);

         return toolbarView;

    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls strictly outside
     * its on-screen rectangle. For example, with a field at left 0, top 100 and 300×50, a touch at
     * y=160 lies below bottom 150 and returns true. A touch exactly on an edge also counts as
     * outside, because the comparisons are strict.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {

        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture can hide the keyboard, and it is then handed to the
        // normal dispatch. Later events go straight to the window, falling back to onTouchEvent
        // when nothing consumed them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isShouldHideInput returns false for a null view.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    private LocationService locationService;

    /**
     * The listener is registered on every resume and removed in onStop, so each visible period
     * gets its own location request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // -----------location config ------------
        locationService = ((AndroidApplication) getApplication()).locationService;
        //获取locationservice实例
        locationService.registerListener(mListener);
        //注册监听
        int type = getIntent().getIntExtra("from", 0);
        // The intent's "from" extra picks the client option: 0, the default when absent, uses the
        // default option and 1 uses getOption. Any other value keeps whatever option the service
        // already has.
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        locationService.start();
    }


    @Override
    protected void onStop() {
        locationService.unregisterListener(mListener);
        //注销掉监听
        locationService.stop();
        //停止定位服务
        super.onStop();
    }

    /**
     * Fills the location fields that showMessage and addUserInfo later save and upload. The log
     * text it builds is diagnostic only.
     */
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.e(TAG,"onReceiveLocation: ");
            // A null location or a server error leaves all location fields at their previous
            // values.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(location.getTime());
                sb.append("\nlocType : ");// 定位类型
                sb.append(location.getLocType());
                sb.append("\nlocType description : ");// *****对应的定位类型说明*****
                sb.append(location.getLocTypeDescription());
                sb.append("\nlatitude : ");// 纬度
                sb.append(location.getLatitude());
                // Coordinates are stored as decimal text, for example a latitude of 31.2 becomes
                // "31.2".
                jwdwd = location.getLatitude()+"";
                sb.append("\nlontitude : ");// 经度
                sb.append(location.getLongitude());
                jwdjd = location.getLongitude()+"";
                sb.append("\nradius : ");// 半径
                sb.append(location.getRadius());
                sb.append("\nCountryCode : ");// 国家码
                sb.append(location.getCountryCode());
                sb.append("\nCountry : ");// 国家名称
                sb.append(location.getCountry());
                gj = location.getCountry();
                sb.append("\nprovince : ");// 获取省份
                sb.append(location.getProvince());
                sf = location.getProvince();
                sb.append("\ncitycode : ");// 城市编码
                sb.append(location.getCityCode());
                sb.append("\ncity : ");// 城市
                sb.append(location.getCity());
                cs = location.getCity();
                sb.append("\nDistrict : ");// 区
                sb.append(location.getDistrict());
                qy = location.getDistrict();
                sb.append("\nStreet : ");// 街道
                sb.append(location.getStreet());
                jd = location.getStreet();
                sb.append("\naddr : ");// 地址信息
                sb.append(location.getAddrStr());
                gpsdw = location.getAddrStr();
                sb.append("\nUserIndoorState: ");// *****返回用户室内外判断结果*****
                sb.append(location.getUserIndoorState());
                sb.append("\nDirection(not all devices have value): ");
                sb.append(location.getDirection());// 方向
                sb.append("\nlocationdescribe: ");
                sb.append(location.getLocationDescribe());// 位置语义化信息
                sb.append("\nPoi: ");// POI信息
                if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                    for (int i = 0; i < location.getPoiList().size(); i++) {
                        Poi poi = location.getPoiList().get(i);
                        sb.append(poi.getName() + ";");
                    }
                }
                if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                    sb.append("\nspeed : ");
                    sb.append(location.getSpeed());// 速度 单位：km/h
                    sb.append("\nsatellite : ");
                    sb.append(location.getSatelliteNumber());// 卫星数目
                    sb.append("\nheight : ");
                    sb.append(location.getAltitude());// 海拔高度 单位：米
                    sb.append("\ngps status : ");
                    sb.append(location.getGpsAccuracyStatus());// *****gps质量判断*****
                    sb.append("\ndescribe : ");
                    sb.append("gps定位成功");
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                    if (location.hasAltitude()) {// *****如果有海拔高度*****
                        sb.append("\nheight : ");
                        sb.append(location.getAltitude());// 单位：米
                    }
                    sb.append("\noperationers : ");// 运营商信息
                    sb.append(location.getOperators());
                    sb.append("\ndescribe : ");
                    sb.append("网络定位成功");
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                    sb.append("\ndescribe : ");
                    sb.append("离线定位成功，离线定位结果也是有效的");
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    sb.append("\ndescribe : ");
                    sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    sb.append("\ndescribe : ");
                    sb.append("网络不同导致定位失败，请检查网络是否通畅");
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    sb.append("\ndescribe : ");
                    sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }
                Log.e("userinfo","userinfo sb: "+sb);
            }
            // The service is stopped after the first callback whether or not it carried a usable
            // fix, so one resume yields at most one attempt.
            locationService.stop();
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is closed only here, and its databases are reopened through
        // getWritableDatabase whenever they are needed.
        dbh.close();
    }

    @OnClick(R.id.tv_value)
    public void showSpinWindow1(){
        Log.e("","showSpinWindow");
        // The popup is sized to the text field's width and anchored under it, whichever of the two
        // views was tapped.
        mSpinerPopWindow.setWidth(mTView.getWidth());
        mSpinerPopWindow.showAsDropDown(mTView);
    }

    @OnClick(R.id.bt_dropdown)
    public void showSpinWindow(){
        Log.e("","showSpinWindow");
        mSpinerPopWindow.setWidth(mTView.getWidth());
        mSpinerPopWindow.showAsDropDown(mTView);
    }

    @Override
    public void onItemClick(int pos) {
        setCpxh(pos);
    }

    private void setCpxh(int pos){
        // Out-of-range positions are ignored, leaving cpxhpos and cpxh at their previous values.
        if(pos >= 0 && pos < cpxhList.size()){
            CustomObject value = cpxhList.get(pos);
            cpxhpos = pos;
            cpxh =  value.toString();
            mTView.setText(cpxh);
        }
    }

    @OnClick(R.id.chanage_name_btn)
    public void showMessage() {

        // The checks run in a fixed order and stop at the first failure: product, then name, phone
        // and address. Each text field is checked for empty text and then for emoji.
        if (cpxhpos < 0){
            ShowTipMessage.show_msg(R.string.owner_product_null_tip,this);
            return;
        }
        // Only the name is trimmed before the empty check, so a phone or address made only of
        // spaces passes its empty check.
        if (TextUtil.isEmpty(name.getText().toString().trim())) {
            ShowTipMessage.show_msg(R.string.owner_name_not_empty_tip,this);
            return;
        }
        if (Validator.containsEmoji(name.getText().toString())) {
            ShowTipMessage.show_msg(R.string.owner_name_emoji_tip,this);
            return;
        }

        if(TextUtil.isEmpty(telephone.getText().toString())){
            ShowTipMessage.show_msg(R.string.owner_telephone_not_empty_tip,this);
            return;
        }
        if (Validator.containsEmoji(telephone.getText().toString())) {
            ShowTipMessage.show_msg(R.string.owner_telephone_emoji_tip,this);
            return;
        }

        if(TextUtil.isEmpty(address.getText().toString())){
            ShowTipMessage.show_msg(R.string.owner_address_not_empty_tip,this);
            return;
        }
        if (Validator.containsEmoji(address.getText().toString())) {
            ShowTipMessage.show_msg(R.string.owner_address_emoji_tip,this);
            return;
        }

        String phone=telephone.getText().toString();
        String ownerAddress = address.getText().toString();
        String ownerName = name.getText().toString();
        // The phone must be 11 to 15 characters inclusive. A 10-digit number is rejected, while 11
        // or 15 characters pass.
        if (phone.length()<11||phone.length()>15){
            ShowTipMessage.show_toast(R.string.ble_admin_password_tip5,context);
            return;
        }
        // The address must be at least 4 characters long, for example "abc" fails and "abcd"
        // passes.
        if (ownerAddress.length()<4){
            ShowTipMessage.show_toast(R.string.ble_admin_password_tip6,context);
            return;
        }
        // When no radio button is checked, getCheckedRadioButtonId returns -1 and the default case
        // sets 1.
        switch(radioGroup.getCheckedRadioButtonId()){
            case R.id.fault1:
                myd =1;
                break;
            case R.id.fault2:
                myd =2;
                break;
            case R.id.fault3:
                myd =3;
                break;
            default:
                myd =1;
                break;
        }

        SQLiteDatabase db = dbh.getWritableDatabase();
        // Only the locktable row whose lydz equals macAddr is updated. A null macAddr becomes the
        // text "null" through String.valueOf, which matches a row only if one has that exact text.
        db.execSQL("update locktable set yzmc = ?, dhhm = ?,azdz = ?,gpsdw = ?,jwdjd=?,jwdwd=?,gj=?,sf=?,cs=?,qy=?,jd=?,cpxh=?,myd=? where lydz =?",
                new Object[]{ownerName, phone, ownerAddress, String.valueOf(gpsdw), String.valueOf(jwdjd), String.valueOf(jwdwd),
                        String.valueOf(gj), String.valueOf(sf), String.valueOf(cs), String.valueOf(qy),
                        String.valueOf(jd), String.valueOf(cpxh), myd, String.valueOf(macAddr)});
        db.close();
        // The local row is written before the upload starts, so the details stay saved even when
        // the upload fails.
        addUserInfo();
    }

    private void addUserInfo() {
        //获取系统的当前日期
        Calendar calendar = Calendar.getInstance();
        // azsj is today's date as year-month-day, with four, two and two digits.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String azsj = simpleDateFormat.format(calendar.getTime());
        UserModel requestModel = new UserModel();
        requestModel.setAzdz(address.getText().toString());
        Log.e("userinfo","address =" + address);
        requestModel.setAzsj(azsj);
        Log.e("userinfo","azsj =" + azsj);
        requestModel.setCpxh(cpxh);
        Log.e("userinfo","cpxh =" +cpxh);
        requestModel.setCs(cs);
        Log.e("userinfo","cs =" +cs);
        requestModel.setDhhm(telephone.getText().toString());
        Log.e("userinfo","telephone =" +telephone.getText().toString());
        requestModel.setGj(gj);
        Log.e("userinfo","gj =" +gj);
        requestModel.setGpsdw(gpsdw);
        Log.e("userinfo","gpsdw =" +gpsdw);
        requestModel.setJd(jd);
        Log.e("userinfo","jd =" +jd);
        requestModel.setJwdjd(jwdjd);
        Log.e("userinfo","jwdjd =" +jwdjd);
        requestModel.setJwdwd(jwdwd);
        Log.e("userinfo","jwdwd =" +jwdwd);
        requestModel.setLydz(macAddr);
        Log.e("userinfo","macAddr =" +macAddr);
        requestModel.setMrmc(mrmc);
        Log.e("userinfo","mrmc =" +mrmc);
        requestModel.setQy(qy);
        Log.e("userinfo","qy =" +qy);
        requestModel.setSf(sf);
        Log.e("userinfo","sf =" +sf);
        requestModel.setXsmc(xsmc);
        Log.e("userinfo","xsmc =" +xsmc);
        requestModel.setYzmc(name.getText().toString());
        Log.e("userinfo","name =" +name.getText().toString());
        requestModel.setMyd(myd);
        Log.e("userinfo","myd =" +myd);
        // A success marks the row with sfsc = 1, while an error leaves sfsc unchanged. Both
        // outcomes then leave this screen through come_in_main.
        ApiService.addUserInfo(context, new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
            @Override
            public void onNext(String o) {
                Log.e("userinfo", "上传成功");
                SQLiteDatabase db = dbh.getWritableDatabase();
                db.execSQL("update locktable set sfsc = 1 where lydz =?", new Object[]{String.valueOf(macAddr)});
                db.close();
                come_in_main();
            }

            @Override
            public void onError(Throwable e) {
                Log.e("userinfo", "上传错误");
                come_in_main();
            }
        }, context, true), requestModel);
    }

    private void come_in_main() {
        Intent in = new Intent();
        // A programeInitFlag of 0 opens MainActivity. Any other value returns result code 1 with
        // isSuccess set to true to the caller. The screen finishes in both cases.
        if (Parameter.programeInitFlag == 0) {
            in.setClass(CollectUserInfoActivity.this, MainActivity.class);
            startActivity(in);
        } else {
            in.putExtra("isSuccess", true);
            setResult(1, in);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here without reaching super, so the default back handling in
        // onKeyDown never runs and submitting is the only way forward.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //屏蔽返回键
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}

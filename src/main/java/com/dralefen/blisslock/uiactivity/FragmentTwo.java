/*
 * Repair-request form where the user picks one of four faults. The first three fill a fixed,
 * read-only description and later get a fixed code. The fourth enables free text and needs a
 * category chosen from a dropdown, which is filled by a network call made when the view is
 * created. nextTwo validates the input. comeInFragmentOne then copies the code, name and text into
 * RepairActivity's static fields and replaces this form with FragmentOne on the back stack. The
 * fields bxlbdm, bxlbmc and bxlbdmpos are shared between the radio listener, setBxlb and
 * comeInFragmentOne.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.component.spinnercomponent.AbstractSpinerAdapter;
import com.dralefen.blisslock.component.spinnercomponent.CustomObject;
import com.dralefen.blisslock.component.spinnercomponent.CustomSpinerAdapter;
import com.dralefen.blisslock.component.spinnercomponent.IOnItemSelectListener;
import com.dralefen.blisslock.component.spinnercomponent.SpinerPopWindow;
import com.dralefen.blisslock.model.RepairCategoryModel;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;
import com.dralefen.blisslock.until.TextUtil;
import com.dralefen.blisslock.until.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * 维修申请
 *
 */
public class FragmentTwo extends Fragment implements View.OnClickListener,IOnItemSelectListener {
    private Button mBtn;
    private Button telBtn;
    private RadioGroup radioGroup;
    private RadioButton fault1;
    private RadioButton fault2;
    private RadioButton fault3;
    private ImageButton mBtnDropDown;
    /**
     * Index of the chosen category, or -1 while none has been chosen. setBxlb only ever stores a
     * valid index, and nextTwo rejects the fourth fault while this is negative.
     */
    int bxlbdmpos = -1;

    private EditText mTView;
    private EditText repairContent;
    private LinearLayout repair_type_layout;

    private SpinerPopWindow mSpinerPopWindow;
    private AbstractSpinerAdapter mAdapter;
    /**
     * This same list object is passed to the adapter before any categories arrive, and it is
     * filled later by getRepairCategory.
     */
    private List<CustomObject> bxlbmcList = new ArrayList<CustomObject>();
    /**
     * For the first three faults comeInFragmentOne sets fixed codes; for the fourth fault the code
     * comes from the chosen category's bz in setBxlb.
     */
    String bxlbdm;
    String bxlbmc;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_fragment_two, container, false);
        repair_type_layout=(LinearLayout)contentView.findViewById(R.id.repair_type_layout);
        // The category row stays hidden until the fourth fault is selected.
        repair_type_layout.setVisibility(View.GONE);
        mTView = (EditText) contentView.findViewById(R.id.repair_type);
        mTView.setTextColor(Color.BLUE);
        mBtn = (Button) contentView.findViewById(R.id.id_fragment_two_btn);
        telBtn = (Button) contentView.findViewById(R.id.id_fragment_telephone_btn);
        radioGroup = (RadioGroup) contentView.findViewById(R.id.rg);
        mBtnDropDown = (ImageButton) contentView.findViewById(R.id.bt_dropdown);
        repairContent = (EditText) contentView.findViewById(R.id.repair_edtv_content);
        fault1 = (RadioButton) contentView.findViewById(R.id.fault1);
        fault2 = (RadioButton) contentView.findViewById(R.id.fault2);
        fault3 = (RadioButton) contentView.findViewById(R.id.fault3);
        repairContent.setTextColor(Color.BLUE);
        RepairActivity.currentFragmentFlag = 1;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                int selectTag = group.getCheckedRadioButtonId();
                switch (selectTag) {

                    case R.id.fault1:
                        repair_type_layout.setVisibility(View.GONE);
                        // The field is disabled so that the fixed description is the text that
                        // gets sent.
                        repairContent.setEnabled(false);
                        repairContent.setText(R.string.fault_tip1);
                        repairContent.setTextColor(Color.BLUE);
                        bxlbmc=fault1.getText().toString();
                        break;
                    case R.id.fault2:
                        repair_type_layout.setVisibility(View.GONE);
                        repairContent.setEnabled(false);
                        repairContent.setText(R.string.fault_tip2);
                        repairContent.setTextColor(Color.BLUE);
                        bxlbmc=fault2.getText().toString();
                        break;
                    case R.id.fault3:
                        repair_type_layout.setVisibility(View.GONE);
                        repairContent.setEnabled(false);
                        // Any model string other than exactly "V6" gets the V8 description.
                        if (RepairActivity.cpxh.equals("V6"))
                            repairContent.setText(R.string.fault_tip3_v6);
                        else
                            repairContent.setText(R.string.fault_tip3_v8);
                        repairContent.setTextColor(Color.BLUE);
                        bxlbmc=fault3.getText().toString();
                        break;
                    // fault4 clears the field for free text and shows the category row. bxlbmc and
                    // bxlbdm are set when a category is picked in setBxlb; a category picked before
                    // a fixed fault overwrote them is applied again here.
                    case R.id.fault4:
                        setBxlb(bxlbdmpos);
                        repairContent.setText("");
                        repair_type_layout.setVisibility(View.VISIBLE);
                        repairContent.setEnabled(true);
                        repairContent.setHint(R.string.fault_tip4);
                        repairContent.setHintTextColor(Color.GRAY);
                        repairContent.setTextColor(Color.BLACK);
                        mTView.setFocusable(true);
                        break;
                }
            }
        });
        // 监听按钮事件
        mBtn.setOnClickListener(this);
        telBtn.setOnClickListener(this);
        mTView.setOnClickListener(this);
        mBtnDropDown.setOnClickListener(this);


        mAdapter = new CustomSpinerAdapter(this.getActivity());
        // The adapter starts with the list still empty.
        mAdapter.refreshData(bxlbmcList, 0);


        mSpinerPopWindow = new SpinerPopWindow(this.getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(this);
        // The request is asynchronous, so the dropdown has no entries until onNext has filled
        // bxlbmcList.
        getRepairCategory();
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_fragment_two_btn:
                nextTwo();
                break;
            case R.id.id_fragment_telephone_btn:
                dialServiceNumber();
                break;
            // The dropdown button and the category field itself both open the same popup.
            case R.id.bt_dropdown:
            case R.id.repair_type:
                showSpinWindow();
                break;
        }

    }

    private void dialServiceNumber() {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"4000000000"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    public void showSpinWindow() {
        // Matching the field's width and anchoring below it makes the popup look like a dropdown
        // of that field.
        mSpinerPopWindow.setWidth(mTView.getWidth());
        mSpinerPopWindow.showAsDropDown(mTView);

    }
    private void nextTwo(){
        // Checks run in order: category chosen, text not blank, no emoji, then network. The first
        // three apply only to the fourth fault, because the other faults send fixed text. For
        // example, the fourth fault with a category but blank text stops at the second toast. When
        // no button is checked, only the network check applies.
        if ((radioGroup.getCheckedRadioButtonId()==R.id.fault4)&&(bxlbdmpos<0)){
            ShowTipMessage.show_toast(R.string.fault_type_null_tip, getActivity());
            return;
        }
        // The trim is used only for validation; comeInFragmentOne reads the field again untrimmed,
        // so "  abc " passes and is stored with its spaces.
        String bxnr = repairContent.getText().toString().trim();
        if ((radioGroup.getCheckedRadioButtonId()==R.id.fault4)&&TextUtil.isEmpty(bxnr)) {
            ShowTipMessage.show_toast(R.string.my_repair_message_empty, getActivity());
            return;
        }
        if ((radioGroup.getCheckedRadioButtonId()==R.id.fault4)&&Validator.containsEmoji(bxnr)){
            ShowTipMessage.show_toast(R.string.plesase_repair, getActivity());
            return;
        }
        if (!RepairActivity.checkNetworkIsAvailable(getActivity())){
            ShowTipMessage.show_toast(R.string.connect_net_fail_tip,getActivity());
            return;
        }
        comeInFragmentOne();
    }

    private void comeInFragmentOne(){
            RepairActivity.currentFragmentFlag = 2;
            // The fourth fault has no case here, so bxlbdm keeps the category code that setBxlb
            // stored.
            switch (radioGroup.getCheckedRadioButtonId()) {
                case R.id.fault1:
                    bxlbdm = "0001";
                    break;
                case R.id.fault2:
                    bxlbdm = "0002";
                    break;
                case R.id.fault3:
                    bxlbdm = "0003";
                    break;
            }
            // FragmentOne.submitRepairInfo reads these static fields to build the request.
            RepairActivity.bxlbdm = bxlbdm;
            RepairActivity.bxlbmc = bxlbmc;
            RepairActivity.bxnr = repairContent.getText().toString();
            FragmentOne tab01 = new FragmentOne();
            FragmentTransaction mTransaction = getFragmentManager()
                    .beginTransaction();
            mTransaction.replace(R.id.id_content, tab01, "one");
            // Adding to the back stack lets Back return to this form, unlike FragmentOne's own
            // switch to the result screen.
            mTransaction.addToBackStack(null);
            mTransaction.commit();
    }
    private void getRepairCategory(){
        ApiService.getRepairCategory(getActivity(),new ProgressSubscriber<>(new SubscriberOnNextListener<List<RepairCategoryModel>>() {
            @Override
            public void onNext(List<RepairCategoryModel> list) {
                // Each category's name goes into data and its code into bz. setBxlb later reads bz
                // as bxlbdm. The list is refilled, not appended to, when the view is created again.
                bxlbmcList.clear();
                for (int i = 0; i < list.size(); i++) {
                    CustomObject customObject=new CustomObject();
                    customObject.data = list.get(i).getBxlbmc().toString();
                    customObject.bz = list.get(i).getBxlbdm().toString();
                    bxlbmcList.add(customObject);
                }
            }

            // When the request fails, the list keeps whatever it held before, which is empty on
            // the first load.
            @Override
            public void onError(Throwable e) {

            }
        }, getActivity(), true));

    }

    @Override
    public void onItemClick(int pos) {
        setBxlb(pos);
    }

    /**
     * Positions outside the list are ignored, so the call setBxlb(-1) made on selecting the fourth
     * fault before any pick changes nothing. The name is taken from the entry's toString while the
     * code comes from its bz.
     */
    private void setBxlb(int pos) {
        if (pos >= 0 && pos < bxlbmcList.size()) {
            CustomObject value = bxlbmcList.get(pos);
            bxlbdmpos=pos;
            bxlbdm=bxlbmcList.get(pos).bz;
            bxlbmc=(value).toString();
            mTView.setText(bxlbmc);
        }
    }
}

/*
 * Confirmation step of the repair request: it shows the phone number and, when the button is
 * pressed, builds a repair record from the static fields on RepairActivity and sends it through
 * ApiService.addRepairInfo. The success and error callbacks both record the outcome in
 * RepairActivity.repairIsSuccess and then swap in FragmentThree, which reads that flag.
 * currentFragmentFlag is set to 2 while this step is shown and to 3 when the result screen
 * replaces it.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.model.RepairInfoModel;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;

/**
 * 已填写问题
 *
 */
public class FragmentOne extends Fragment implements View.OnClickListener {
    private Button mBtn;
    private EditText telephone;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_fragment_one, container, false);

        // 获取按钮对象
        mBtn = (Button) contentView.findViewById(R.id.id_fragment_one_btn);
        telephone = (EditText) contentView.findViewById(R.id.telephone);
        // 监听按钮事件
        mBtn.setOnClickListener(this);
        // The field is only filled for display; submitRepairInfo takes the number from
        // RepairActivity.dhhm, not from this field's text.
        telephone.setText(RepairActivity.dhhm);
        RepairActivity.currentFragmentFlag = 2;
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_fragment_one_btn:
                submitRepairInfo();
                break;
        }
    }

    private void submitRepairInfo() {
        RepairActivity.currentFragmentFlag = 2;
        // bxlbdm, bxlbmc and bxnr were written by FragmentTwo.comeInFragmentOne just before this
        // fragment replaced it.
        RepairInfoModel repairInfo = new RepairInfoModel();
        repairInfo.setLydz(RepairActivity.macAddr);
        repairInfo.setDhhm(RepairActivity.dhhm);
        repairInfo.setCpxh(RepairActivity.cpxh);
        repairInfo.setBxlbdm(RepairActivity.bxlbdm);
        repairInfo.setBxlbmc(RepairActivity.bxlbmc);
        repairInfo.setWtms(RepairActivity.bxnr);
        // Each callback sets repairIsSuccess before displayRepairResult, because FragmentThree
        // decides between success and failure in its onCreateView.
        ApiService.addRepairInfo(getActivity(), new ProgressSubscriber<String>(
                new SubscriberOnNextListener<String>() {
                    @Override
                    public void onNext(String s) {
                        RepairActivity.repairIsSuccess = true;
                        displayRepairResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        RepairActivity.repairIsSuccess = false;
                        displayRepairResult();
                    }
                }, getActivity(), true), repairInfo);

    }
    /**
     * Replaces this fragment with FragmentThree without adding to the back stack, unlike the step
     * from FragmentTwo. Does nothing once this fragment has left its screen; while the screen is in
     * the background the result is still shown.
     */
    private void displayRepairResult() {
        if (!isAdded()) {
            return;
        }
        RepairActivity.currentFragmentFlag = 3;
        FragmentThree tab03 = new FragmentThree();
        FragmentTransaction mTransaction = getFragmentManager()
                .beginTransaction();
        mTransaction.replace(R.id.id_content, tab03, "THREE");
        mTransaction.commitAllowingStateLoss();
    }

    }

/*
 * Result screen of the repair flow: it picks the success or failure image and label from
 * RepairActivity.repairIsSuccess, which FragmentOne sets before it replaces itself with this
 * fragment. The button closes the hosting activity.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralefen.blisslock.R;

public class FragmentThree extends Fragment implements View.OnClickListener {

    private Button mBtn;
    private ImageView imageView;
    private TextView result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_fragment_three, container, false);

        // 获取按钮对象
        mBtn = (Button) contentView.findViewById(R.id.id_fragment_three_btn);
        // 监听按钮事件
        mBtn.setOnClickListener(this);
        imageView = (ImageView) contentView.findViewById(R.id.result_image);
        result = (TextView) contentView.findViewById(R.id.display_result);

        // The flag is read only when the view is created, so a later change to it does not update
        // a view that is already shown.
        if (RepairActivity.repairIsSuccess) {
            imageView.setImageResource(R.drawable.repair_success_256);
            result.setText(R.string.repair_success_label);
        } else {
            imageView.setImageResource(R.drawable.repair_failure_256);
            result.setText(R.string.repair_failure_label);
        }
        RepairActivity.currentFragmentFlag = 3;
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_fragment_three_btn:
                // This finishes the whole activity rather than popping the fragment, so back-stack
                // entries such as the form are discarded with it.
                getActivity().finish();
                break;
        }

    }
}

/*
 * Binds the owner-info screen's views and click handlers onto the activity's fields and methods.
 * bind looks up each view by ID in the given source, casts it to the field's type and stores it.
 * It attaches debounced click listeners that forward to the activity's methods. unbind later
 * clears those field references. The views and handlers must be bound before the activity reads
 * any bound field.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dralefen.blisslock.R;

public class CollectUserInfoActivity$$ViewBinder<T extends CollectUserInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout has no view with this ID,
    // so every ID used here must exist in the layout.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.telephone, "field 'telephone'");
    target.telephone = finder.castView(view, R.id.telephone, "field 'telephone'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.tv_value, "field 'mTView' and method 'showSpinWindow1'");
    target.mTView = finder.castView(view, R.id.tv_value, "field 'mTView'");
    // The text field and the drop-down button below open the same popup picker, through
    // showSpinWindow1 and showSpinWindow.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showSpinWindow1();
      }
    });
    view = finder.findRequiredView(source, R.id.bt_dropdown, "field 'mBtnDropDown' and method 'showSpinWindow'");
    target.mBtnDropDown = finder.castView(view, R.id.bt_dropdown, "field 'mBtnDropDown'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showSpinWindow();
      }
    });
    view = finder.findRequiredView(source, R.id.rg, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.rg, "field 'radioGroup'");
    // The refresh and submit buttons get only a click handler and no field, so unbind has nothing
    // to clear for them.
    view = finder.findRequiredView(source, R.id.refresh_cpxh_btn, "method 'getRefreshCpxh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.getRefreshCpxh();
      }
    });
    view = finder.findRequiredView(source, R.id.chanage_name_btn, "method 'showMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showMessage();
      }
    });
  }

  /**
   * This clears only the view fields and does not touch the click listeners that bind attached.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.telephone = null;
    target.address = null;
    target.mTView = null;
    target.mBtnDropDown = null;
    target.radioGroup = null;
  }
}

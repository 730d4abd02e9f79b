/*
 * Connects the three view fields of LockFindNewDeviceActivity to the inflated layout. bind looks
 * up each required view by its resource id and casts it into the target's field, and unbind sets
 * the same three fields back to null.
 */
package com.dralefen.blisslock.uiactivity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class LockFindNewDeviceActivity$$ViewBinder<T extends LockFindNewDeviceActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name goes with each lookup so that a missing or wrongly typed view is
    // reported against the field it was meant for.
    view = finder.findRequiredView(source, R.id.scan_results, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.scan_results, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.relv_touch, "field 'relvTouch'");
    target.relvTouch = finder.castView(view, R.id.relv_touch, "field 'relvTouch'");
    view = finder.findRequiredView(source, R.id.txtv_startScan, "field 'txtvStartScan'");
    target.txtvStartScan = finder.castView(view, R.id.txtv_startScan, "field 'txtvStartScan'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.relvTouch = null;
    target.txtvStartScan = null;
  }
}

/*
 * Connects LockCardManagerActivity's views and click handlers for ButterKnife. bind looks up three
 * required views by resource ID and casts them into the activity's fields, then attaches click
 * listeners on three more views that call addCard, modifyCardName and deleteCard. unbind clears
 * only the three view fields; the listeners stay on their views. bind needs the layout already
 * set, because findRequiredView fails when an ID is absent from source.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dralefen.blisslock.R;

public class LockCardManagerActivity$$ViewBinder<T extends com.dralefen.blisslock.uiactivity.LockCardManagerActivity> implements ButterKnife.ViewBinder<T> {


  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // The third argument is the description used in the error raised when the view is missing,
    // naming the field it was meant for.
    view = finder.findRequiredView(source, R.id.lock_fingermanager_lily_prompt, "field 'lilyPrompt'");
    target.lilyPrompt = finder.castView(view, R.id.lock_fingermanager_lily_prompt, "field 'lilyPrompt'");
    view = finder.findRequiredView(source, R.id.lock_finger_lisv_manger, "field 'lisvManger'");
    target.lisvManger = finder.castView(view, R.id.lock_finger_lisv_manger, "field 'lisvManger'");
    view = finder.findRequiredView(source, R.id.lock_finger_txtv_tip, "field 'txtvTip'");
    target.txtvTip = finder.castView(view, R.id.lock_finger_txtv_tip, "field 'txtvTip'");
    view = finder.findRequiredView(source, R.id.one_point, "method 'addCard'");
    // DebouncingOnClickListener ignores repeat clicks in quick succession, so a double tap starts
    // one action rather than two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.addCard();
        }
      });
    view = finder.findRequiredView(source, R.id.two_point, "method 'modifyCardName'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.modifyCardName();
        }
      });
    view = finder.findRequiredView(source, R.id.three_point, "method 'deleteCard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.deleteCard();
        }
      });
  }

  @Override public void unbind(T target) {
    target.lilyPrompt = null;
    target.lisvManger = null;
    target.txtvTip = null;
  }
}

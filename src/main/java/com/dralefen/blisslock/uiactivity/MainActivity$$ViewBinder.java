/*
 * Connects a MainActivity's layout to its fields and click handlers. bind uses the finder to look
 * up each required view in source by resource id, casts it into the matching field of target, and
 * attaches debounced click listeners that forward to target's handler methods. unbind nulls the
 * same eleven view fields, so target stops holding those views. bind must run before any of those
 * fields or handlers is used, which is why MainActivity.onCreate calls ButterKnife.bind(this)
 * right after setContentView.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

/**
 * Generic over T, so the same binder serves MainActivity or any subclass of it. It writes the
 * fields directly, so they must stay non-private in MainActivity.
 */
public class MainActivity$$ViewBinder<T extends com.dralefen.blisslock.uiactivity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView treats a missing id as an error and names the quoted field in that error.
    // So every id bound here must exist in the layout passed as source.
    view = finder.findRequiredView(source, R.id.stmc, "field 'stmc'");
    // castView converts to the field's declared type. A layout view of an incompatible class fails
    // here at bind time rather than at first use.
    target.stmc = finder.castView(view, R.id.stmc, "field 'stmc'");
    view = finder.findRequiredView(source, R.id.four_image, "field 'fourImage'");
    target.fourImage = finder.castView(view, R.id.four_image, "field 'fourImage'");
    view = finder.findRequiredView(source, R.id.four_text, "field 'fourText'");
    target.fourText = finder.castView(view, R.id.four_text, "field 'fourText'");
    view = finder.findRequiredView(source, R.id.five_image, "field 'fiveImage'");
    target.fiveImage = finder.castView(view, R.id.five_image, "field 'fiveImage'");
    view = finder.findRequiredView(source, R.id.five_text, "field 'fiveText'");
    target.fiveText = finder.castView(view, R.id.five_text, "field 'fiveText'");
    view = finder.findRequiredView(source, R.id.six_image, "field 'sixImage'");
    target.sixImage = finder.castView(view, R.id.six_image, "field 'sixImage'");
    view = finder.findRequiredView(source, R.id.six_text, "field 'sixText'");
    target.sixText = finder.castView(view, R.id.six_text, "field 'sixText'");
    view = finder.findRequiredView(source, R.id.sv, "field 'sv'");
    target.sv = finder.castView(view, R.id.sv, "field 'sv'");
    view = finder.findRequiredView(source, R.id.ll_two, "field 'll_two'");
    target.ll_two = finder.castView(view, R.id.ll_two, "field 'll_two'");
    view = finder.findRequiredView(source, R.id.ll_three, "field 'll_three'");
    target.ll_three = finder.castView(view, R.id.ll_three, "field 'll_three'");
    view = finder.findRequiredView(source, R.id.ll_outer, "field 'll_outer'");
    target.ll_outer = finder.castView(view, R.id.ll_outer, "field 'll_outer'");
    // The twelve *_point views get only a click listener and are never stored in a field. That is
    // why unbind has no entries for them.
    view = finder.findRequiredView(source, R.id.one_point, "method 'localPasswordManager'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread. A rapid double tap therefore runs the handler only once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.localPasswordManager();
      }
    });
    view = finder.findRequiredView(source, R.id.two_point, "method 'fingerManager'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.fingerManager();
      }
    });
    view = finder.findRequiredView(source, R.id.three_point, "method 'bindLock'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.bindLock();
      }
    });
    view = finder.findRequiredView(source, R.id.four_point, "method 'newTemppwd'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.newTemppwd();
      }
    });
    view = finder.findRequiredView(source, R.id.five_point, "method 'query_open_lock_record'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.query_open_lock_record();
      }
    });
    view = finder.findRequiredView(source, R.id.six_point, "method 'queryBleAdminpassword'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.queryBleAdminpassword();
      }
    });
    view = finder.findRequiredView(source, R.id.seven_point, "method 'repair'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.repair();
      }
    });
    view = finder.findRequiredView(source, R.id.eight_point, "method 'modifygesture'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.modifygesture();
      }
    });
    view = finder.findRequiredView(source, R.id.nine_point, "method 'about'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.about();
      }
    });
    view = finder.findRequiredView(source, R.id.ten_point, "method 'calibrationTime'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.calibrationTime();
      }
    });
    view = finder.findRequiredView(source, R.id.eleven_point, "method 'resetTemppwd'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.resetTemppwd();
      }
    });
    view = finder.findRequiredView(source, R.id.twelve_point, "method 'deleteTempPassword'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.deleteTempPassword();
      }
    });
  }

  /**
   * Clears only the stored view fields. The click listeners set in bind are left on their views.
   */
  @Override public void unbind(T target) {
    target.stmc = null;
    target.fourImage = null;
    target.fourText = null;
    target.fiveImage = null;
    target.fiveText = null;
    target.sixImage = null;
    target.sixText = null;
    target.sv = null;
    target.ll_two = null;
    target.ll_three = null;
    target.ll_outer = null;
  }
}

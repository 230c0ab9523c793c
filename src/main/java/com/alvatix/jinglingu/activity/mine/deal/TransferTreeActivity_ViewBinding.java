package com.alvatix.jinglingu.activity.mine.deal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvatix.jinglingu.R;

/**
 * Binds the activity's view fields and routes the four clickable views to onViewClicked.
 */
public class TransferTreeActivity_ViewBinding<T extends TransferTreeActivity> implements Unbinder {
  protected T target;

  /**
   * Clickable views are kept so that unbind can detach their listeners.
   */
  private View view2131689704;

  private View view2131689701;

  private View view2131689884;

  private View view2131689645;

  @UiThread
  public TransferTreeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the ID is missing from the layout or has another type, so a layout mismatch fails
    // at bind time.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvOutT = Utils.findRequiredViewAsType(source, R.id.tv_out_t, "field 'tvOutT'", TextView.class);
    target.tvOutB = Utils.findRequiredViewAsType(source, R.id.tv_out_b, "field 'tvOutB'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_out, "field 'llOut' and method 'onViewClicked'");
    target.llOut = Utils.castView(view, R.id.ll_out, "field 'llOut'", LinearLayout.class);
    view2131689704 = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first
    // one, so a double tap fires once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvInT = Utils.findRequiredViewAsType(source, R.id.tv_in_t, "field 'tvInT'", TextView.class);
    target.tvInB = Utils.findRequiredViewAsType(source, R.id.tv_in_b, "field 'tvInB'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_in, "field 'llIn' and method 'onViewClicked'");
    target.llIn = Utils.castView(view, R.id.ll_in, "field 'llIn'", LinearLayout.class);
    view2131689701 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etInputId = Utils.findRequiredViewAsType(source, R.id.et_input_id, "field 'etInputId'", EditText.class);
    target.etInputTree = Utils.findRequiredViewAsType(source, R.id.et_input_tree, "field 'etInputTree'", EditText.class);
    target.tvCny = Utils.findRequiredViewAsType(source, R.id.tv_cny, "field 'tvCny'", TextView.class);
    target.tvActualAccount = Utils.findRequiredViewAsType(source, R.id.tv_actual_account, "field 'tvActualAccount'", TextView.class);
    target.llCanOut = Utils.findRequiredViewAsType(source, R.id.ll_can_out, "field 'llCanOut'", LinearLayout.class);
    target.tvWalletAddress = Utils.findRequiredViewAsType(source, R.id.tv_wallet_address, "field 'tvWalletAddress'", TextView.class);
    target.tvHaveTree = Utils.findRequiredViewAsType(source, R.id.tv_have_tree, "field 'tvHaveTree'", TextView.class);
    target.tvConvertRmb = Utils.findRequiredViewAsType(source, R.id.tv_convert_rmb, "field 'tvConvertRmb'", TextView.class);
    target.ivQrCode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQrCode'", ImageView.class);
    target.llCanIn = Utils.findRequiredViewAsType(source, R.id.ll_can_in, "field 'llCanIn'", LinearLayout.class);
    // The scan icon and confirm button have no field. Only their listeners are bound.
    view = Utils.findRequiredView(source, R.id.iv_scan, "method 'onViewClicked'");
    view2131689884 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sure, "method 'onViewClicked'");
    view2131689645 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails fast instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.tvOutT = null;
    target.tvOutB = null;
    target.llOut = null;
    target.tvInT = null;
    target.tvInB = null;
    target.llIn = null;
    target.etInputId = null;
    target.etInputTree = null;
    target.tvCny = null;
    target.tvActualAccount = null;
    target.llCanOut = null;
    target.tvWalletAddress = null;
    target.tvHaveTree = null;
    target.tvConvertRmb = null;
    target.ivQrCode = null;
    target.llCanIn = null;

    // Listeners are removed so the views no longer hold a path back to the activity.
    view2131689704.setOnClickListener(null);
    view2131689704 = null;
    view2131689701.setOnClickListener(null);
    view2131689701 = null;
    view2131689884.setOnClickListener(null);
    view2131689884 = null;
    view2131689645.setOnClickListener(null);
    view2131689645 = null;

    // Clearing the target marks this binding as released.
    this.target = null;
  }
}

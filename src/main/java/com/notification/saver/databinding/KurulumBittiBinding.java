/*
 * Data-binding class for the kurulum_bitti layout. It holds typed, non-null references to seven of
 * the layout's views and offers static ways to get an instance. The inflate overloads build the
 * view tree from R.layout.kurulum_bitti. The bind overloads wrap a view already inflated from that
 * layout. Overloads without a component argument forward to the ones that take one, passing
 * DataBindingUtil.getDefaultComponent(), so every path ends in ViewDataBinding's inflateInternal
 * or bind. The class is abstract, and its constructor only stores the views a concrete subclass
 * hands it.
 */
package com.notification.saver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.notification.saver.R;

public abstract class KurulumBittiBinding extends ViewDataBinding {
  @NonNull
  public final TextView aciklamaBaslikTv;

  @NonNull
  public final TextView aciklamaTv;

  @NonNull
  public final Button btnKurulumBitti;

  @NonNull
  public final LinearLayout divider1;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView rule1Divider;

  @NonNull
  public final ImageView ruleIv;

  protected KurulumBittiBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView aciklamaBaslikTv, TextView aciklamaTv, Button btnKurulumBitti,
      LinearLayout divider1, ImageView imageView3, ImageView rule1Divider, ImageView ruleIv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aciklamaBaslikTv = aciklamaBaslikTv;
    this.aciklamaTv = aciklamaTv;
    this.btnKurulumBitti = btnKurulumBitti;
    this.divider1 = divider1;
    this.imageView3 = imageView3;
    this.rule1Divider = rule1Divider;
    this.ruleIv = ruleIv;
  }

  @NonNull
  public static KurulumBittiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies the layout parameters for the new view, and attachToRoot decides whether the
    // view is also added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KurulumBittiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<KurulumBittiBinding>inflateInternal(inflater, R.layout.kurulum_bitti, root, attachToRoot, component);
  }

  @NonNull
  public static KurulumBittiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KurulumBittiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the root view gets no container layout
    // parameters until it is added somewhere.
    return ViewDataBinding.<KurulumBittiBinding>inflateInternal(inflater, R.layout.kurulum_bitti, null, false, component);
  }

  public static KurulumBittiBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static KurulumBittiBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from kurulum_bitti; the layout id is what lets
    // ViewDataBinding choose the matching binding class.
    return (KurulumBittiBinding)bind(component, view, R.layout.kurulum_bitti);
  }
}

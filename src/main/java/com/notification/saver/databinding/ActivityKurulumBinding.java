/*
 * Declares the typed view fields for activity_kurulum and the static factories that produce a
 * binding for it, either by inflating the layout or by binding a root that is already inflated.
 * Each factory without a component argument fills in DataBindingUtil.getDefaultComponent() and
 * delegates to its component-taking overload. ActivityKurulumBindingImpl supplies the field
 * values.
 */
package com.notification.saver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;

import com.notification.saver.R;

/**
 * Typed access to the views of the activity_kurulum layout; fields are final and never null.
 */
public abstract class ActivityKurulumBinding extends ViewDataBinding {
  @NonNull
  public final LottieAnimationView lavActionBar;

  @NonNull
  public final ViewPager2 pager;

  /**
   * _localFieldCount goes straight to ViewDataBinding; the subclass passes 0 because the layout
   * observes no fields.
   */
  protected ActivityKurulumBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LottieAnimationView lavActionBar, ViewPager2 pager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lavActionBar = lavActionBar;
    this.pager = pager;
  }

  @NonNull
  public static ActivityKurulumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityKurulumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityKurulumBinding>inflateInternal(inflater, R.layout.activity_kurulum, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityKurulumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityKurulumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the returned root is detached and its
    // layout width and height attributes are not applied against any parent.
    return ViewDataBinding.<ActivityKurulumBinding>inflateInternal(inflater, R.layout.activity_kurulum, null, false, component);
  }

  public static ActivityKurulumBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityKurulumBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the mapper builds an ActivityKurulumBindingImpl for
    // R.layout.activity_kurulum. The view's tag must read layout/activity_kurulum_0, or the mapper
    // throws.
    return (ActivityKurulumBinding)bind(component, view, R.layout.activity_kurulum);
  }
}

/*
 * Data-binding class for the kurulum_izinler layout, exposing its divider, two images, a text view
 * and the RecyclerView that lists permissions. Static inflate methods create the hierarchy from
 * R.layout.kurulum_izinler, and static bind methods attach to an existing one. Each overload
 * without a component passes the default component to its sibling, and the work is then done by
 * ViewDataBinding's inflateInternal or bind.
 */
package com.notification.saver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.notification.saver.R;

public abstract class KurulumIzinlerBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout divider1;

  @NonNull
  public final ImageView rule1Divider;

  @NonNull
  public final ImageView rule1Iv;

  @NonNull
  public final RecyclerView rvPermissions;

  @NonNull
  public final TextView textView9;

  /**
   * Only stores the views a concrete subclass located, so the non-null guarantee on each field
   * depends on that subclass.
   */
  protected KurulumIzinlerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout divider1, ImageView rule1Divider, ImageView rule1Iv, RecyclerView rvPermissions,
      TextView textView9) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider1 = divider1;
    this.rule1Divider = rule1Divider;
    this.rule1Iv = rule1Iv;
    this.rvPermissions = rvPermissions;
    this.textView9 = textView9;
  }

  @NonNull
  public static KurulumIzinlerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KurulumIzinlerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the returned root is not yet in root; the caller, or for example a
    // RecyclerView, adds it later.
    return ViewDataBinding.<KurulumIzinlerBinding>inflateInternal(inflater, R.layout.kurulum_izinler, root, attachToRoot, component);
  }

  @NonNull
  public static KurulumIzinlerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KurulumIzinlerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<KurulumIzinlerBinding>inflateInternal(inflater, R.layout.kurulum_izinler, null, false, component);
  }

  /**
   * Use this for a view already inflated from kurulum_izinler; a view from another layout would
   * not match the cast in the overload below.
   */
  public static KurulumIzinlerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static KurulumIzinlerBinding bind(@NonNull View view, @Nullable Object component) {
    return (KurulumIzinlerBinding)bind(component, view, R.layout.kurulum_izinler);
  }
}

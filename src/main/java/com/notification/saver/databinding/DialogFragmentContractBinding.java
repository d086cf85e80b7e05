/*
 * Holds the two text views of dialog_fragment_contract and offers static factories that either
 * inflate that layout or wrap a view already inflated from it. The overloads without a component
 * use DataBindingUtil.getDefaultComponent() and forward to the deprecated component-taking ones,
 * which call into ViewDataBinding. DialogFragmentContractBindingImpl supplies the field values.
 */
package com.notification.saver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.notification.saver.R;

/**
 * Typed access to the title and text views of the dialog_fragment_contract layout; neither field
 * is ever null.
 */
public abstract class DialogFragmentContractBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvContentTitle;

  protected DialogFragmentContractBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvContent, TextView tvContentTitle) {
    // The fields are assigned after the ViewDataBinding constructor runs, from views the subclass
    // has already found in the tree.
    super(_bindingComponent, _root, _localFieldCount);
    this.tvContent = tvContent;
    this.tvContentTitle = tvContentTitle;
  }

  @NonNull
  public static DialogFragmentContractBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFragmentContractBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated view is also added to root; the binding is returned
    // either way.
    return ViewDataBinding.<DialogFragmentContractBinding>inflateInternal(inflater, R.layout.dialog_fragment_contract, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFragmentContractBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFragmentContractBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogFragmentContractBinding>inflateInternal(inflater, R.layout.dialog_fragment_contract, null, false, component);
  }

  public static DialogFragmentContractBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFragmentContractBinding bind(@NonNull View view, @Nullable Object component) {
    // Goes through the mapper, so the view must carry the tag layout/dialog_fragment_contract_0. A
    // null tag throws RuntimeException, and any other tag throws IllegalArgumentException.
    return (DialogFragmentContractBinding)bind(component, view, R.layout.dialog_fragment_contract);
  }
}

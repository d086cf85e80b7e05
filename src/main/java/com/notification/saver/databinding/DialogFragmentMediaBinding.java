/*
 * Gives typed access to the frame view and the image RecyclerView of dialog_fragment_media, plus
 * factories that inflate the layout or bind an existing root of it. Each overload without a
 * component passes DataBindingUtil.getDefaultComponent() to its deprecated twin. The inflate paths
 * go through ViewDataBinding.inflateInternal with R.layout.dialog_fragment_media, and
 * DialogFragmentMediaBindingImpl assigns the fields.
 */
package com.notification.saver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.notification.saver.R;

/**
 * Typed access to the frame and the RecyclerView of the dialog_fragment_media layout; neither
 * field is ever null.
 */
public abstract class DialogFragmentMediaBinding extends ViewDataBinding {
  /**
   * Typed as a plain View, so callers reach only View methods on this frame.
   */
  @NonNull
  public final View notificationFrameImage;

  @NonNull
  public final RecyclerView rvImages;

  protected DialogFragmentMediaBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View notificationFrameImage, RecyclerView rvImages) {
    super(_bindingComponent, _root, _localFieldCount);
    this.notificationFrameImage = notificationFrameImage;
    this.rvImages = rvImages;
  }

  @NonNull
  public static DialogFragmentMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFragmentMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogFragmentMediaBinding>inflateInternal(inflater, R.layout.dialog_fragment_media, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFragmentMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFragmentMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the caller decides where the returned root goes.
    return ViewDataBinding.<DialogFragmentMediaBinding>inflateInternal(inflater, R.layout.dialog_fragment_media, null, false, component);
  }

  public static DialogFragmentMediaBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFragmentMediaBinding bind(@NonNull View view, @Nullable Object component) {
    // The mapper builds DialogFragmentMediaBindingImpl only when the root's tag is
    // layout/dialog_fragment_media_0, which is what makes this cast hold; any other tag throws
    // inside the mapper.
    return (DialogFragmentMediaBinding)bind(component, view, R.layout.dialog_fragment_media);
  }
}

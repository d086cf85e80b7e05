/*
 * Wraps an image_item view tree with one typed field for its image, and supplies factories that
 * inflate image_item or bind a root already inflated from it. The overloads without a component
 * use DataBindingUtil.getDefaultComponent(); the others call ViewDataBinding directly.
 * ImageItemBindingImpl sets the field.
 */
package com.notification.saver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.notification.saver.R;

/**
 * Exposes the ImageView child of image_item; the field is never null.
 */
public abstract class ImageItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView notificationImage;

  protected ImageItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView notificationImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.notificationImage = notificationImage;
  }

  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root only supplies layout parameters unless attachToRoot is true, in which case the new view
    // is also added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ImageItemBinding>inflateInternal(inflater, R.layout.image_item, root, attachToRoot, component);
  }

  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ImageItemBinding>inflateInternal(inflater, R.layout.image_item, null, false, component);
  }

  public static ImageItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ImageItemBinding bind(@NonNull View view, @Nullable Object component) {
    // view must carry the tag layout/image_item_0, because the mapper checks it before building
    // ImageItemBindingImpl; once that check passes, the cast cannot fail.
    return (ImageItemBinding)bind(component, view, R.layout.image_item);
  }
}

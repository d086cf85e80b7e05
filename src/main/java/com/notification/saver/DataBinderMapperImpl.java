/*
 * Translates between layout resource ids, root-view tags and binding classes for seven layouts.
 * The static block fills two lookup tables through put. getDataBinder turns a layout id into a
 * small local number, checks the root view's tag against the expected "layout/<name>_0" string and
 * builds the matching binding. getLayoutId goes the other way, from a tag to a layout id. Both
 * tables are written once, during class initialisation, and are only read afterwards.
 */
package com.notification.saver;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.notification.saver.databinding.ActivityKurulumBindingImpl;
import com.notification.saver.databinding.DialogFragmentContractBindingImpl;
import com.notification.saver.databinding.DialogFragmentMediaBindingImpl;
import com.notification.saver.databinding.ImageItemBindingImpl;
import com.notification.saver.databinding.KurulumBittiBindingImpl;
import com.notification.saver.databinding.KurulumIzinlerBindingImpl;
import com.notification.saver.databinding.VideoItemBindingImpl;

import java.util.HashMap;

/**
 * Maps each bound layout to its binding class. Any other layout (activity_loading included) gives
 * null, so DataBindingUtil returns no binding for it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get yields 0 for an unknown key, and
   * getDataBinder treats 0 as a layout it does not handle.
   */
  private static final int LAYOUT_ACTIVITYKURULUM = 1;

  private static final int LAYOUT_DIALOGFRAGMENTCONTRACT = 2;

  private static final int LAYOUT_DIALOGFRAGMENTMEDIA = 3;

  private static final int LAYOUT_IMAGEITEM = 4;

  private static final int LAYOUT_KURULUMBITTI = 5;

  private static final int LAYOUT_KURULUMIZINLER = 6;

  private static final int LAYOUT_VIDEOITEM = 7;

  // Resource ids are not constants in this build, so they are looked up instead of switched on.
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  /**
   * Keyed by the root tag each layout carries, such as "layout/image_item_0", with the layout
   * resource id as the value; getLayoutId reads it.
   */
  private static final HashMap<String, Integer> LAYOUT_TAGS = new HashMap<>(7);

  static {
    put(R.layout.activity_kurulum, "activity_kurulum", LAYOUT_ACTIVITYKURULUM);
    put(R.layout.dialog_fragment_contract, "dialog_fragment_contract", LAYOUT_DIALOGFRAGMENTCONTRACT);
    put(R.layout.dialog_fragment_media, "dialog_fragment_media", LAYOUT_DIALOGFRAGMENTMEDIA);
    put(R.layout.image_item, "image_item", LAYOUT_IMAGEITEM);
    put(R.layout.kurulum_bitti, "kurulum_bitti", LAYOUT_KURULUMBITTI);
    put(R.layout.kurulum_izinler, "kurulum_izinler", LAYOUT_KURULUMIZINLER);
    put(R.layout.video_item, "video_item", LAYOUT_VIDEOITEM);
  }

  /**
   * Fills both tables for one layout. For image_item it maps R.layout.image_item to 4 and
   * "layout/image_item_0" to R.layout.image_item. Each layout needs its own local number, or the
   * switch in getDataBinder would build the wrong binding class.
   */
  private static void put(int layoutId, String name, int localizedLayoutId) {
    INTERNAL_LAYOUT_ID_LOOKUP.put(layoutId, localizedLayoutId);
    LAYOUT_TAGS.put("layout/" + name + "_0", layoutId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered layout id gives 0 here and falls straight through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked before the switch, so a registered layout whose root has no tag fails
      // with RuntimeException instead of returning null. The binding constructors clear this tag,
      // so calling this again on an already bound root throws.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYKURULUM: {
          // The tag must match exactly. For example, a video_item root passed with
          // R.layout.image_item fails with IllegalArgumentException, and the message names the tag
          // received.
          if ("layout/activity_kurulum_0".equals(tag)) {
            return new ActivityKurulumBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_kurulum is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFRAGMENTCONTRACT: {
          if ("layout/dialog_fragment_contract_0".equals(tag)) {
            return new DialogFragmentContractBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_contract is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFRAGMENTMEDIA: {
          if ("layout/dialog_fragment_media_0".equals(tag)) {
            return new DialogFragmentMediaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_media is invalid. Received: " + tag);
        }
        case  LAYOUT_IMAGEITEM: {
          if ("layout/image_item_0".equals(tag)) {
            return new ImageItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for image_item is invalid. Received: " + tag);
        }
        case  LAYOUT_KURULUMBITTI: {
          if ("layout/kurulum_bitti_0".equals(tag)) {
            return new KurulumBittiBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for kurulum_bitti is invalid. Received: " + tag);
        }
        case  LAYOUT_KURULUMIZINLER: {
          if ("layout/kurulum_izinler_0".equals(tag)) {
            return new KurulumIzinlerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for kurulum_izinler is invalid. Received: " + tag);
        }
        case  LAYOUT_VIDEOITEM: {
          if ("layout/video_item_0".equals(tag)) {
            return new VideoItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for video_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of these layouts has a <merge> root, so none binds several root views.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A null tag and an unknown tag both yield 0.
    Integer tmpVal = LAYOUT_TAGS.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No layout declares a variable, so only the "_all" id exists.
    return localId == 0 ? "_all" : null;
  }
}

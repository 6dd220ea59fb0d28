/*
 * Maps this app's data-binding layouts to their generated binding classes, and back again.
 * getDataBinder turns a layout resource id into a small internal number through
 * INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag then picks the binding class, and
 * interactive_widget_activity has both a portrait and a landscape class. getLayoutId and
 * convertBrIdToString do the reverse lookups through the two nested holder classes.
 */
package com.samsung.android.widget.pictureframe;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetActivityBindingImpl;
import com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetActivityBindingLandImpl;
import com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBindingImpl;
import com.samsung.android.widget.pictureframe.databinding.OpenSourceLicenceBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * SparseIntArray.get returns 0 for a missing key, so the internal numbers start at 1 and 0 means
   * this mapper does not handle the layout.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  private static final int LAYOUT_INTERACTIVEWIDGETACTIVITY = 1;

  private static final int LAYOUT_INTERACTIVEWIDGETCARDIMAGELAYOUT = 2;

  private static final int LAYOUT_OPENSOURCELICENCE = 3;

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.interactive_widget_activity, LAYOUT_INTERACTIVEWIDGETACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.interactive_widget_card_image_layout, LAYOUT_INTERACTIVEWIDGETCARDIMAGELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.open_source_licence, LAYOUT_OPENSOURCELICENCE);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.open_source_licence gives 3 and reaches the LAYOUT_OPENSOURCELICENCE case,
    // while any layout id not put in the static block gives 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_INTERACTIVEWIDGETACTIVITY: {
          // The landscape tag is checked first; both tag strings belong to the same layout id, so
          // the tag alone decides which of the two binding classes is built.
          if("layout-land/interactive_widget_activity_0".equals(tag)) {
            return new InteractiveWidgetActivityBindingLandImpl(component, view);
          }
          if("layout/interactive_widget_activity_0".equals(tag)) {
            return new InteractiveWidgetActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for interactive_widget_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_INTERACTIVEWIDGETCARDIMAGELAYOUT: {
          if("layout/interactive_widget_card_image_layout_0".equals(tag)) {
            return new InteractiveWidgetCardImageLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for interactive_widget_card_image_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_OPENSOURCELICENCE: {
          if("layout/open_source_licence_0".equals(tag)) {
            return new OpenSourceLicenceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for open_source_licence is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and only for a known layout; every path of this
      // method that does not throw returns null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0, and the portrait and landscape tags of
    // interactive_widget_activity give the same resource id.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Keeping the map in a nested class means it is filled on first use, not when
   * DataBinderMapperImpl itself is loaded.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(BR._all, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/interactive_widget_activity_0", R.layout.interactive_widget_activity);
      sKeys.put("layout-land/interactive_widget_activity_0", R.layout.interactive_widget_activity);
      sKeys.put("layout/interactive_widget_card_image_layout_0", R.layout.interactive_widget_card_image_layout);
      sKeys.put("layout/open_source_licence_0", R.layout.open_source_licence);
    }
  }
}

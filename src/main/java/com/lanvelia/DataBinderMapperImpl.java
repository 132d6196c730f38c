/*
 * Maps the activity_web layout and its root tag to its generated binding. Any other layout id
 * gives null, and any other tag gives 0. collectDependencies adds the library's base-adapter
 * mapper next to this one.
 */
package com.lanvelia;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanvelia.databinding.ActivityWebBindingImpl;

import java.util.Collections;
import java.util.List;

/**
 * Binder lookup of this module: its one bound layout is activity_web.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public List<DataBinderMapper> collectDependencies() {
    return Collections.singletonList(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Other layouts return null here rather than throwing.
    if (layoutId != R.layout.activity_web) {
      return null;
    }
    // The root must carry the tag data binding wrote for activity_web. A different tag, or a null
    // one, throws instead of binding the wrong views.
    if (!"layout/activity_web_0".equals(view.getTag())) {
      throw new IllegalArgumentException("The tag for activity_web is invalid. Received: " + view.getTag());
    }
    return new ActivityWebBindingImpl(component, view);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null; otherwise only the first root view is checked and bound.
    return views == null || views.length == 0 ? null : getDataBinder(component, views[0], layoutId);
  }

  @Override
  public int getLayoutId(String tag) {
    // This is the tag check in reverse: "layout/activity_web_0" gives the layout id, and any other
    // tag gives 0.
    return "layout/activity_web_0".equals(tag) ? R.layout.activity_web : 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Only id 0 has a name, "_all"; every other id gives null.
    return id == 0 ? "_all" : null;
  }
}

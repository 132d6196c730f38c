package com.lanvelia.global.basic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: inflates getLayoutId() when a subclass names one, and tells the
 * subclass when it becomes visible or hidden (resume, pause, hide, show).
 */
public class BasicFragment extends Fragment {
  private final String logTag = getClass().getSimpleName();

  public String getLogTag() {
    return logTag;
  }

  /** The layout to inflate, or null when the subclass makes its own view. */
  public Integer getLayoutId() {
    return null;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    Integer layoutId = getLayoutId();
    return layoutId == null ? super.onCreateView(inflater, container, savedInstanceState)
        : inflater.inflate(layoutId, container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!isHidden()) {
      onVisibilityChanged(true);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (!isHidden()) {
      onVisibilityChanged(false);
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (isResumed()) {
      onVisibilityChanged(!hidden);
    }
  }

  /** The fragment came on screen (true) or left it. */
  public void onVisibilityChanged(boolean visible) {
  }

  /** Back was pressed; true when the fragment handled it. */
  public boolean onBackClick() {
    return false;
  }

  /** The user pressed Home while this fragment was shown. */
  public void onMoveToBack() {
  }
}

/*
 * Tracks whether the app is in the foreground by listening to activity lifecycle callbacks, which
 * the constructor registers. It counts started activities in two ways: a lock-guarded counter and
 * a set of activity hash codes. On a switch to the background it reports an event, clears
 * TaskManager, stops OnlineManager and schedules uninstall tracking 10 seconds later. Returning to
 * the front cancels that message and restarts OnlineManager. Each foreground stretch is also added
 * to a persisted total under "foreground_live_time".
 */
package com.lanvelia.global.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanvelia.global.sp.SpManager;
import com.lanvelia.global.util.LogUtil;
import com.lanvelia.manager.OnlineManager;
import com.lanvelia.manager.UninstalledTrackManager;
import com.lanvelia.stat.JsonStatReporter;
import com.lanvelia.utils.TaskManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AppStateManager {
  /**
   * Stays true until the app goes to the background. false marks a return that is still pending,
   * and the next onActivityStarted consumes it, so the first cold start never calls moveToFront.
   */
  public final AtomicBoolean firstLaunch = new AtomicBoolean(true);

  /**
   * Weak references let finished activities be garbage-collected, and finishAll skips the
   * references already cleared.
   */
  public final List<WeakReference<Activity>> activities = new ArrayList<>();
  public Application application;
  public long activeDuration = 0;
  public long foregroundStart;
  /**
   * Starts at construction time, so the interval logged by the first moveToFront is measured from
   * then.
   */
  public long backgroundTime = System.currentTimeMillis();
  public int foregroundCount;
  public WeakReference<Activity> topActivityRef;
  /**
   * Hash codes of the activities currently started. The set going from empty to one entry, or back
   * to empty, marks the active-time window.
   */
  public HashSet<Integer> startedActivityIds = new HashSet<>();
  public long lastActiveTime;


  public BackgroundHandler handler = new BackgroundHandler();

  public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      activities.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
      // 计数由0变为1，表示从后台切换到前台
      if (updateCount(1) == 1) {
        foregroundStart = System.currentTimeMillis();
        LogUtil.debug("AppStateManager", "后台切换前台 ===");
        SpManager.getInstance().getInt("key_app_launch_count", 0);
      }
      if (!firstLaunch.get()) {
        firstLaunch.set(true);
        moveToFront(activity);
      }
      // Replaces the top reference when it is absent, already collected, or points at a different
      // activity.
      if (topActivityRef == null || topActivityRef.get() == null
          || topActivityRef.get() != activity) {
        topActivityRef = new WeakReference<>(activity);
      }

      LogUtil.debug("AppStateManager", "启动: " + activity);
      startedActivityIds.add(activity.hashCode());
      // A size of 1 right after add means no other activity was started, so the active-time
      // measurement begins here.
      if (startedActivityIds.size() == 1) {
        lastActiveTime = System.currentTimeMillis();
        LogUtil.info("AppStateManager", "开启活跃时长计算");
        onAppForeground();
      }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
      // The count drops by one, clamped at 0, even if this stop has no matching start.
      final int count = updateCount(2);
      LogUtil.debug("AppStateManager", "关闭: " + activity);
      startedActivityIds.remove(activity.hashCode());

      // The last started activity stopping closes the active-time window, so the elapsed time is
      // persisted.
      if (startedActivityIds.isEmpty()) {
        reportActiveTime();
        onAppBackground();
      }
      // A stop caused by a configuration change, such as rotation, is followed by a restart, so it
      // is not treated as going to the background.
      if (count == 0 && !activity.isChangingConfigurations()) {
        firstLaunch.set(false);
        moveToBack(activity);
        int appLaunchCount = SpManager.getInstance().getInt("key_app_launch_count", 0);
        // The in-memory foreground total grows only while the stored launch count is 0 or 1. For
        // example, a foreground start at 1000 ms and this stop at 6000 ms add 5000.
        if (appLaunchCount <= 1) {
          activeDuration += System.currentTimeMillis() - foregroundStart;
          backgroundTime = System.currentTimeMillis();
        }
      }

      // Clears the top reference only when the stopped activity is the current top, so a newer top
      // set by another start survives.
      if (topActivityRef != null && topActivityRef.get() != null
          && topActivityRef.get() == activity) {
        topActivityRef.clear();
      }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
  };

  public void onAppForeground() {

  }

  public void onAppBackground() {

  }


  /**
   * Does nothing before the first foreground start. Otherwise it adds the time since the last mark
   * to the stored total and moves the mark to now. Example: a stored total of 60000, a mark at
   * 100000 and now at 130000 give a duration of 30000 and a new total of 90000.
   */
  public void reportActiveTime() {
    if (lastActiveTime == 0) {
      return;
    }
    long duration  = System.currentTimeMillis() - lastActiveTime;
    lastActiveTime = System.currentTimeMillis();
    long allDuration = SpManager.getInstance().getLong("foreground_live_time", 0L);
    allDuration += duration;
    SpManager.getInstance().putLong("foreground_live_time", allDuration);
    LogUtil.info("AppStateManager", "单次活跃时长: " + duration);
    LogUtil.info("AppStateManager", "活跃总时长: " + allDuration);
  }

  /**
   * Lifecycle events before construction are missed, so any activity already started is not
   * counted.
   */
  public AppStateManager(Application application) {
    this.application = application;
    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
  }

  /**
   * Calls finish on every activity whose reference is still live, including those started earlier
   * and not yet collected.
   */
  public void finishAll() {
    for (WeakReference<Activity> activityRef : activities) {
      if (activityRef != null && activityRef.get() != null) {
        activityRef.get().finish();
      }
    }
  }

  public Activity getTopActivity() {
    return topActivityRef != null ? topActivityRef.get() : null;
  }

  /**
   * updateCount(0) reads the counter under the lock without changing it.
   */
  public boolean isForeground() {
    return updateCount(0) > 0;
  }

  public void unregisterCallbacks() {
    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
  }

  public final void moveToFront(Activity activity) {
    LogUtil.debug("AppStateManager", "move to front 后台到前台间隔：" + (System.currentTimeMillis()-backgroundTime));
    // Cancels the delayed message from moveToBack, so returning within 10 seconds skips
    // UninstalledTrackManager.track.
    handler.removeCallbacksAndMessages(null);
    JsonStatReporter.getInstance().onEvent("app_foreground");
    OnlineManager.Companion.getInstance().start();
  }

  /**
   * The lock is static, so every AppStateManager instance serializes updates on the same lock.
   */
  public static final ReadWriteLock rwLock = new ReentrantReadWriteLock();
  public static final Lock writeLock = rwLock.writeLock();

  /**
   * Type 1 increments the count, type 2 decrements it, and any other value only reads it. The
   * result never goes below 0.
   */
  public final int updateCount(int type) {
    writeLock.lock();
    if (type == 1) {
      foregroundCount++;
    } else if (type == 2) {
      foregroundCount--;
    }
    if (foregroundCount < 0) {
      foregroundCount = 0;
    }
    try {
      return foregroundCount;
    } finally {
      writeLock.unlock();
    }
  }

  public final void moveToBack(Activity activity) {
    LogUtil.debug("AppStateManager", "move to back");
    JsonStatReporter.getInstance().onEvent("app_background");
    TaskManager.getInstance().clear();
    // Message 0 fires after 10,000 ms unless moveToFront removes it first.
    handler.sendEmptyMessageDelayed(0, 10 * 1000L);
    OnlineManager.Companion.getInstance().stop();
  }


  /**
   * The no-argument Handler constructor binds to the constructing thread's Looper. AppStateManager
   * must therefore be created on a thread with a Looper, such as the main thread. Every message it
   * receives triggers uninstall tracking.
   */
  public static class BackgroundHandler extends Handler{
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      UninstalledTrackManager.Companion.getInstance().track();
    }
  }

}

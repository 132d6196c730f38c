// Stands in for the task-wall SDK's task-list page: an "Ad" offer placeholder for the user, or an empty list when the test switch failToFill is set.
package com.duoyou.task.sdk;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class WebViewFragment extends Fragment {
    /** Test switch: when true, the task wall has no offers. */
    public static volatile boolean failToFill;

    public static WebViewFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(24);
        view.setTextColor(Color.BLACK);
        String user = getArguments() == null ? null : getArguments().getString("userId");
        view.setText(failToFill ? "暂无任务" : "Ad\n用户 " + user);
        return view;
    }
}

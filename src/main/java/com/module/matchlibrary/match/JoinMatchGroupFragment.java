/*
 * Hosts the two step-challenge tiers as pages of a ViewPager switched by a RadioGroup. initPager
 * builds a JoinMatchFragment for level 1 at index 0 and one for level 2 at index 1, each passed to
 * its own MatchPresenter2. A tab change refreshes the chosen page, shows it and logs a show event
 * tagged with fromSource and the tier.
 */
package com.module.matchlibrary.match;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanvelia.global.basic.BasicFragment;
import com.lanvelia.stat.JsonStatReporter;
import com.lanvelia.stat.StatParam;
import com.module.library.adapter.FragmentViewPagerAdapter;
import com.module.matchlibrary.R;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/match/match/JoinMatchGroupFragment")
public class JoinMatchGroupFragment extends BasicFragment implements RadioGroup.OnCheckedChangeListener {
    public ViewPager viewPager;
    public List<Fragment> fragments;
    public FragmentViewPagerAdapter pagerAdapter;
    public RadioGroup checkGroup;
    public String fromSource;

    @Override
    public Integer getLayoutId() {
        return R.layout.fragment_match_group;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPager();
    }

    /**
     * The order of the list matters: onCheckedChanged maps the step2 button to index 1, so the
     * level-2 fragment must be added second.
     */
    public final void initPager() {
        View rootView = requireView();

        viewPager = rootView.findViewById(R.id.matchViewPager);
        pagerAdapter = new FragmentViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        fragments = new ArrayList<>();

        JoinMatchFragment fragment = new JoinMatchFragment();
        MatchPresenter2 presenter2 = new MatchPresenter2(fragment);
        // The level is set before the pager attaches the fragment, so its initData reports the
        // right tier.
        fragment.setLevel(1);
        fragments.add(fragment);

        fragment = new JoinMatchFragment();
        presenter2 = new MatchPresenter2(fragment);
        fragment.setLevel(2);
        fragments.add(fragment);

        pagerAdapter.setFragments(fragments);

        checkGroup = rootView.findViewById(R.id.stepCheckGroup);
        checkGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String level;
        int pageIndex;
        if (checkedId == R.id.step2) {
            level = "8000";
            pageIndex = 1;
        } else {
            level = "3000";
            pageIndex = 0;
        }
        JoinMatchFragment fragment = (JoinMatchFragment) fragments.get(pageIndex);
        // The page refreshes before it is shown, so its presenter reloads that tier's data.
        fragment.refreshState();
        viewPager.setCurrentItem(pageIndex);

        JsonStatReporter.getInstance().onEventWithParams("tiaozhansai_show", new StatParam("key_from", fromSource), new StatParam("key_leve", level));
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs only the source. fromSource stays null unless setFromSource was called before this.
        JsonStatReporter.getInstance().onEventWithParams("tiaozhansai_show", new StatParam("key_from", fromSource));
    }
}

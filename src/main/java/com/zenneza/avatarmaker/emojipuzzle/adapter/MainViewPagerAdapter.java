package com.zenneza.avatarmaker.emojipuzzle.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zenneza.avatarmaker.emojipuzzle.fragment.CommunityFragment;
import com.zenneza.avatarmaker.emojipuzzle.fragment.RecommendFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The two tabs of the main screen: 0 Community, 1 Recommend. Each created fragment is kept in map
 * under its position so MainActivity can reach it.
 */
public class MainViewPagerAdapter extends FragmentStateAdapter {
    public Map<Integer, Fragment> map = new HashMap<>();

    public MainViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = position == 0 ? new CommunityFragment() : new RecommendFragment();
        map.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}

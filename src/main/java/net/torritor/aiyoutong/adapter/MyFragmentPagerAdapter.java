/*
 * Pages a fixed list of fragments with one title per page, pairing pages and titles by index.
 */
package net.torritor.aiyoutong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的页面适配器：每页一个Fragment和一个标题
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> pages;
	private String[] titles;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> pages, String[] titles) {
		super(fm);
		this.pages = pages;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles must hold at least as many entries as pages, or this index goes out of range.
		return titles[position];
	}
}

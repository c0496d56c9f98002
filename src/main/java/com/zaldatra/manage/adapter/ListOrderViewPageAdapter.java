/*
 * Pages a fixed list of LinearLayout views for a ViewPager, adding a position's view to the
 * container when the page is created and removing it when it is destroyed. Each view serves as its
 * own page key, and isViewFromObject checks that by identity.
 */
package com.zaldatra.manage.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class ListOrderViewPageAdapter extends PagerAdapter {

	private Activity activity;
	private List<LinearLayout> arraylistView;

	public ListOrderViewPageAdapter(Activity activity,
			List<LinearLayout> arraylistView ) {
		this.activity = activity;
		this.arraylistView = arraylistView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For positions under getCount the modulo leaves the index unchanged. The view is inserted
		// at child index 0 and returned as its page key.
		container.addView(arraylistView.get(position % arraylistView.size()), 0);
		return arraylistView.get(position % arraylistView.size());
	}
	

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(arraylistView.get(position% arraylistView.size()));
	}

	@Override
	public int getCount() {
		return arraylistView.size();
	}

}

/*
 * Pages a fixed list of pre-built views in a ViewPager. Each page's view is added when the pager
 * asks for that position and removed when the page leaves range, and the view itself serves as the
 * page key.
 */
package com.ralretor.dongji.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/** 导航页适配器 **/
public class GuidePageAdapter extends PagerAdapter {

	private ArrayList<View> list;

	public GuidePageAdapter(ArrayList<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages rather than failing.
		if (list == null) {
			return 0;
		} else {
			return list.size();
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Defers to PagerAdapter, which reports pages as unchanged, so a data-set change does not
		// rebuild existing pages.
		return super.getItemPosition(object);
	}

	/**
	 * 销毁预加载以外的view对象, 会把需要销毁的对象的索引位置传进来
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(list.get(position));// 删除页卡
	}

	/**
	 * 创建一个view对象, 会把这个view对象添加到container当中, 会传递当前需要创建的view对象的position位置
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
		container.addView(list.get(position));// 添加页卡
		return list.get(position);
	}

	/**
	 * 表示view和 object 对象是否代表同一个view, 会判断如果返回true, system会认为不需要创建新的view对象
	 * 返回false, 会创建一个新的view对象
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}

}

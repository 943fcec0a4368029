package com.zensatia.critdice;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Horizontally scrolling row of image tabs bound to a ViewPager. It keeps the selected tab in view
 * and dims the other tabs while pages scroll.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Colorizer handed on to the tab strip. Set with
	 * {@link #setCustomTabColorizer(TabColorizer)}.
	 */
	public interface TabColorizer {

		int getIndicatorColor(int position);

	}

	private int scrollOffset;
	private final TabStrip tabStrip;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private SparseArray<String> tabDescriptions = new SparseArray<String>();
	private boolean distributeEvenly;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);
		// Make sure that the Tab Strips fills this View
		setFillViewport(true);

		// Half the screen width divided by density. For example, 1080 px at density 3.0 gives 180.
		// It is subtracted from the scroll target so the selected tab sits away from the left
		// edge.
		scrollOffset = (int) ((getResources().getDisplayMetrics().widthPixels) / (2.0 * getResources()
				.getDisplayMetrics().density));

		tabStrip = new TabStrip(context);
		// The strip is the only child, and every tab index in this class refers to the strip's
		// children.
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Set the custom {@link TabColorizer} to be used.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setCustomTabColorizer(tabColorizer);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	/**
	 * Sets the colors to be used for indicating the selected tab.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.setSelectedIndicatorColors(colors);
	}

	/**
	 * Set the {@link ViewPager.OnPageChangeListener} to be used by this layout.
	 * Page change events of the {@link ViewPager} are passed on to it.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/**
	 * Set the {@link ViewPager} to use when populating the tabs. The adapter
	 * is read when this method is called.
	 */
	public void setViewPager(ViewPager viewPager) {
		// Old tabs are cleared first, so calling this again never duplicates tabs. Passing null
		// leaves the strip empty.
		tabStrip.removeAllViews();

		this.viewPager = viewPager;
		if (viewPager != null) {
			// This replaces any listener already on the pager. Other listeners must be registered
			// through setOnPageChangeListener, which receives every event forwarded from here.
			viewPager.setOnPageChangeListener(new TabPageChangeListener());
			populateTabs();
		}
	}

	/**
	 * Create a default view to be used for tabs.
	 */
	protected ImageView createTabView(Context context) {
		ImageView imageView = new ImageView(context);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		imageView.setPadding(padding, padding, padding, padding);
		return imageView;
	}

	private void populateTabs() {
		final PagerAdapter adapter = viewPager.getAdapter();
		final TabClickListener tabClickListener = new TabClickListener();

		// One tab is made per adapter page, so tab index equals page index. Later changes to the
		// adapter count are not picked up until setViewPager is called again.
		for (int i = 0; i < adapter.getCount(); i++) {
			ImageView tabView = createTabView(getContext());

			// If we're distributing children evenly, we need to set the weight
			if (distributeEvenly) {
				// Width 0 with weight 1 makes all tabs share the strip width equally.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				if (lp == null) {
					lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					tabView.setLayoutParams(lp);
				}
				lp.width = 0;
				lp.weight = 1;
			}

			// The page title holds the image resource id of the tab
			tabView.setImageResource(Integer.valueOf(adapter.getPageTitle(i).toString()));
			tabView.setImageAlpha(220);

			tabView.setOnClickListener(tabClickListener);
			String desc = tabDescriptions.get(i, null);
			if (desc != null) {
				tabView.setContentDescription(desc);
			}

			tabStrip.addView(tabView);
			// Only the pager's current page is marked selected when the tabs are created.
			if (i == viewPager.getCurrentItem()) {
				tabView.setSelected(true);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (viewPager != null) {
			// Brings the current tab into view once the layout is attached.
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	/**
	 * positionOffset is in pixels, and out-of-range indices are ignored. For example, left 300,
	 * width 100, offset 0 and scrollOffset 180 give 300 - 50 - 180 = 70.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}

		View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset - selectedChild.getWidth()
					/ 2;

			// The first tab at rest is not shifted by scrollOffset.
			if (tabIndex > 0 || positionOffset > 0) {
				// If we're not at the first child and are mid-scroll, make sure
				// we obey the offset
				targetScrollX -= scrollOffset;
			}

			scrollTo(targetScrollX, 0);
		}
	}

	/**
	 * Both page methods need setViewPager to have been called with a non-null pager first, or they
	 * throw NullPointerException.
	 */
	public void setCurrentPage(int page) {
		viewPager.setCurrentItem(page);
	}

	public int getCurrentPage() {
		return viewPager.getCurrentItem();
	}

	/**
	 * Updates tab highlighting and scrolling from pager events, then forwards each event to
	 * pageChangeListener.
	 */
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			int tabStripChildCount = tabStrip.getChildCount();
			if ((tabStripChildCount == 0) || (position < 0)
					|| (position >= tabStripChildCount)) {
				return;
			}

			for (int i = 0; i < tabStripChildCount; i++) {
				// The cast holds because populateTabs only adds ImageViews to the strip.
				ImageView imageView = (ImageView) tabStrip.getChildAt(i);
				if (i == position) {
					// The tab at position gets full alpha and the rest get 120. Tabs keep their
					// initial 220 until the first scroll event.
					imageView.setImageAlpha(255);
				} else {
					imageView.setImageAlpha(120);
				}
			}

			tabStrip.setScrollPosition(position, positionOffset);

			View selectedTitle = tabStrip.getChildAt(position);
			// positionOffset is a 0..1 fraction, so multiplying by the tab width gives pixels. For
			// example, 0.5 × 200 = 100.
			int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle
					.getWidth()) : 0;
			scrollToTab(position, extraOffset);

			if (SlidingTabLayout.this.pageChangeListener != null) {
				SlidingTabLayout.this.pageChangeListener.onPageScrolled(position,
						positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;

			if (SlidingTabLayout.this.pageChangeListener != null) {
				SlidingTabLayout.this.pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// While dragging or settling, onPageScrolled already moves the strip, so the strip is
			// only jumped directly when idle.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.setScrollPosition(position, 0f);
				scrollToTab(position, 0);
			}

			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				tabStrip.getChildAt(i).setSelected(position == i);
			}

			if (SlidingTabLayout.this.pageChangeListener != null) {
				SlidingTabLayout.this.pageChangeListener.onPageSelected(position);
			}
		}

	}

	private class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The clicked tab's index in the strip is the page to show. Views not in the strip do
			// nothing.
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				if (v == tabStrip.getChildAt(i)) {
					viewPager.setCurrentItem(i);
					return;
				}
			}
		}
	}

}

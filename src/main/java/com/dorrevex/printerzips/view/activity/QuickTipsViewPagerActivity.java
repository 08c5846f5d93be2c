/*
 * Runs a swipeable tour of eleven layouts with dot indicators and Skip/Next buttons. The KEY_FROM
 * extra picks the mode. In onboarding mode an overlay covers the pager first, Skip and Next appear
 * once the overlay is tapped, and finishing marks onboarding complete and opens MainActivity. In
 * the other mode the buttons stay hidden, and finishing returns RESULT_OK to the caller. onCreate
 * reads the extra before initialize, which needs it, and binds views before fontStyle and the
 * pager controls use them. The page-change listener redraws the dots and relabels Next on each
 * page.
 */
package com.dorrevex.printerzips.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;

import java.util.ArrayList;
import java.util.List;

public class QuickTipsViewPagerActivity extends BaseActivity implements OnClickListener {
	private ViewPager viewPager;
	private Button btnSkip, btnNext;
	private TextView[] dots;
	private TextView textViewOverlayTitle;
	private MyViewPagerAdapter myViewPagerAdapter;
	private LinearLayout dotsLayout;
	private RelativeLayout overlay_Linearlayout;
	private int[] layouts;
	private int mSelectedItem;
	private Toolbar toolbar = null;
	private LinearLayout layoutTop;
	private boolean isFromSplash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_tips_view_pager);
		getDataFromBundle();
		initialize();
		fontStyle();
		initViewPagerControls();
	}

	// Method for getting data from the intent and handle the data according to
	// it
	private void getDataFromBundle() {
		try {
			// Falls back to false when the extra is missing, which selects the non-onboarding
			// mode.
			isFromSplash = getIntent().getBooleanExtra("KEY_FROM", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViewPagerControls() {

		// layouts of all welcome sliders
		layouts = new int[] { R.layout.welcome_screen2, R.layout.welcome_screen3, R.layout.welcome_screen4, R.layout.welcome_screen5, R.layout.welcome_screen6, R.layout.welcome_screen8,
				R.layout.welcome_screen10, R.layout.welcome_screen11, R.layout.welcome_screen17, R.layout.welcome_screen19, R.layout.welcome_screen20 };

		// adding bottom dots
		addBottomDots(0);

		// making notification bar transparent
		changeStatusBarColor();
		myViewPagerAdapter = new MyViewPagerAdapter();
		viewPager.setAdapter(myViewPagerAdapter);
		viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skip ends the tour from any page, marking onboarding complete and opening the
				// main screen.
				int current = viewPager.getCurrentItem();
				launchHomeScreen();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checking for last page
				// if last page home screen will be launched
				int current = getItem(+1);
				// getItem(+1) gives the next index. With 11 layouts, on the last page (index 10)
				// it returns 11, which fails this test, so Next launches the home screen instead
				// of paging.
				if (current < layouts.length) {
					// move to next screen
					viewPager.setCurrentItem(current);
				} else {
					launchHomeScreen();
				}
			}
		});
	}

	private void fontStyle() {
		Typeface headTypeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
		Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
		textViewOverlayTitle.setTypeface(headTypeface);
	}

	private void initialize() {
		overlay_Linearlayout = (RelativeLayout) findViewById(R.id.overlay_Linearlayout);
		textViewOverlayTitle = (TextView) findViewById(R.id.textViewOverlayTitle);
		layoutTop = (LinearLayout) findViewById(R.id.layoutTop);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
		btnSkip = (Button) findViewById(R.id.btn_skip);
		btnNext = (Button) findViewById(R.id.btn_next);

		// In onboarding mode the buttons are made visible, but the overlay is visible too, so the
		// check below hides them again. The result is the overlay alone until it is tapped.
		// Outside onboarding mode all three views are gone.
		if (isFromSplash) {
			btnSkip.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
			overlay_Linearlayout.setVisibility(View.VISIBLE);
		} else {
			btnSkip.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
			overlay_Linearlayout.setVisibility(View.GONE);
		}
		if (overlay_Linearlayout.getVisibility() == View.VISIBLE) {
			btnSkip.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
		}
		overlay_Linearlayout.setOnClickListener(this);

	}

	/**
	 * Returns 17 drawable ids in order, from tips1 through tips17.
	 */
	private List<Integer> dataSource() {
		List<Integer> list = new ArrayList<>();
		list.add(R.drawable.tips1_preview);
		list.add(R.drawable.tips2_preview);
		list.add(R.drawable.tips3_preview);
		list.add(R.drawable.tips4_preview);
		list.add(R.drawable.tips5_preview);
		list.add(R.drawable.tips6_preview);
		list.add(R.drawable.tips7_preview);
		list.add(R.drawable.tips8_preview);
		list.add(R.drawable.tips9_preview);
		list.add(R.drawable.tips10_preview);
		list.add(R.drawable.tips11_preview);
		list.add(R.drawable.tips12_preview);
		list.add(R.drawable.tips13_preview);
		list.add(R.drawable.tips14_preview);
		list.add(R.drawable.tips15_preview);
		list.add(R.drawable.tips16_preview);
		list.add(R.drawable.tips17_preview);
		return list;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.close_button:
			handleBack();
			break;
		case R.id.overlay_Linearlayout:
			showOverlay();
			break;
		default:
			break;
		}
	}

	private void showOverlay() {
		// Tapping the overlay removes it and reveals Skip and Next, which is how onboarding mode
		// starts paging with the buttons.
		overlay_Linearlayout.setVisibility(View.GONE);
		btnSkip.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);
	}

	private void handleBack() {
		finish();
		overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, handleBack applies the back-slide transition.
		handleBack();
	}

	// View pager page change listener
	ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			addBottomDots(position);

			// changing the next button text on the last page
			if (position == layouts.length - 1) {
				// last page: show the start label and hide skip
				btnNext.setText(getResources().getString(R.string.label_start));
				btnSkip.setVisibility(View.GONE);
			} else {
				// still pages are left
				btnNext.setText(getResources().getString(R.string.label_next));
				// Skip comes back on earlier pages in onboarding mode only. Outside that mode it
				// stays gone.
				if (isFromSplash)
					btnSkip.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private void addBottomDots(int currentPage) {
		// Rebuilds every dot on each call: it removes all existing children and creates one
		// TextView per layout. The color arrays are indexed by the page number, so each must hold
		// at least one entry per layout.
		dots = new TextView[layouts.length];

		int[] colorsActive = getResources().getIntArray(R.array.array_pager_active);
		int[] colorsInactive = getResources().getIntArray(R.array.array_pager_inactive);

		dotsLayout.removeAllViews();
		for (int i = 0; i < dots.length; i++) {
			dots[i] = new TextView(this);
			// The HTML entity renders as a bullet character, which serves as the dot.
			dots[i].setText(Html.fromHtml("&#8226;"));
			dots[i].setTextSize(35.0F);
			// Every dot first takes the inactive color for the current page, and the selected dot
			// is then recolored below.
			dots[i].setTextColor(colorsInactive[currentPage]);
			dotsLayout.addView(dots[i]);
		}

		// Guards the indexing below when there are no layouts.
		if (dots.length > 0)
			dots[currentPage].setTextColor(colorsActive[currentPage]);
	}

	private int getItem(int i) {
		// Adds the offset to the current index without clamping it. The Next handler checks the
		// result against layouts.length.
		return viewPager.getCurrentItem() + i;
	}

	private void launchHomeScreen() {
		// Completion is stored before MainActivity starts, and finish removes the pager so Back
		// does not return to the tour.
		SharePreference.putBoolean(getBaseContext(), "IS_ONBOARDING_COMPLETED", true);
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
		finish();
	}

	/**
	 * Making notification bar transparent
	 */
	private void changeStatusBarColor() {
		// setStatusBarColor exists only from API 21. It takes effect only with
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, which is why the flag comes first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	/**
	 * View pager adapter
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Reassigned on every instantiateItem call instead of once in the constructor.
		 */
		private LayoutInflater layoutInflater;

		public MyViewPagerAdapter() {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Typeface bodyTypeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
			// Inflated with attachToRoot false and then added below. A PagerAdapter must put the
			// page into the container itself and return a key for it.
			View view = layoutInflater.inflate(layouts[position], container, false);
			TextView textViewFinishAppTour = (TextView) view.findViewById(R.id.textViewFinishAppTour);
			// Only layouts that contain the finish-tour text get this handler. In the others the
			// lookup returns null.
			if (textViewFinishAppTour != null) {
				textViewFinishAppTour.setTypeface(bodyTypeface);
				textViewFinishAppTour.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Onboarding mode goes home. Otherwise RESULT_OK lets QuickTipsActivity,
						// waiting on request 1020, finish too.
						if (isFromSplash)
							launchHomeScreen();
						else {
							setResult(RESULT_OK);
							finish();
						}
					}
				});
			}

			container.addView(view);

			return view;
		}

		@Override
		public int getCount() {
			return layouts.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// The key returned by instantiateItem is the view itself, so an identity check is
			// enough to match them.
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			// Removes the page view so that the ViewPager can release pages it no longer keeps
			// near the current one.
			container.removeView(view);
		}
	}
}

/*
 * Lists three question-and-answer tips in an expandable list and links to the swipeable app tour.
 * prepareListData builds the header list and a map from each header to a one-answer list, and both
 * go to QuickTipsAdapter. Tapping the tour row opens QuickTipsViewPagerActivity for a result. When
 * that screen reports success, this one finishes too, so closing the tour also drops this list.
 * The close icon finishes with the back-slide animation.
 */
package com.dorrevex.printerzips.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.adapter.QuickTipsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuickTipsActivity extends BaseActivity implements OnClickListener {

	private TextView toolbar_title, app_tourTextView, check_featureTextView;
	private ImageView close_imageview;
	private ExpandableListView expListView;
	private QuickTipsAdapter listAdapter;
	private RelativeLayout app_quickRelativeLayout;
	private HashMap<String, List<String>> listQuicktipsChild;
	private List<String> listquicktipsHeader;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1020 matches the request code used in handleViewPagerActivity. The pager returns
		// RESULT_OK from its finish-tour text when it was opened without KEY_FROM, as it is from
		// here.
		if (resultCode == RESULT_OK && requestCode == 1020) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_tips_listing_layout);
		initialize();
		fontStyle();
	}

	private void initialize() {
		expListView = (ExpandableListView) findViewById(R.id.quick_tips_expandable_list);
		toolbar_title = (TextView) findViewById(R.id.setting_title);
		app_tourTextView = (TextView) findViewById(R.id.app_tourTextView);
		check_featureTextView = (TextView) findViewById(R.id.check_featureTextView);
		close_imageview = (ImageView) findViewById(R.id.close_imageview);
		app_quickRelativeLayout = (RelativeLayout) findViewById(R.id.app_quickRelativeLayout);
		toolbar_title.setText(getString(R.string.str_title_quick_tips));
		close_imageview.setOnClickListener(this);
		app_quickRelativeLayout.setOnClickListener(this);
		// This has to run before the adapter is built, because the two collections passed to
		// QuickTipsAdapter are created here and are null before that.
		prepareListData();
		listAdapter = new QuickTipsAdapter(this, listquicktipsHeader, listQuicktipsChild);
		expListView.setAdapter(listAdapter);
	}

	private void fontStyle() {
		Typeface headTypeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
		Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
		// Only the toolbar title gets the bold face; the rest of the text keeps its layout fonts.
		toolbar_title.setTypeface(headTypeface);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.close_imageview:
			handleBack();
			break;
		case R.id.app_quickRelativeLayout:
			handleViewPagerActivity();
			break;
		default:
			break;
		}
	}

	private void handleViewPagerActivity() {
		// No KEY_FROM extra is added, so the pager opens with its overlay and buttons hidden. Its
		// finish-tour text then returns a result instead of launching the main screen.
		Intent viewPagerIntent = new Intent(getBaseContext(), QuickTipsViewPagerActivity.class);
		startActivityForResult(viewPagerIntent, 1020);
		overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
	}

	private void handleBack() {
		finish();
		overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
	}

	private void prepareListData() {
		// Headers and answers are paired by position: header 0 gets the first answer, header 1 the
		// second, header 2 the third.
		listquicktipsHeader = new ArrayList<String>();
		listQuicktipsChild = new HashMap<String, List<String>>();
		listquicktipsHeader.add(getString(R.string.query_first));
		listquicktipsHeader.add(getString(R.string.query_second));
		listquicktipsHeader.add(getString(R.string.query_third));

		List<String> querfirsttop = new ArrayList<String>();
		querfirsttop.add(getString(R.string.query_first_ans));

		List<String> querSecondtop = new ArrayList<String>();
		querSecondtop.add(getString(R.string.query_second_ans));

		List<String> querThirdtop = new ArrayList<String>();
		querThirdtop.add(getString(R.string.query_third_ans));

		// The map is keyed by header text. If two header strings are equal, the later put replaces
		// the earlier answer list, and both rows show the same answer.
		listQuicktipsChild.put(listquicktipsHeader.get(0), querfirsttop);

		listQuicktipsChild.put(listquicktipsHeader.get(1), querSecondtop);

		listQuicktipsChild.put(listquicktipsHeader.get(2), querThirdtop);

	}

}

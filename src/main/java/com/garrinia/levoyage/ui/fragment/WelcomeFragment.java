/*
 * Shows one welcome/tutorial page made of a screen image, an optional title and an HTML-formatted
 * message, each given as a resource id. newInstance puts the three ids into the arguments Bundle.
 * onCreateView reads them back, preferring the saved state, and onSaveInstanceState writes them
 * out again under the same keys so a recreated fragment shows the same page. A title id of 0 means
 * the title image is shown instead of text.
 */
package com.garrinia.levoyage.ui.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.ImageLoaderUtils;

public class WelcomeFragment extends Fragment {

	/**
	 * The same keys are used for the arguments Bundle and the saved state, so one block of reading
	 * code in onCreateView serves both.
	 */
	static final String EXTRA_MESSAGE_RES_ID = "EXTRA_MESSAGE_RES_ID";
	static final String EXTRA_SCREEN_RES_ID = "EXTRA_SCREEN_RES_ID";
	static final String EXTRA_TITLE_RES_ID = "EXTRA_TITLE_RES_ID";

	private int mExtraMessageResId;
	private int mExtraScreenResId;
	private int mExtraTitleResId;

	/**
	 * Packs the three ids into a Bundle. Pass 0 as titreResId to show the title image instead of a
	 * text title.
	 */
	public static WelcomeFragment newInstance(int screenResId, int titreResId, int messageResId) {

		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_SCREEN_RES_ID, screenResId);
		bundle.putInt(EXTRA_TITLE_RES_ID, titreResId);
		bundle.putInt(EXTRA_MESSAGE_RES_ID, messageResId);

		return newInstance(bundle);
	}

	public static WelcomeFragment newInstance(Bundle argument) {

		WelcomeFragment f = new WelcomeFragment();
		// Setting arguments, rather than fields, lets the system rebuild the fragment with the
		// same Bundle after it is destroyed.
		f.setArguments(argument);

		return f;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_welcome, container, false);
		final ImageView screenIcon = (ImageView) view.findViewById(R.id.tutorial_screen_img);

		TextView titleText = (TextView) view.findViewById(R.id.welcome_title_lbl);
		ImageView titleImg = (ImageView) view.findViewById(R.id.tutorial_no_title_img);
		TextView messageText = (TextView) view.findViewById(R.id.welcome_message_lbl);

		// The saved state wins when present, because onSaveInstanceState stores the same three
		// keys. A key missing from the chosen Bundle reads as 0 through getInt.
		final Bundle arguments = savedInstanceState != null ? savedInstanceState : getArguments();

		mExtraScreenResId = arguments.getInt(EXTRA_SCREEN_RES_ID);
		mExtraTitleResId = arguments.getInt(EXTRA_TITLE_RES_ID);
		mExtraMessageResId = arguments.getInt(EXTRA_MESSAGE_RES_ID);


		// Display screen icon.
		screenIcon.post(new Runnable() {
			@Override
			public void run() {
				// Runs inside post so it executes after layout. Called directly in onCreateView,
				// getWidth and getHeight would still be 0, and the image would be requested at
				// size 0 by 0.
				ImageLoaderUtils.loadDrawble(getActivity(), new Point(screenIcon.getWidth(), screenIcon.getHeight()), screenIcon, mExtraScreenResId);
			}
		});


		// Hide or display title.
		if (mExtraTitleResId == 0) {
			// An id of 0 is treated as "no title": the text view is removed from layout and the
			// image takes its place.
			titleText.setVisibility(View.GONE);
			titleImg.setVisibility(View.VISIBLE);
		} else {
			titleText.setText(IceFoxUtils.getString(mExtraTitleResId, getActivity()));
			titleText.setVisibility(View.VISIBLE);
			titleImg.setVisibility(View.GONE);
		}

		// Display message.
		Spanned msg = Html.fromHtml(IceFoxUtils.getString(mExtraMessageResId, getActivity()));

		// Html.fromHtml turns markup in the message string into styled spans, so formatting tags
		// in the resource render instead of showing as text.
		messageText.setText(msg);
		return view;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the ids that were read in onCreateView, so a recreated fragment gets them back
		// through savedInstanceState.
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_MESSAGE_RES_ID, mExtraMessageResId);
		outState.putInt(EXTRA_SCREEN_RES_ID, mExtraScreenResId);
		outState.putInt(EXTRA_TITLE_RES_ID, mExtraTitleResId);
	}
}

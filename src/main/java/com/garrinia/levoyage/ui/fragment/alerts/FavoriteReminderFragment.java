/*
 * Shows a reminder for one favorite passed as a Parcelable argument: its icon, its title and a
 * localized line about how many days remain before it expires. newInstance stores the favorite in
 * the arguments. onActivityCreated reads it back, preferring the saved instance state, and
 * onSaveInstanceState writes it out again so the same favorite survives recreation. The bolded
 * expiry text is built from the position of the format placeholder.
 */
package com.garrinia.levoyage.ui.fragment.alerts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.model.Favorite;
import com.garrinia.levoyage.ui.fragment.BaseFragment;

public class FavoriteReminderFragment extends BaseFragment {

	static final String TAG = FavoriteReminderFragment.class.getSimpleName();

	// ////////////////////////////////////////////////////////////
	// Extra Keys
	// ////////////////////////////////////////////////////////////
	/*package*/ static final String EXTRA_FAVORITE = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_FAVORITE";

	// ////////////////////////////////////////////////////////////
	// Public Method
	// ////////////////////////////////////////////////////////////
	public static Fragment newInstance(final Favorite favorite) {
		// Argument
		Bundle arg = new Bundle();
		arg.putParcelable(EXTRA_FAVORITE, favorite);

		// Fragment
		FavoriteReminderFragment frag = new FavoriteReminderFragment();
		frag.setArguments(arg);
		return frag;
	}

	// ////////////////////////////////////////////////////////////
	// Implements Fragment
	// ////////////////////////////////////////////////////////////
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_favorite_reminder, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// UI
		mExpireLbl = (TextView) view.findViewById(R.id.favorite_remind_expire_lbl);
		mIconImg = (ImageView) view.findViewById(R.id.favorite_remind_icon_img);
		mTitleLbl = (TextView) view.findViewById(R.id.favorite_remind_title_lbl);
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get valid args
		Bundle args = getArguments();
		if (savedInstanceState != null) {
			args = savedInstanceState;
		}
		mExtraFavorite = args.getParcelable(EXTRA_FAVORITE);

		String expireKey = getIceFoxText(R.string.mob_voyage_menu_favorites_text_expire);
		String expireStr = String.format(expireKey, mExtraFavorite.getRemainingDays());

		// The span is built from the position of %s in the unformatted key, which is also where
		// the substituted value starts in the formatted text. If the key is "Expires in %s days",
		// the index is 11, so everything from character 11 to the end is bold. A placeholder at
		// index 0 or a missing one (-1) leaves the text plain.
		int paramPosition = expireKey.indexOf("%s");
		if (paramPosition > 0) {
			SpannableString content = new SpannableString(expireStr);
			content.setSpan(new StyleSpan(Typeface.BOLD), paramPosition, expireStr.length(), 0);
			mExpireLbl.setText(content);
		} else {
			mExpireLbl.setText(expireStr);
		}

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader fetches the icon URL and displays it in the ImageView
		// asynchronously.
		imageLoader.displayImage(mExtraFavorite.iconUrl, mIconImg);
		// findViewById returns null when the layout has no title view, so the title is only set
		// when the view exists.
		if (mTitleLbl != null) {
			mTitleLbl.setText(mExtraFavorite.title);
		}

		// This fragment adds no items to the options menu.
		setHasOptionsMenu(false);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_FAVORITE, mExtraFavorite);
	}

	// ////////////////////////////////////////////////////////////
	// Members
	// ////////////////////////////////////////////////////////////
	private Favorite mExtraFavorite;
	private TextView mExpireLbl;
	private ImageView mIconImg;
	private TextView mTitleLbl;

}

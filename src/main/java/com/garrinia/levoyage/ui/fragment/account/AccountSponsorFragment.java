/*
 * Lets the member share a sponsorship link by Facebook, Twitter or email. The link comes from
 * ShareLinksDataSource.loadCustomContent and is URL-decoded into mCustomLink. refreshData runs
 * once from stored data when the activity is created and again after getShareLinks succeeds, and
 * it switches between a progress bar and the share buttons depending on whether a link is present.
 * Facebook sharing uses the native share dialog when available, otherwise a web feed dialog that
 * needs an open session. mUserWouldPublish records that a tap started the session so
 * onFacebookSessionOpened can resume the share. The options menu from the base class is only built
 * on phones.
 */
package com.garrinia.levoyage.ui.fragment.account;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.atinternet.tag.ATParams;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.datasource.ShareLinksDataSource;
import com.garrinia.levoyage.manager.DialogsManager;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.network.callback.ShareLinksCallbacks;
import com.garrinia.levoyage.network.result.ShareLinksResult;
import com.garrinia.levoyage.ui.fragment.FacebookFragment;
import com.garrinia.levoyage.ui.fragment.MenuFragment;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.LogUtils;
import com.garrinia.levoyage.util.TrackingUtils;
import com.garrinia.levoyage.util.XitiUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class AccountSponsorFragment extends FacebookFragment {

    static final String TAG = AccountSponsorFragment.class.getSimpleName();
    // UI
    private ViewGroup mButtonContainer;
    private ProgressBar mProgress;
    private TextView mEmptyLbl;

    /**
     * Decoded sponsorship link; null means no link is loaded yet, which isDataAvailable treats as
     * "no data".
     */
    private String mCustomLink;
    /**
     * Set only by the Facebook button and cleared in onFacebookSessionOpened, so a session opened
     * for any other reason does not trigger a share.
     */
    private boolean mUserWouldPublish = false;

	/** Builders **/
	
	public static AccountSponsorFragment newInstance() {
		AccountSponsorFragment fragment = new AccountSponsorFragment();
		return fragment;
	}

	/** Superclass componment overrides **/
	
	@Override
	public String getActionBarTitle(Context context) {
		return IceFoxUtils.getString(R.string.mob_voyage_member_sponsor_title_sponsor, context);
	}

	@Override
	public int getSelectedMenuItemId() {
        return MenuFragment.MENU_ITEM_ACCOUNT_ID;
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_account_sponsor, container, false);
	}

	/*
	 * Do UI stuff here that do not depend on Activity.onCreate() being finished
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// UI
        mButtonContainer = (ViewGroup)view.findViewById(R.id.account_sponsors_layout);
        mProgress = (ProgressBar)view.findViewById(R.id.account_sponsors_progress);
        mEmptyLbl =(TextView)view.findViewById(R.id.account_sponsors_empty_lbl);

		// Buttons
		View facebookBtn = view.findViewById(R.id.account_sponsors_facebook_btn);
		facebookBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The flag is set before sponsorFacebook because that call may only open a
                // session, and the share then resumes in onFacebookSessionOpened.
                mUserWouldPublish = true;
                XitiUtils.sendXitiClic(getRequestContext(), "Bouton_parrainage_facebook", XitiUtils.XitiLevel.LV7, ATParams.clicType.action);
                sponsorFacebook();
			}
		});

		View twitterBtn = view.findViewById(R.id.account_sponsors_twitter_btn);
		twitterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                XitiUtils.sendXitiClic(getRequestContext(), "Bouton_parrainage_twitter", XitiUtils.XitiLevel.LV7, ATParams.clicType.action);
                sponsorTwitter();
			}
		});

		View mailBtn = view.findViewById(R.id.account_sponsors_mail_btn);
		mailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                XitiUtils.sendXitiClic(getRequestContext(), "Bouton_parrainage_mail", XitiUtils.XitiLevel.LV7, ATParams.clicType.action);
				sponsorMail();
			}
		});
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Refresh data
		refreshData();

		// Load from API
        ShareLinksCallbacks callbacks = new ShareLinksCallbacks(getRequestContext()) {

            @Override
            public void onRequestSuccess(ShareLinksResult response) {
                super.onRequestSuccess(response);
                // After the base callback has handled the response, refreshData reloads the link
                // through loadCustomContent and updates the views.
                AccountSponsorFragment.this.refreshData();
            }

            @Override
            protected void onRequestError() {
                super.onRequestError();
                // On failure the spinner stops; the empty message is shown only when there is no
                // link from earlier data, so a stored link stays usable.
                mProgress.setVisibility(View.GONE);
                if( !AccountSponsorFragment.this.isDataAvailable() )
                    mEmptyLbl.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean showErrorDialog() {
                // Shows an error dialog only when there is nothing to share; with a stored link
                // the failure is silent.
                return !AccountSponsorFragment.this.isDataAvailable();
            }
        };
        ShareLinksDataSource.getShareLinks(callbacks, this);

        XitiUtils.sendXitiPage(getRequestContext(), "Mon_parrainage", XitiUtils.XitiLevel.LV7);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // On tablets the base class's options menu is skipped entirely.
        if( !DeviceUtils.isTablet(getRequestContext()) )
            super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if( !DeviceUtils.isTablet(getRequestContext()) )
            super.onPrepareOptionsMenu(menu);
    }

    private void refreshData() {
        // Get sponsorship links
        mCustomLink = ShareLinksDataSource.loadCustomContent();
        if( mCustomLink != null )
            try {
                // Decodes percent-escapes as UTF-8, for example "a%20b" becomes "a b"; a malformed
                // escape such as a trailing "%" throws IllegalArgumentException, and the raw
                // string is kept.
                mCustomLink = URLDecoder.decode(mCustomLink, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            }
        // Update UI
		mEmptyLbl.setVisibility(View.GONE);
        // UI - is data available?
        if( !isDataAvailable() ) {
            // With no link, the spinner shows and the share buttons stay hidden until a later
            // refresh finds one.
            mProgress.setVisibility(View.VISIBLE);
            mButtonContainer.setVisibility(View.GONE);
        }else {
            mProgress.setVisibility(View.GONE);
            mButtonContainer.setVisibility(View.VISIBLE);
        }

    }

    private boolean isDataAvailable() {
        return mCustomLink != null;
    }

	private void sponsorTwitter() {
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(getActivity())
                    .text(getIceFoxText(R.string.mob_voyage_member_sponsor_text_twitter));
            // Attaches the link as a real URL when it parses; a MalformedURLException falls back
            // to appending the raw link after the tweet text.
            builder.url(new URL(mCustomLink));
            builder.show();
        } catch (MalformedURLException e) {
            TweetComposer.Builder builder = new TweetComposer.Builder(getActivity())
                    .text(getIceFoxText(R.string.mob_voyage_member_sponsor_text_twitter) + " " + mCustomLink);
            builder.show();
        }
	}

	private void sponsorFacebook() {
        String description = getIceFoxText(R.string.mob_voyage_member_sponsor_text_fb);
		// The native share dialog is used when the installed Facebook app supports it; otherwise
		// the web feed dialog path below is used.
		if( FacebookDialog.canPresentShareDialog(getRequestContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG) ) {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
			.setLink(mCustomLink)
			.setDescription(description + " " + mCustomLink)
			.build();
			// Hands the pending dialog call to the FacebookFragment helper so the result coming
			// back from the Facebook app can be matched to it.
			getFacebookHelper().trackPendingDialogCall(shareDialog.present());
		}
        else {
			// Open a Facebook session if required
			Session session = Session.getActiveSession();
			if( session == null || !session.isOpened() ) {
				// With no open session, this call only opens one; the share happens later when
				// onFacebookSessionOpened sees mUserWouldPublish.
				openActiveSession(this, true, null);
			}
			// Or share immediately on Facebook
			else {
				Bundle params = new Bundle();
                params.putString("description", description);
				params.putString("link", mCustomLink);

				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(getActivity(), session, params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// The dialog can complete after the fragment has left its activity, so the
						// confirmation is shown only while an activity is still attached.
						if( getActivity() != null ) {
							DialogsManager.sponsorConfirm(getActivity());
						}
					}
				})
				.build();

				feedDialog.show();
			}
		}
	}

	@Override
	protected void onFacebookSessionOpened(Session session) {
		if( mUserWouldPublish ) {
			sponsorFacebook();
			// The flag is reset after the share so later session openings do not publish again.
			mUserWouldPublish = false;
		}
	}

	private void sponsorMail() {
        Member currentUser = MemberDataSource.getMember();
        String subject = getIceFoxText(R.string.mob_voyage_member_sponsor_text_object_email);
        String message = getIceFoxText(R.string.mob_voyage_member_sponsor_text_email);

		try{
			// ACTION_SENDTO with a mailto URI and an empty recipient limits the choice to email
			// apps and leaves the recipient for the user to enter.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			// The message template takes the member's first name and then the link, and the result
			// is parsed as HTML so that markup in the resource is rendered.
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(message, currentUser.firstName, mCustomLink)));
			startActivity(emailIntent);
		} catch (ActivityNotFoundException e){
            // When no app can handle the intent, the failure is only logged and tracked; the user
            // sees nothing.
            LogUtils.logWarn(TAG, e.toString());
            TrackingUtils.logException(e);
		}
	}

    @Override
    protected String getA4SView() {
        return "Page_Mon_compte_Parrainage";
    }
}

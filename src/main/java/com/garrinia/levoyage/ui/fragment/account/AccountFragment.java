/*
 * Shows the member's account details and hands each button press to the hosting activity through
 * AccountContract. onAttach takes the activity as the contract. onViewCreated binds the labels and
 * click listeners. onActivityCreated fills the version label, embeds an AccountSponsorFragment
 * when the layout has a slot for it, shows the cached member, then requests a fresh profile. A
 * successful response overwrites the member's fields, saves them and renders them again, and
 * onFragmentResume re-renders from MemberDataSource each time the fragment comes back.
 */
package com.garrinia.levoyage.ui.fragment.account;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.network.callback.ServiceCallback;
import com.garrinia.levoyage.network.result.GetProfileResult;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.MenuFragment;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.XitiUtils;

public class AccountFragment extends BaseFragment {

	static final String TAG = AccountFragment.class.getSimpleName();

	// UI
	private TextView mUsernameLbl;
	private TextView mEmailLbl;
	private TextView mBirthdayLbl;
	private TextView mRegisterDateLbl;
	private TextView mVersionLbl;
    /**
     * Stays null when the inflated layout has no account_sponsor_fragment container;
     * onActivityCreated embeds the sponsor child fragment only when it is found.
     */
    private ViewGroup mSponsorLayout;

    // Helper
	private AccountContract mContract;

    /**
     * Must be implemented by the activity hosting this fragment, or onAttach throws; each method
     * is the action behind one button of the account screen.
     */
    public interface AccountContract {

        void startAccountEditScreen();

        void startSponsorshipScreen();

        void startVPApp();

        void startCGUScreen();

        void startCGVScreen();

        void startPrivacyScreen();

        void logoutUser();

	}
	
	/** Builders **/
	
	public static AccountFragment newInstance() {
		AccountFragment fragment = new AccountFragment();
		return fragment;
	}
	
	/** Superclass componment overrides **/
	
	@Override
	public String getActionBarTitle(Context context) {
		return IceFoxUtils.getString(R.string.mob_voyage_member_account_title_account, context);
	}


	@Override
	public int getSelectedMenuItemId() {
        return MenuFragment.MENU_ITEM_ACCOUNT_ID;
	}

    @Override
    protected String getA4SView() {
        return "Page_Mon_compte";
    }

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Retrieve contract
		try {
			// The cast fails unless the activity implements the contract, and the exception is
			// rethrown with a message naming the required interface.
			mContract = (AccountContract) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement AccountContract.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_account, container, false);
	}

	/*
	 * Do UI stuff here that do not depend on Activity.onCreate() being finished
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// UI
		mUsernameLbl = (TextView) view.findViewById(R.id.account_username_lbl);
		mEmailLbl = (TextView) view.findViewById(R.id.account_email_lbl);
		mBirthdayLbl = (TextView) view.findViewById(R.id.account_birthday_date_lbl);
		mRegisterDateLbl = (TextView)view.findViewById(R.id.account_member_from_lbl);
		mVersionLbl = (TextView)view.findViewById(R.id.account_version_lbl);
        mSponsorLayout = (ViewGroup)view.findViewById(R.id.account_sponsor_fragment);

		// Buttons
		View modifyBtn = view.findViewById(R.id.account_modify_btn);
		modifyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContract.startAccountEditScreen();
			}
		});
		
		View sponsorBtn = view.findViewById(R.id.account_sponsors_btn);
		// This button is optional and gets a listener only if the layout has it; the buttons below
		// are used without a null check, so the layout must contain them.
		if( sponsorBtn != null )
			sponsorBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    mContract.startSponsorshipScreen();
				}
			});

		view.findViewById(R.id.account_logout_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContract.logoutUser();
			}
		});

        view.findViewById(R.id.account_privacy_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContract.startPrivacyScreen();
			}
		});

		view.findViewById(R.id.account_cgu_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContract.startCGUScreen();
			}
		});

		view.findViewById(R.id.account_cgv_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContract.startCGVScreen();
			}
		});
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Records one page view for the account screen each time the activity is created.
        XitiUtils.sendXitiPage(getRequestContext(), "Mon_compte", XitiUtils.XitiLevel.LV7);

		// Display version number if available
		if (mVersionLbl != null) {
			try {
				// Reads the app's own version name from the package manager; if the package lookup
				// throws NameNotFoundException, the label is hidden instead.
				String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
				String versionText = IceFoxUtils.getString(R.string.mob_voyage_home_menu_text_app_version, getActivity());
				// The string resource is a format template whose single placeholder takes the
				// version name, so a template such as "v%s" with version "3.2" gives "v3.2".
				mVersionLbl.setText(String.format(versionText, versionName));
			}
			catch (PackageManager.NameNotFoundException e) {
				mVersionLbl.setVisibility(View.GONE);
			}
		}

        if(mSponsorLayout != null)
        {
            // Uses the child fragment manager so the sponsor fragment is tied to this fragment,
            // and replace (not add) keeps a single instance in the container when
            // onActivityCreated runs again.
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = AccountSponsorFragment.newInstance();
            ft.replace(R.id.account_sponsor_fragment, fragment, fragment.getTag());
            ft.commit();
        }

        final Member member = MemberDataSource.getMember();
        // No member means nothing to render and no profile request is made.
        if( member != null ) {
			// Update UI
			refreshUI(member);

			ServiceCallback<GetProfileResult> getProfileCallback = new ServiceCallback<GetProfileResult>(getActivity()) {

				@Override
				public boolean showWaitDialog() {
					// Blocking wait and error dialogs appear only until the profile has been
					// downloaded once; later refreshes run silently over data already on screen.
					return !member.isProfileDownloaded();
				}

				@Override
				public boolean showErrorDialog() {
					return !member.isProfileDownloaded();
				}

                @Override
                protected void onRequestSuccess(GetProfileResult response) {
                    member.email = response.datas.email;
                    member.birthDate = response.datas.birthDate;
                    member.memberSince = response.datas.memberSince;
                    member.lastName = response.datas.lastName;
                    member.firstName = response.datas.firstName;
                    // Copies the five returned profile fields into the cached member and saves
                    // them before redrawing, so the new values are stored as well as shown.
                    member.saveWithEncryption(); // Saving
                    AccountFragment.this.refreshUI(member); // Refreshing UI
                }
            };
            MemberDataSource.getProfile(getProfileCallback.getOnSuccess(), getProfileCallback.getOnError(), this);
		}
	}

    /**
     * Does nothing for a null member; it relies on the labels bound in onViewCreated, so it must
     * not run before the view exists.
     */
    private void refreshUI(Member member)
    {
        if(member != null) {
            // My personal infos
            mUsernameLbl.setText(member.getUsername());
            mEmailLbl.setText(member.email);

            // Birthday
            String birthday = member.getFormattedBirthdayDate();

            // Hide birth date if it is not rightly formatted
            if (birthday != null) {
                mBirthdayLbl.setText(birthday);
                mBirthdayLbl.setVisibility(View.VISIBLE);
            } else {
                // A null from getFormattedBirthdayDate hides the row rather than showing an empty
                // or badly formatted date.
                mBirthdayLbl.setVisibility(View.GONE);
            }
            // register date
            String memberFrom = getIceFoxText(R.string.mob_voyage_member_account_text_creationdate);
            String dateFrom = member.getFormattedMemberSince();
            if (dateFrom == null) {
                mRegisterDateLbl.setVisibility(View.GONE);
            } else {
                mRegisterDateLbl.setVisibility(View.VISIBLE);
                // The creation-date resource is a format template with one placeholder that
                // receives the formatted member-since date; a null date hides the row.
                mRegisterDateLbl.setText(String.format(memberFrom, dateFrom));
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Re-reads the member on every resume so changes made on another screen, such as the edit
        // screen, appear without a new request.
        Member member = MemberDataSource.getMember();
        refreshUI(member);
    }

    @Override
	public void onDetach() {
		super.onDetach();
		// Drops the reference so the detached fragment does not keep the activity.
		mContract = null;
	}
}

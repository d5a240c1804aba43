/*
 * Base screen for the signed-in home area. On creation it inflates the subclass layout, sets up a
 * toolbar that shows either a logo or a text title, and may show a reminder for favorites that
 * will expire soon. A redirect type is read from the intent in onCreate and acted on in
 * onPostCreate, then reset to NONE. Opening an operation calls the catalog service; for template 1
 * with an external reference it then fetches universes. The result goes to the subclass hooks
 * onCatalogReady or onCatalogWebReady. It also handles logout, the filter screen round trip and
 * tracking of tab selection.
 */
package com.garrinia.levoyage.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.atinternet.tag.ATParams;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.FavoriteDataSource;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.manager.DialogsManager;
import com.garrinia.levoyage.manager.FilterManager;
import com.garrinia.levoyage.manager.PreferencesManager;
import com.garrinia.levoyage.model.Favorite;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.model.OperationDetail;
import com.garrinia.levoyage.network.result.EnterOperationResult;
import com.garrinia.levoyage.network.result.UniverseResult;
import com.garrinia.levoyage.network.service.CatalogService;
import com.garrinia.levoyage.ui.activity.filters.FilterActivity;
import com.garrinia.levoyage.ui.dialog.WaitDialog;
import com.garrinia.levoyage.ui.dialog.postlogin.FavoriteReminderDialogFragment;
import com.garrinia.levoyage.ui.fragment.MenuFragment;
import com.garrinia.levoyage.ui.fragment.account.AccountEditionFragment;
import com.garrinia.levoyage.ui.fragment.account.AccountFragment;
import com.garrinia.levoyage.ui.fragment.alerts.FavoriteFragment;
import com.garrinia.levoyage.ui.fragment.cart.OrdersFragment;
import com.garrinia.levoyage.ui.fragment.operation.OperationsHomeFragment;
import com.garrinia.levoyage.ui.fragment.operation.OperationsListFragment;
import com.garrinia.levoyage.ui.widget.SlidingTabLayout;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.ImageLoaderUtils;
import com.garrinia.levoyage.util.PrefsUtils;
import com.garrinia.levoyage.util.TrackingUtils;
import com.garrinia.levoyage.util.XitiUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply the layout, the current fragment and the filter refresh. The listed contracts
 * let the menu, account, favorite, orders and operation fragments call back into this activity.
 */
public abstract class HomeActivity extends BaseActivity implements MenuFragment.MenuContract,
		AccountEditionFragment.AccountEditionContract,
		AccountFragment.AccountContract,
		FavoriteFragment.FavoriteContract,
		OrdersFragment.OrdersContract,
		OperationsHomeFragment.OperationsHomeContract,
		OperationsListFragment.OperationListContract {

	static final String FRAGMENT_HOME_TAG = "FRAGMENT_HOME_TAG";
	public static final String EXTRA_OPERATION_REDIRECT = "com.garrinia.levoyage.ui.activity.postlogin.EXTRA_OPERATION_REDIRECT";
	public static final String EXTRA_REDIRECT_TYPE = "com.garrinia.levoyage.ui.activity.postlogin.EXTRA_REDIRECT_TYPE";
	/**
	 * Matched in onActivityResult to tell the filter screen's result apart from other results.
	 */
	static final int FILTER_REQUEST_CODE = 2712;

	/**
	 * Sent as a Serializable extra under EXTRA_REDIRECT_TYPE. redirect() maps each value to a
	 * start method, and NONE does nothing.
	 */
	public enum RedirectType {
		NONE, OPERATION, OPERATION_ALL, ACCOUNT, ACCOUNT_REFERRAL, ACCOUNT_EDIT, FAVOURITES, ORDERS, ADRESSES;
	}

	protected RedirectType mRedirect = RedirectType.NONE;

	private Toolbar mToolbar;
	private ImageView mActBarLogo;
	private TextView mActBarText;

	/**
	 * Set only while redirect() opens the catalog, and cleared right after.
	 */
	private Operation mExtraRedirectOperation;

	protected abstract int getContentLayoutResId();

	protected abstract void onFilterNeedToRefresh();

	protected abstract Fragment getCurrentFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initActionBar, because the toolbar views are looked up in this layout
		// and would be null without it.
		setContentView(getContentLayoutResId());
		initActionBar(savedInstanceState);
		checkFavoriteExpiration();

		Intent intent = getIntent();

		// A recreated activity has redirected already: its screens come back with the saved state.
		if (savedInstanceState == null && intent.hasExtra(EXTRA_REDIRECT_TYPE)) {
			// The cast expects the extra to hold a RedirectType.
			mRedirect = (RedirectType) intent.getSerializableExtra(EXTRA_REDIRECT_TYPE);
		}
		else {
			mRedirect = RedirectType.NONE;
		}

		// clean pushNotification lock when reaching home page
		getA4S().setPushNotificationLocked(false);
		getA4S().setInAppDisplayLocked(false);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// redirect() runs here rather than in onCreate, so it comes after the subclass's own
		// onCreate has finished and its views are set up.
		redirect();
	}

	private void redirect() {
		final boolean isTablet = DeviceUtils.isTablet(this);
		switch (mRedirect) {
			case OPERATION:
			case OPERATION_ALL:
				// The operation is read as a Parcelable extra. If it is absent, nothing opens even
				// though a redirect was asked for.
				mExtraRedirectOperation = getIntent().getParcelableExtra(EXTRA_OPERATION_REDIRECT);
				if (mExtraRedirectOperation != null) {
					// OPERATION_ALL becomes allProducts = true, which later reaches
					// onCatalogReady.
					startCatalogScreen(mExtraRedirectOperation, mRedirect == RedirectType.OPERATION_ALL);
					mExtraRedirectOperation = null;
				}
				break;
			// On tablets the account screen opens instead of the sponsorship screen.
			case ACCOUNT_REFERRAL:
				if (!isTablet)
					startSponsorshipScreen();
				else
					startAccountScreen();
				break;
			case ACCOUNT:
				startAccountScreen();
				break;
			// On tablets the edit screen is followed by the account screen.
			case ACCOUNT_EDIT:
				startAccountEditScreen();
				if (isTablet)
					startAccountScreen();
				break;
			case FAVOURITES:
				startFavoriteScreen();
				break;
			case ORDERS:
				startCommandScreen();
				break;
			case ADRESSES:
				startAddressScreen();
				break;
			case NONE:
			default:
				break;
		}
		// Cleared so a later redirect() call does nothing until a new activity's onCreate() reads
		// EXTRA_REDIRECT_TYPE from the intent again.
		mRedirect = RedirectType.NONE;
	}

	protected void addXitiFeatures(SlidingTabLayout tabsLayout) {
		tabsLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				FilterManager fm = FilterManager.getInstance();
				// The flag read with true drives the "actuellement" page and the one read with
				// false drives "prochainement".
				boolean hasCurrentFiltered = fm.getHasOperationFiltered(true);
				boolean hasSoonFiltered = fm.getHasOperationFiltered(false);

				// When filtering is on and at least one flag is false, the page name comes from
				// the flags and the tab position is ignored. Example: current true, soon false,
				// user selects position 1: "Page_accueil_actuellement" is still sent. Otherwise
				// position 0 sends "actuellement" and any other position sends "prochainement".
				if (fm.hasFilterEnable() && (hasCurrentFiltered == false || hasSoonFiltered == false)) {
					if (hasCurrentFiltered) {
						XitiUtils.sendXitiPage(getRequestContext(), "Page_accueil_actuellement", XitiUtils.XitiLevel.LV2);
					}
					else {
						XitiUtils.sendXitiPage(getRequestContext(), "Page_accueil_prochainement", XitiUtils.XitiLevel.LV2);
					}
				}
				else {
					switch (position) {
						case 0:
							XitiUtils.sendXitiPage(getRequestContext(), "Page_accueil_actuellement", XitiUtils.XitiLevel.LV2);
							break;
						case 1:
						default:
							XitiUtils.sendXitiPage(getRequestContext(), "Page_accueil_prochainement", XitiUtils.XitiLevel.LV2);
							break;
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void startOperationFilterScreen() {
		//update with the latest values
		FilterManager.getInstance().load();

		// The filter values are loaded into FilterManager just before the filter screen opens.
		Intent intent = new Intent(this, FilterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The answer comes back in onActivityResult under FILTER_REQUEST_CODE.
		startActivityForResult(intent, FILTER_REQUEST_CODE);
	}

	/**
	 * Check wich favorite is expired soon
	 */
	private void checkFavoriteExpiration() {

		// remove favorite who is expired
		FavoriteDataSource.deleteFavoriteWhoExpired();

		// A value of 0 skips the filtering below, so every favorite that expires soon counts for
		// the reminder.
		long lastCheckTime = PrefsUtils.getFavoriteLastCheck();
		List<Favorite> favoriteList = FavoriteDataSource.getFavoriteExpireSoonList();

		if (favoriteList != null) {
			// filter the one we have been notify
			if (lastCheckTime != 0) {
				Iterator<Favorite> it = favoriteList.iterator();
				while (it.hasNext()) {
					Favorite favorite = it.next();

					// A favorite was already reported if its remaining-day count now equals the
					// count at the last check. Example: 3 days now and 3 at the last check means
					// it is removed; 2 now against 3 then means it is kept.
					if (favorite.getRemainingDays() == favorite.getRemainingDays(lastCheckTime)) {
						it.remove();
					}
				}
			}
			// The dialog is shown if any favorite is left. The list itself is not handed to the
			// dialog.
			if (favoriteList.size() > 0) {
				FragmentManager fm = getSupportFragmentManager();
				android.support.v4.app.DialogFragment dialog = FavoriteReminderDialogFragment.newInstance();
				dialog.show(fm, FavoriteReminderDialogFragment.class.getSimpleName());
			}
			// The check time is stored whenever the list is non-null, even if no dialog was shown.
			// A null list leaves it unchanged.
			PrefsUtils.setFavoriteLastCheck();
		}
	}

	@Override
	public void startVPApp() {
		showVPApp();
		XitiUtils.sendXitiClic(getRequestContext(), "Lien_appli_VP", XitiUtils.XitiLevel.LV7, ATParams.clicType.exitPage);
	}

	@Override
	public void accessOperationScreen() {
		startHomeScreen();
	}

	protected void initActionBar(Bundle savedInstanceState) {

		mToolbar = (Toolbar) findViewById(R.id.home_toolbar);
		mActBarLogo = (ImageView) findViewById(R.id.home_toolbar_icon);
		mActBarText = (TextView) findViewById(R.id.home_toolbar_text);
		// By default the logo is shown and the text is hidden. The setToolbarText and
		// setToolbarIcon overloads swap which one is visible.
		mActBarLogo.setVisibility(View.VISIBLE);
		mActBarText.setVisibility(View.GONE);
		setCurrentToolbar(mToolbar);
	}

	/**
	 * Use this method to override the default behavior of the toolbar
	 *
	 * @param text
	 */
	protected void setToolbarText(String text) {
		// The text is set before the swap, so the title never appears with stale text.
		mActBarText.setText(text);
		setToolbarText();
	}

	/**
	 * Use this method to override the default behavior of the toolbar
	 *
	 * @param textResId
	 */
	protected void setToolbarText(int textResId) {
		mActBarText.setText(textResId);
		setToolbarText();
	}

	protected void setToolbarText() {
		mActBarLogo.setVisibility(View.GONE);
		mActBarText.setVisibility(View.VISIBLE);
	}

	protected void setToolbarIcon(int drawableResId) {
		mActBarLogo.setImageResource(drawableResId);
		setToolbarIcon();
	}

	protected void setToolbarIcon(Bitmap bitmap) {
		mActBarLogo.setImageBitmap(bitmap);
		setToolbarIcon();
	}

	protected void setToolbarIcon(Drawable drawable) {
		mActBarLogo.setImageDrawable(drawable);
		setToolbarIcon();
	}

	protected void setToolbarIcon(String url) {
		// The image is loaded by ImageLoaderUtils, while the logo is made visible at once.
		ImageLoaderUtils.loadMediaBitmap(url, mActBarLogo);
		setToolbarIcon();
	}

	private void setToolbarIcon() {
		mActBarLogo.setVisibility(View.VISIBLE);
		mActBarText.setVisibility(View.GONE);
	}

	public Toolbar getToolbar() {
		return mToolbar;
	}


	@Override
	public void startCatalogScreen(final Operation operation) {
		startCatalogScreen(operation, false);
		// The click is tracked even when the operation is null and nothing opens. In that case the
		// tag ends with a fixed fallback text instead of the operation code.
		XitiUtils.sendXitiClic(this, "Encart_vente_" + (operation != null ? operation.getOperationCode() : "operation is null"), XitiUtils.XitiLevel.LV2, ATParams.clicType.navigation);
	}

	private void startCatalogScreen(final Operation operation, final boolean allProducts) {

		if (operation != null) {
			// Both listeners of this request dismiss the wait dialog first. The universes request
			// below therefore runs after it has already been dismissed.
			WaitDialog.show(this);

			CatalogService.enterOperation(operation.id, new Response.Listener<EnterOperationResult>() {
				// These listener fields start as FAILED and null and hold the result of the last
				// response.
				public int result = EnterOperationResult.FAILED;
				protected OperationDetail mOperationDetail = null;


				@Override
				public void onResponse(EnterOperationResult response) {
					WaitDialog.dismissWaitDialog();
					// A null response or null datas only dismisses the wait dialog; no error is
					// shown.
					if (response != null && response.datas != null) {
						result = response.result;
						mOperationDetail = response.datas;

						if (result != EnterOperationResult.SUCCESS) {
							DialogsManager.unknownError(HomeActivity.this, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialogInterface) {
									dialogInterface.dismiss();
								}
							});
						}
						else {

							// Template 1 with a non-empty external reference takes the universes
							// path toward onCatalogReady. Every other operation goes to
							// onCatalogWebReady.
							if (operation.template == 1 && operation.externalReference != null && !operation.externalReference.isEmpty()) {

								String code = operation.externalReference;
								CatalogService.getUniversesByOperation(code, new Response.Listener<UniverseResult>() {
									@Override
									public void onResponse(UniverseResult result) {
										WaitDialog.dismissWaitDialog();
										// The universes result counts as ready only when its
										// children list is non-null. Otherwise the generic error
										// dialog is shown.
										if (result != null && result.children != null)
											HomeActivity.this.onCatalogReady(operation, result, allProducts);
										else {
											DialogsManager.unknownError(HomeActivity.this, new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(DialogInterface dialogInterface) {
													dialogInterface.dismiss();
												}
											});
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										WaitDialog.dismissWaitDialog();
										DialogsManager.unknownError(HomeActivity.this, new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialogInterface) {
												dialogInterface.dismiss();
											}
										});
									}
								}, HomeActivity.this);
							}
							else {
								HomeActivity.this.onCatalogWebReady(operation);
							}
						}
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					WaitDialog.dismissWaitDialog();
					DialogsManager.unknownError(HomeActivity.this, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							dialogInterface.dismiss();
						}
					});
				}
			}, this);
		}
	}

	/**
	 * Allow Sub class to override behavior on Catalog ready.
	 *
	 * @param operation
	 * @param result
	 * @param allProducts Flag to indicate the user want all the products of the operation.
	 */
	protected void onCatalogReady(Operation operation, UniverseResult result, boolean allProducts) {
	}

	/**
	 * Called to start to configure the operation over web.
	 *
	 * @param operation
	 */
	protected void onCatalogWebReady(Operation operation) {
	}

	@Override
	public void logoutUser() {
		// Sent before the user confirms. "Validation_deconnexion" is sent only after confirmation.
		XitiUtils.sendXitiClic(getRequestContext(), "Bouton_deconnexion", XitiUtils.XitiLevel.LV7, ATParams.clicType.action);

		DialogsManager.logout(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				XitiUtils.sendXitiClic(getRequestContext(), "Validation_deconnexion", XitiUtils.XitiLevel.LV7, ATParams.clicType.action);

				// Set the device info message with the last memberId
				// we set to false
				{
					// The member is read before MemberDataSource.logout() runs, so the last member
					// id and first name reach updateDeviceInfo with the false flag.
					Member member = MemberDataSource.getMember();
					if (member != null)
						TrackingUtils.Ad4Push.updateDeviceInfo(getA4S(), member.memberId, member.firstName, false);
				}

				// DO the logout
				MemberDataSource.logout();

				// StartActivity opens and this activity finishes, so back navigation does not
				// return to the signed-in home.
				Intent intent = new Intent(HomeActivity.this, StartActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled. A cancelled filter screen leaves the current list as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case FILTER_REQUEST_CODE:
					onFilterNeedToRefresh();
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onHideUi() {
		//do nothing by default, extends this method
	}

	@Override
	public void onShowUi() {
		//do nothing by default, extends this method
	}

	@Override
	public void showVpAppDialog() {

		// The first time, a confirmation dialog is shown; confirming opens the app and stores the
		// flag. Once the flag is set, later calls skip the dialog and call startVPApp directly.
		if (!PreferencesManager.isMenuIconAppClicked()) {
			DialogsManager.exitApp(getRequestContext(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startVPApp();
							PreferencesManager.setMenuIconAppClicked(true);
						}
					});
		} else
			startVPApp();
	}
}

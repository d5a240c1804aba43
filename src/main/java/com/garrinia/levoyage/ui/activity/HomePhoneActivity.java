/*
 * Hosts the phone home screen: a drawer menu beside one container in which fragment screens are
 * stacked. Every screen change goes through placeScreen, which wraps the fragment transaction in a
 * Runnable sent to stateHandler. The first screen placed becomes the home fragment under
 * FRAGMENT_HOME_TAG and gets no back-stack entry; later screens are added to the back stack, with
 * their hash code as both tag and entry name. A back-stack listener and the restore path in
 * onCreate look fragments up by that entry name to keep mCurrentFragment on the top screen, which
 * drives the toolbar, the menu selection and back handling. Catalog callbacks open the universe or
 * product list activities, and several callbacks are forwarded to the home fragment.
 */
package com.garrinia.levoyage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.OperationDataSource;
import com.garrinia.levoyage.model.Favorite;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.model.Product;
import com.garrinia.levoyage.network.result.ProductResult;
import com.garrinia.levoyage.network.result.UniverseResult;
import com.garrinia.levoyage.network.service.CatalogService;
import com.garrinia.levoyage.ui.activity.product.ProductListActivity;
import com.garrinia.levoyage.ui.activity.universe.UniverseListActivity;
import com.garrinia.levoyage.ui.dialog.WaitDialog;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.MenuFragment;
import com.garrinia.levoyage.ui.fragment.PhoneMenuFragment;
import com.garrinia.levoyage.ui.fragment.account.AccountEditionFragment;
import com.garrinia.levoyage.ui.fragment.account.AccountFragment;
import com.garrinia.levoyage.ui.fragment.account.AccountSponsorFragment;
import com.garrinia.levoyage.ui.fragment.account.AddressBookFragment;
import com.garrinia.levoyage.ui.fragment.alerts.FavoriteFragment;
import com.garrinia.levoyage.ui.fragment.cart.OrdersFragment;
import com.garrinia.levoyage.ui.fragment.misc.CGUFragment;
import com.garrinia.levoyage.ui.fragment.misc.CGVFragment;
import com.garrinia.levoyage.ui.fragment.misc.ContactFragment;
import com.garrinia.levoyage.ui.fragment.misc.PrivacyFragment;
import com.garrinia.levoyage.ui.fragment.operation.OperationsHomeFragment;
import com.garrinia.levoyage.util.XitiUtils;

import java.util.List;

public class HomePhoneActivity extends HomeActivity {

    /**
     * The screen on top of the container. placeScreen sets it, the back-stack listener corrects
     * it, and the toolbar, the back key and the start*Screen duplicate checks read it.
     */
    private BaseFragment mCurrentFragment;
    /**
     * The bottom screen, added without a back-stack entry, so popping every entry shows it again.
     * It is null until the first placeScreen runnable runs or a restore finds it by tag.
     */
    private OperationsHomeFragment mHomeFragment;
    private PhoneMenuFragment mMenuFragment;
    private DrawerLayout mDrawerLayout;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_home_phone;
    }

    @Override
    protected Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);

        // Found by id rather than added here, so the layout must hold a PhoneMenuFragment in
        // R.id.menu_container; setUp ties it to the drawer.
        mMenuFragment = (PhoneMenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_container);
        mMenuFragment.setUp(mDrawerLayout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // Entry names equal the tags given in placeScreen, so the name of the top entry
                // finds its fragment. An empty stack means only the home screen is left.
                if (fragmentManager != null && fragmentManager.getBackStackEntryCount() != 0) {
                    // With two entries, last is 2 and index 1 is the top entry.
                    int last = fragmentManager.getBackStackEntryCount();
                    FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(last - 1);
                    String fragmentTag = entry.getName();
                    BaseFragment top = (BaseFragment) fragmentManager.findFragmentByTag(fragmentTag);
                    // Reported before the new fragment is added: placeScreen already holds it.
                    if (top == null) return;
                    mCurrentFragment = top;
                } else {
                    mCurrentFragment = mHomeFragment;
                }

                // Lets the newly revealed or added screen refresh itself. This also runs after
                // pops, so popping an edit screen resumes the account screen beneath it.
                mCurrentFragment.onFragmentResume();
            }
        });

        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Each opening of the drawer is reported as the "Menu" page.
                XitiUtils.sendXitiPage(getRequestContext(), "Menu", XitiUtils.XitiLevel.LV0);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        // After recreation the fragment manager restores the fragments itself, so only the fields
        // are rebuilt. Home comes from its fixed tag, then the current screen from the topmost
        // entry whose fragment is a BaseFragment. If no entry matches, the current screen stays
        // home.
        if (savedInstanceState != null) {

            FragmentManager fm = getSupportFragmentManager();
            mHomeFragment = (OperationsHomeFragment) fm.findFragmentByTag(FRAGMENT_HOME_TAG);
            mCurrentFragment = mHomeFragment;

            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
                Fragment fragment = fm.findFragmentByTag(entry.getName());

                if (fragment instanceof BaseFragment) {
                    mCurrentFragment = (BaseFragment) fragment;
                    break;
                }
            }
        } else {
            // On a fresh start the home screen is placed as a main screen; since mHomeFragment is
            // still null, it becomes the home fragment.
            startHomeScreen();
        }
    }

    @Override
    public void setCurrentToolbar(Toolbar toolbar) {

        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title text is hidden because manageTitle shows either text or an icon through
            // setToolbarText and setToolbarIcon.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Falls back to the home screen when no current screen is set.
        if (mCurrentFragment != null) {
            manageTitle(mCurrentFragment);
        } else if (mHomeFragment != null) {
            manageTitle(mHomeFragment);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Precedence is the fragment's title text, then its remote icon address, then the bundled
     * small logo. The menu highlight stays unchanged when the fragment reports MENU_ITEM_NONE_ID.
     */
    private void manageTitle(BaseFragment fragment) {
        String title = fragment.getActionBarTitle(this);
        if (title != null) {
            setToolbarText(title);
        } else {
            String image = fragment.getActionBarIconAddress();
            if (image != null) {
                setToolbarIcon(image);
            } else {
                setToolbarIcon(R.drawable.logo_levoyage_small);
            }
        }

        int menuItemId = fragment.getSelectedMenuItemId();
        if (menuItemId != MenuFragment.MENU_ITEM_NONE_ID) {
            setMenuItemSelection(menuItemId);
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer. Otherwise the current screen may consume it, and only
        // when it returns false does super handle it.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else if (!mCurrentFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void clearBackStack() {

        FragmentManager fm = getSupportFragmentManager();
        // popBackStack only enqueues a pop, so the count read here doesn't shrink during the loop
        // and one pop is queued per entry. For example, three entries queue three pops, and they
        // run before any transaction committed afterwards.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    protected void finishCurrentScreen() {

        FragmentManager fm = getSupportFragmentManager();
        // Removes the top pushed screen; the back-stack listener then makes the screen beneath it
        // current.
        fm.popBackStack();
    }

    @Override
    public void setMenuItemSelection(int menuItemId) {

        // Selection is skipped while the menu fragment isn't attached.
        if (mMenuFragment.isAdded()) {
            mMenuFragment.setSelectedItem(menuItemId);
        }
    }


    /**
     * Pushes a screen over the current one without clearing the stack.
     */
    protected void placeScreen(BaseFragment fragment) {

        placeScreen(fragment, false);
    }

    protected void placeScreen(final BaseFragment fragment, final boolean isMain) {

        // The transaction isn't run here but wrapped in a Runnable and handed to stateHandler as
        // the message object.
        Message msg = stateHandler.obtainMessage();
        msg.obj = new Runnable() {
            @Override
            public void run() {

                if (isMain) {
                    clearBackStack();

                    // Clearing already reveals the home screen, so adding another home instance
                    // would stack a duplicate; only the drawer is closed.
                    if (mHomeFragment != null && fragment.getClass().equals(mHomeFragment.getClass())) {
                        closeMenu();
                        return;
                    }
                }

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                // This string serves as both the fragment tag and the back-stack entry name, and
                // the listener and the restore loop depend on the two matching.
                String fragmentTag = String.valueOf(fragment.hashCode());

                if (mHomeFragment != null) {

                    ft.addToBackStack(fragmentTag);
                } else {
                    // The first screen placed becomes the home screen
                    fragmentTag = FRAGMENT_HOME_TAG;
                    // The cast requires the first screen placed to be an OperationsHomeFragment,
                    // which startHomeScreen in onCreate supplies on a fresh start.
                    mHomeFragment = (OperationsHomeFragment) fragment;
                }

                // Set at once so the start*Screen duplicate checks see the new screen before the
                // listener runs.
                mCurrentFragment = fragment;
                ft.add(R.id.screen_container, fragment, fragmentTag);
                // Commits even after the activity state was saved, at the cost that this
                // transaction may be missing from a later restore.
                ft.commitAllowingStateLoss();

                closeMenu();
            }
        };

        stateHandler.sendMessage(msg);
    }

    protected void closeMenu() {

        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void startHomeScreen() {

        // Main screens clear the stack first; if the same type is already current, only the drawer
        // closes. For example, with account pushed over home, choosing favorites pops account and
        // pushes favorites, so back then returns to home.
        if (mCurrentFragment != null && mCurrentFragment instanceof OperationsHomeFragment) {
            closeMenu();
        } else {
            placeScreen(OperationsHomeFragment.newInstance(), true);
        }
    }

    @Override
    public void startAccountScreen() {

        if (mCurrentFragment != null && mCurrentFragment instanceof AccountFragment) {
            closeMenu();
        } else {
            placeScreen(AccountFragment.newInstance(), true);
        }
    }

    @Override
    public void startFavoriteScreen() {

        if (mCurrentFragment != null && mCurrentFragment instanceof FavoriteFragment) {
            closeMenu();
        } else {
            placeScreen(FavoriteFragment.newInstance(), true);
        }
    }

    @Override
    public void startCommandScreen() {

        if (mCurrentFragment != null && mCurrentFragment instanceof OrdersFragment) {
            closeMenu();
        } else {
            placeScreen(OrdersFragment.newInstance(), true);
        }
    }

    @Override
    public void startAddressScreen() {

        if (mCurrentFragment != null && mCurrentFragment instanceof AddressBookFragment) {
            closeMenu();
        } else {
            placeScreen(AddressBookFragment.newInstance(), true);
        }
    }

    @Override
    public void startContactScreen() {

        if (mCurrentFragment != null && mCurrentFragment instanceof ContactFragment) {
            closeMenu();
        } else {
            placeScreen(ContactFragment.newInstance(), true);
        }
    }

    @Override
    protected void onCatalogReady(final Operation operation, final UniverseResult universes, final boolean allProducts) {

        // Without a universe list there is nothing to open.
        if (universes == null || universes.children == null) {
            return;
        }

        // More than one universe at the top level or under the first child opens the universe
        // list; otherwise the products of the first child are fetched.
        if (universes.hasMultipleUniverse() || universes.children.get(0).hasMultipleUniverse()) {
            Intent intent = new Intent(this, UniverseListActivity.class);
            intent.putExtra("EXTRA_IS_WEB_SCREEN", false);
            intent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_OPERATION", operation);
            intent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_UNIVERSE_LIST", universes);
            intent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_REDIRECT_ALL_PRODUCTS", allProducts);
            startActivity(intent);
        } else {
            // The wait dialog is dismissed in both callbacks; on error nothing else happens.
            WaitDialog.show(this);
            CatalogService.getProductsByUniverse(universes.children.get(0).code, new Response.Listener<ProductResult>() {
                @Override
                public void onResponse(ProductResult products) {

                    WaitDialog.dismissWaitDialog();
                    // Only exactly one product skips the list; none or several open the list.
                    if (products.products == null || products.products.size() != 1) {
                        Intent intent = new Intent(HomePhoneActivity.this, ProductListActivity.class);
                        intent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_OPERATION", operation);
                        intent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_UNIVERSE", universes);
                        intent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_PRODUCTS", products);
                        // This extra and EXTRA_UNIVERSE both carry the whole universe result.
                        intent.putExtra("EXTRA_ALL_UNIVERSES", universes);
                        startActivity(intent);
                    } else {
                        Product product = products.products.get(0);
                        if (product != null) {
                            // A single non-null product goes straight into the product process
                            // instead of a one-item list.
                            enterProductProcess(operation, product, "");
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    WaitDialog.dismissWaitDialog();
                }
            }, this);
        }
        overrideAnimationToSwipeRightLeft();
    }

    @Override
    protected void onCatalogWebReady(Operation operation) {

        // The web variant sends only the operation and a true web flag, with no universe list.
        Intent intent = new Intent(this, UniverseListActivity.class);
        intent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_OPERATION", operation);
        intent.putExtra("EXTRA_IS_WEB_SCREEN", true);
        startActivity(intent);
        overrideAnimationToSwipeRightLeft();
    }

    @Override
    protected void onFilterNeedToRefresh() {

        // Skipped while finishing or before the home screen exists.
        if (!isFinishing() && mHomeFragment != null) {
            mHomeFragment.refreshFilter();
        }
    }

    @Override
    public void startAccountEditScreen() {

        // Secondary screens are pushed over the current one, so back or finishCurrentScreen
        // returns to it.
        if (mCurrentFragment != null && mCurrentFragment instanceof AccountEditionFragment) {
            closeMenu();
        } else {
            placeScreen(AccountEditionFragment.newInstance());
        }
    }

    @Override
    public void startSponsorshipScreen() {

        if (mCurrentFragment != null && mCurrentFragment instanceof AccountSponsorFragment) {
            closeMenu();
        } else {
            placeScreen(AccountSponsorFragment.newInstance());
        }
    }

    @Override
    public void startPrivacyScreen() {

        if (mCurrentFragment != null && mCurrentFragment instanceof PrivacyFragment) {
            closeMenu();
        } else {
            placeScreen(PrivacyFragment.newInstance());
        }
    }

    @Override
    public void startCGUScreen() {

        if (mCurrentFragment != null && mCurrentFragment instanceof CGUFragment) {
            closeMenu();
        } else {
            placeScreen(CGUFragment.newInstance());
        }
    }

    @Override
    public void startCGVScreen() {

        if (mCurrentFragment != null && mCurrentFragment instanceof CGVFragment) {
            closeMenu();
        } else {
            placeScreen(CGVFragment.newInstance());
        }
    }

    @Override
    public void onAccountChanged() {

        // Account edition closes by popping itself whether or not the account changed.
        finishCurrentScreen();
    }

    @Override
    public void onAccountNotChange() {

        finishCurrentScreen();
    }

    @Override
    public void startFavoriteDetailScreen(Favorite favorite) {

        if (favorite != null) {
            // The favorite only holds an operation id, so the operation is looked up before
            // opening its catalog.
            Operation operation = OperationDataSource.getOperation(favorite.operationId);
            startCatalogScreen(operation);
        }
    }

    @Override
    public void onHideUi() {

        // These UI and operation-state callbacks go to the home fragment only, and only once it
        // exists.
        if (mHomeFragment != null) {
            mHomeFragment.onHideUi();
        }
    }

    @Override
    public void onShowUi() {

        if (mHomeFragment != null) {
            mHomeFragment.onShowUi();
        }
    }

    @Override
    public void showOperationStateToast(boolean isCurrent) {

        if (mHomeFragment != null) {
            mHomeFragment.showOperationStateToast(isCurrent);
        }
    }

    @Override
    public void onCurrentOperation(boolean displayToast) {

        if (mHomeFragment != null) {
            mHomeFragment.onCurrentOperation(displayToast);
        }
    }

    @Override
    public void onNextlyOperation(boolean displayToast) {

        if (mHomeFragment != null) {
            mHomeFragment.onNextlyOperation(displayToast);
        }
    }

    @Override
    public List<Operation> getmAllOperations() {
        // Requires mHomeFragment to be set, which happens once the first screen is placed or is
        // restored from FRAGMENT_HOME_TAG.
        return mHomeFragment.getmAllOperations();
    }
}

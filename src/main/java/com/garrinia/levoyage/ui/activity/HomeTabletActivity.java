/*
 * Hosts the tablet home screen: a fixed menu pane, plus one container where the screens chosen
 * from it are stacked as fragments. The first fragment placed becomes the home screen. It is
 * tagged FRAGMENT_HOME_TAG and kept off the back stack, while each later fragment is added on top
 * under the string of its hash code and recorded on the back stack with that name. A back-stack
 * listener and the restore path in onCreate both look up the topmost fragment by that name, so
 * mCurrentFragment tracks what is on screen. That fragment then drives the toolbar icon, the menu
 * selection and back handling. Catalog, universe and product navigation is handed to the
 * CatalogFragment on top, while the legal, privacy and web catalog screens open as separate
 * activities.
 */
package com.garrinia.levoyage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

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
import com.garrinia.levoyage.ui.activity.misc.CGUActivity;
import com.garrinia.levoyage.ui.activity.misc.CGVActivity;
import com.garrinia.levoyage.ui.activity.misc.PrivacyActivity;
import com.garrinia.levoyage.ui.activity.universe.UniverseListActivity;
import com.garrinia.levoyage.ui.dialog.WaitDialog;
import com.garrinia.levoyage.ui.dialog.postlogin.AccountEditionDialogFragment;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.MenuFragment;
import com.garrinia.levoyage.ui.fragment.account.AccountFragment;
import com.garrinia.levoyage.ui.fragment.account.AddressBookFragment;
import com.garrinia.levoyage.ui.fragment.alerts.FavoriteFragment;
import com.garrinia.levoyage.ui.fragment.cart.OrdersFragment;
import com.garrinia.levoyage.ui.fragment.misc.ContactFragment;
import com.garrinia.levoyage.ui.fragment.operation.CatalogFragment;
import com.garrinia.levoyage.ui.fragment.operation.OperationsHomeFragment;
import com.garrinia.levoyage.ui.fragment.operation.UniverseListFragment;
import com.garrinia.levoyage.ui.fragment.product.ProductListFragment;

import java.util.List;

/**
 * Implements the catalog, universe list and product list contracts, so those fragments call back
 * into this activity to navigate instead of starting screens themselves.
 */
public class HomeTabletActivity extends HomeActivity implements CatalogFragment.CatalogContract, UniverseListFragment.UniverseListContract, ProductListFragment.ProductListContract {
    /**
     * The fragment treated as on screen: set when a screen is placed, when the back stack changes
     * and on restore. It answers back presses and sets the toolbar.
     */
    private BaseFragment mCurrentFragment;
    /**
     * The first fragment placed in the container. It sits under every back-stack entry, and the
     * listener falls back to it when the stack empties.
     */
    private OperationsHomeFragment mHomeFragment;

    /**
     * The menu pane found in the layout by container id rather than added by a transaction, so it
     * is only usable once added.
     */
    private MenuFragment mMenuFragment;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_home_tablet;
    }

    @Override
    protected Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass sets the content view from getContentLayoutResId, so the menu container
        // lookup below needs this call first.
        super.onCreate(savedInstanceState);

        //Menu
        mMenuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_container);


        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The listener runs after pops as well as adds. It reselects the current fragment
                // from the top entry's name, which placeScreen made equal to the fragment's tag.
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null && fm.getBackStackEntryCount() != 0) {
                    //si on a une pile de fragment, on prend le dernier pour le mettre en fragment de travail
                    int backStackEntryCount = fm.getBackStackEntryCount();
                    FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(backStackEntryCount - 1);
                    String fragmentTag = backEntry.getName();
                    BaseFragment top = (BaseFragment) fm.findFragmentByTag(fragmentTag);
                    // Reported before the new fragment is added: placeScreen already holds it.
                    if (top == null) return;
                    mCurrentFragment = top;
                } else {
                    // An empty back stack means only the home fragment remains, e.g. after popping
                    // the last placed screen.
                    mCurrentFragment = mHomeFragment;
                }
                // Lets the newly exposed fragment refresh itself, as after returning to home from
                // an account screen.
                mCurrentFragment.onFragmentResume();
            }
        });
        // A fresh start places the home screen. After recreation the fragment manager has already
        // restored the fragments, so only the two references are rebuilt from their tags.
        if (savedInstanceState == null) {
            //lancer l'ecran home
            startHomeScreen();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            mHomeFragment = (OperationsHomeFragment) fm.findFragmentByTag(FRAGMENT_HOME_TAG);
            mCurrentFragment = mHomeFragment;
            if (fm.getBackStackEntryCount() > 0) {
                // Scans from the newest entry down and stops at the first tag that resolves to a
                // BaseFragment. If none does, the home fragment stays current.
                for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                    FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(i);
                    Fragment fragment = fm.findFragmentByTag(backEntry.getName());
                    if (fragment instanceof BaseFragment) {
                        mCurrentFragment = (BaseFragment) fragment;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets first say. Only when it returns false does the activity pop
        // the back stack or finish.
        if (!mCurrentFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void initActionBar(Bundle savedInstanceState) {
        //Action Bar
        super.initActionBar(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // mCurrentFragment is still null before the first queued placeScreen runs, so the home
        // reference is tried instead. manageTitle ignores null.
        if (mCurrentFragment != null) {
            manageTitle(mCurrentFragment);
        } else {
            manageTitle(mHomeFragment);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void manageTitle(BaseFragment fragment) {
        if (fragment != null) {
            // A fragment without its own icon address shows the default small logo. The menu
            // highlight changes only when the fragment names an item other than MENU_ITEM_NONE_ID.
            String image = fragment.getActionBarIconAddress();
            if (image != null) {
                setToolbarIcon(image);
            } else {
                setToolbarIcon(R.drawable.logo_levoyage_small);
            }
            int menuItemId = fragment.getSelectedMenuItemId();
            if (menuItemId != MenuFragment.MENU_ITEM_NONE_ID) {
                setMenuItemSelection(menuItemId);
            }
        }
    }

    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack is asynchronous, so the count read in the loop condition does not drop
        // while looping. One pop is queued per entry; with 3 entries, 3 pops are queued.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    protected void finishCurrentScreen() {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
    }

    /**
     * Places a screen on top of the current stack, keeping what is below it.
     */
    protected void placeScreen(final BaseFragment fragment) {
        placeScreen(fragment, false);
    }

    /**
     * The transaction is wrapped in a Runnable and sent as a message through stateHandler, so it
     * runs when that handler processes the message rather than inside this call. With isMain the
     * stack is cleared first, making the new screen the only one above home.
     */
    protected void placeScreen(final BaseFragment fragment, final boolean isMain) {
        Message msg = stateHandler.obtainMessage();
        msg.obj = new Runnable() {
            @Override
            public void run() {
                if (isMain) {
                    clearBackStack();
                    // Asking for the home screen as a main screen just uncovers the existing home
                    // fragment once the pops run, instead of stacking a second copy.
                    if (mHomeFragment != null && fragment.getClass().equals(mHomeFragment.getClass())) {
                        return;
                    }
                }
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                // The hash code string becomes both the fragment tag and the back-stack entry
                // name, which is how the listener and onCreate find the fragment again.
                String fragmentTag = String.valueOf(fragment.hashCode());
                if (mHomeFragment != null) {
                    ft.addToBackStack(fragmentTag);
                } else {
                    fragmentTag = FRAGMENT_HOME_TAG;
                    mHomeFragment = (OperationsHomeFragment) fragment;
                }
                mCurrentFragment = fragment;
                ft.add(R.id.screen_container, fragment, fragmentTag);
                // Allowing state loss lets the queued transaction commit even if it runs after the
                // activity state is saved.
                ft.commitAllowingStateLoss();
            }
        };
        stateHandler.sendMessage(msg);
    }

    @Override
    public void setMenuItemSelection(int menuItemId) {
        // Skips the call while the menu fragment is not attached.
        if (mMenuFragment.isAdded()) {
            mMenuFragment.setSelectedItem(menuItemId);
        }
    }

    @Override
    public void startHomeScreen() {
        // Each start*Screen method does nothing if a screen of that type is already current.
        // Otherwise it hides the up arrow and places a fresh instance as a main screen, dropping
        // the stacked screens.
        if (mCurrentFragment == null || !(mCurrentFragment instanceof OperationsHomeFragment)) {
            showBackActionItem(false);
            placeScreen(OperationsHomeFragment.newInstance(), true);
        }
    }

    @Override
    public void startAccountScreen() {
        if (mCurrentFragment == null || !(mCurrentFragment instanceof AccountFragment)) {
            showBackActionItem(false);
            placeScreen(AccountFragment.newInstance(), true);
        }
    }

    @Override
    public void startFavoriteScreen() {
        if (mCurrentFragment == null || !(mCurrentFragment instanceof FavoriteFragment)) {
            showBackActionItem(false);
            placeScreen(FavoriteFragment.newInstance(), true);
        }
    }

    @Override
    public void startCommandScreen() {
        if (mCurrentFragment == null || !(mCurrentFragment instanceof OrdersFragment)) {
            showBackActionItem(false);
            placeScreen(OrdersFragment.newInstance(), true);
        }
    }

    @Override
    public void startAddressScreen() {
        if (mCurrentFragment == null || !(mCurrentFragment instanceof AddressBookFragment)) {
            showBackActionItem(false);
            placeScreen(AddressBookFragment.newInstance(), true);
        }
    }

    @Override
    public void startContactScreen() {
        if (mCurrentFragment == null || !(mCurrentFragment instanceof ContactFragment)) {
            showBackActionItem(false);
            placeScreen(ContactFragment.newInstance(), true);
        }
    }

    @Override
    protected void onCatalogReady(Operation operation, UniverseResult universeResult, boolean allProducts) {
        // Lancement réel du catalog
        if (universeResult != null && universeResult.children != null) {
            showBackActionItem(true);
            placeScreen(CatalogFragment.newInstance(operation, universeResult, allProducts));
        }
    }

    @Override
    public void setCurrentToolbar(Toolbar toolbar) {
        // Fragments supply their own toolbar. The title and up arrow are hidden, and
        // showBackActionItem re-enables the arrow where a screen needs it.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void showBackActionItem(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar up arrow behaves exactly like the device back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onFilterNeedToRefresh() {
        // The refresh is skipped while finishing or before the home fragment has been placed.
        if (!isFinishing() && mHomeFragment != null) {
            mHomeFragment.refreshFilter();
        }
    }

    @Override
    protected void onCatalogWebReady(Operation operation) {
        //déclencher l'UniverseListActivity
        Intent intent = new Intent(HomeTabletActivity.this, UniverseListActivity.class);
        // The web catalog opens in its own activity, with the operation passed under a fully
        // qualified extra key and a flag marking the web screen.
        intent.putExtra("com.garrinia.levoyage.ui.activity.postlogin.EXTRA_OPERATION", operation);
        intent.putExtra("EXTRA_IS_WEB_SCREEN", true);

        startActivity(intent);
        overrideAnimationToSwipeRightLeft();
    }

    @Override
    public void startAccountEditScreen() {
        showBackActionItem(false);
        // The edit dialog is tagged with its class simple name. That lookup stops a second copy
        // from stacking and lets onAccountChanged and onAccountNotChange dismiss it.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(AccountEditionDialogFragment.class.getSimpleName());
        if (prev == null) {
            FragmentManager fm = getSupportFragmentManager();
            DialogFragment dialog = AccountEditionDialogFragment.newInstance();
            dialog.show(fm, AccountEditionDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void startSponsorshipScreen() {
    }

    @Override
    public void startPrivacyScreen() {
        // Voir l'écran des informations sur la vie privée
        showBackActionItem(false);
        Intent intent = new Intent(HomeTabletActivity.this, PrivacyActivity.class);
        // Single top avoids stacking a second copy when this activity is already at the top of the
        // task. The CGU and CGV screens below open the same way.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void startCGUScreen() {
        // Voir l'écran des CGU
        showBackActionItem(false);
        Intent intent = new Intent(HomeTabletActivity.this, CGUActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void startCGVScreen() {
        // Voir l'écran des CGV
        showBackActionItem(false);
        Intent intent = new Intent(HomeTabletActivity.this, CGVActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Whether or not the account changed, the edit dialog is dismissed if it is showing. After a
     * change the account screen behind it is refreshed.
     */
    @Override
    public void onAccountChanged() {
        showBackActionItem(false);
        Fragment prev = getSupportFragmentManager().findFragmentByTag(AccountEditionDialogFragment.class.getSimpleName());
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
        }
        // Only after a change is the current fragment asked to refresh.
        if (mCurrentFragment != null) {
            mCurrentFragment.onFragmentResume();
        }
    }

    @Override
    public void onAccountNotChange() {
        showBackActionItem(false);
        Fragment prev = getSupportFragmentManager().findFragmentByTag(AccountEditionDialogFragment.class.getSimpleName());
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
        }
    }

    @Override
    public void startFavoriteDetailScreen(Favorite favorite) {
        // Voir l'écran du détail de l'opération d'un favori
        if (favorite != null) {
            // The favorite holds only an operation id, so the operation is read from the local
            // data source before the catalog is started.
            Operation operation = OperationDataSource.getOperation(favorite.operationId);
            startCatalogScreen(operation);
        }
    }

    @Override
    public void notifyCloseCatalog() {
        // A catalog on screen plays its exit animation first, leaving the pop to closeCatalog. Any
        // other screen is popped at once.
        if (mCurrentFragment instanceof CatalogFragment) {
            CatalogFragment catalogFragment = (CatalogFragment) mCurrentFragment;
            catalogFragment.startExitAnimation();
        } else {
            finishCurrentScreen();
        }
    }

    @Override
    public void closeCatalog() {
        showBackActionItem(false);
        finishCurrentScreen();
    }

    @Override
    public void enterProduct(Operation operation, Product product, String ulc) {
        // Delegates to enterProductProcess with the given ulc string. enterUniverse passes an
        // empty one.
        enterProductProcess(operation, product, ulc);
    }

    @Override
    public void returnToHomeScreen() {

    }

    @Override
    public void startAllProductScreen() {
        // no use here
    }

    @Override
    public void enterUniverse(final Operation operation, final UniverseResult universe, boolean fromAllProducts) {
        // Si nous sommes sur la liste des catégories du catalogue, alors..
        FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(backEntry.getName());
        if (fragment != null && fragment instanceof CatalogFragment) {

            // The wait dialog is dismissed on both success and error, so it does not stay open
            // after the request ends.
            WaitDialog.show(this);
            CatalogService.getProductsByUniverse(
                    universe.code,
                    new Response.Listener<ProductResult>() {

                        @Override
                        public void onResponse(ProductResult result) {
                            WaitDialog.dismissWaitDialog();
                            // S'il n'y a qu'un seul produit, on va directement sur son écran..
                            if (result.products != null && result.products.size() == 1) {
                                // déclencher l'écran du produit
                                enterProduct(operation, result.products.get(0), "");
                                // cacher le catalogue
                                if (mCurrentFragment != null && mCurrentFragment instanceof CatalogFragment) {
                                    CatalogFragment catalogFragment = (CatalogFragment) mCurrentFragment;
                                    catalogFragment.hideCatalog();
                                }
                            } else {
                                // Affichage de la liste de produits
                                CatalogFragment catalogFragment = (CatalogFragment) fragment;
                                catalogFragment.enterUniverse(operation, universe, result);

                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            WaitDialog.dismissWaitDialog();
                        }
                    },
                    this);
        }
    }

    @Override
    public void showAllProduct(Operation currentOperation, UniverseResult universeList) {
        // Si nous sommes sur la liste des catégories du catalogue, alors..
        FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(backEntry.getName());
        if (fragment != null && fragment instanceof CatalogFragment) {
            CatalogFragment catalogFragment = (CatalogFragment) fragment;
            catalogFragment.showAllProduct(currentOperation, universeList);
        }
    }

    @Override
    public void onHideUi() {
        // The following callbacks are forwarded to the home fragment and ignored until it exists.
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
        // Delegates to the home fragment without a null check, so it needs home to have been
        // placed or restored.
        return mHomeFragment.getmAllOperations();
    }
}

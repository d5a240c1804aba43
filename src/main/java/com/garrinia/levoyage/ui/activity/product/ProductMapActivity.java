/*
 * Shows one product's map in a toolbar screen. onCreate reads the product name and map from the
 * intent extras, writes the name into the toolbar's title label and, on first creation only, adds
 * a ProductMapFragment built from both. setCurrentToolbar makes the toolbar the action bar with an
 * up arrow, and onOptionsItemSelected turns that arrow into a back press.
 */
package com.garrinia.levoyage.ui.activity.product;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.model.ProductMap;
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.ui.fragment.product.ProductMapFragment;

/**
 * Map of a product's place, titled with the product's name.
 */
public class ProductMapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toolbar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.screen_toolbar);
        setCurrentToolbar(toolbar);

        // The name is read on every creation, so the title is set again after a recreation; the
        // map is read only when the fragment is added.
        String productName = getIntent().getStringExtra(ProductMapFragment.EXTRA_PRODUCT_NAME);
        TextView toolbarTitle = (TextView) findViewById(R.id.screen_title_lbl);
        toolbarTitle.setText(productName);

        // The map fragment retains its instance, so it is added only once.
        if (savedInstanceState == null) {
            ProductMap productMap = getIntent().getParcelableExtra(ProductMapFragment.EXTRA_PRODUCT_MAP);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.screen_content, ProductMapFragment.newInstance(productMap, productName))
                    .commit();
        }
    }

    @Override
    public void setCurrentToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is shown by screen_title_lbl, so the action bar's own title is hidden to
            // avoid showing it twice.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through the same back handling as the device key rather than starting a
                // parent screen.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

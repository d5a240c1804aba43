/*
 * Displays one product's location on a clustered map, using a ProductMap and a title passed
 * through newInstance. onCreate reads the arguments and retains the instance. onCreateView
 * configures the map, places a single titled marker and centres the camera on it.
 */
package com.garrinia.levoyage.ui.fragment.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.model.ProductMap;

public class ProductMapFragment extends SupportMapFragment {

    public static final String EXTRA_PRODUCT_MAP = "ARG_PRODUCT_MAP";
    public static final String EXTRA_PRODUCT_NAME = "ARG_PRODUCT_NAME";


    private GoogleMap map;
    private ProductMap mProductMap;
    private String mProductTitle;

    public static ProductMapFragment newInstance(ProductMap pProductMap, String pProductTitle) {
        ProductMapFragment fragment = new ProductMapFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PRODUCT_MAP, pProductMap);
        args.putString(EXTRA_PRODUCT_NAME, pProductTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the fields across configuration changes, because onCreate
        // is not run again for a retained fragment.
        setRetainInstance(true);

        if (getArguments() != null) {
            // Setting the class loader lets the bundle rebuild the ProductMap parcelable.
            getArguments().setClassLoader(ProductMap.class.getClassLoader());
            mProductMap = getArguments().getParcelable(ProductMapFragment.EXTRA_PRODUCT_MAP);
            mProductTitle = getArguments().getString(ProductMapFragment.EXTRA_PRODUCT_NAME);
        }

        getFragmentManager();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The map is checked for null before each use here, so a missing map leaves only the bare
        // view.
        map = getExtendedMap();

        if (map != null) {
            // Clustering groups nearby markers, uses a cluster size of 96 and adds markers
            // dynamically.
            ClusteringSettings mClusteringSettings = new ClusteringSettings().enabled(true).addMarkersDynamically(true).clusterSize(96);
            map.setClustering(mClusteringSettings);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.getUiSettings().setZoomControlsEnabled(true);
            map.getUiSettings().setZoomGesturesEnabled(true);
        }

        MarkerOptions mMarkerOpt = new MarkerOptions();

        // A longitude of exactly 0, whether parsed or left at the default, means no marker. Any
        // exception here, including one from a null mProductMap, is caught and leaves the map
        // unmarked.
        double longitude = 0.00;
        try {
            longitude = Double.parseDouble(mProductMap.longitude);
        } catch (Exception e) {
            // missing or unparsable longitude: no marker is shown
        }

        if (longitude != 0.00 && map != null) {
            LatLng coordinates = new LatLng(mProductMap.latitude, longitude);
            BitmapDescriptor mBitmapMarker = BitmapDescriptorFactory.fromResource(R.drawable.pinscarto);
            map.addMarker(mMarkerOpt.icon(mBitmapMarker).position(coordinates).title(mProductTitle));
            // Moves the camera immediately, without animation, to zoom level 14 centred on the
            // marker.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 14));
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the product and title alongside the map's own state.
        outState.putParcelable(EXTRA_PRODUCT_MAP, mProductMap);
        outState.putString(EXTRA_PRODUCT_NAME, mProductTitle);
    }


}

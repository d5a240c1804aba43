/*
 * Shows a product image grid inflated from the layout of one Template and loads either three or
 * six image URLs into it, reporting taps to the host activity. newInstance packs the template, the
 * visible URL array, the count and a full URL array into the arguments. onCreate reads them back,
 * or reads the saved state that onSaveInstanceState writes under the same four keys. After
 * onViewCreated finds the ImageViews, onActivityCreated loads each image, tags the view with its
 * URL and registers this fragment as click listener. onClick then hands the tapped URL and the
 * full array to the activity's ProductTemplateContract.
 */
package com.garrinia.levoyage.ui.fragment.product;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.util.ImageLoaderUtils;

public class ProductTemplateFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * These four keys are shared by newInstance, onCreate and onSaveInstanceState, so a change
	 * here changes both the arguments and the saved state.
	 */
	static final String EXTRA_TEMPLATE = "com.garrinia.levoyage.ui.fragment.postlogin.EXTRA_TEMPLATE";
	static final String EXTRA_SLIDE_SHOW = "EXTRA_SLIDE_SHOW";
	static final String EXTRA_SLIDE_SHOW_SIZE = "EXTRA_SLIDE_SHOW_SIZE";
	/**
	 * Despite its name, this key stores the full URL array, which is passed on unchanged in
	 * onClick.
	 */
	static final String EXTRA_PRODUCT_SLIDE_SHOW_INIT_POSITION = "EXTRA_PRODUCT_SLIDE_SHOW_INIT_POSITION";

	private Template mExtraTemplate;

	private ImageView mImage1;
	private ImageView mImage2;
	private ImageView mImage3;
	private ImageView mImage4;
	private ImageView mImage5;
	private ImageView mImage6;
	private String[] mImgUrl;
	/**
	 * Only compared with 3: above 3, six views are used, otherwise three. When it is above 3,
	 * mImgUrl needs at least six entries, otherwise indexing up to mImgUrl[5] throws.
	 */
	private int mCount;
	private String[] mImgAllUrl;

	private ProductTemplateContract mContract;

	/**
	 * The host activity must implement ProductTemplateContract, which onAttach checks. With count
	 * 4 or more, the chosen layout must contain all six image ids.
	 */
	public static ProductTemplateFragment newInstance(Template template, String[] pImgUrl, int count, String[] pAllImgUrl) {
		Bundle arguments = new Bundle();
		arguments.putSerializable(EXTRA_TEMPLATE, template);
		arguments.putStringArray(EXTRA_SLIDE_SHOW, pImgUrl);
		arguments.putInt(EXTRA_SLIDE_SHOW_SIZE, count);
		arguments.putStringArray(EXTRA_PRODUCT_SLIDE_SHOW_INIT_POSITION, pAllImgUrl);
		ProductTemplateFragment fragment = new ProductTemplateFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity is kept as the click target, and a failed cast is rethrown with a
			// message naming the required interface.
			mContract = (ProductTemplateContract) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement ProductTemplateContract.");
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Saved state wins over the arguments because onSaveInstanceState writes the same four
		// keys.
		if (savedInstanceState != null) {
			arguments = savedInstanceState;
		}
		mExtraTemplate = (Template) arguments.getSerializable(EXTRA_TEMPLATE);
		mImgUrl = arguments.getStringArray(EXTRA_SLIDE_SHOW);
		mCount = arguments.getInt(EXTRA_SLIDE_SHOW_SIZE);
		mImgAllUrl = arguments.getStringArray(EXTRA_PRODUCT_SLIDE_SHOW_INIT_POSITION);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mExtraTemplate must be non-null here; it comes from the arguments or the saved state
		// read in onCreate.
		return inflater.inflate(mExtraTemplate.layoutId, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mImage1 = view.findViewById(R.id.product_image1);
		mImage2 = view.findViewById(R.id.product_image2);
		mImage3 = view.findViewById(R.id.product_image3);
		// Views 4 to 6 are looked up only when mCount is above 3; otherwise they stay null and are
		// never touched later.
		if(mCount>3) {
			mImage4 = view.findViewById(R.id.product_image4);
			mImage5 = view.findViewById(R.id.product_image5);
			mImage6 = view.findViewById(R.id.product_image6);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so the ImageViews are already assigned.
		ImageLoaderUtils.loadMediaBitmap(mImgUrl[0], mImage1);
		// The tag holds the URL so onClick can tell which image was tapped.
		mImage1.setTag(mImgUrl[0]);
		ImageLoaderUtils.loadMediaBitmap(mImgUrl[1], mImage2);
		mImage2.setTag(mImgUrl[1]);
		ImageLoaderUtils.loadMediaBitmap(mImgUrl[2], mImage3);
		mImage3.setTag(mImgUrl[2]);
		if(mCount>3) {
			ImageLoaderUtils.loadMediaBitmap(mImgUrl[3], mImage4);
			mImage4.setTag(mImgUrl[3]);
			ImageLoaderUtils.loadMediaBitmap(mImgUrl[4], mImage5);
			mImage5.setTag(mImgUrl[4]);
			ImageLoaderUtils.loadMediaBitmap(mImgUrl[5], mImage6);
			mImage6.setTag(mImgUrl[5]);
		}
		mImage1.setOnClickListener(this);
		mImage2.setOnClickListener(this);
		mImage3.setOnClickListener(this);
		if(mCount>3) {
			mImage4.setOnClickListener(this);
			mImage5.setOnClickListener(this);
			mImage6.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		String path = (String) view.getTag();
		// A view without a String tag is ignored.
		if(path != null) {
			mContract.onProductImageClick(mImgAllUrl, path);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(EXTRA_TEMPLATE, mExtraTemplate);
		outState.putStringArray(EXTRA_SLIDE_SHOW, mImgUrl);
		outState.putInt(EXTRA_SLIDE_SHOW_SIZE, mCount);
		outState.putStringArray(EXTRA_PRODUCT_SLIDE_SHOW_INIT_POSITION, mImgAllUrl);
	}

	/**
	 * Each constant selects one product layout, which onCreateView inflates.
	 */
	public enum Template {
		T1(R.layout.fragment_product_template1),
		T2(R.layout.fragment_product_template2),
		T3(R.layout.fragment_product_template3),
		T4(R.layout.fragment_product_template4),
		T5(R.layout.fragment_product_template5);

		int layoutId;

		Template(int layoutId) {
			this.layoutId = layoutId;
		}
	}

	public interface ProductTemplateContract {
		void onProductImageClick(String[] pImgUrls, String url);
	}
}

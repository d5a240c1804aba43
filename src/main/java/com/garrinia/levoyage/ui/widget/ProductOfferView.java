/*
 * Fills one inflated offer card from a Booking: a numbered heading, the duration label, a price
 * line with the price span styled bold, and an optional reference price. setOffer writes all
 * labels and keeps the Booking so getOffer can return it, while the getters give callers the
 * heading label and the state view.
 */
package com.garrinia.levoyage.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.network.result.FormatedOffers;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.StringUtils;

public class ProductOfferView extends FrameLayout {

    private TextView mOfferNumberLbl;
    private TextView mOfferDurationLbl;
    private TextView mOfferPriceLbl;
    private TextView mOfferRefLbl;
    private View mLayoutState;
    private FormatedOffers.Booking mOffer;

    public TextView getmOfferNumberLbl() {
        return mOfferNumberLbl;
    }

    public View getmLayoutState() {
        return mLayoutState;
    }

    public ProductOfferView(Context context) {
        this(context, null);
    }

    public ProductOfferView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this FrameLayout, so the layout's views become its children and the
        // findViewById calls below resolve inside it.
        View view = inflater.inflate(R.layout.view_offer, this, true);
        mOfferNumberLbl = (TextView) view.findViewById(R.id.product_offer_number_lbl);
        mOfferDurationLbl = (TextView) view.findViewById(R.id.product_offer_duration_lbl);
        mOfferPriceLbl = (TextView) view.findViewById(R.id.product_offer_price_lbl);
        mOfferRefLbl = (TextView) view.findViewById(R.id.product_offer_ref_lbl);
        mLayoutState = view.findViewById(R.id.layout_state);
    }

    public void setOffer(FormatedOffers.Booking offer, int pPosition) {
        mOffer = offer;

        String offerStr = IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_text_offer, getContext());
        // Position is zero-based, so position 0 shows the offer label followed by 1.
        mOfferNumberLbl.setText(offerStr + (pPosition + 1));
        mOfferDurationLbl.setText(offer.label);

        String priceTitle;
        String refTitle;
        // A case-sensitive match on Pers picks the per-person wording; any other price type takes
        // the per-housing wording.
        if (offer.minPrice.priceType.contains("Pers")) {
            priceTitle = IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_text_vp_price_person, getContext());
            refTitle = IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_text_retail_price_person, getContext());
        } else {
            priceTitle = IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_text_vp_price_housing, getContext());
            refTitle = IceFoxUtils.getString(R.string.mob_voyage_catalog_fp_text_retail_price_housing, getContext());
        }

        // The fetched title serves as the format pattern, so it must hold one specifier for the
        // formatted price; a price string that Float.parseFloat cannot read throws
        // NumberFormatException out of setOffer.
        mOfferPriceLbl.setText(String.format(
                priceTitle,
                StringUtils.formatPrice(Float.parseFloat(offer.minPrice.price))));

        String strPrice = StringUtils.formatPrice(Float.parseFloat(offer.minPrice.price));
        String strAll = mOfferPriceLbl.getText().toString();
        // Locates the formatted price inside the full label so that only this span gets the
        // PriceBold style; indexOf gives the first match, or -1 when the price text is absent.
        int iPriceIndex = strAll.indexOf(strPrice);

        StringUtils.boldColorSizeTextView(mOfferPriceLbl, strAll, iPriceIndex, strPrice.length(), R.style.PriceBold);

        // The reference price shows only when fullPrice exists and is strictly greater than price:
        // 120 against 99 shows it, 99 against 99 hides it.
        if (offer.minPrice.fullPrice != null && !(Float.parseFloat(offer.minPrice.fullPrice) <= Float.parseFloat(offer.minPrice.price))) {
            mOfferRefLbl.setVisibility(VISIBLE);
            mOfferRefLbl.setText(String.format(
                    refTitle,
                    StringUtils.formatPrice(Float.parseFloat(offer.minPrice.fullPrice))
            ));
        } else {
            // INVISIBLE rather than GONE keeps the row's height the same whether or not a
            // reference price shows.
            mOfferRefLbl.setVisibility(INVISIBLE);
        }
    }

    public FormatedOffers.Booking getOffer() {
        return mOffer;
    }
}

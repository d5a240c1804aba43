package com.garrinia.levoyage.util;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class StringUtils {

    /**
     * Setup a colored string to TextView
     *
     * @param view    textView
     * @param colored colored text
     * @param color   color for text
     */
    public static void addStringColoredToTextView(TextView view, String colored, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(view.getText().toString());

        int indexStartColor = builder.length();
        builder.append(colored);
        int indexEndColor = builder.length();
        builder.setSpan(new ForegroundColorSpan(color), indexStartColor, indexEndColor, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setText(builder);
    }

    public static void coloreSubStringToTextView(TextView textView, int indexStartColor, int indexEnd, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText().toString());
        builder.setSpan(new ForegroundColorSpan(textView.getContext().getResources().getColor(color)), indexStartColor, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    public static void boldColorTextView(TextView textView, String texte, int indexStart, int longueurTexte) {
        SpannableStringBuilder builder = new SpannableStringBuilder(texte);

        builder.setSpan(new StyleSpan(Typeface.BOLD), indexStart, indexStart + longueurTexte, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    public static void boldColorTextView(TextView textView, String texte, int indexStart, int longueurTexte, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(texte);

        builder.setSpan(new StyleSpan(Typeface.BOLD), indexStart, indexStart + longueurTexte, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(textView.getContext().getResources().getColor(color)),
                indexStart, indexStart + longueurTexte, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);

    }

    public static void boldColorSizeTextView(TextView textView, String texte, int indexStart, int longueurTexte, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(texte);

        builder.setSpan(new TextAppearanceSpan(textView.getContext(), color),
                indexStart, indexStart + longueurTexte, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    /**
     * Surround the text with an hyperlink effect
     *
     * @param tv          TextView whose whole text becomes the link
     * @param hexaDecimal - the color resource we want to affect to the text to be link
     */
    public static void makeTextViewHyperlink(TextView tv, int hexaDecimal) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(tv.getText());
        tv.setLinkTextColor(tv.getContext().getResources().getColor(hexaDecimal));

        ssb.setSpan(new URLSpan("#"), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    public static void addClickableText(TextView tv, String txt, int hexaDecimal, ClickableSpan clickableSpan) {
        int start = tv.getText().toString().length() + 1;
        SpannableStringBuilder ssb = new SpannableStringBuilder(tv.getText() + " " + txt);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        if (hexaDecimal != 0) {
            tv.setLinkTextColor(tv.getContext().getResources().getColor(hexaDecimal));
        }
        ssb.setSpan(clickableSpan, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Transform a price (float) to a specific format (according to a Locale), ie:
     * formatPrice(100) [FR] -> 100 €
     * formatPrice(100.5) [US] -> $100.50
     *
     * @param pPrice for format
     * @return string
     */
    public static String formatPrice(float pPrice) {
        Locale countryLocal = Locale.getDefault();
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(countryLocal);
        Currency currencyfr_FR = Currency.getInstance(countryLocal);

        if (!String.valueOf(pPrice).endsWith(".0")) {
            currencyFormat.setMinimumFractionDigits(2);
        } else {
            currencyFormat.setMinimumFractionDigits(0);
        }
        DecimalFormatSymbols dfs = ((DecimalFormat) currencyFormat).getDecimalFormatSymbols();
        ((DecimalFormat) currencyFormat).setDecimalFormatSymbols(dfs);
        dfs.setCurrency(currencyfr_FR);

        return currencyFormat.format(pPrice);
    }

    /**
     * Make a text clickable (with color and underline).
     *
     * @param textView      TextView containing text which contains html link.
     * @param htmlStrToLink HTML text to show with link
     * @param pClickableSpan the span to make the text clickable
     */
    public static void makeTextClickable(TextView textView, String htmlStrToLink,
                                          ClickableSpan pClickableSpan) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence sequence = Html.fromHtml(htmlStrToLink);

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);

        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        if ((urls != null) && urls.length > 0) {
            int start = strBuilder.getSpanStart(urls[0]);
            int end = strBuilder.getSpanEnd(urls[0]);
            int flags = strBuilder.getSpanFlags(urls[0]);
            strBuilder.removeSpan(urls[0]);
            strBuilder.setSpan(pClickableSpan, start, end, flags);
        }

        textView.setText(strBuilder, TextView.BufferType.SPANNABLE);


    }

    /**
     * Extract the from an occurence defined by the nbFrom given (i.e. extractNthOccurrence("Hello world! Hello !", 'l', 3) = "ld! Hello !"
     *
     * @param str    string to search in
     * @param carac  character to look for
     * @param nbFrom occurrence number to start from
     * @return the substring starting at that occurrence
     */
    public static String extractNthOccurrence(String str, char carac, int nbFrom) {
        int pos = 0;
        int nb = 0;
        for (int i = 0; ((i < str.length()) && (nb < nbFrom)); i++) {
            if (str.charAt(i) == carac) {
                nb++;
                pos = i;
            }
        }
        return str.substring(pos);
    }

    /**
     * Format a string with given args and deal exception
     *
     * @param pString instant format
     * @param args    arguments
     * @return formatted string
     */
    public static String formatSafe(String pString, Object... args) {
        try {
            pString = String.format(pString, args);
        } catch (Exception e) {
        }
        return pString;
    }

    /**
     * Replacend for the String.substring method to avoid indexOutOfBounds
     *
     * @param pString substring parameter
     * @param pStart  substring parameter
     * @param pEnd    substring parameter
     * @return substring result
     */
    public static String subStringSafe(String pString, int pStart, int pEnd) {
        String ret = pString;
        if (TextUtils.isEmpty(pString)) {
            ret = "";
        } else {
            if (pStart >= 0 && pStart <= pEnd && pEnd <= pString.length()) {
                ret = pString.substring(pStart, pEnd);
            }
        }
        return ret;
    }

    public static String rightTrim(String string) {
        return string.replaceAll("\\s+$", "");
    }

    public static String leftTrim(String string) {
        return string.replaceAll("^\\s+", "");
    }

    public static String leftAndRightTrim(String string) {
        return rightTrim(leftTrim(string));
    }

    public static boolean isNumeric(String pString) {
        boolean isNumeric;
        try {
            Double.parseDouble(pString);
            isNumeric = true;
        } catch (NumberFormatException nfe) {
            isNumeric = false;
        }
        return isNumeric;
    }

    public static int countMatches(String str, String sub) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(sub)) {
            return 0;
        }
        int count = 0;
        int idx = 0;
        while ((idx = str.indexOf(sub, idx)) != -1) {
            count++;
            idx += sub.length();
        }
        return count;
    }
}

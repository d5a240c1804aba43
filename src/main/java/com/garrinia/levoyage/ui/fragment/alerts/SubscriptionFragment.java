/*
 * Shows a sign-up form and registers a member with the service. On view creation it loads the
 * registration rules for the current site into mRegistrationInfos, binds the fields and applies
 * per-site length limits and visibility. The validate button runs a fixed chain: hide errors,
 * check for empty fields, then the age, email and password rules, then the CGV box, then
 * MemberDataSource.subscribe, whose SubscribeCallbacks map the service reply onto the error
 * labels. The Facebook button opens a session whose profile fills the form. mDateSelected is
 * shared by the date picker, the Facebook fill and validation, and the host activity must
 * implement SubscriptionContract.
 */
package com.garrinia.levoyage.ui.fragment.alerts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.activeandroid.util.Log;
import com.atinternet.tag.ATParams;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.datasource.ParametersDataSource;
import com.garrinia.levoyage.model.RegistrationInfos;
import com.garrinia.levoyage.network.callback.ServiceCallback;
import com.garrinia.levoyage.network.result.SubscribeResult;
import com.garrinia.levoyage.network.result.WsResultConstants;
import com.garrinia.levoyage.ui.fragment.FacebookFragment;
import com.garrinia.levoyage.util.DateUtils;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.LocaleUtils;
import com.garrinia.levoyage.util.LogUtils;
import com.garrinia.levoyage.util.StringUtils;
import com.garrinia.levoyage.util.XitiUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class SubscriptionFragment extends FacebookFragment {

    /**
     * Civility codes sent to the service. A checked female button sends CIVILITY_MME and anything
     * else sends CIVILITY_MR; the empty-field check guarantees one button is checked first.
     */
    private static final int CIVILITY_MR = 1;
    private static final int CIVILITY_MME = 2;

    static final String TAG = SubscriptionFragment.class.getSimpleName();

    /**
     * Host activity, set in onAttach and cleared in onDetach; used for the CGV and privacy links
     * and to report a finished registration.
     */
    private SubscriptionContract mContract;

    /**
     * Per-site registration rules. Every use checks for null, and when they are absent the
     * birthday, email and password rules are skipped and the form keeps its layout defaults.
     */
    private RegistrationInfos mRegistrationInfos;

    private View btnFacebookConnect;

    // UI References
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mEmail;
    private EditText mPassword;
    private CheckBox mCGV;
    private TextView mCgvLbl;
    private TextView mBirthdayLabel;
    /**
     * Birth date sent on subscribe. It starts at the current moment and is replaced by the date
     * picker or the Facebook birthday. It also seeds the picker's initial year, month and day.
     */
    private Calendar mDateSelected = Calendar.getInstance();
    private CheckBox mCnilCb;

    // UI Errors
    private TextView mGenderError;
    private TextView mFirstNameError;
    private TextView mLastNameError;
    private TextView mBirthdayError;
    private TextView mEmailError;
    private TextView mPasswordError;
    private TextView mCGVError;
    private RadioButton rdbMale;
    private RadioButton rdbFemale;

    public static SubscriptionFragment newInstance() {
        return new SubscriptionFragment();
    }

    @Override
    public String getActionBarTitle(Context context) {
        return IceFoxUtils.getString(R.string.mob_voyage_prelogin_subscribe_title_subscribe, context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is what enforces the contract. The exception is logged and rethrown, so
            // attaching to an activity without SubscriptionContract fails at once instead of later
            // on a link click.
            mContract = (SubscriptionContract) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "Activity must implements SubscriptionContract interface");
            throw e;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscription, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // XITI Page
        XitiUtils.sendXitiPage(getRequestContext(), "Formulaire", XitiUtils.XitiLevel.LV1);

        // Get siteId to know if birthDate is mandatory, and the min date of birthDate
        final int siteId = LocaleUtils.getSiteId(LocaleUtils.getFullLocale());
        // Fetched before the views are configured, because the date-picker listener,
        // setSpecificViewsForSiteId and every check read it.
        mRegistrationInfos = ParametersDataSource.getRegistrationInfos(siteId);

        // UI Initialisation
        mFirstName = (EditText) view.findViewById(R.id.subscription_first_name_txt);
        mLastName = (EditText) view.findViewById(R.id.subscription_last_name_txt);
        mEmail = (EditText) view.findViewById(R.id.subscription_email_txt);
        mPassword = (EditText) view.findViewById(R.id.subscription_password_txt);
        mCGV = (CheckBox) view.findViewById(R.id.subscription_cgv_cb);
        mCgvLbl = (TextView) view.findViewById(R.id.subscription_cgv_lbl);
        mCnilCb = (CheckBox) view.findViewById(R.id.subscription_cnil_cb);
        mPassword.setTypeface(Typeface.DEFAULT);

        // Date of birth click
        mBirthdayLabel = ((TextView) view.findViewById(R.id.subscription_birthday_lbl));
        mBirthdayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens on mDateSelected. Its month is zero-based, and
                // GregorianCalendar takes it the same way, so no shift is needed. The chosen date
                // is shown in the device's short date format.
                DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        mDateSelected = new GregorianCalendar(year, month, day);
                        Date date = mDateSelected.getTime();
                        java.text.DateFormat pattern = android.text.format.DateFormat.getDateFormat(getActivity());
                        String dateString = pattern.format(date);
                        setBirthDayText(dateString);
                    }
                },
                        mDateSelected.get(Calendar.YEAR),
                        mDateSelected.get(Calendar.MONTH),
                        mDateSelected.get(Calendar.DAY_OF_MONTH));

                // Set max date for the date of birth
                if (mRegistrationInfos != null) {
                    // birthDayMinValue is the latest allowed birth date, so it caps the picker.
                    // checkBirthDay applies the same limit again at validation, which also catches
                    // dates set through Facebook.
                    long maxDate = DateUtils.stringToDate(mRegistrationInfos.birthDayMinValue).getTime();
                    dpd.getDatePicker().setMaxDate(maxDate);
                }

                dpd.show();
            }
        });

        // Validate btn
        view.findViewById(R.id.subscribption_validate_btn).setOnClickListener(new OnSubscribeBtnClickListener());

        // FB button
        btnFacebookConnect = view.findViewById(R.id.subscription_facebook_btn);
        btnFacebookConnect.setOnClickListener(new OnFacebookFillClickListener());

        // UI Initialisation: error
        rdbMale = (RadioButton) view.findViewById(R.id.subscription_gender_male_rdb);
        rdbFemale = (RadioButton) view.findViewById(R.id.subscription_gender_female_rdb);
        mGenderError = (TextView) view.findViewById(R.id.subscription_gender_error_lbl);
        mFirstNameError = (TextView) view.findViewById(R.id.subscription_first_name_error_lbl);
        mLastNameError = (TextView) view.findViewById(R.id.subscription_last_name_error_lbl);
        mBirthdayError = (TextView) view.findViewById(R.id.subscription_birthday_error_lbl);
        mEmailError = (TextView) view.findViewById(R.id.subscription_email_error_lbl);
        mPasswordError = (TextView) view.findViewById(R.id.subscription_password_error_lbl);
        mCGVError = (TextView) view.findViewById(R.id.subscription_cgv_error_lbl);

        // Set the cnil link
        TextView txtCnil = (TextView) view.findViewById(R.id.subscription_cnil_lbl);
        StringUtils.makeTextClickable(txtCnil, IceFoxUtils.getString(R.string.mob_voyage_prelogin_subscribe_text_legal_cnil, getActivity()),
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        mContract.showPrivacy();
                    }
                });

        // Set views according used siteID
        setSpecificViewsForSiteId();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment no longer holds the activity.
        mContract = null;
    }

    /**
     * Set views according to the registration infos of the region
     */
    private void setSpecificViewsForSiteId() {

        // With no rules, nothing is changed: the fields keep their layout filters, the birthday
        // and Facebook button keep their layout visibility, and the CGV label gets no clickable
        // text.
        if (mRegistrationInfos != null) {

            // Set the max size for first name
            InputFilter[] filterArray = new InputFilter[1];
            // setFilters replaces every existing filter with this single length limit, so input
            // beyond firstNameMaxLength characters is refused while typing.
            filterArray[0] = new InputFilter.LengthFilter(mRegistrationInfos.firstNameMaxLength);
            mFirstName.setFilters(filterArray);

            // Set the max size for last name
            filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(mRegistrationInfos.lastNameMaxLength);
            mLastName.setFilters(filterArray);

            // Date of birth and cgv format according the age min
            String cgvText;
            // The birthday row and the CGV wording depend on the same flag. Without a birthday the
            // label uses the cgv18 string in place of the default CGV string.
            if (mRegistrationInfos.showBirthDate) {
                mBirthdayLabel.setVisibility(View.VISIBLE);
                cgvText = IceFoxUtils.getString(R.string.mob_voyage_prelogin_subscribe_text_cgv, getActivity());

            } else {
                mBirthdayLabel.setVisibility(View.GONE);
                cgvText = IceFoxUtils.getString(R.string.mob_voyage_prelogin_subscribe_text_cgv18, getActivity());
            }
            StringUtils.makeTextClickable(mCgvLbl, cgvText, new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    mContract.showCgv();
                }
            });

            // Facebook
            if (mRegistrationInfos.showFacebook) {
                btnFacebookConnect.setVisibility(View.VISIBLE);
            } else {
                btnFacebookConnect.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Check that no field is empty
     */
    private boolean checkEmptyFields(String firstName,
                                     String lastName,
                                     String email,
                                     String password,
                                     String birthDay) {
        // Every check runs even after a failure, so all empty fields show their errors at once.
        boolean result = true;

        // Check FirstName
        if (TextUtils.isEmpty(firstName)) {
            mFirstNameError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_firstname_empty));
            mFirstNameError.setVisibility(View.VISIBLE);
            result = false;
        }

        // Check LastName
        if (TextUtils.isEmpty(lastName)) {
            mLastNameError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_lastname_empty));
            mLastNameError.setVisibility(View.VISIBLE);
            result = false;
        }

        // Check Birthday
        if (mRegistrationInfos != null && mRegistrationInfos.showBirthDate && TextUtils.isEmpty(birthDay)) {
            mBirthdayError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_dateofbirth_empty));
            mBirthdayError.setVisibility(View.VISIBLE);
            result = false;
        }

        // Check Email
        if (TextUtils.isEmpty(email)) {
            mEmailError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_email_empty));
            mEmailError.setVisibility(View.VISIBLE);
            result = false;
        }

        // Check Password
        if (TextUtils.isEmpty(password)) {
            mPasswordError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_password_empty));
            mPasswordError.setVisibility(View.VISIBLE);
            result = false;
        }

        // Check Female or Male
        if (!rdbFemale.isChecked() && !rdbMale.isChecked()) {
            mGenderError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_gender_empty));
            mGenderError.setVisibility(View.VISIBLE);
            result = false;
        }
        return result;
    }

    /**
     * Reset all the views of error
     */
    private void resetError() {
        // Only visibility is reset and the texts stay. Checks only ever show labels, so this must
        // run before each validation pass to clear errors left from the previous attempt.
        mGenderError.setVisibility(View.GONE);
        mFirstNameError.setVisibility(View.GONE);
        mLastNameError.setVisibility(View.GONE);
        mBirthdayError.setVisibility(View.GONE);
        mEmailError.setVisibility(View.GONE);
        mPasswordError.setVisibility(View.GONE);
        mCGVError.setVisibility(View.GONE);
    }

    /**
     * Check if the user have the minimum age if there is a rule
     */
    private boolean checkBirthDay(Calendar dateSelected) {
        // Accepts by default when there are no rules or the birthday is hidden.
        boolean result = false;

        // If BirthDate is mandatory
        if (null != mRegistrationInfos && mRegistrationInfos.showBirthDate){

            long maxDate = DateUtils.stringToDate(mRegistrationInfos.birthDayMinValue).getTime();
            Calendar maxBirthDay = Calendar.getInstance();
            maxBirthDay.setTimeInMillis(maxDate);

            // minimum age not respected
            if (mBirthdayError.getVisibility() == View.GONE && dateSelected.compareTo(maxBirthDay) == 1) {
                mBirthdayError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_dateofbirth_minimum));
                mBirthdayError.setVisibility(View.VISIBLE);
                return false;
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Check that the email matches the country regex
     */
    private boolean checkEmail(String email) {
        boolean result = true;

        if (mRegistrationInfos != null) {
            // The site regex is compiled on every call, and matches() requires the whole address
            // to fit, not just a part of it.
            Pattern pattern = Pattern.compile(mRegistrationInfos.emailRegex);

            // Check if the email respect the country regex
            if (!pattern.matcher(email).matches()) {
                mEmailError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_email_wrong_format));
                mEmailError.setVisibility(View.VISIBLE);
                result = false;
            }
        }
        return result;
    }

    /**
     * Check that the password matches the condition set by the country
     * and does not contain the first or last name
     */
    private boolean checkPassword(String password, String firstName, String lastName) {
        boolean result = true;

        if (mRegistrationInfos != null) {

            // Check if the password respect the country regex
            Pattern pattern = Pattern.compile(mRegistrationInfos.passwordRegex);
            // Besides the site regex, the password must not contain the first or last name,
            // ignoring case. For example, "Marie2024!" with first name "marie" becomes
            // "MARIE2024!", which contains "MARIE", so it is rejected. This relies on the
            // empty-field check running first: contains("") is always true, so an empty name would
            // reject every password.
            if (!pattern.matcher(password).matches() ||
                    password.toUpperCase(Locale.getDefault()).contains(firstName.toUpperCase(Locale.getDefault())) ||
                    password.toUpperCase(Locale.getDefault()).contains(lastName.toUpperCase(Locale.getDefault()))) {
                mPasswordError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_password_wrong_format));
                mPasswordError.setVisibility(View.VISIBLE);
                result = false;
            }
        }
        return result;
    }

    private void subscribe(int siteId, int civility, String firstName, String lastName, String birthDate, String email,
                           String password, boolean crmOptin) {

        // A new callback object is made per attempt and wraps the current activity. Its success
        // and error handlers are handed to the data source along with this fragment.
        SubscribeCallbacks callback = new SubscribeCallbacks(getActivity());

        MemberDataSource.subscribe(siteId, civility, firstName, lastName, birthDate, email, password, crmOptin,
                callback.getOnSuccess(), callback.getOnError(), this);
    }

    /**
     * Re-reads email and password from the fields at the moment of success and hands them to the
     * host activity.
     */
    private void showConfirmationRegistration() {
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();
        mContract.onSubscriptionComplete(email, password);
    }

    /**
     * Callback activated when FB is connected
     */
    @Override
    protected void onFacebookSessionOpened(final Session session) {

        // Asks for the signed-in user's profile asynchronously. The callback fills only the fields
        // Facebook returned and leaves the others as the user typed them.
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

            @Override
            public void onCompleted(GraphUser user, Response response) {

                if (user != null) {

                    // Set the user name
                    if (user.getFirstName() != null) {
                        mFirstName.setText(user.getFirstName());
                    }
                    if (user.getLastName() != null) {
                        mLastName.setText(user.getLastName());
                    }
                    if (user.getProperty("email") != null) {
                        mEmail.setText(user.getProperty("email").toString());
                    }
                    if (user.getProperty("gender") != null) {
                        // Only the exact value "male" selects the male button. Any other non-null
                        // gender selects female.
                        if (user.getProperty("gender").equals("male")) {
                            rdbMale.setChecked(true);
                        } else {
                            rdbFemale.setChecked(true);
                        }
                    }

                    // Set the birthday
                    if (user.getBirthday() != null) {
                        try {
                            // Facebook gives the birthday as month/day/year. For example,
                            // "03/15/1990" parses to 15 March 1990, is shown in the device date
                            // format and becomes mDateSelected, so validation and the service see
                            // the same date.
                            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                            Date date = format.parse(user.getBirthday());

                            java.text.DateFormat pattern = android.text.format.DateFormat.getDateFormat(getActivity());
                            setBirthDayText(pattern.format(date));

                            mDateSelected = Calendar.getInstance();
                            mDateSelected.setTime(date);
                        } catch (ParseException e) {
                            // On a parse failure the raw text is shown but mDateSelected keeps its
                            // previous value. The label then counts as filled, while the date sent
                            // is the old one.
                            setBirthDayText(user.getBirthday());
                        }
                    }
                }

                // Close the session
                if (response.getError() != null) {
                    LogUtils.logError("FB", response.getError().getErrorMessage());
                }
                // The session is closed and its token cleared after every reply, even when the
                // user is null or an error came back. Each press of the Facebook button therefore
                // opens a new session.
                session.closeAndClearTokenInformation();
            }
        });
        request.executeAsync();
    }

    /**
     * Set the birthday and change the color of the text.
     */
    private void setBirthDayText(String text) {

        mBirthdayLabel.setText(text);
        // Any text set here, whether from the picker or from Facebook, is shown in black.
        mBirthdayLabel.setTextColor(getResources().getColor(R.color.black));
    }

    /*
     ********************************************************************************
	 ** INNER CLASS
	 *******************************************************************************/

    private class SubscribeCallbacks extends ServiceCallback<SubscribeResult> {

        public SubscribeCallbacks(Context context) {
            super(context);
            // Called before any request runs, so it is in place for this attempt's failures. Field
            // errors are then shown only through the labels below.
            desactivateErrorAlertOnFail();
        }

        @Override
        public void onRequestSuccess(final SubscribeResult pResponse) {

            // On success nothing else is checked and the host activity takes over. Any other
            // result code falls through to the label mapping.
            if (pResponse.result == WsResultConstants.SUCCESS) {
                showConfirmationRegistration();

            } else {

                // Known codes get a fixed message. A too-long or too-short email reuses the "email
                // empty" text, and the three birthday format or presence codes share one message.
                // Unlisted codes set no label here.
                switch (pResponse.result) {
                    case SubscribeResult.EMAIL_EXISTING:
                        mEmailError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_email_already_exist));
                        mEmailError.setVisibility(View.VISIBLE);
                        break;
                    case SubscribeResult.EMAIL_INVALID_FORMAT:
                        mEmailError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_email_wrong_format));
                        mEmailError.setVisibility(View.VISIBLE);
                        break;

                    case SubscribeResult.EMAIL_INVALID_LENGTH:
                        mEmailError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_email_empty));
                        mEmailError.setVisibility(View.VISIBLE);
                        break;

                    case SubscribeResult.BIRTHDATE_INVALID_FORMAT:
                    case SubscribeResult.BIRTHDATE_IS_REQUIRED:
                    case SubscribeResult.BIRTHDATE_INVALID_DATE:
                        mBirthdayError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_dateofbirth_empty));
                        mBirthdayError.setVisibility(View.VISIBLE);
                        break;

                    case SubscribeResult.BIRTHDATE_TOO_YOUNG:
                        mBirthdayError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_dateofbirth_minimum));
                        mBirthdayError.setVisibility(View.VISIBLE);
                        break;
                }


                // Show error messages
                HashMap<String, String> msgKeys = new HashMap<String, String>();
                // Field-level keys come from the reply's datas when present. When no key arrives,
                // the base class's unavailable handling runs. Keys that do arrive are applied
                // after the switch, so their text replaces any message it set for the same field.
                if (pResponse.datas != null) {
                    msgKeys = pResponse.datas.msgKeys;
                }
                if (msgKeys.isEmpty()) {
                    onServiceUnavailable();
                }
                checkMsgKeysErrors(msgKeys);
            }
        }

        private void checkMsgKeysErrors(HashMap<String, String> msgKeys) {

            if (msgKeys != null) {
                for (Map.Entry<String, String> msg : msgKeys.entrySet()) {

                    // Each value is prefixed with "mob_voyage.prelogin/" and resolved to display
                    // text. For example, a value "error_x" is looked up as
                    // "mob_voyage.prelogin/error_x".
                    String errorMsg = IceFoxUtils.format("mob_voyage.prelogin/" + msg.getValue());
                    String error = IceFoxUtils.getString(errorMsg);
                    String key = msg.getKey();

                    // Keys are matched without regard to case. A key naming no known field is
                    // ignored, and CGV has no key here.
                    if (key.equalsIgnoreCase("birthdayDate")) {
                        mBirthdayError.setVisibility(View.VISIBLE);
                        mBirthdayError.setText(error);

                    } else if (key.equalsIgnoreCase("civility")) {
                        mGenderError.setVisibility(View.VISIBLE);
                        mGenderError.setText(error);

                    } else if (key.equalsIgnoreCase("email")) {
                        mEmailError.setVisibility(View.VISIBLE);
                        mEmailError.setText(error);

                    } else if (key.equalsIgnoreCase("firstName")) {
                        mFirstNameError.setVisibility(View.VISIBLE);
                        mFirstNameError.setText(error);

                    } else if (key.equalsIgnoreCase("lastName")) {
                        mLastNameError.setVisibility(View.VISIBLE);
                        mLastNameError.setText(error);

                    } else if (key.equalsIgnoreCase("password")) {
                        mPasswordError.setVisibility(View.VISIBLE);
                        mPasswordError.setText(error);
                    }
                }
            }
        }
    }

    /**
     * Subscribe with the local data registration when click on validation
     */
    private class OnSubscribeBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // XITI
            XitiUtils.sendXitiClic(getRequestContext(),
                    "Bouton_s_inscrire", XitiUtils.XitiLevel.LV1, ATParams.clicType.navigation);

            // UI Initialisation
            String firstName = mFirstName.getText().toString();
            String lastName = mLastName.getText().toString();
            String email = mEmail.getText().toString();
            String password = mPassword.getText().toString();
            String birthDayText = mBirthdayLabel.getText().toString();
            // The empty-field check is what ensures one of the two buttons is checked, so only
            // rdbFemale needs testing here.
            int civility = rdbFemale.isChecked() ? CIVILITY_MME : CIVILITY_MR;

            // Reset all error
            resetError();

            // Check if all required field are filled
            if (checkEmptyFields(firstName, lastName, email, password, birthDayText)) {

                // Check date of birth according age rule
                boolean result = checkBirthDay(mDateSelected);
                // Check that the email match the country regex
                result &= checkEmail(email);
                // Check that the password match the country regex
                result &= checkPassword(password, firstName, lastName);

                if (result) {
                    // The CGV box is checked only after the field rules pass, so its error appears
                    // only once everything else is valid.
                    if (!mCGV.isChecked()) {
                        mCGVError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_cgv_unchecked));
                        mCGVError.setVisibility(View.VISIBLE);
                        result = false;
                    }
                    if (result) {
                        // The birthday is sent as "yyyy-MM-dd" only when the site shows it.
                        // Otherwise an empty string is sent and mDateSelected is ignored, even
                        // though it always holds a date.
                        String birthDay = "";
                        if (mRegistrationInfos != null && mRegistrationInfos.showBirthDate) {
                            birthDay = DateUtils.getFormattedDateWithPattern(mDateSelected.getTime(), "yyyy-MM-dd");
                        }

                        // The CNIL box is optional and is passed as the marketing opt-in flag.
                        subscribe(LocaleUtils.getSiteId(), civility, firstName, lastName, birthDay, email, password, mCnilCb.isChecked());
                    }
                }
            }
        }
    }

    /**
     * Try to login when clicking on the "fill with facebook" button
     */
    private class OnFacebookFillClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // XITI
            XitiUtils.sendXitiClic(getRequestContext(),
                    "Bouton_facebook_connect", XitiUtils.XitiLevel.LV1, ATParams.clicType.action);

            // Receive user info, user e-mail and birthdate
            String[] permissions = new String[]{"email", "user_birthday", "public_profile"};
            openActiveSession(SubscriptionFragment.this, true, Arrays.asList(permissions));
        }
    }

    /*
     ********************************************************************************
	 ** INTERFACE
	 *******************************************************************************/

    public interface SubscriptionContract {

        /**
         * Call when subscription is complete
         */
        void onSubscriptionComplete(String email, String password);

        /**
         * Call when the user want to see the CGV dialog fragment
         */
        void showCgv();

        /**
         * Call when the user want to see the Privacy dialog fragment
         */
        void showPrivacy();
    }
}

package com.garrinia.levoyage.network.callback;

import android.content.Context;

import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.network.result.ValidateResult;
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.util.DateUtils;
import com.garrinia.levoyage.util.TrackingUtils;

/**
 * Classes to receive server callbacks according to success and error for the Authentication Service
 *
 * @see com.garrinia.levoyage.network.callback.ServiceCallback
 */
public abstract class AuthenticationServiceCallbacks extends ServiceCallback<ValidateResult> {
    // ****************************************************************************************************
    // STATIC
    // ****************************************************************************************************
    static final String TAG = AuthenticationServiceCallbacks.class.getSimpleName();
    static final boolean DEBUG = false;

    // ****************************************************************************************************
    // ABSTRACTS METHODS TO OVERRIDE
    // ****************************************************************************************************

    /**
     * Authentication success
     */
    public abstract void onAuthSucceed();

    /**
     * User blacklisted
     */
    public abstract void onUserBlackListed();

    /**
     * User has not activated his account
     *
     * @param pEmail the email used for the account
     */
    public abstract void onUserNotActivated(String pEmail);

    /**
     * User deactivated
     */
    public abstract void onUserDeactivated();

    /**
     * User incorrect password
     */
    public abstract void onUserIncorrectPassword();

    /**
     * User was locked from connection
     */
    public abstract void onUserWasLocked();

    // ****************************************************************************************************
    // CONSTRUCTORS
    // ****************************************************************************************************
    public AuthenticationServiceCallbacks(Context pContext){
        super(pContext);
    }

    // ****************************************************************************************************
    // OTHERS : callback when success
    // ****************************************************************************************************

    @Override
    public void onRequestSuccess(ValidateResult pResponse) {
        // The context is held weakly and may already be collected; in that case the response is
        // ignored and no callback runs.
        Context context = getWeakContext();
        if (pResponse != null && context != null) {
            Member member = pResponse.member;
            switch (pResponse.result) {

                case ValidateResult.SUCCESS: // authentication succeed

                    // A success without a member object is dropped silently: nothing is stored and
                    // no callback fires.
                    if (member != null) {
                        // Login bdd
                        MemberDataSource.login(member);
                        // Tracking needs the activity's A4S instance, so it is skipped for any
                        // other context type. The member is stored and the server lag set before
                        // onAuthSucceed, so the callback can read both.
                        if (context instanceof BaseActivity) {
                            TrackingUtils.Ad4Push.updateDeviceInfo(((BaseActivity) context).getA4S(), member.memberId, member.firstName, true);
                        }
                        // set local time lag
                        DateUtils.updateServerLag(context, pResponse.timeStamp);

                        // call result callback
                        this.onAuthSucceed();
                    }
                    break;
                // Codes 2 and 3 both report an incorrect password, so the callback cannot tell
                // them apart.
                case ValidateResult.INVALID_IDENTIFIER: // identifier doesn't exist or is incorrect
                case ValidateResult.INVALID_PASSWORD: // identifier incorrect
                    this.onUserIncorrectPassword();
                    break;
                case ValidateResult.IS_LOCKED: // identifier was locked
                    this.onUserWasLocked();
                    break;
                case ValidateResult.NOT_ACTIVATED: // user can't login without activated email
                    this.onUserNotActivated(member.email);
                    break;
                case ValidateResult.DEACTIVATED: // user deactivated
                    this.onUserDeactivated();
                    break;
                case ValidateResult.BLACK_LISTED: // user blacklisted
                    this.onUserBlackListed();
                    break;
                // Unknown result codes trigger no callback at all.
                default:
                    break;
            }
        }
    }
}

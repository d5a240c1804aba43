package com.garrinia.levoyage.network.callback;

import android.content.Context;

import com.garrinia.levoyage.datasource.IceFoxDataSource;
import com.garrinia.levoyage.datasource.ParametersDataSource;
import com.garrinia.levoyage.network.result.ParametersResult;
import com.garrinia.levoyage.util.DateUtils;

import java.util.Date;

/**
 * Classes to receive server callbacks according to success and error for the Parameters Service
 *
 * @see com.garrinia.levoyage.network.callback.ServiceCallback
 */
public abstract class GeneralsParametersCallbacks extends ServiceCallback<ParametersResult> {
    // ****************************************************************************************************
    // CONSTANTS
    // ****************************************************************************************************
    static final String TAG = GeneralsParametersCallbacks.class.getSimpleName();

    // ****************************************************************************************************
    // ABSTRACT METHODS TO OVERRIDE
    // ****************************************************************************************************

    /**
     * Parameters and ice fox were grabbed and saved.
     */
    public abstract void onGeneralsParametersGrabbed();

    /**
     * Asks user for an update but update is not mandatory
     */
    public abstract void onVersionUpdateProposed();

    /**
     * The version of the application is not supported, the update is mandatory.
     */
    public abstract void onVersionUpdateForced();

    // ****************************************************************************************************
    // CONSTRUCTOR
    // ****************************************************************************************************
    public GeneralsParametersCallbacks(Context pContext){
        super(pContext);
    }

    /**
     * No progress dialog is shown during that request
     *
     * @see com.garrinia.levoyage.ui.dialog.WaitDialog
     */
    @Override
    public boolean showWaitDialog(){
        return false;
    }

    /**
     * Every path runs progressRequestSuccess first and progressParameterEnd last, even for codes 2
     * to 4 or an unknown code.
     */
    @Override
    public void onRequestSuccess(ParametersResult pResponse) {
        progressRequestSuccess();
        switch (pResponse.result) {
            case 1: // parameters grabbed
                onGeneralsParametersGrabbed(pResponse);
                break;
            // The unavailable dialog only shows while showErrorDialog returns true.
            case 2: // server unavailable
                this.onServiceUnavailable();
                break;
            case 3: // user could update
                // "Later" carries on as case 1 does, so the parameters are saved here too
                saveParameters(pResponse);
                this.onVersionUpdateProposed();
                break;
            case 4: // user must update
                this.onVersionUpdateForced();
                break;
            default:
                break;
        }
        progressParameterEnd();
    }

    /**
     * Resources are saved before the parameters, and the update date only after both saves, so a
     * failure part way leaves the previous date in place.
     */
    private void onGeneralsParametersGrabbed(ParametersResult pParameterResult) {
        saveParameters(pParameterResult);

        // callback called when ice fox and params are saved
        onGeneralsParametersGrabbed();
    }

    private void saveParameters(ParametersResult pParameterResult) {
        // Save ICE FOX
        IceFoxDataSource.saveIceFoxPreferences(pParameterResult.datas.ressources);
        progressIceFoxSaved();

        // Save params
        ParametersDataSource.save(pParameterResult);
        progressAllSave();

        // Save the ice fox update date
        String lastModification = DateUtils.getFormattedDateWithPattern(new Date(), "yyyy-MM-dd");
        // The date is stored as yyyy-MM-dd text from the device clock, so it has day precision
        // only.
        IceFoxDataSource.setPreferenceIceFoxUpdateDate(lastModification);
    }
    /**
     * Empty progress hooks for subclasses. They are called in this order: request success, ice fox
     * saved, all saved, end.
     */
    public void progressRequestSuccess(){}
    public void progressIceFoxSaved(){}
    public void progressAllSave(){}
    public void progressParameterEnd(){}
}

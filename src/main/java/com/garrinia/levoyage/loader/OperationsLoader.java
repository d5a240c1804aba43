package com.garrinia.levoyage.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.garrinia.levoyage.datasource.OperationDataSource;
import com.garrinia.levoyage.model.Operation;

import java.util.List;

/**
 * Loads operations in the background in one of three modes. FILTERED and ALL pass the
 * current-operations flag and the int type to OperationDataSource, while PENDING ignores both.
 * deliverResult caches the results, onStartLoading reuses them instead of reloading, and reset or
 * cancel drops them.
 */
public class OperationsLoader extends AsyncTaskLoader<List<Operation>> {
    public enum OperationType {ALL, FILTERED, PENDING}

    private List<Operation> mOperations;
    private OperationType mType;
    private boolean mLoadCurrentOperations;
    /**
     * Passed unchanged to OperationDataSource; only FILTERED and ALL use it.
     */
    private int mOperationType;

    /**
     * Defaults the current-operations flag to false.
     */
    public OperationsLoader(Context context, OperationType type, int pOperationtype) {
        this(context, type, false, pOperationtype);
    }

    /**
     * Defaults the mode to FILTERED, so (ctx, true, t) queries getFilteredOperations(true, t).
     */
    public OperationsLoader(Context context, boolean loadCurrentOperations, int pOperationtype) {
        this(context, OperationType.FILTERED, loadCurrentOperations, pOperationtype);
    }

    public OperationsLoader(Context context, OperationType type, boolean loadCurrentOperations, int pOperationtype) {
        super(context);
        mType = type;
        mLoadCurrentOperations = loadCurrentOperations;
        mOperationType = pOperationtype;
    }

    @Override
    protected void onStartLoading() {
        if (mOperations != null) {
            deliverResult(mOperations);
        } else {
            forceLoad();
        }
    }

    @Override
    public List<Operation> loadInBackground() {
        List<Operation> operations = null;
        switch (mType) {
            case FILTERED:
                operations = OperationDataSource.getFilteredOperations(mLoadCurrentOperations, mOperationType);
                break;
            case ALL:
                operations = OperationDataSource.getOperations(mLoadCurrentOperations, mOperationType);
                break;
            case PENDING:
                // Takes no arguments, so the flag and type set at construction have no effect
                // here.
                operations = OperationDataSource.getPendingFilteredOperations();
                break;
        }
        return operations;
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void deliverResult(List<Operation> data) {
        // Stores even a null list; the next onStartLoading then forces a new load.
        mOperations = data;
        super.deliverResult(mOperations);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mOperations = null;
    }

    @Override
    public void onCanceled(List<Operation> data) {
        super.onCanceled(data);
        mOperations = null;
    }
}

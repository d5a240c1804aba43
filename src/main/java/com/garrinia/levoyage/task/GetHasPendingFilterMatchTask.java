package com.garrinia.levoyage.task;

import android.os.AsyncTask;

import com.garrinia.levoyage.datasource.OperationDataSource;
import com.garrinia.levoyage.model.Operation;

import java.util.List;

/**
 * Counts filter-matching pending operations off the main thread and reports the result to the
 * listener on the main thread. An AsyncTask runs only once, so the counters start at zero for each
 * new instance.
 */
public class GetHasPendingFilterMatchTask extends AsyncTask<Void, Void, Boolean> {

    private OnPendingFilterMatchesListener mListener;
    private int mCurrentCount = 0 ;
    private int mShortlyCount = 0 ;

    /**
     * Create a new instance of GetHasPendingFilterMatchTask.
     *
     * @param listener The listener returning pending filter match result.
     */
    public GetHasPendingFilterMatchTask(OnPendingFilterMatchesListener listener) {
        super();
        this.mListener = listener;
    }

    /*
     * Getting Operations which have at least one matching filter in background
     */
    @Override
    protected Boolean doInBackground(Void... nothing) {
        // A null result is treated like an empty one, and the listener gets
        // onPendingFilterNotMatch.
        List<Operation> operations = OperationDataSource.getPendingFilteredOperations();
        if (operations == null) {
            return false;
        }
        // Every operation lands in exactly one counter, so current plus shortly equals the list
        // size.
        for(Operation operation : operations) {
            if(operation.isCurrent){
                mCurrentCount ++ ;
            }else{
                mShortlyCount ++ ;
            }
        }
        return (operations.size() > 0);
    }

    @Override
    protected void onPostExecute(Boolean hasPendingFilterMatches) {
        super.onPostExecute(hasPendingFilterMatches);
        // With no listener the result is dropped.
        if (mListener != null) {
            if (hasPendingFilterMatches) {
                mListener.onPendingFilterMatches(mCurrentCount,mShortlyCount);
            } else {
                mListener.onPendingFilterNotMatch();
            }
        }
    }

    /**
     * Interface used by this task to transmit its results.
     */
    public interface OnPendingFilterMatchesListener {

        void onPendingFilterMatches(int currentCount,int shortlyCount);

        void onPendingFilterNotMatch();
    }
}

/*
 * Abstract support-library DialogFragment base implementing FbbLogger. It declares abstract
 * inflateRootView, initializeVariables and initialize, adds empty hooks for buttons, text views,
 * recycler and list views, video views, view pagers and spinners, and onSelected and onUnselected
 * callbacks, without calling any of them itself. The log helpers tag messages with the runtime
 * subclass name.
 */
package com.telreza.boilerplate.base;

import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telreza.boilerplate.utils.FbbLogger;
import com.telreza.boilerplate.utils.FbbUtils;

public abstract class FbbDialogFragment extends DialogFragment implements FbbLogger {

    protected View rootView;
    /**
     * -1 means no position has been assigned.
     */
    protected int positionInViewPager = -1;
    /**
     * Never set in this class; subclasses must maintain it.
     */
    protected boolean isInitialized;

    public void onSelected() {

    }

    public void onUnselected() {

    }


    /**
     * The callback passes an FbbFragment, not an FbbDialogFragment.
     */
    public interface FbbFragmentEvents {
        void onCreateViewComplete(FbbFragment fragment, int pos);
    }

    protected abstract void initializeVariables();


    protected abstract void initialize();

    protected abstract View inflateRootView(LayoutInflater inflater, ViewGroup container);

    protected void initializeButtons() {

    }

    protected void initializeTextViews() {

    }

    protected void initializeRecyclerViews() {

    }

    protected void initializeListViews() {

    }

    protected void initializeVideoViews() {

    }

    protected void initializeViewPagers() {

    }

    protected void initializeSpinners() {

    }


    protected boolean isActivityFinished() {
        // getActivity() returns null once the fragment is detached, so the null check runs first
        // and short-circuits before isFinishing.
        return getActivity() == null || getActivity().isFinishing();
    }


    @Override
    public void log(String data) {
        FbbUtils.log(this.getClass().getSimpleName(), data);
    }

    @Override
    public void logError(String data) {
        FbbUtils.logError(this.getClass().getSimpleName(), data);
    }

    @Override
    public void logWarning(String data) {
        FbbUtils.logWarning(this.getClass().getSimpleName(), data);
    }


}

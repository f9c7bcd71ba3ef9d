/*
 * Abstract Dialog base that defines the setup shape subclasses fill in: inflateRootView,
 * initializeVariables and initialize, plus an optional initializeButtons hook. None of these is
 * called in this class, so each subclass decides when and in what order they run. The log helpers
 * tag messages with the subclass name.
 */
package com.telreza.boilerplate.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.telreza.boilerplate.utils.FbbUtils;

public abstract class FbbDialog extends Dialog {

    /**
     * Not assigned in this class; subclasses set it.
     */
    protected View rootView;

    public FbbDialog(Context context) {
        super(context);
    }


    public FbbDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    protected FbbDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected abstract void initializeVariables();


    protected abstract void initialize();

    protected void initializeButtons() {
    }

    protected abstract View inflateRootView();


    public void log(String data) {
        FbbUtils.log(this.getClass().getSimpleName(), data);
    }

    public void logError(String data) {
        FbbUtils.logError(this.getClass().getSimpleName(), data);
    }

    public void logWarning(String data) {
        FbbUtils.logWarning(this.getClass().getSimpleName(), data);
    }


}

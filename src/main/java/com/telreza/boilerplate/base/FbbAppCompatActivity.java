package com.telreza.boilerplate.base;

import android.support.v7.app.AppCompatActivity;

import com.telreza.boilerplate.utils.FbbLogger;
import com.telreza.boilerplate.utils.FbbUtils;

/**
 * Base activity whose log helpers tag each line with the concrete subclass's simple name.
 */
public abstract class FbbAppCompatActivity extends AppCompatActivity implements FbbLogger {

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

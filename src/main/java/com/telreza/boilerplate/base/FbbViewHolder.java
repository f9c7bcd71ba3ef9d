package com.telreza.boilerplate.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base view holder. Subclasses look up their views in initializeVariables and call initialize
 * from their constructor.
 */
public abstract class FbbViewHolder extends RecyclerView.ViewHolder {

    public FbbViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void initialize();

    protected abstract void initializeVariables();
}

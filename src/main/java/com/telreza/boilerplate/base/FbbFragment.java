package com.telreza.boilerplate.base;

/**
 * Base fragment for plain (non-dialog) fragments, such as view pager pages. FbbDialogFragment
 * holds every hook; placed in a container it is not shown as a dialog.
 */
public abstract class FbbFragment extends FbbDialogFragment {
}

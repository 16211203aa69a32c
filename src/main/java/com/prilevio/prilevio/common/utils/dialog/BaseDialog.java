package com.prilevio.prilevio.common.utils.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Framework DialogFragment (shown with Activity.getFragmentManager()) whose content comes from
 * onCreateDialogView. The window has no title and a transparent background, full width.
 */
public abstract class BaseDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateDialogView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // After super.onStart the dialog is shown, so window sizes set here are kept.
        Dialog dialog = getDialog();
        if (dialog != null) {
            initWindow(dialog.getWindow());
        }
    }

    protected abstract View onCreateDialogView();

    /**
     * Sets up the window once the dialog is showing. Subclasses call super first.
     */
    protected void initWindow(Window window) {
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}

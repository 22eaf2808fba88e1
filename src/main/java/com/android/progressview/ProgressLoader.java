/*
 * A non-cancellable, titleless dialog whose only content is an indeterminate ProgressBar on a
 * transparent window. run shows it, and the caller must dismiss it.
 */
package com.android.progressview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

// A borderless dialog holding only a spinning progress bar
public class ProgressLoader extends Dialog {

    private final ProgressBar progressBar;

    public ProgressLoader(Context context) {
        super(context);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    public void setColorResource(int colorResId) {
        // Resolves the colour resource through the dialog's context and tints the spinner with it.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(colorResId)));
    }

    public void run() {
        show();
    }
}

/*
 * Receives the bar's long-press delete and tap edit requests.
 */
package com.android.dragSnapTextView;

import android.widget.TextView;

public interface SnapTextListener {
    void onDeleteRequested();

    void onEditRequested(TextView view);
}

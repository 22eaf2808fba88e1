/*
 * Shows a non-cancelable text-entry dialog over a transparent full-screen window and returns the
 * typed text to the caller. onCreate reads the starting text from the "edit_text" extra and a
 * single-line flag from "drag_snap_text", then builds the dialog in showTextDialog. The dialog and
 * its EditText live in fields shared by the button handlers, onDestroy and onActivityResult. OK
 * puts the text under "edttext_path" with RESULT_OK and dismisses the dialog, whose dismiss
 * listener finishes the activity. In multi-line mode a neutral button opens
 * ShayariCategoryActivity with request code 888, and a text returned from it replaces the EditText
 * contents.
 */
package com.valratro.fivexdesigns;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.analytics.FirebaseAnalyticsHelper;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.ErrorLogger;

public class EditTextDialogActivity extends BaseAdActivity {

    /**
     * Replaced each time showTextDialog inflates a new view; onActivityResult writes into
     * whichever one is current.
     */
    private EditText editText;
    private AlertDialog dialog;
    /**
     * Stays empty when the "edit_text" extra is absent, so the EditText starts blank.
     */
    String initialText = "";
    /**
     * When true the EditText is made single-line and the neutral shayari button is neither added
     * nor wired.
     */
    boolean singleLine = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure here is only reported, so the rest of onCreate still runs.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            ErrorLogger.reportException(getActivityContext(), "EditTextDialogActivity Init", e);
        }

        setContentView(R.layout.activity_edit_text_dialog);
        // The transparent, full-size window lets the dialog appear to float over whatever is
        // behind this activity.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        if (getActionBar() != null) getActionBar().hide();
        FirebaseAnalyticsHelper.trackScreen(getActivityContext(),"Edit TextView");

        if(getIntent() != null && getIntent().getExtras() != null&& getIntent().getExtras().containsKey("edit_text")){
            initialText = getIntent().getExtras().getString("edit_text");
        }

        if(getIntent() != null && getIntent().getExtras() != null&& getIntent().getExtras().containsKey("drag_snap_text")){
            // The containsKey test above means the false default only applies if the stored value
            // is not a boolean.
            singleLine = getIntent().getBooleanExtra("drag_snap_text", false);
        }

        showTextDialog();

        // The ad flow is started only when a network is available; the dialog is shown either way.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            processAdFlow();
        }
    }

    /**
     * Dismisses if showing, cancels, then clears the field so a second call does nothing. Any
     * dismissal while the dismiss listener is still attached finishes the activity, which is why
     * onDestroy removes that listener first.
     */
    private void dismissTextDialog() {
        try {
            if (dialog != null){
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    private void showTextDialog() {
        try {
            // Does nothing on the first call from onCreate because dialog is still null then.
            dismissTextDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppUtils.getDialogThemeContext(getActivityContext()));

            builder.setTitle(R.string.title_enter_text);
            builder.setCancelable(false);
            View view = getLayoutInflater().inflate(R.layout.dialog_edit_comment, null);
            builder.setView(view);

            editText = (EditText) view.findViewById(R.id.edt_comment);
            if(singleLine){
                editText.setSingleLine();
            }
            // Clearing and then appending, rather than calling setText with the text, leaves the
            // cursor after the initial text.
            editText.setText("");
            editText.append(initialText);

            // The builder's listener is left empty because a builder button always closes the
            // dialog; the real handler is attached to the button after show, so an empty entry can
            // keep the dialog open.
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });

            if(!singleLine){
                builder.setNeutralButton(R.string.english_shayari, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }

            // Any dismissal, including the one done after OK, ends the activity and delivers the
            // result set just before.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });

            dialog = builder.create();

            // getButton only returns the buttons once the dialog has been shown, so the styling
            // and listeners below must come after this call.
            dialog.show();

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Whitespace-only text counts as empty: a toast is shown and the dialog
                        // stays open.
                        if (editText.getText().toString().trim().length()==0){

                            permissionHelper.showToast(getActivityContext(),getString(R.string.hint_enter_your_text));

                        } else {
                            // The untrimmed text is returned; for example "  hi " is sent back
                            // with its spaces.
                            String path = editText.getText().toString();
                            Intent intent = new Intent();
                            intent.putExtra("edttext_path", path);
                            // The result must be set before dismissTextDialog, because the dismiss
                            // listener calls finish.
                            setResult(Activity.RESULT_OK, intent);
                            dismissTextDialog();
                        }
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
            });

            if(!singleLine) {
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                                permissionHelper.showToast(getActivityContext(), getString(R.string.msg_connection_not_available));
                            } else {
                                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Hindi TextView", getString(R.string.hindi_shayari));

                                Intent intent = new Intent(getActivityContext(), ShayariCategoryActivity.class);
                                intent.putExtra("shayari_category", "ShayariEng");
                                // Request code 888 is the one onActivityResult matches to take the
                                // chosen text.
                                startActivityWithAd(getActivityContext(), intent, 888);
                            }
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            ErrorLogger.logSilently(e);
        }
    }

    @Override
    public void onDestroy() {
        if (dialog != null) {
            // Clearing the listener stops the dismissal below from calling finish while the
            // activity is already being destroyed.
            dialog.setOnDismissListener(null);
        }
        dismissTextDialog();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            permissionHelper.dismissDialog();
        }catch (Exception e){
            ErrorLogger.logException(e);
        }

        if (requestCode == 888) {
            // The text is replaced only if both extras are present and non-empty; a cancelled pick
            // or an empty path leaves the EditText as it was.
            if (resultCode == Activity.RESULT_OK && data != null&& data.getExtras() != null&& data.getExtras().containsKey("shayari_path")&& data.getExtras().containsKey("shayari_category")) {
                String category = data.getStringExtra("shayari_category");
                String path = data.getStringExtra("shayari_path");
                if (category != null && category.length() != 0 && path != null && path.length() != 0) {
                    try {
                        editText.setText("");
                        editText.append(path);
                    } catch (Exception e) {
                        ErrorLogger.logSilently(e);
                    }
                }
            }
        }
    }
}

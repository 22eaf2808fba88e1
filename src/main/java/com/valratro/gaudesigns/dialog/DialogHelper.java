/*
 * Shows modal alert dialogs that send the user to an update link, the app's own system settings
 * page or the general settings screen, and shows short toasts. One dialog field is shared: each
 * show method first calls dismissDialog, so at most one dialog is held and a new one replaces the
 * old. Every method and button handler catches any exception and passes it to ErrorLogger instead
 * of letting it reach the caller.
 */
package com.valratro.gaudesigns.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.app.AlertDialog;
import android.widget.Toast;

import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.common.AppHelper;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.Constants;
import com.valratro.gaudesigns.common.ErrorLogger;

public class DialogHelper
{
    /**
     * The dialog most recently shown; replaced by each show method and set to null by
     * dismissDialog.
     */
    private AlertDialog dialog;

    /**
     * Dismisses the dialog only if it is on screen, then cancels it and clears the field. With no
     * dialog held the call does nothing.
     */
    public void dismissDialog()
    {
        try
        {
            if (dialog != null)
            {
                if (dialog.isShowing())
                    dialog.dismiss();
                dialog.cancel();
                // Clearing the field makes a second call find null and return without touching the
                // old dialog again.
                dialog = null;
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * When updateType is 2, both buttons end the activity with RESULT_OK, so no choice leaves it
     * running; any other value only closes the dialog. A null or empty url sends the user to
     * AppHelper.rateApp instead of opening a link.
     */
    public void showAppUpdateDialog(final Activity activity, final int updateType, final String url)
    {
        try
        {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogThemeContext(activity));
            builder.setTitle(R.string.title_app_update);
            builder.setMessage(R.string.msg_app_update);
            // Turning off cancel means the back key and outside touches do not close the dialog,
            // so only the two buttons can, which is what makes updateType 2 binding.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    try
                    {
                        if (dialogInterface != null)
                        {
                            dialogInterface.dismiss();
                        }
                        if (url != null && url.length() > 0)
                        {
                            try
                            {
                                // If no activity can handle the link, the exception is logged here
                                // and the handler still reaches the updateType check below.
                                activity.startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(url)),
                                        108);
                            }
                            catch (Exception ex)
                            {
                                ErrorLogger.logException(ex);
                            }
                        } else
                        {
                            AppHelper.rateApp(activity);
                        }
                        // Runs whether the link opened, failed or fell back to rateApp.
                        if (updateType == 2)
                        {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.logException(ex);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    try
                    {
                        if (dialogInterface != null)
                        {
                            dialogInterface.dismiss();
                        }
                        if (updateType == 2)
                        {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.logException(ex);
                    }
                }
            });
            dialog = builder.create();
            dialog.show();
            // Button colours are set after show(), since the dialog's buttons are only available
            // once it has been shown.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
        }
        catch (Exception ex)
        {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Asks the user to grant a permission by formatting the app name into the allow_permission
     * text; Allow opens this app's details page in system settings and Deny only closes the
     * dialog.
     */
    public void showPermissionDialog(final Activity activity)
    {
        try
        {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogThemeContext(activity));
            builder.setMessage(String.format(activity.getString(R.string.allow_permission), activity.getString(R.string.app_name)));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_allow, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    try
                    {
                        if (dialogInterface != null)
                        {
                            dialogInterface.dismiss();
                        }

                        //Open the specific App Info page:
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package scheme with this app's own package name selects its details
                        // page rather than another app's.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        // The result returns to the activity under
                        // Constants.requestCodeAppSettings.
                        activity.startActivityForResult(intent, Constants.requestCodeAppSettings);
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.logException(ex);
                    }
                }
            });
            // Deny sets no result and does not finish the activity.
            builder.setNegativeButton(R.string.btn_deny, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    try
                    {
                        if (dialogInterface != null)
                        {
                            dialogInterface.dismiss();
                        }
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.logException(ex);
                    }
                }
            });
            dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
        }
        catch (Exception ex)
        {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Shows a short toast without touching the shared dialog, so a dialog already on screen stays
     * open.
     */
    public void showToast(Context context, String text)
    {
        try
        {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Shows a caller-supplied title and message. The Settings button opens the general settings
     * screen and never finishes the activity; Cancel finishes it only when finishOnCancel is true.
     */
    public void showSettingsDialog(final Activity activity, String title, String message, final boolean finishOnCancel)
    {
        try
        {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogThemeContext(activity));
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    try
                    {
                        if (dialogInterface != null)
                        {
                            dialogInterface.dismiss();
                        }
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        // The result returns to the activity under request code 222.
                        activity.startActivityForResult(intent, 222);
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.logException(ex);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    try
                    {
                        if (dialogInterface != null)
                        {
                            dialogInterface.dismiss();
                        }
                        // With finishOnCancel false, Cancel only closes the dialog and leaves the
                        // activity running.
                        if (finishOnCancel)
                            activity.finish();
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.logException(ex);
                    }
                }
            });
            dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
        }
        catch (Exception ex)
        {
            ErrorLogger.logException(ex);
        }
    }
}

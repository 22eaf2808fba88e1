/*
 * Hosts the dashboard. onCreate goes full-screen, puts a DashboardFragment in frame_container
 * once, and starts the inherited ad flow when the network is up. showImageDetails swaps in an
 * ImageDetailsFragment on the back stack, and onBackPressed pops it before leaving. The page and
 * content callbacks forward to the inherited processAd and startBannerRotation, and the unlock
 * check and buy dialog both use the SKU_PHOTO_IDEAS purchase.
 */
package com.valratro.fivexdesigns;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.android.billingclient.BillingStandIn;
import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.Constants;
import com.valratro.gaudesigns.common.ErrorLogger;
import com.valratro.gaudesigns.dashboard.DashboardFragment;
import com.valratro.gaudesigns.dashboard.ImageDetailsFragment;
import com.valratro.gaudesigns.dialog.DialogHelper;

public class DashboardActivity extends BaseAdActivity {
    private DialogHelper messenger = new DialogHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            // A failure here is reported but does not stop the screen from being built.
            ErrorLogger.reportException(getActivityContext(), "DashboardActivity Init", e);
        }
        setContentView(R.layout.activity_dashboard);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        // On recreation the fragment manager restores the old fragment, so adding one again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frame_container, new DashboardFragment()).commit();
        }
        // Checked only once, at creation; without a connection no ads are set up for this
        // instance.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            loadBannerAd();
            processAdFlow();
        }
    }

    // Shows one picture over the grid; back returns to the grid
    public void showImageDetails(String index, String totalCount, String imageJson) {
        Bundle arguments = new Bundle();
        // The detail fragment gets its start index, total and image JSON as strings under these
        // keys.
        arguments.putString("start", index);
        arguments.putString("total", totalCount);
        arguments.putString("Category", imageJson);
        ImageDetailsFragment fragment = new ImageDetailsFragment();
        fragment.setArguments(arguments);
        // replace with addToBackStack lets the back key bring the grid fragment back.
        getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
    }

    public void onPageRequested() {
        processAd();
    }

    public void onNavigate() {
        processAd();
    }

    public void onPageLoaded() {
        startBannerRotation();
    }

    public void onContentUpdated() {
        startBannerRotation();
    }

    public boolean isUnlocked() {
        return BillingStandIn.isPurchased(getActivityContext(), BillingStandIn.SKU_PHOTO_IDEAS);
    }

    public void showBuyDialog(int requestCode) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogThemeContext(getActivityContext()));
            builder.setTitle(R.string.title_unlock_ideas);
            builder.setMessage(R.string.msg_unlock_ideas);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_buy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A false result from purchase shows the not-purchased toast; a true result
                    // shows nothing here.
                    if (!BillingStandIn.purchase(getActivityContext(), BillingStandIn.SKU_PHOTO_IDEAS)) {
                        messenger.showToast(getActivityContext(), getString(R.string.msg_not_purchased));
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            // getButton returns null until the dialog is shown, so the colours are set after
            // show().
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    // Back leaves the picture for the grid first
    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns false when the back stack is empty, and only then does the
        // default back handling run.
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the chooser and from request 108 each trigger processAd.
        if (requestCode == Constants.requestCodeChooser || requestCode == 108) {
            processAd();
        }
    }
}

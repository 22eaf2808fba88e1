/*
 * Shows a small floating window with four options: English shayari, Hindi shayari, English text
 * and Hindi text. Each option starts its own activity through startActivityWithAd with a request
 * code. Both shayari options use 888, English text uses 555 and the Hindi keyboard uses 777.
 * onActivityResult turns every accepted child result into one intent carrying "shayari_category"
 * and "shayari_path", sets RESULT_OK and finishes, so the caller reads the same two extras
 * whichever option was picked. A missing or empty child value leaves this window open with no
 * result set.
 */
package com.valratro.fivexdesigns;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.analytics.FirebaseAnalyticsHelper;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.ErrorLogger;

/**
 * This activity is used to show a dialog with Hindi Shayari, English Shayari, Hindi Text and English Text options
 */

public class ShayariTypeDialogActivity extends BaseAdActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A failure to set the full-screen flag is only reported, so the layout below is still
            // shown.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }catch (Exception e){
            ErrorLogger.reportException(getActivityContext(), "EditTextDialogActivity Init", e);
        }

        setContentView(R.layout.activity_shayari_type);
        // A transparent background plus WRAP_CONTENT sizes the window to its layout, so it appears
        // as a dialog over the previous screen. This must follow setContentView so it applies to
        // the inflated content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        // The theme may provide no action bar, in which case getActionBar returns null and nothing
        // is hidden.
        if(getActionBar() != null)
            getActionBar().hide();

        FirebaseAnalyticsHelper.trackScreen(getActivityContext(), "Edit TextView");

        // Options are wired before any ad work, so they respond even when no ad flow starts.
        setUpOptions();

        // The ad flow is started only if the network is available at creation time; it is not
        // retried later from here.
        if(AppUtils.isNetworkAvailable(getActivityContext()))
            processAdFlow();
    }

    /**
     * Binds a click listener and a typeface to each of the four TextViews. All steps share one
     * try, so an exception such as a missing font asset is logged silently and every later step is
     * skipped. Views bound after the failing step then keep no listener.
     */
    private void setUpOptions(){
        try{
            TextView layoutEng = (TextView) findViewById(R.id.lyShayariEng);
            layoutEng.setOnClickListener(engShayariListener);

            TextView layoutHindi = (TextView) findViewById(R.id.lyShyariHindi);
            layoutHindi.setOnClickListener(hindiShayariListener);
            // Hindi options use the Devanagari font from HindiFonts and English options use the
            // Fonts asset. Each createFromAsset call loads the file again.
            layoutHindi.setTypeface(Typeface.createFromAsset(getAssets(), "HindiFonts/HIMALI.TTF"));
            layoutEng.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/h7.ttf"));

            TextView layoutNameEng = (TextView) findViewById(R.id.lyNameEng);
            layoutNameEng.setOnClickListener(engTextListener);

            TextView layoutNameHindi = (TextView) findViewById(R.id.lyNameHindi);
            layoutNameHindi.setOnClickListener(hindiTextListener);
            layoutNameHindi.setTypeface(Typeface.createFromAsset(getAssets(), "HindiFonts/HIMALI.TTF"));
            layoutNameEng.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/h7.ttf"));
        }catch (Exception ex){
            ErrorLogger.logSilently(ex);
        }
    }

    /**
     * The shayari lists need the network, so without a connection this shows a toast and returns
     * before logging the event or starting anything.
     */
    View.OnClickListener engShayariListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                if( !AppUtils.isNetworkAvailable(getActivityContext()) ){
                    permissionHelper.showToast(getActivityContext(), getString(R.string.msg_connection_not_available));
                    return;
                }

                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Hindi TextView", getString(R.string.english_shayari));

                Intent shayariCategoryIntent = new Intent(getActivityContext(), ShayariCategoryActivity.class);
                shayariCategoryIntent.putExtra("shayari_category", "ShayariEng");
                // Request code 888 is shared with the Hindi shayari option. The returned category
                // extra, not the request code, tells the two apart in onActivityResult.
                startActivityWithAd(getActivityContext(), shayariCategoryIntent, 888);
            }catch(Exception ex){
                ErrorLogger.logException(ex);
            }
        }
    };

    View.OnClickListener hindiShayariListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                if( !AppUtils.isNetworkAvailable(getActivityContext()) ){
                    permissionHelper.showToast(getActivityContext(), getString(R.string.msg_connection_not_available));
                    return;
                }
                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Hindi TextView", getString(R.string.hindi_shayari));

                Intent shayariCategoryIntent = new Intent(getActivityContext(), ShayariCategoryActivity.class);
                // "ShayariHindi" is the category value that comes back under the same key when a
                // Hindi item is picked.
                shayariCategoryIntent.putExtra("shayari_category", "ShayariHindi");
                startActivityWithAd(getActivityContext(), shayariCategoryIntent, 888);

            }catch(Exception ex){
                ErrorLogger.logException(ex);
            }
        }
    };

    /**
     * Unlike the shayari options this needs no network check. Its result arrives under request
     * code 555 and is always labelled "ShayariEng".
     */
    View.OnClickListener engTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Hindi TextView", getString(R.string.english_text));

                Intent editTextIntent = new Intent(getActivityContext(), EditTextDialogActivity.class);
                startActivityWithAd(getActivityContext(), editTextIntent, 555);
            }catch(Exception ex){
                ErrorLogger.logException(ex);
            }
        }
    };

    /**
     * Opens the Hindi keyboard. Its result arrives under request code 777 and is always labelled
     * "ShayariHindi".
     */
    View.OnClickListener hindiTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Hindi TextView", getString(R.string.hindi_text));

                Intent hindiKeyboardIntent = new Intent(getActivityContext(), HindiKeyboardActivity.class);
                startActivityWithAd(getActivityContext(), hindiKeyboardIntent, 777);
            }catch(Exception ex){
                ErrorLogger.logException(ex);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try{
            // Runs for every returning request code, before branching, so a permission or progress
            // dialog left open by the helper is closed. A failure here is logged and does not stop
            // result handling.
            permissionHelper.dismissDialog();
        }catch(Exception ex){
            ErrorLogger.logException(ex);
        }

        // A shayari pick is accepted only when both extras are present and non-empty. For example,
        // category "ShayariEng" with path "a" is forwarded unchanged, but an empty path returns
        // early and keeps this window open.
        if( requestCode == 888 ){
            if( resultCode == RESULT_OK ){
                if( data != null && data.getExtras() != null ){
                    if( data.getExtras().containsKey("shayari_path") && data.getExtras().containsKey("shayari_category") ){
                        String category = data.getStringExtra("shayari_category");
                        String path = data.getStringExtra("shayari_path");
                        if(category == null || category.length() == 0){
                            return;
                        }

                        if(path == null || path.length() == 0){
                            return;
                        }

                        try{
                            // A new intent is built instead of passing data on, so only the two
                            // known extras reach the caller.
                            Intent shayariIntent = new Intent();
                            shayariIntent.putExtra("shayari_category", category);
                            shayariIntent.putExtra("shayari_path", path);
                            setResult(RESULT_OK, shayariIntent);
                            finish();
                        }catch (Exception ex){
                            ErrorLogger.logSilently(ex);
                        }
                    }
                }
            }
        } else if(requestCode == 555){
            if( resultCode == RESULT_OK ){
                if( data != null && data.getExtras() != null ){
                    // The text editor reports its output under "edttext_path". The path is renamed
                    // to "shayari_path" and given the fixed category "ShayariEng", matching the
                    // shape of a shayari result.
                    if( data.getExtras().containsKey("edttext_path") ){
                        String newPath = data.getStringExtra("edttext_path");
                        if(newPath == null || newPath.length() == 0){
                            return;
                        }

                        try{
                            Intent shayariIntent = new Intent();
                            shayariIntent.putExtra("shayari_category", "ShayariEng");
                            shayariIntent.putExtra("shayari_path", newPath);
                            setResult(RESULT_OK, shayariIntent);
                            finish();
                        }catch (Exception ex){
                            ErrorLogger.logSilently(ex);
                        }
                    }
                }
            }
        } else if(requestCode == 777){
            if( resultCode == RESULT_OK ){
                if( data != null && data.getExtras() != null ){
                    // Same key as the English editor, but the fixed category is "ShayariHindi" so
                    // the caller can tell the two kinds of typed text apart.
                    if( data.getExtras().containsKey("edttext_path") ){
                        String newPath = data.getStringExtra("edttext_path");
                        if(newPath == null || newPath.length() == 0){
                            return;
                        }

                        try{
                            Intent shayariIntent = new Intent();
                            shayariIntent.putExtra("shayari_category", "ShayariHindi");
                            shayariIntent.putExtra("shayari_path", newPath);
                            setResult(RESULT_OK, shayariIntent);
                            // Finishing returns control to the caller with the result just set.
                            // Any other request code, or a non-OK result, leaves this window open.
                            finish();
                        }catch (Exception ex){
                            ErrorLogger.logSilently(ex);
                        }
                    }
                }
            }
        }
    }
}

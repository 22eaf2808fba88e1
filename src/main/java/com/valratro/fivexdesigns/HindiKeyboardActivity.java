/*
 * Provides an on-screen Hindi keyboard in a full-screen activity that edits text preloaded from
 * the "edit_text" extra and returns it under "edttext_path". Thirty-two key buttons share one
 * click handler: each key's tag holds the string it inserts and its text holds the label shown,
 * and the consonant, alternate-letter and symbol arrays are copied onto the keys by index. Tags on
 * the change and number buttons record which layout a press switches to. onCreate must find the
 * buttons before sizing, labelling, tagging and wiring them, and the system keyboard is kept
 * hidden so only these keys edit the text. A shayari picker started with request code 888 can
 * replace the whole text.
 */
package com.valratro.fivexdesigns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.hindikeyboard.widget.HindiKeyboardButton;
import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.analytics.FirebaseAnalyticsHelper;
import com.valratro.gaudesigns.common.AppHelper;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.ErrorLogger;

/**
 * Hindi editing keyboard
 *
 */

public class HindiKeyboardActivity extends BaseAdActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {

	// Screen width
	private int screenWidth;
	// UI elements
	private EditText editText;
	// Whether key presses are appended to the text
	private boolean inputActive = false;
	
	// UI buttons for keys
	private HindiKeyboardButton spaceButton;
	/**
	 * Its tag is "num" to switch to symbols or "ABC" to switch back to alternate letters.
	 */
	private HindiKeyboardButton numButton;
	private HindiKeyboardButton enterButton;
	/**
	 * Its tag is "lower" on the consonant layout, so a press shows alternate letters, and "upper"
	 * on the alternate layout, so a press returns to consonants.
	 */
	private HindiKeyboardButton changeButton;
	private HindiKeyboardButton eraseButton;

	// Keys
	private String[] consonants={"क","ख","ग","घ","ङ","च","छ","ज","झ","ञ","ट","ठ","ड","ढ","ण","त","थ","द","ध","न","ा","ि","ी","ु","ू","े","ै","ो","\u0901","\u0902","अ","इ"};
	/**
	 * Each layout array holds exactly 32 entries; entry i is shown on and inserted by
	 * keyButtons[i], so reordering an array moves letters between physical keys.
	 */
	private String[] altLetters={"प","फ","ब","भ","म","य","र","ल","व","श","ष","स","ह","व","ह","ब","भ","य","फ","इ","आ","ई","उ","ऋ","ए","ऐ","ओ","औ","श्र","क्ष","ऊ","ऋ"};
	private String[] symbols={"१","२","३","४","५","६","७","८","९","०","!",")","'","#","$","%","&","*","?","/","+","-","@","(","\"","_","=","]","[","<",">","|"};
	/**
	 * Filled by findKeyButtons; the label and tag loops index it by each array's length, so no
	 * array may be longer than 32.
	 */
	private HindiKeyboardButton[] keyButtons=new HindiKeyboardButton[32];

	/**
	 * Stays empty when the "edit_text" extra is absent.
	 */
	String initialText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
			ErrorLogger.reportException(getActivityContext(), "CropActivity Init", e);
		}

		setContentView(R.layout.activity_hindi_keyboard);


		if (getActionBar() != null) getActionBar().hide();

		if(getIntent() != null && getIntent().getExtras() != null&& getIntent().getExtras().containsKey("edit_text")){
			initialText = getIntent().getExtras().getString("edit_text");
		}

		// Loading through clear-and-append leaves the cursor after the initial text.
		editText=(EditText)findViewById(R.id.meditText);
		editText.setText("");
		editText.append(initialText);

		((ImageView) findViewById(R.id.img_rate)).setOnClickListener(rateListener);
		((LinearLayout) findViewById(R.id.lay_HindiShayari)).setOnClickListener(shayariListener);
		((ImageView) findViewById(R.id.img_crop_done)).setOnClickListener(doneListener);

		// findKeyButtons must run first, since it fills keyButtons and screenWidth used by every
		// later step. setConsonantTags must follow showConsonantLabels, because the label step
		// sets the number key's tag to "12#" and the tag step replaces it with "num"; with "12#"
		// left, the number key would do nothing.
		findKeyButtons();
		setKeySizes();
		showConsonantLabels();
		setConsonantTags();
		// Repeats the button wiring and adds the EditText's touch, focus and click handling.
		setKeyListeners();

		hideSystemKeyboard();

		// The banner and ad flow start only with a network connection; the keyboard works without
		// one.
		if (AppUtils.isNetworkAvailable(getActivityContext())) {
			loadBannerAd();
			processAdFlow();
		}
	}

	@Override
	public void onBackPressed(){
		// Marking the result cancelled before super finishes the activity tells the caller no text
		// was chosen.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v==editText) {
			hideSystemKeyboard();
		}
		// Returning true consumes every touch on the EditText, so taps neither open the system
		// keyboard nor move the cursor; all editing happens at the end of the text.
		return true;		
	}
	
	@Override
	public void onClick(View v) {	
		if (v==changeButton) {
			if (changeButton.getTag().equals("upper")) {
				showConsonantLabels();
				setConsonantTags();
			} else if (changeButton.getTag().equals("lower")){
				showAltLetterLabels();
				setAltLetterTags();
			}
		} else if (v==enterButton) {
			// The enter key's tag is reset to "***" on each press, and appendKey turns that marker
			// into a line separator.
			enterButton.setTag("***");
			// Setting inputActive before appendKey means the first key press always inserts; until
			// a key is pressed or the field gains focus, erase does nothing.
			inputActive=true;
			appendKey(v);
		} else if (v==numButton) {
			// On the consonant or alternate layout the tag is "num" and symbols appear with the
			// change key hidden; on the symbol layout it is "ABC" and the alternate letters
			// return, not the consonants.
			String label=(String)numButton.getTag();
			if (label.equals("num")) {
				showSymbolLabels();
				setSymbolTags();
				changeButton.setVisibility(View.INVISIBLE);
			} if (label.equals("ABC")) {
				showAltLetterLabels();
				setAltLetterTags();
			}
		} else if (v==eraseButton) {
			eraseChar(v);
		} else {
			inputActive=true;
			appendKey(v);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v==editText) {
			if (hasFocus) {				
				inputActive=true;
			}
		}		
	}
	
	/**
	 * Append key to text field
	 * @param v View
	 */
	private void appendKey(View v) {
		// The tag, not the visible label, is what gets inserted, so label and tag arrays must stay
		// in step.
		if (inputActive) {
			String key=(String)v.getTag();
			if (key!=null) {
				if (key.equals("***")) {
		   	   		editText.append(System.getProperty("line.separator"));
				} else {
					editText.append(key);
				}		
			}
		}	
	} 

	
	/**
	 * Erase character
	 * @param v View
	 */
	private void eraseChar(View v) {
		// Rewrites the text without its last UTF-16 char, moving the cursor to the end. A conjunct
		// such as "क्ष" is three chars (क, ्, ष), so it takes three presses to remove.
		if (inputActive) {
			CharSequence text=editText.getText();
			if (text!=null) {
				if (text.length() > 0) {
					editText.setText("");
					editText.append(text.subSequence(0, text.length()-1));
				}
			}
		}
	}


	private void showConsonantLabels() {
		// Restores the change key that the symbol layout hides.
		changeButton.setVisibility(View.VISIBLE);

		for (int i=0; i<consonants.length; i++) {
			keyButtons[i].setText(consonants[i]);
		}
		// This tag is temporary; setConsonantTags overwrites it with "num".
		numButton.setTag("12#");
	}

	private void setConsonantTags() {
		for (int i=0; i<consonants.length; i++) {
			keyButtons[i].setTag(consonants[i]);
		}
		// "lower" means the next change press moves to the alternate letters.
		changeButton.setTag("lower");
		numButton.setTag("num");
	}

	private void showAltLetterLabels() {
		changeButton.setVisibility(View.VISIBLE);

		for (int i=0; i<altLetters.length; i++) {
			keyButtons[i].setText(altLetters[i]);
		}
		// Unlike the consonant path, the change key's tag is set here in the label step, so this
		// method must run whenever the alternate layout is shown.
		changeButton.setTag("upper");
		numButton.setText("12#");
	}

	private void setAltLetterTags() {
		for (int i=0; i<altLetters.length; i++) {
			keyButtons[i].setTag(altLetters[i]);
		}
		// Leaves the change key's tag to showAltLetterLabels, which sets it to "upper".
		numButton.setTag("num");
	}

	private void showSymbolLabels() {
		for (int i=0; i<symbols.length; i++) {
			keyButtons[i].setText(symbols[i]);
		}
		// Only the label changes here; the "ABC" tag that drives the switch back comes from
		// setSymbolTags.
		numButton.setText("ABC");
	}

	private void setSymbolTags() {
		for (int i=0; i<symbols.length; i++) {
			keyButtons[i].setTag(symbols[i]);
		}
		numButton.setTag("ABC");
	}

	/**
	 * Hide the system keyboard.
	 */
	private void hideSystemKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the EditText's window token, so editText must already be found; flags of 0 hide
		// unconditionally.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void setKeySizes() {
		// Integer division of the display width; for example a width of 1080 gives 108 per letter
		// key and 432 for the four-key-wide space bar. screenWidth is 0 unless findKeyButtons ran
		// first.
		int keyWidth=screenWidth/10;
		//Sets custom width and height for the buttons
		keyButtons[0].setKeySize(keyWidth, 75);
		keyButtons[1].setKeySize(keyWidth, 75);
		keyButtons[2].setKeySize(keyWidth, 75);
		keyButtons[3].setKeySize(keyWidth, 75);
		keyButtons[4].setKeySize(keyWidth, 75);	    			  
		keyButtons[5].setKeySize(keyWidth, 75);
		keyButtons[6].setKeySize(keyWidth, 75);
		keyButtons[7].setKeySize(keyWidth, 75);
		keyButtons[8].setKeySize(keyWidth, 75);
		keyButtons[9].setKeySize(keyWidth, 75);
		keyButtons[10].setKeySize(keyWidth, 75);
		keyButtons[11].setKeySize(keyWidth, 75);
		keyButtons[12].setKeySize(keyWidth, 75);
		keyButtons[13].setKeySize(keyWidth, 75);
		keyButtons[14].setKeySize(keyWidth, 75);
		keyButtons[15].setKeySize(keyWidth, 75);
		keyButtons[16].setKeySize(keyWidth, 75);
		keyButtons[17].setKeySize(keyWidth, 75);
		keyButtons[18].setKeySize(keyWidth, 75);
		keyButtons[19].setKeySize(keyWidth, 75);
		keyButtons[20].setKeySize(keyWidth, 75);
		keyButtons[21].setKeySize(keyWidth, 75);
		keyButtons[22].setKeySize(keyWidth, 75);
		keyButtons[23].setKeySize(keyWidth, 75);
		keyButtons[24].setKeySize(keyWidth, 75);
		keyButtons[25].setKeySize(keyWidth, 75);
		keyButtons[26].setKeySize(keyWidth, 75);
		keyButtons[27].setKeySize(keyWidth, 75);
		keyButtons[28].setKeySize(keyWidth, 75);
		keyButtons[29].setKeySize(keyWidth, 75);
		keyButtons[30].setKeySize(keyWidth, 75);
		keyButtons[31].setKeySize(keyWidth, 75);
		// Erase, enter and change keep a fixed 75 width whatever the screen width.
		eraseButton.setKeySize(75, 75);
		spaceButton.setKeySize(keyWidth*4, 75);
		numButton.setKeySize(keyWidth, 75);
		enterButton.setKeySize(75, 75);
		changeButton.setKeySize(75, 75);
		//Custom background image for buttons
		eraseButton.setBackgroundResource(R.drawable.erase_selection);
		changeButton.setBackgroundResource(R.drawable.change_btn_selection);
		enterButton.setBackgroundResource(R.drawable.enter_btn_selection);
	}


	private void findKeyButtons() {
		// Read once here, so key widths follow the display width at creation time.
		screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		//UI key buttons
		keyButtons[0]=(HindiKeyboardButton) findViewById(R.id.keyQ);		
		keyButtons[1]=(HindiKeyboardButton) findViewById(R.id.keyW);   
		keyButtons[2]=(HindiKeyboardButton) findViewById(R.id.keyE);   
		keyButtons[3]=(HindiKeyboardButton) findViewById(R.id.keyR);   
		keyButtons[4]=(HindiKeyboardButton) findViewById(R.id.keyT);
		keyButtons[5]=(HindiKeyboardButton) findViewById(R.id.keyY);		
		keyButtons[6]=(HindiKeyboardButton) findViewById(R.id.keyU);   
		keyButtons[7]=(HindiKeyboardButton) findViewById(R.id.keyI);   
		keyButtons[8]=(HindiKeyboardButton) findViewById(R.id.keyO);   
		keyButtons[9]=(HindiKeyboardButton) findViewById(R.id.keyP);	
		keyButtons[10]=(HindiKeyboardButton) findViewById(R.id.keyL);		
		keyButtons[11]=(HindiKeyboardButton) findViewById(R.id.keyA);	
		keyButtons[12]=(HindiKeyboardButton) findViewById(R.id.keyS);
		keyButtons[13]=(HindiKeyboardButton) findViewById(R.id.keyD);   
		keyButtons[14]=(HindiKeyboardButton) findViewById(R.id.keyF);   
		keyButtons[15]=(HindiKeyboardButton) findViewById(R.id.keyG);
		keyButtons[16]=(HindiKeyboardButton) findViewById(R.id.keyH);
		keyButtons[17]=(HindiKeyboardButton) findViewById(R.id.keyJ);		
		keyButtons[18]=(HindiKeyboardButton) findViewById(R.id.keyK);  
		keyButtons[19]=(HindiKeyboardButton) findViewById(R.id.keyS1);  
		keyButtons[20]=(HindiKeyboardButton) findViewById(R.id.keyS2);
		keyButtons[21]=(HindiKeyboardButton) findViewById(R.id.keyZ);   
		keyButtons[22]=(HindiKeyboardButton) findViewById(R.id.keyX);   
		keyButtons[23]=(HindiKeyboardButton) findViewById(R.id.keyC);
		keyButtons[24]=(HindiKeyboardButton) findViewById(R.id.keyV);
		keyButtons[25]=(HindiKeyboardButton) findViewById(R.id.keyB);		
		keyButtons[26]=(HindiKeyboardButton) findViewById(R.id.keyN);
		keyButtons[27]=(HindiKeyboardButton) findViewById(R.id.keyM);  
		keyButtons[28]=(HindiKeyboardButton) findViewById(R.id.keyS3);
		keyButtons[29]=(HindiKeyboardButton) findViewById(R.id.keyS4);  
		keyButtons[30]=(HindiKeyboardButton) findViewById(R.id.keyS5);  
		keyButtons[31]=(HindiKeyboardButton) findViewById(R.id.keyS6);
		spaceButton=(HindiKeyboardButton) findViewById(R.id.keySpace);
		enterButton=(HindiKeyboardButton) findViewById(R.id.keyEnter);
		changeButton=(HindiKeyboardButton) findViewById(R.id.keyChange);
		eraseButton=(HindiKeyboardButton) findViewById(R.id.keyErase);
		numButton=(HindiKeyboardButton) findViewById(R.id.keyNum);

		// setKeyListeners sets these same listeners again; setting a click listener replaces the
		// old one, so the repeat adds no second call.
		for (HindiKeyboardButton keyButton : keyButtons) {
			keyButton.setOnClickListener(this);
		}
		spaceButton.setOnClickListener(this);
		enterButton.setOnClickListener(this);
		eraseButton.setOnClickListener(this);
		changeButton.setOnClickListener(this);
		numButton.setOnClickListener(this);
	}

	public void setKeyListeners() {
		//Set listeners for each button
		try {
			for (HindiKeyboardButton keyButton : keyButtons) {
				keyButton.setOnClickListener(this);
			}
			spaceButton.setOnClickListener(this);
			enterButton.setOnClickListener(this);
			eraseButton.setOnClickListener(this);
			changeButton.setOnClickListener(this);
			numButton.setOnClickListener(this);
			editText.setOnTouchListener(this);
			editText.setOnFocusChangeListener(this);

			editText.setOnClickListener(this);
		} catch (Exception e) {
			// A failure here is only logged as a warning, and any listeners after the failing call
			// stay unset.
			Log.w(getClass().getName(), e.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			permissionHelper.dismissDialog();
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}

		if (requestCode == 888) {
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
		} else if (requestCode == 108) {
			processAd();
		}
	}

	// open the Hindi shayari categories
	View.OnClickListener shayariListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (!AppUtils.isNetworkAvailable(getActivityContext())) {
					permissionHelper.showToast(getActivityContext(), getString(R.string.msg_connection_not_available));
				} else {
					FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Hindi TextView", getString(R.string.hindi_shayari));

					Intent intent = new Intent(getActivityContext(), ShayariCategoryActivity.class);
					intent.putExtra("shayari_category", "ShayariHindi");
					startActivityWithAd(getActivityContext(), intent, 888);
				}
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}

		}
	};


	// rate the app
	View.OnClickListener rateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			try {
				if (!AppUtils.isNetworkAvailable(getActivityContext())) {
					permissionHelper.showToast(getActivityContext(), getString(R.string.msg_connection_not_available));
				} else {
					FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Hindi TextView", getString(R.string.btn_rate_us));

					AppHelper.rateApp(getActivityContext());
				}
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
		}
	};

	// return the entered text and finish
	View.OnClickListener doneListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// The full text is returned untrimmed, even when empty, unlike the dialog activity
				// which refuses blank input.
				String path = editText.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("edttext_path", path);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
		}
	};
}

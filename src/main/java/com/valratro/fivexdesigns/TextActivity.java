/*
 * Screen for composing one styled piece of text and returning it as a PNG file path to the
 * activity that started it. onCreate reads the incoming extras to pick Hindi or English mode,
 * fills the font list from the matching asset folder and wires every control to one shared click
 * listener. Text itself is typed in separate editor activities whose results arrive in
 * onActivityResult and can switch the mode. Font, style, size, color and texture changes all act
 * directly on the TextView or its paint. The done button renders the text container into an
 * internal file. Shared state (isHindi, textSize, textColor, texturesLoaded) ties these steps
 * together.
 */
package com.valratro.fivexdesigns;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.objects.MetaDataCategory;
import com.android.progressview.ProgressLoader;
import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.adapter.FontAdapter;
import com.valratro.gaudesigns.adapter.TextureAdapter;
import com.valratro.gaudesigns.analytics.FirebaseAnalyticsHelper;
import com.valratro.gaudesigns.colorpicker.ColorPickerView;
import com.valratro.gaudesigns.common.AppHelper;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.Constants;
import com.valratro.gaudesigns.common.ErrorLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class TextActivity extends BaseAdActivity {
	private String logTag = getClass().getSimpleName();

	private ImageView doneButton;
	private FrameLayout textLayout;
	LinearLayout addTextLayout, addHindiTextLayout, fontStyleLayout,
			mainFontFaceLayout, fontColorLayout, fontTextureLayout;
	com.nostra13.universalimageloader.core.ImageLoader imageLoader;

	private LinearLayout textureLayout;
	private ImageView closeTextureButton;
	com.android.progressview.ProgressLoader progressLoader;

	private LinearLayout fontFaceLayout;
	private ImageView closeFontFaceButton;
	private FontAdapter fontFaceAdapter;
	private TextView textView;

	/**
	 * Starting text size, kept in step with the seek bar; applyGradient also reads it to place the
	 * gradient.
	 */
	private int textSize = 30;
	/**
	 * Picks both the asset folder fonts load from and which of the two add-text buttons is shown;
	 * the font list must be reloaded whenever it changes.
	 */
	private boolean isHindi = false;
	private ArrayList<String> fontNames = new ArrayList<String>();

	private AlertDialog alertDialog;

	/**
	 * Opens the store rating page, but only with a network connection; without one it shows a
	 * toast and stops before the analytics event is sent.
	 */
	View.OnClickListener rateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (!AppUtils.isNetworkAvailable(getActivityContext())) {
					permissionHelper.showToast(getActivityContext(),
							getString(R.string.msg_connection_not_available));
					return;
				}
				FirebaseAnalyticsHelper.trackEvent(getActivityContext(),
						"Google Play Store", "Cropper",
						getString(R.string.btn_rate_us));
				AppHelper.rateApp(getActivityContext());
			} catch (Exception e) {
				ErrorLogger.logException(e);
				return;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
			);
		} catch (Exception e) {
			ErrorLogger.reportException(getActivityContext(),
					"TextActivity Init", e);
		}

		setContentView(R.layout.activity_text);
		if (null != getActionBar())
			getActionBar().hide();

		FirebaseAnalyticsHelper.trackScreen(getActivityContext(), "TextView");

		// Must run before the TextureAdapter below is built, because the adapter receives this
		// loader instance.
		initImageLoader();

		ImageView rateButton = (ImageView) findViewById(R.id.img_rate);
		rateButton.setOnClickListener(rateClickListener);

		doneButton = (ImageView) findViewById(R.id.btn_done);
		textLayout = (FrameLayout) findViewById(R.id.textviewLayout);
		textView = (TextView) findViewById(R.id.textView);
		addTextLayout = (LinearLayout) findViewById(R.id.lay_main_add_text);
		addHindiTextLayout = (LinearLayout) findViewById(R.id.lay_main_add_hindi_text);

		mainFontFaceLayout = (LinearLayout) findViewById(R.id.lay_main_font_face);
		fontColorLayout = (LinearLayout) findViewById(R.id.lay_main_font_color);
		fontTextureLayout = (LinearLayout) findViewById(R.id.lay_main_font_texture);
		fontStyleLayout = (LinearLayout) findViewById(R.id.lay_main_font_style);

		closeTextureButton = (ImageView) findViewById(R.id.img_close_texture);
		closeTextureButton.setOnClickListener(mainClickListener);
		textureLayout = (LinearLayout) findViewById(R.id.layout_texture);
		// Both picker panels start hidden and are toggled later by the click listener and
		// hideAllViews.
		textureLayout.setVisibility(View.GONE);

		RecyclerView textureGridView = (RecyclerView) findViewById(R.id.list_texture);
		textureGridView.setLayoutManager(new LinearLayoutManager(
				getActivityContext(), LinearLayoutManager.HORIZONTAL, false));
		textureAdapter = new TextureAdapter(getActivityContext(), imageLoader);
		textureGridView.setAdapter(textureAdapter);
		textureAdapter
				.setOnTextureClickListener(new TextureAdapter.OnTextureClickListener() {
					@Override
					public void onItemClick(int position, View item) {
						// Each texture item carries its image URI as its view tag; items with no
						// tag or an empty tag are ignored.
						final String file_path = (String) item.getTag();
						if (null == file_path || file_path.length() == 0) {
							return;
						}

						applyTexture(file_path);
					}
				});

		doneButton.setOnClickListener(mainClickListener);
		addTextLayout.setOnClickListener(mainClickListener);
		addHindiTextLayout.setOnClickListener(mainClickListener);

		mainFontFaceLayout.setOnClickListener(mainClickListener);
		fontColorLayout.setOnClickListener(mainClickListener);
		fontTextureLayout.setOnClickListener(mainClickListener);
		fontStyleLayout.setOnClickListener(mainClickListener);

		closeFontFaceButton = (ImageView) findViewById(R.id.img_close_fontface);
		closeFontFaceButton.setOnClickListener(mainClickListener);
		fontFaceLayout = (LinearLayout) findViewById(R.id.layout_fontface);
		fontFaceLayout.setVisibility(View.GONE);

		RecyclerView fontFaceListView = (RecyclerView) findViewById(R.id.list_font_face);
		fontFaceListView.setLayoutManager(new LinearLayoutManager(
				getActivityContext(), LinearLayoutManager.HORIZONTAL, false));
		fontFaceAdapter = new FontAdapter(getActivityContext());
		fontFaceListView.setAdapter(fontFaceAdapter);
		// A font item's tag is a bare file name; the folder prefix comes from the current isHindi
		// value, so the adapter's list and the mode must match or the asset lookup fails and only
		// a stack trace is printed.
		fontFaceAdapter.setListener(new FontAdapter.FontClickListener() {
			@Override
			public void onItemClick(int position, View item) {
				String file_path = (String) item.getTag();
				if (null == file_path || file_path.length() == 0) {
					return;
				}

				try {
					Typeface myfont;
					if (isHindi) {
						myfont = Typeface.createFromAsset(
								getActivityContext().getAssets(),
								"HindiFonts/" + file_path);
					} else {
						myfont = Typeface.createFromAsset(
								getActivityContext().getAssets(), "Fonts/"
										+ file_path);
					}
					textView.setTypeface(myfont);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		SeekBar text_size_seekbar = (SeekBar) findViewById(R.id.seek_bar_text_size);
		text_size_seekbar.setOnSeekBarChangeListener(textSizeListener);

		// The category extra sets the mode: "ShayariHindi" turns Hindi on, "ShayariEng" turns it
		// off, and any other value leaves the default English mode.
		if (null != getIntent() && null != getIntent().getExtras()) {
			if (getIntent().getExtras().containsKey("shayari_category")) {
				String category = getIntent().getStringExtra(
						"shayari_category");
				if (category.equalsIgnoreCase("ShayariHindi")) {
					isHindi = true;
				} else if (category.equalsIgnoreCase("ShayariEng")) {
					isHindi = false;
				}
			}
			// The value of this extra is shown as the initial text itself; null or empty values
			// leave the layout's own text.
			if (getIntent().getExtras().containsKey("edttext_path")) {
				String edtText = getIntent().getStringExtra("edttext_path");
				if (null != edtText && edtText.length() != 0) {
					try {
						textView.setText(edtText);
					} catch (Exception e) {
						ErrorLogger.logSilently(e);
					}
				}
			}
		}

		// Shows only the add-text button for the current language and lists every file in that
		// language's font asset folder; the boolean passed to setPaths is true only for Hindi.
		if (isHindi) {
			try {
				isHindi = true;
				addTextLayout.setVisibility(View.GONE);
				addHindiTextLayout.setVisibility(View.VISIBLE);

				fontNames.clear();
				String fileList[] = getAssets().list("HindiFonts");
				Collections.addAll(fontNames, fileList);
				fontFaceAdapter.setPaths(fontNames, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				isHindi = false;
				addTextLayout.setVisibility(View.VISIBLE);
				addHindiTextLayout.setVisibility(View.GONE);

				fontNames.clear();
				String fileList[] = getAssets().list("Fonts");
				Collections.addAll(fontNames, fileList);
				fontFaceAdapter.setPaths(fontNames, false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Ads are loaded only when a connection is present at creation time.
		if (AppUtils.isNetworkAvailable(getActivityContext())) {
			loadBannerAd();
			processAdFlow();
		}
	}

	/**
	 * Takes the image loader's shared instance; a failure is only logged, leaving imageLoader
	 * null.
	 */
	private void initImageLoader() {
		try {
			imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		} catch (Exception e) {
			ErrorLogger.logSilently(e);
		}
	}

	/**
	 * Shows the loader when isRunning is true, creating it on first use and reusing it after; when
	 * false it dismisses it only if one was ever created, so calling hide first does nothing.
	 */
	private void showProgressLoader(boolean isRunning) {
		try {
			if (isRunning) {
				if (null == progressLoader) {
					progressLoader = new ProgressLoader(getActivityContext());
				}
				progressLoader.setColorResource(R.color.progress_loader);
				progressLoader.run();
			} else {
				if (null != progressLoader) {
					progressLoader.dismiss();
				}
			}
		} catch (Exception e) {
			ErrorLogger.logSilently(e);
		}
	}

	/**
	 * Reads a whole asset file as UTF-8 text, returning null when the asset cannot be opened or
	 * read.
	 */
	public String readAssetFile(String asset) {
		String result = null;
		try {
			InputStream is = getActivityContext().getAssets().open(asset);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			result = new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private TextureAdapter textureAdapter;
	private ArrayList<String> textureNames = new ArrayList<String>();

	/**
	 * Builds the texture list once, from two sources appended in order: the bundled texture.json,
	 * parsed as a JSON array of strings, then the textureDatas of the stored "meta_data"
	 * preference. For example, three bundled entries and two stored ones give the adapter five
	 * items.
	 */
	private void loadTextures() {
		String response = readAssetFile("texture.json");

		if (null != response && response.length() > 0) {
			ErrorLogger.logDebug(logTag, "loadtexture response:" + response);

			Type listType = new TypeToken<ArrayList<String>>() {
			}.getType();
			ArrayList<String> textureArrayList = new Gson().fromJson(response, listType);
			if (null != textureArrayList && !textureArrayList.isEmpty()) {
				ErrorLogger.logDebug(logTag, "textureArrayList:"
						+ textureArrayList.size());

				textureNames.addAll(textureArrayList);
			}
		}
		// additional textures from the stored meta data
		if (AppUtils.isNetworkAvailable(getActivityContext())
				&& AppUtils.getStringPreference(getActivityContext(),
						"meta_data", "").length() != 0) {

			// The stored metadata is used only while online and only when the preference is not
			// empty.
			String json = AppUtils.getStringPreference(getActivityContext(),
					"meta_data", "");

			ErrorLogger.logDebug(logTag, "meta_data:" + json);
			try {
				JSONObject metaData = new JSONObject(json);
				// The raw JSON is checked for a non-null "texture" key before the full Gson parse
				// into MetaDataCategory.
				if (!metaData.isNull("texture")) {
					Type listType = new TypeToken<MetaDataCategory>() {
					}.getType();
					MetaDataCategory metaDataCategory = new Gson()
							.fromJson(json, listType);
					if (null != metaDataCategory
							&& null != metaDataCategory.textureDatas
							&& !metaDataCategory.textureDatas.isEmpty()) {

						ErrorLogger.logDebug(logTag, "textureArrayList:"
								+ metaDataCategory.textureDatas.size());
						textureNames.addAll(metaDataCategory.textureDatas);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The adapter is updated even when both sources add nothing.
		textureAdapter.setTexturePaths(textureNames);
	}

	/**
	 * Loads the texture image and, once it is loaded, fills the text glyphs with it.
	 */
	private void applyTexture(String file_path) {
		ErrorLogger.logDebug(logTag, "file_path:" + file_path);
		// The URI is dropped from both memory and disk caches first, so each selection loads the
		// image again instead of reusing a cached copy.
		com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(file_path,
				imageLoader.getMemoryCache());
		com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(file_path,
				imageLoader.getDiskCache());

		// The progress loader appears when loading starts and is hidden on failure, cancellation
		// and success alike; only success applies the shader.
		imageLoader.loadImage(file_path,
				new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {
						ErrorLogger.logDebug(logTag, "onLoadingStarted");
						showProgressLoader(true);
					}

					@Override
					public void onLoadingFailed(String s, View view,
							com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						ErrorLogger.logDebug(logTag, "onLoadingFailed");
						showProgressLoader(false);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap originalBitmap) {
						ErrorLogger.logDebug(logTag, "Image Loaded");
						showProgressLoader(false);

						applyBitmapShader(originalBitmap);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						ErrorLogger.logDebug(logTag, "onLoadingCancelled");
						showProgressLoader(false);
					}
				});
	}

	/**
	 * A null bitmap is ignored and leaves the current paint shader in place.
	 */
	private void applyBitmapShader(Bitmap originalBitmap) {
		if (null != originalBitmap) {
			try {
				// REPEAT on both axes tiles the image across the whole text, however large the
				// text is relative to the bitmap.
				BitmapShader bitmapShader = new BitmapShader(originalBitmap,
						Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				TextPaint paint = textView.getPaint();
				paint.setShader(bitmapShader);
				textView.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both color stops hold the same color, so the shader fills the glyphs with one solid color;
	 * it replaces any texture shader, since a paint holds one shader at a time.
	 */
	public void applyGradient(int color) {
		try {
			// The gradient runs vertically from 1.5 to 2 times textSize; for the default size of
			// 30 that is y = 45 to y = 60, with CLAMP extending the end colors beyond that band.
			LinearGradient textGradient = new LinearGradient(0,
					(float) (textSize * 1.5), 0, textSize * 2, new int[] {
							color, color }, new float[] { 0, 1 },
					Shader.TileMode.CLAMP);
			textView.getPaint().setShader(textGradient);
			textView.getPaint().setStrokeWidth(5);
			textView.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	SeekBar.OnSeekBarChangeListener textSizeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, final int progress,
				boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.seek_bar_text_size:
				// Progress is used directly as the size, so a progress of 0 gives size 0;
				// setTextSize with no unit treats the value as scaled pixels.
				textSize = progress;
				textView.setTextSize(textSize);
				break;
			default:
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	};

	/**
	 * Dispatches each control by comparing the clicked view with the stored fields.
	 */
	View.OnClickListener mainClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			boolean permission_asked = false;
			// Without storage permission the click only starts the permission request and is then
			// dropped, so the user must tap again once it is granted.
			if (!hasStoragePermission()) {
				requestStoragePermission(Constants.requestCodeStoragePermission);
				permission_asked = true;
			}

			if (permission_asked)
				return;

			if (v == doneButton) {
				// saveTextImage writes to this file, so it must be assigned before that call.
				imageFile = new File(getFilesDir(), "Text_1.png");
				Intent returnIntent = new Intent();
				returnIntent.putExtra("text_path", saveTextImage());
				setResult(RESULT_OK, returnIntent);
				finish();
			} else if (v == addTextLayout) {
				try {
					// Passing null hides both picker panels before the editor activity opens.
					hideAllViews(null);

					Intent startAddTextActivity = new Intent(
							getActivityContext(), EditTextDialogActivity.class);
					startAddTextActivity.putExtra("edit_text",
							textView.getText().toString());
					// Request code 555 marks the English editor; onActivityResult uses it to
					// return to English mode.
					startActivityWithAd(getActivityContext(),
							startAddTextActivity,
							555);
				} catch (final Exception e) {
					ErrorLogger.logSilently(e);
				}
			} else if (v == addHindiTextLayout) {
				try {
					hideAllViews(null);

					Intent startAddTextActivity = new Intent(
							getActivityContext(), HindiKeyboardActivity.class);
					startAddTextActivity.putExtra("edit_text",
							textView.getText().toString());
					// Request code 777 marks the Hindi keyboard; onActivityResult uses it to
					// switch to Hindi mode.
					startActivityWithAd(getActivityContext(),
							startAddTextActivity,
							777);
				} catch (final Exception e) {
					ErrorLogger.logSilently(e);
				}
			} else if (v == mainFontFaceLayout) {
				processAd();
				// Only the other panel is hidden here, so the font panel's own visibility can
				// still be toggled just below.
				hideAllViews(fontFaceLayout);

				if (fontFaceLayout.getVisibility() == View.VISIBLE) {
					fontFaceLayout.setVisibility(View.GONE);
				} else {
					fontFaceLayout.setVisibility(View.VISIBLE);
				}
			} else if (v == closeFontFaceButton) {
				if (fontFaceLayout.getVisibility() == View.VISIBLE) {
					fontFaceLayout.setVisibility(View.GONE);
				}
			} else if (v == fontColorLayout) {
				processAd();
				hideAllViews(null);

				showColorPicker();
			} else if (v == fontTextureLayout) {
				processAd();

				try {
					// Textures load on the first texture click only; if loading throws, the flag
					// stays false and the next click tries again.
					if (!texturesLoaded) {
						loadTextures();
						texturesLoaded = true;
					}
				} catch (final Exception e) {
					ErrorLogger.logSilently(e);
				}

				hideAllViews(textureLayout);

				if (textureLayout.getVisibility() == View.VISIBLE) {
					textureLayout.setVisibility(View.GONE);
				} else {
					textureLayout.setVisibility(View.VISIBLE);
				}
			} else if (v == closeTextureButton) {
				if (textureLayout.getVisibility() == View.VISIBLE) {
					textureLayout.setVisibility(View.GONE);
				}
			} else if (v == fontStyleLayout) {
				processAd();
				hideAllViews(null);

				showFontStyleDialog();
			}
		}
	};
	private boolean texturesLoaded = false;

	/**
	 * Marks the result as canceled so the caller does not read a text path.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Any loader or permission dialog still open is closed before the result is handled.
			showProgressLoader(false);
			permissionHelper.dismissDialog();
		} catch (final Exception e) {
			ErrorLogger.logException(e);
		}
		// Request 555 handles text from the English editor, 777 text from the Hindi keyboard. A
		// non-empty result replaces the text, sets the mode and reloads the matching font list, so
		// font picks after the edit use the right asset folder. Request 108 only runs processAd.
		if (requestCode == 555) {
			if (resultCode == RESULT_OK && null != data
					&& data.getExtras() != null
					&& data.getExtras().containsKey("edttext_path")) {
				String edtText = data.getStringExtra("edttext_path");
				if (null != edtText && edtText.length() != 0) {
					try {
						textView.setText(edtText);
						try {
							isHindi = false;
							addTextLayout.setVisibility(View.VISIBLE);
							addHindiTextLayout.setVisibility(View.GONE);

							fontNames.clear();
							String fileList[] = getAssets().list(
									"Fonts");
							Collections.addAll(fontNames, fileList);
							fontFaceAdapter.setPaths(fontNames, false);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (final Exception e) {
						ErrorLogger.logSilently(e);
					}
				}
			}
		} else if (requestCode == 777) {
			if (resultCode == RESULT_OK && null != data
					&& data.getExtras() != null
					&& data.getExtras().containsKey("edttext_path")) {
				String edtText = data.getStringExtra("edttext_path");
				if (null != edtText && edtText.length() != 0) {
					try {
						textView.setText(edtText);

						try {
							isHindi = true;
							addTextLayout.setVisibility(View.GONE);
							addHindiTextLayout.setVisibility(View.VISIBLE);

							fontNames.clear();
							String fileList[] = getAssets().list(
									"HindiFonts");
							Collections.addAll(fontNames, fileList);
							fontFaceAdapter.setPaths(fontNames, true);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (final Exception e) {
						ErrorLogger.logSilently(e);
					}
				}
			}
		} else if (requestCode == 108) {
			processAd();
		}
	}

	/**
	 * Starting color for the color picker until the user confirms a new one.
	 */
	private int textColor = 0x80FFA86F;

	/**
	 * Opens a circle-wheel color picker seeded with the last chosen color. The color-changed
	 * listener is empty, so nothing changes until OK, which stores the choice and paints the text
	 * through applyGradient; Cancel only closes the dialog.
	 */
	private void showColorPicker() {
		try {
			com.valratro.gaudesigns.colorpickerbuilder.ColorPickerDialogBuilder
					.with(getActivityContext())
					.setTitle(R.string.title_choose_color)
					.initialColor(textColor)
					.wheelType(ColorPickerView.WheelType.CIRCLE)
					.density(6)
					.setOnColorChangedListener(new com.valratro.gaudesigns.colorpicker.OnColorChangedListener() {
						@Override
						public void onColorChanged(int newColor) {
						}
					})
					.setPositiveButton(R.string.btn_ok,
							new com.valratro.gaudesigns.colorpickerbuilder.ColorPickerClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int selectedColor, Integer[] allColors) {
									dialog.dismiss();
									textColor = selectedColor;
									ErrorLogger.logDebug("check",
											"in textcolor text" + textColor);
									try {
										applyGradient(textColor);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).build().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes any earlier dialog and clears the field, so showFontStyleDialog keeps at most one
	 * dialog open at a time.
	 */
	private void dismissAlertDialog() {
		try {
			if (alertDialog != null) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				alertDialog.cancel();
				alertDialog = null;
			}
		} catch (final Exception e) {
			ErrorLogger.logException(e);
		}
	}

	/**
	 * Shows the style list from R.array.FontStyle. The index selects the style: 1 is bold, 2
	 * italic, 3 bold italic, and 0 or any other index gives normal. Each style applies to the
	 * current typeface, so the chosen font face is kept.
	 */
	private void showFontStyleDialog() {
		try {
			dismissAlertDialog();

			final AlertDialog.Builder builder = new AlertDialog.Builder(
					AppUtils.getDialogThemeContext(getActivityContext()));

			builder.setTitle(R.string.title_font_style);
			builder.setCancelable(true);

			builder.setItems(R.array.FontStyle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichStyle) {

					if (whichStyle == 3) {
						textView.setTypeface(textView.getTypeface(),
								Typeface.BOLD_ITALIC);
						textView.invalidate();

					} else if (whichStyle == 2) {
						textView.setTypeface(textView.getTypeface(),
								Typeface.ITALIC);
						textView.invalidate();

					} else if (whichStyle == 1) {
						textView.setTypeface(textView.getTypeface(),
								Typeface.BOLD);
						textView.invalidate();

					} else {
						// Normal goes through Typeface.create with the current typeface as its
						// base, so the face is kept while the style is reset.
						textView.setTypeface(Typeface.create(textView.getTypeface(),
								Typeface.NORMAL));
						textView.invalidate();
					}
				}
			});

			alertDialog = builder.create();

			alertDialog.show();

			Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			positiveButton.setTextColor(getResources().getColor(
					R.color.bg_theme_system));
			Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			negativeButton.setTextColor(getResources().getColor(
					R.color.bg_theme_system));
		} catch (final Exception e) {
			ErrorLogger.logSilently(e);
		}
	}

	File imageFile;

	/**
	 * Draws the text container into a PNG and returns the file's absolute path. Laying the view
	 * out at its measured size before reading the drawing cache makes the bitmap match the
	 * container's measured width and height.
	 */
	private String saveTextImage() {
		textLayout.setDrawingCacheEnabled(true);
		textLayout.layout(0, 0, textLayout.getMeasuredWidth(),
				textLayout.getMeasuredHeight());

		Bitmap bitmap = textLayout.getDrawingCache(true);
		try (FileOutputStream fos = new FileOutputStream(imageFile)) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			ErrorLogger.logSilently(e);
		}

		// The saved file is handed to AppUtils.registerFile before its path is returned to the
		// caller.
		AppUtils.registerFile(getActivityContext(), imageFile);

		ErrorLogger
				.logDebug(logTag, "text_path:" + imageFile.getAbsolutePath());
		return imageFile.getAbsolutePath();
	}
	
	/**
	 * With a null argument both picker panels are hidden. With a panel given, only the other panel
	 * is hidden and the given one keeps its state, which lets the caller toggle it afterwards.
	 */
	public void hideAllViews(final View skipView) {
		if (null != skipView) {
			if (skipView != fontFaceLayout
					&& fontFaceLayout.getVisibility() == View.VISIBLE) {
				fontFaceLayout.setVisibility(View.GONE);
			}
			if (skipView != textureLayout
					&& textureLayout.getVisibility() == View.VISIBLE) {
				textureLayout.setVisibility(View.GONE);
			}
		} else {
			if (fontFaceLayout.getVisibility() == View.VISIBLE) {
				fontFaceLayout.setVisibility(View.GONE);
			}
			if (textureLayout.getVisibility() == View.VISIBLE) {
				textureLayout.setVisibility(View.GONE);
			}
		}
	}
}

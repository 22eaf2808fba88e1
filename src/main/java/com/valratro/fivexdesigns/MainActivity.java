/*
 * Drives one photo-editing screen. A picture passed in as "text_path" becomes the first sticker,
 * and the user layers a background image or colour, blur, filters, a border overlay, more
 * stickers, brush strokes and draggable snap text before saving. Each toolbar button toggles one
 * bottom panel, whose horizontal list is filled lazily from an asset JSON array plus, when online,
 * the cached "meta_data" preference; hideAllViews closes the other panels first. Child screens are
 * chained through request codes in onActivityResult: 888 leads to 444 (new text sticker), 292
 * leads to 393 (crop), 555 updates snap text and 666 follows a save. Image loads run through
 * Universal Image Loader callbacks, while filtering and saving run in AsyncTasks wrapped by
 * showProgress. Blur and filters are both computed from originalBitmap rather than from what the
 * background view currently shows.
 */
package com.valratro.fivexdesigns;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dragSnapTextView.DragSnapTextView;
import com.android.dragSnapTextView.SnapTextListener;
import com.android.magicBrushView.MagicBrushResources;
import com.android.magicBrushView.MagicBrushView;
import com.android.objects.MetaDataCategory;
import com.android.progressview.ProgressLoader;
import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.adapter.BackgroundAdapter;
import com.valratro.gaudesigns.adapter.BorderAdapter;
import com.valratro.gaudesigns.adapter.BrushAdapter;
import com.valratro.gaudesigns.adapter.FilterAdapter;
import com.valratro.gaudesigns.adapter.StickerAdapter;
import com.valratro.gaudesigns.analytics.FirebaseAnalyticsHelper;
import com.valratro.gaudesigns.blur.BlurHelper;
import com.valratro.gaudesigns.colorpickerbuilder.ColorPickerDialogBuilder;
import com.valratro.gaudesigns.colorpickerbuilder.ColorPickerClickListener;
import com.valratro.gaudesigns.colorpicker.OnColorChangedListener;
import com.valratro.gaudesigns.colorpicker.ColorPickerView;
import com.valratro.gaudesigns.common.AppHelper;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.BitmapResizer;
import com.valratro.gaudesigns.common.Constants;
import com.valratro.gaudesigns.common.ErrorLogger;
import com.valratro.gaudesigns.common.UriPathHelper;
import com.valratro.gaudesigns.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valratro.gaudesigns.sticker.StickerView;

import net.alhazmy13.imagefilter.ImageFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers such as processAd, processAdFlow, startActivityWithAd, hasStoragePermission,
 * requestStoragePermission and getActivityContext come from BaseAdActivity. Every child screen
 * here is launched through startActivityWithAd or startActivityForResult with a request code that
 * onActivityResult dispatches on.
 */
public class MainActivity extends BaseAdActivity
{
	/**
	 * Holds the runtime class's simple name and tags the debug logs written by this activity.
	 */
	private String logTag = getClass().getSimpleName();
	/**
	 * Created on the first showProgress(true) and reused for every later show and hide.
	 */
	ProgressLoader progressView;
	private DialogHelper alertHelper = new DialogHelper();

	private FrameLayout photoFrame;
	/**
	 * Sticker currently in edit mode. deselectSticker leaves the reference set, so
	 * selectStickerView can still turn it off when another sticker is picked.
	 */
	private StickerView selectedView;
	private ImageView rateButton, saveButton, backgroundImage;
	/**
	 * Parent of every StickerView. initViews empties it together with stickerViews so the two stay
	 * in step before the first sticker is added.
	 */
	RelativeLayout stickerEditLayout;

	LinearLayout changePhotoLayout, changeBackgroundLayout, colorLayout, flipLayout, photoSnapTextLayout;
	private LinearLayout backgroundLayout, blurLayout, filtersLayout;

	/**
	 * Set from a gallery result (292) only when the Uri resolves to a path. openCropScreen reads
	 * it, so a pick that does not resolve leaves the previously picked file in place.
	 */
	File pickedFile;
	private MagicBrushView magicBrushView;
	private MagicBrushResources brushResource;

	//region Border
	LinearLayout addTextLayout, mainBorderLayout, mainStickerLayout, magicBrushLayout, photoBlurLayout, photoFilterLayout;
	private LinearLayout stickerLayout, borderLayout;
	private ImageView closeBorderButton, closeBackgroundButton, closeStickerButton, closeBrushButton, brushDeleteButton, brushUndoButton, closeFiltersButton, closeBlurButton;
	private BackgroundAdapter backgroundAdapter;
	private BrushAdapter brushAdapter;
	private FilterAdapter filterAdapter;
	private BorderAdapter borderAdapter;
	private StickerAdapter stickerAdapter;
	/**
	 * Rebuilt on each loadBorders call: asset entries come first, then any remote entries from
	 * meta_data.
	 */
	private ArrayList<String> borderList = new ArrayList<String>();
	ImageLoader imageLoader;
	/**
	 * Set only after loadBorders returns. A load that throws leaves it false, so the next tap on
	 * the border button tries again.
	 */
	private boolean borderLoaded = false;
	boolean filterSelected = false;

	/**
	 * Starting colour of the picker. After that it holds the last colour confirmed with OK, which
	 * is also painted as a solid background.
	 */
	private int textColor = 0x80FFA86F;
	//endregion Border

	//region Background
	private String backgroundUri;
	/**
	 * When a cropped photo exists, its backgroundUri is the first entry, followed by asset
	 * backgrounds and then remote ones.
	 */
	private ArrayList<String> backgroundList = new ArrayList<String>();
	/**
	 * Reset to false after each crop, so the next time the panel opens the list is rebuilt with
	 * the new backgroundUri at its head.
	 */
	private boolean backgroundLoaded = false;
	//endregion Background

	private ArrayList<String> brushList = new ArrayList<String>();
	/**
	 * Brush thumbnails are a fixed list, so once loaded they are never rebuilt for the rest of the
	 * activity.
	 */
	private boolean brushLoaded = false;
	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	//region Common Methods
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Hides the status bar before the content view is set. A failure here is reported, but
			// the screen still loads.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		catch (Exception ex)
		{
			ErrorLogger.reportException(getActivityContext(), "MainActivity Init", ex);
		}
		setContentView(R.layout.activity_main);

		if (getActionBar() != null)
			getActionBar().hide();

		// Without a "text_path" extra there is nothing to edit, so the activity finishes. finish()
		// does not stop onCreate from returning normally, which is why setup is skipped only on
		// these branches.
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			if (getIntent().getExtras().containsKey("text_path"))
			{
				String text_path = getIntent().getExtras().getString("text_path");

				ErrorLogger.logDebug(logTag, "text_path::" + text_path);

				FirebaseAnalyticsHelper.trackScreen(getActivityContext(), "Dashboard");

				// Must run before initViews, because every adapter is constructed with
				// imageLoader.
				initImageLoader();
				initViews(text_path);
				// Ad loading is attempted only when a network is available; editing works either
				// way.
				if (AppUtils.isNetworkAvailable(getActivityContext()))
				{
					processAdFlow();
					requestPreLoadInterstitial();
				}
			}
			else
				finish();
		}
		else
			finish();
	}

	/**
	 * Takes Universal Image Loader's shared instance. A failure here is only logged and leaves
	 * imageLoader null for the adapters built next.
	 */
	private void initImageLoader()
	{
		try
		{
			imageLoader = ImageLoader.getInstance();

		}
		catch (Exception ex)
		{
			ErrorLogger.logSilently(ex);
		}
	}

	/**
	 * Binds every panel, list and button, hides each bottom panel, attaches listeners, then
	 * decodes the image at path and adds it as the first, selected sticker. The listener fields it
	 * attaches are instance initialisers, so they already exist before onCreate runs.
	 */
	private void initViews(String path)
	{
		rateButton = findViewById(R.id.imagerate);
		rateButton.setOnClickListener(rateClickListener);
		saveButton = findViewById(R.id.imagesave);
		saveButton.setOnClickListener(saveClickListener);

		//region Background

		changeBackgroundLayout = findViewById(R.id.lay_change_background);
		changeBackgroundLayout.setOnClickListener(backgroundClickListener);
		colorLayout = findViewById(R.id.lay_bg_color);
		colorLayout.setOnClickListener(colorClickListener);
		backgroundLayout = findViewById(R.id.layout_background);
		backgroundLayout.setVisibility(View.GONE);
		closeBackgroundButton = findViewById(R.id.img_close_background);
		closeBackgroundButton.setOnClickListener(backgroundClickListener);
		RecyclerView backgroundRecyclerView = findViewById(R.id.list_background);
		// All five lists (background, brush, sticker, border, filter) use this same horizontal,
		// non-reversed layout.
		backgroundRecyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.HORIZONTAL, false));

		backgroundAdapter = new BackgroundAdapter(getActivityContext(), imageLoader);
		backgroundRecyclerView.setAdapter(backgroundAdapter);

		backgroundAdapter.setListener(new BackgroundAdapter.BackgroundClickListener()
		{
			@Override
			public void onItemClick(int position, View view)
			{
				// Adapters put each item's path in the clicked view's tag. A null or empty tag
				// means the tap is ignored.
				String path = (String) view.getTag();
				if (path != null && path.length() != 0)
				{
					loadBackgroundFile(path);
				}
			}
		});

		//endregion Background

		//region Brush

		magicBrushLayout = findViewById(R.id.lay_main_magic_brush);

		magicBrushLayout.setOnClickListener(brushClickListener);
		brushDeleteButton = findViewById(R.id.img_brush_delete);
		brushDeleteButton.setOnClickListener(brushClickListener);
		brushUndoButton = findViewById(R.id.img_brush_undo);
		brushUndoButton.setOnClickListener(brushClickListener);
		closeBrushButton = findViewById(R.id.img_close_brush);
		closeBrushButton.setOnClickListener(brushClickListener);
		brushLayout = findViewById(R.id.layout_brush);
		brushLayout.setVisibility(View.GONE);
		RecyclerView brushRecyclerView = findViewById(R.id.list_brush);
		brushRecyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.HORIZONTAL, false));

		brushAdapter = new BrushAdapter(getActivityContext(), imageLoader);
		brushRecyclerView.setAdapter(brushAdapter);

		brushAdapter.setListener(new BrushAdapter.BrushClickListener()
		{
			@Override
			public void onItemClick(final int position, View view)
			{
				String path = (String) view.getTag();
				if (path != null && path.length() != 0)
				{
					// The brush is applied 500 ms after the tap, through a Handler bound to the UI
					// thread's looper. The adapter position, not the path, selects the resource
					// from MagicBrushResources. Drawing is re-enabled only here, after
					// hideAllViews switched it off when the panel opened.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							magicBrushView.setMagicBrushRes(brushResource.getBrushResource(getActivityContext(), position));
							magicBrushView.drawingDisabled = false;
						}
					}, 500);
				}
			}
		});

		//endregion Brush

		//region Sticker

		mainStickerLayout = findViewById(R.id.lay_main_sticker);

		mainStickerLayout.setOnClickListener(stickerClickListener);
		closeStickerButton = findViewById(R.id.img_close_sticker);
		closeStickerButton.setOnClickListener(stickerClickListener);
		stickerLayout = findViewById(R.id.layout_sticker);
		stickerLayout.setVisibility(View.GONE);
		RecyclerView stickerRecyclerView = findViewById(R.id.list_sticker);
		stickerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.HORIZONTAL, false));

		stickerAdapter = new StickerAdapter(getActivityContext(), imageLoader);
		stickerRecyclerView.setAdapter(stickerAdapter);

		stickerAdapter.setOnStickerClickListener(new StickerAdapter.OnStickerClickListener()
		{
			@Override
			public void onItemClick(int position, View view)
			{
				// Stickers from the list go through addStickerFromPath, which keeps the image
				// loader's caches, unlike the cropped-photo path.
				String path = (String) view.getTag();

				if (path != null && path.length() != 0)
				{
					addStickerFromPath(path);
				}
			}
		});

		//endregion Sticker

		//region Border

		addTextLayout = findViewById(R.id.lay_add_text);
		addTextLayout.setOnClickListener(addTextClickListener);
		mainBorderLayout = findViewById(R.id.lay_main_border);
		mainBorderLayout.setOnClickListener(borderClickListener);
		closeBorderButton = findViewById(R.id.img_close_border);
		closeBorderButton.setOnClickListener(borderClickListener);
		borderLayout = findViewById(R.id.layout_border);
		borderLayout.setVisibility(View.GONE);
		RecyclerView borderRecyclerView = findViewById(R.id.list_border);
		borderRecyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.HORIZONTAL, false));

		borderAdapter = new BorderAdapter(getActivityContext(), imageLoader);
		borderRecyclerView.setAdapter(borderAdapter);

		borderAdapter.setListener(new BorderAdapter.BorderClickListener()
		{
			@Override
			public void onItemClick(int position, View view)
			{
				String path = (String) view.getTag();
				if (path != null && path.length() != 0)
				{
					// A chosen border becomes photoFrame's foreground overlay rather than a child
					// view.
					loadForeground(path);
				}
			}
		});

		//endregion Border

		stickerEditLayout = findViewById(R.id.lay_sticker_edit);
		// Clearing both the layout and the list keeps stickerViews matching the views that are
		// actually shown.
		stickerEditLayout.removeAllViews();
		stickerViews.clear();

		photoFrame = findViewById(R.id.frm_main);
		backgroundImage = findViewById(R.id.img_bg);

		changePhotoLayout = findViewById(R.id.lay_change_photo);
		changePhotoLayout.setOnClickListener(changePhotoClickListener);

		flipLayout = findViewById(R.id.lay_main_flip);
		flipLayout.setOnClickListener(flipClickListener);

		// Brush resources are looked up by index later, from the brush list listener.
		brushResource = new MagicBrushResources(getActivityContext()).withContext(getActivityContext());
		magicBrushView = findViewById(R.id.magic_brush_view);

		blurLayout = findViewById(R.id.layout_blur);
		blurLayout.setVisibility(View.GONE);
		closeBlurButton = findViewById(R.id.img_close_blur);
		closeBlurButton.setOnClickListener(blurClickListener);
		SeekBar seekBar = findViewById(R.id.seek_bar_blur);
		// The blur seek bar only records a radius while dragging; the blur itself is computed on
		// release.
		seekBar.setOnSeekBarChangeListener(blurSeekListener);

		photoBlurLayout = findViewById(R.id.lay_photo_blur);
		photoBlurLayout.setOnClickListener(blurClickListener);

		photoFilterLayout = findViewById(R.id.lay_photo_filter);
		photoFilterLayout.setOnClickListener(filterClickListener);

		filtersLayout = findViewById(R.id.layout_filters);
		filtersLayout.setVisibility(View.GONE);

		closeFiltersButton = findViewById(R.id.img_close_filters);
		closeFiltersButton.setOnClickListener(filterClickListener);
		RecyclerView filterRecyclerView = findViewById(R.id.list_filters);
		filterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.HORIZONTAL, false));

		filterAdapter = new FilterAdapter(getActivityContext(), imageLoader);
		filterRecyclerView.setAdapter(filterAdapter);

		filterAdapter.setListener(new FilterAdapter.FilterClickListener()
		{
			@Override
			public void onItemClick(int position, View view)
			{
				String path = (String) view.getTag();
				if (path != null && path.length() != 0)
				{
					try
					{
						filterSelected = true;
						// A new FilterTask is started for each tap. Position 0 restores the
						// original picture, and positions 1 to 19 map to the cases in applyFilter.
						new FilterTask(position).execute();
					}
					catch (Exception ex)
					{
						ErrorLogger.logSilently(ex);
					}
				}
			}
		});

		photoSnapTextLayout = findViewById(R.id.lay_photo_snap_text);
		photoSnapTextLayout.setOnClickListener(snapTextClickListener);

		snapTextView = findViewById(R.id.drag_snap_txt_view);
		// Snap text starts empty and invisible until an edit result (555) supplies text.
		snapTextView.settextandaddview("");
		snapTextView.setVisibility(View.INVISIBLE);
		snapTextView.setSnapListener(snapTextListener);

		// An unreadable or undecodable file gives a null bitmap and adds no sticker. Exceptions
		// are only logged.
		if (path != null)
		{
			try
			{
				if (!(path.length() == 0))
				{
					try
					{
						Bitmap bMap = BitmapFactory.decodeFile(path);
						if (bMap != null)
						{
							ErrorLogger.logDebug(logTag, "decodeFile getHeight is " + bMap.getHeight());
							ErrorLogger.logDebug(logTag, "decodeFile getHeight is " + bMap.getWidth());
							addStickerView(bMap);
						}
					}
					catch (Exception ex)
					{
						ErrorLogger.logSilently(ex);
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Shows or hides the shared ProgressLoader. Hiding before any show does nothing because
	 * progressView is still null. Every exception is swallowed, so loader callbacks and AsyncTasks
	 * can call this freely.
	 */
	private void showProgress(boolean show)
	{
		try
		{
			if (show)
			{
				if (progressView == null)
				{
					progressView = new ProgressLoader(getActivityContext());
				}
				progressView.setColorResource(R.color.progress_loader);
				progressView.run();
			}
			else
			{
				if (progressView != null)
					progressView.hide();
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.logSilently(ex);
		}
	}

	/**
	 * Builds the border list from assets/border.json, a JSON array of strings. When the network is
	 * up and the "meta_data" preference is non-empty, it then appends bordersDatas from that
	 * preference parsed as MetaDataCategory. For example, 3 asset paths plus 2 remote borders give
	 * the adapter 5 entries in that order. Malformed meta_data ends with a logged JSONException
	 * and keeps the asset entries. Gson parse errors are not caught here and reach the caller's
	 * try block.
	 */
	private void loadBorders()
	{
		// Clearing first means a retry after a thrown exception does not duplicate entries.
		borderList.clear();
		String json = readAssetText("border.json");
		if (json != null && (json.length() > 0))
		{
			ErrorLogger.logDebug(logTag, "loadBorder response:" + json);

			Gson parser = new Gson();
			Type listType = new TypeToken<ArrayList<String>>()
			{
			}.getType();
			ArrayList<String> borderArrayList = parser.fromJson(json, listType);

			if (borderArrayList != null && !borderArrayList.isEmpty())
			{
				ErrorLogger.logDebug(logTag, "borderArrayList:" + borderArrayList.size());

				borderList.addAll(borderArrayList);
			}
		}

		if (AppUtils.isNetworkAvailable(getActivityContext()))
		{
			if (!(AppUtils.getStringPreference(getActivityContext(), "meta_data", "").length() == 0))
			{
				String meta_data = AppUtils.getStringPreference(getActivityContext(), "meta_data", "");

				ErrorLogger.logDebug(logTag, "meta_data:" + meta_data);

				try
				{
					JSONObject jsonObj = new JSONObject(meta_data);
					// isNull is true both when "border" is absent and when it is JSON null. In
					// either case no remote borders are added.
					if (!(jsonObj.isNull("border")))
					{
						Gson parser = new Gson();
						Type listType = new TypeToken<MetaDataCategory>()
						{
						}.getType();
						MetaDataCategory metaDataArrayList = parser.fromJson(meta_data, listType);

						if (metaDataArrayList != null && metaDataArrayList.bordersDatas != null && !metaDataArrayList.bordersDatas.isEmpty())
						{
							ErrorLogger.logDebug(logTag, "borderArrayList:" + metaDataArrayList.bordersDatas.size());

							borderList.addAll(metaDataArrayList.bordersDatas);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		borderAdapter.setPaths(borderList);
	}

	/**
	 * Opens a circular colour wheel seeded with textColor. Only OK applies a choice: it stores the
	 * colour and passes a solid bitmap of it to setBackgroundBitmap, which resets any filter and
	 * reapplies the current blur. The live-change callback is empty, so dragging the wheel changes
	 * nothing on screen.
	 */
	private void showColorPickerDialog()
	{
		try
		{
			ColorPickerDialogBuilder
					.with(getActivityContext()).setTitle(R.string.title_choose_color)
					.initialColor(textColor).wheelType(ColorPickerView.WheelType.CIRCLE).density(6)
					.setOnColorChangedListener(new OnColorChangedListener()
					{
						@Override
						public void onColorChanged(int newColor)
						{}
					})
					.setPositiveButton(R.string.btn_ok, new ColorPickerClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors)
						{
							dialog.dismiss();
							textColor = selectedColor;
							ErrorLogger.logDebug("check", "in textcolor text" + textColor);

							try
							{
								// A colour background replaces originalBitmap like any image
								// background, so later blur and filters work on the solid colour.
								setBackgroundBitmap(AppUtils.createColorBitmap(textColor));
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					})
					.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					})
					.build()
					.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Reads a whole asset as UTF-8 text into a buffer sized by available(). Returns null when
	 * opening or reading throws IOException. Callers treat null and "" alike and skip parsing.
	 */
	public String readAssetText(String name)
	{
		String json = null;
		try
		{
			InputStream is = getActivityContext().getAssets().open(name);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 * Same pattern as loadBorders, but using background.json and the "background" key, with
	 * backgroundsDatas appended. The cropped photo, if any, is placed before all of them.
	 */
	private void loadBackgrounds()
	{
		backgroundList.clear();

		// The cropped photo goes first so it appears at the start of the background list.
		if (!(null == (backgroundUri) || (backgroundUri.length() == 0)))
		{
			backgroundList.add(backgroundUri);
		}

		String json = readAssetText("background.json");
		if (json != null && (json.length() > 0))
		{
			ErrorLogger.logDebug(logTag, "loadBackgrounds response:" + json);

			Gson parser = new Gson();
			Type listType = new TypeToken<ArrayList<String>>()
			{
			}.getType();
			ArrayList<String> backgroundArrayList = parser.fromJson(json, listType);

			if (backgroundArrayList != null && !backgroundArrayList.isEmpty())
			{
				ErrorLogger.logDebug(logTag, "backgroundArrayList:" + backgroundArrayList.size());

				backgroundList.addAll(backgroundArrayList);
			}
		}

		if (AppUtils.isNetworkAvailable(getActivityContext()))
		{
			// The preference is read twice, once for the emptiness check and once for use. An
			// empty string skips the remote step entirely.
			if (!(AppUtils.getStringPreference(getActivityContext(), "meta_data", "").length() == 0))
			{
				String meta_data = AppUtils.getStringPreference(getActivityContext(), "meta_data", "");

				ErrorLogger.logDebug(logTag, "meta_data:" + meta_data);

				try
				{
					JSONObject jsonObj = new JSONObject(meta_data);
					if (!(jsonObj.isNull("background")))
					{
						Gson parser = new Gson();
						Type listType = new TypeToken<MetaDataCategory>()
						{
						}.getType();
						MetaDataCategory metaDataArrayList = parser.fromJson(meta_data, listType);

						if (metaDataArrayList != null && metaDataArrayList.backgroundsDatas != null && !metaDataArrayList.backgroundsDatas.isEmpty())
						{
							ErrorLogger.logDebug(logTag, "backgroundArrayList:" + metaDataArrayList.backgroundsDatas.size());

							backgroundList.addAll(metaDataArrayList.backgroundsDatas);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		backgroundAdapter.setPaths(backgroundList);
	}

	/**
	 * Fills the brush list with twenty fixed asset thumbnails: eight "w" variants followed by
	 * twelve lettered ones. The brush actually drawn comes from getBrushResource(position), so a
	 * thumbnail matches its stroke only if this order lines up with that method's indexing.
	 */
	private void loadBrushes()
	{
		try
		{
			brushList.clear();
			brushList.add("assets://MagicBrush/brush_w_a.png");
			brushList.add("assets://MagicBrush/brush_w_b.png");
			brushList.add("assets://MagicBrush/brush_w_c.png");
			brushList.add("assets://MagicBrush/brush_w_d.png");
			brushList.add("assets://MagicBrush/brush_w_e.png");
			brushList.add("assets://MagicBrush/brush_w_f.png");
			brushList.add("assets://MagicBrush/brush_w_g.png");
			brushList.add("assets://MagicBrush/brush_w_h.png");
			brushList.add("assets://MagicBrush/brush_a.png");
			brushList.add("assets://MagicBrush/brush_b.png");
			brushList.add("assets://MagicBrush/brush_c.png");
			brushList.add("assets://MagicBrush/brush_d.png");
			brushList.add("assets://MagicBrush/brush_e.png");
			brushList.add("assets://MagicBrush/brush_f.png");
			brushList.add("assets://MagicBrush/brush_g.png");
			brushList.add("assets://MagicBrush/brush_h.png");
			brushList.add("assets://MagicBrush/brush_i.png");
			brushList.add("assets://MagicBrush/brush_j.png");
			brushList.add("assets://MagicBrush/brush_k.png");
			brushList.add("assets://MagicBrush/brush_l.png");
			brushAdapter.setPaths(brushList);
		}
		catch (Exception ex)
		{
			ErrorLogger.logSilently(ex);
		}
	}

	/**
	 * Loads a background image and makes it the new source picture. Both caches are purged first,
	 * so a file rewritten at the same path, such as the background file saved after each crop, is
	 * decoded again instead of being served stale.
	 */
	private void loadBackgroundFile(final String file_path)
	{
		ErrorLogger.logDebug(logTag, "file_path:" + file_path);

		MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());
		imageLoader.loadImage(file_path, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
				ErrorLogger.logDebug(logTag, "onLoadingStarted");
				// Progress shown here is hidden by whichever of the failed, complete or cancelled
				// callbacks fires.
				showProgress(true);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				ErrorLogger.logDebug(logTag, "onLoadingFailed");
				showProgress(false);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				ErrorLogger.logDebug(logTag, "Image Loaded");
				showProgress(false);
				setBackgroundBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
				ErrorLogger.logDebug(logTag, "onLoadingCancelled");
				showProgress(false);
			}
		});
	}

	/**
	 * Sets the bitmap as photoFrame's foreground drawable, so it is drawn over all the frame's
	 * children and captured with them on save. A null bitmap is ignored and the previous border
	 * stays.
	 */
	private void setForegroundBitmap(Bitmap bitmap)
	{
		if (bitmap != null)
		{
			try
			{
				photoFrame.setForeground(new BitmapDrawable(getResources(), bitmap));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The single tracked confirmation dialog; closeDialog dismisses and clears it.
	 */
	private AlertDialog dialog;

	/**
	 * Asks before removing the snap text. Confirming empties snapTextView and hides it, and the
	 * next edit result can show it again.
	 */
	public void showDeleteSnapTextDialog(Activity activity)
	{
		try
		{
			// Closing any earlier dialog first ensures only one is referenced by the field.
			closeDialog();

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppUtils.getDialogThemeContext(activity));
			dialogBuilder.setMessage(R.string.msg_delete_snap_text_view);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setPositiveButton((R.string.btn_del), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					try
					{
						// This parameter shadows the field: it is the clicked dialog's interface,
						// not the stored AlertDialog.
						if (dialog != null)
							dialog.dismiss();
						Toast.makeText(getActivityContext(), R.string.msg_deleted_successfully, Toast.LENGTH_SHORT).show();

						snapTextView.removeAllViews();
						snapTextView.invalidate();
						if (snapTextView.getVisibility() == View.VISIBLE)
							snapTextView.setVisibility(View.INVISIBLE);
					}
					catch (Exception ex)
					{
						ErrorLogger.logException(ex);
					}
				}
			});
			dialogBuilder.setNegativeButton((R.string.btn_cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					try
					{
						if (dialog != null)
							dialog.dismiss();
					}
					catch (Exception ex)
					{
						ErrorLogger.logException(ex);
					}
				}
			});

			dialog = dialogBuilder.create();
			dialog.show();

			// Button colours are set after show(), because the AlertDialog creates its buttons
			// only when shown.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
		}
		catch (Exception ex)
		{
			ErrorLogger.logSilently(ex);
		}
	}

	/**
	 * Type 1 mirrors top to bottom with preScale(1, -1), and type 2 mirrors left to right with
	 * preScale(-1, 1). Any other type returns null and leaves source untouched. The result is a
	 * new bitmap of the same size with filtering on; for example, a 400x300 source gives a 400x300
	 * mirror.
	 */
	public Bitmap flipBitmap(Bitmap source, int type)
	{
		Matrix matrix = new Matrix();
		if (type == 1)
		{
			matrix.preScale(1.0f, -1.0f);
		}
		else if (type == 2)
		{
			matrix.preScale(-1.0f, 1.0f);
		}
		else
		{
			return null;
		}

		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Dismisses the dialog if it is showing, cancels it and drops the reference, so a later
	 * showDeleteSnapTextDialog starts from a null field.
	 */
	private void closeDialog()
	{
		try
		{
			if (dialog != null)
			{
				if (dialog.isShowing())
					dialog.dismiss();

				dialog.cancel();
				dialog = null;
			}

		}
		catch (Exception ex)
		{
			ErrorLogger.logException(ex);
		}
	}
	/**
	 * Opens the picker directly when storage permission is held; otherwise it asks, and
	 * onRequestPermissionsResult continues the flow.
	 */
	private void requestPermissionOrPick()
	{
		if (hasStoragePermission())
		{
			pickImage();
		}
		else
			requestStoragePermission(Constants.requestCodeStoragePermission);
	}
	/**
	 * Only the storage request code is handled, and the picker opens only if permission is now
	 * held. A denial leaves the screen unchanged.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == Constants.requestCodeStoragePermission && hasStoragePermission())
		{
			pickImage();
		}
	}

	/**
	 * Back closes at most one open panel per press, checked in the order brush, blur, background,
	 * border, filters, sticker. Only when none is open does it set RESULT_CANCELED and leave.
	 * Closing the brush panel also turns drawing off, as the brush close button does.
	 */
	@Override
	public void onBackPressed()
	{
		if (brushLayout.getVisibility() == View.VISIBLE)
		{
			brushLayout.setVisibility(View.GONE);
			magicBrushView.drawingDisabled = true;
		}
		else if (blurLayout.getVisibility() == View.VISIBLE)
		{
			blurLayout.setVisibility(View.GONE);

		}
		else if (backgroundLayout.getVisibility() == View.VISIBLE)
		{
			backgroundLayout.setVisibility(View.GONE);
		}
		else if (borderLayout.getVisibility() == View.VISIBLE)
		{
			borderLayout.setVisibility(View.GONE);
		}
		else if (filtersLayout.getVisibility() == View.VISIBLE)
		{
			filtersLayout.setVisibility(View.GONE);
		}
		else if (stickerLayout.getVisibility() == View.VISIBLE)
		{
			stickerLayout.setVisibility(View.GONE);
		}
		else
		{
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}

	/**
	 * Hides every bottom panel except exceptView, or all of them when exceptView is null, and
	 * disables brush drawing in both cases. Drawing is disabled even when exceptView is
	 * brushLayout, so opening the brush panel leaves drawing off until a brush item is tapped. The
	 * panel passed in is left as it was, so the caller can toggle it.
	 */
	public void hideAllViews(View exceptView)
	{
		if (exceptView != null)
		{
			magicBrushView.drawingDisabled = true;

			if ((exceptView != backgroundLayout))
			{
				if (backgroundLayout.getVisibility() == View.VISIBLE)
				{
					backgroundLayout.setVisibility(View.GONE);
				}
			}
			if (exceptView != filtersLayout)
			{
				if (filtersLayout.getVisibility() == View.VISIBLE)
				{
					filtersLayout.setVisibility(View.GONE);
				}
			}
			if (exceptView != blurLayout)
			{
				if (blurLayout.getVisibility() == View.VISIBLE)
				{
					blurLayout.setVisibility(View.GONE);
				}
			}
			if (exceptView != brushLayout)
			{
				if (brushLayout.getVisibility() == View.VISIBLE)
				{
					brushLayout.setVisibility(View.GONE);
				}
			}
			if (exceptView != stickerLayout)
			{
				if (stickerLayout.getVisibility() == View.VISIBLE)
				{
					stickerLayout.setVisibility(View.GONE);
				}
			}
			if (exceptView != borderLayout)
			{
				if (borderLayout.getVisibility() == View.VISIBLE)
				{
					borderLayout.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			magicBrushView.drawingDisabled = true;

			if (backgroundLayout.getVisibility() == View.VISIBLE)
			{
				backgroundLayout.setVisibility(View.GONE);
			}

			if (filtersLayout.getVisibility() == View.VISIBLE)
			{
				filtersLayout.setVisibility(View.GONE);
			}

			if (blurLayout.getVisibility() == View.VISIBLE)
			{
				blurLayout.setVisibility(View.GONE);
			}

			if (brushLayout.getVisibility() == View.VISIBLE)
			{
				brushLayout.setVisibility(View.GONE);
			}

			if (stickerLayout.getVisibility() == View.VISIBLE)
			{
				stickerLayout.setVisibility(View.GONE);
			}

			if (borderLayout.getVisibility() == View.VISIBLE)
			{
				borderLayout.setVisibility(View.GONE);
			}
		}
	}

	//endregion Common Methods

	//region Click Listeners

	View.OnClickListener borderClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The toolbar button loads borders once, closes other panels and toggles this one. The
			// close button only hides it.
			if (view == mainBorderLayout)
			{
				processAd();
				deselectSticker();

				try
				{
					if (!borderLoaded)
					{
						loadBorders();
						borderLoaded = true;
					}
				}
				catch (Exception ex)
				{
					ErrorLogger.logSilently(ex);
				}

				hideAllViews(borderLayout);
				if (borderLayout.getVisibility() == View.VISIBLE)
				{
					borderLayout.setVisibility(View.GONE);
				}
				else
				{
					borderLayout.setVisibility(View.VISIBLE);
				}
			}
			else if (view == closeBorderButton)
			{
				if (borderLayout.getVisibility() == View.VISIBLE)
				{
					borderLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	SeekBar.OnSeekBarChangeListener blurSeekListener = new SeekBar.OnSeekBarChangeListener()
	{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Progress below 1 is clamped, so blurRadius is at least 1. Progress 0 and 1 both give
			// radius 1, while progress 12 gives 12.
			int radius = progress;
			if (progress <= 1)
				radius = 1;

			blurRadius = radius;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			try
			{
				// The blur is computed once, on release, from originalBitmap. It therefore
				// replaces any filtered or flipped image on screen instead of stacking on a
				// previous blur. On failure the old image stays and a toast is shown.
				blurredBitmap = BlurHelper.applyBlur(getActivityContext(), originalBitmap, blurRadius);
				backgroundImage.setImageBitmap(blurredBitmap);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Toast.makeText(getActivityContext(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
			}
		}

	};

	View.OnClickListener blurClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Toggles the blur panel after closing the others. The seek bar keeps its position
			// between openings.
			if (view == photoBlurLayout)
			{
				processAd();
				deselectSticker();
				hideAllViews(blurLayout);
				if (blurLayout.getVisibility() == View.VISIBLE)
				{
					blurLayout.setVisibility(View.GONE);
				}
				else
				{
					blurLayout.setVisibility(View.VISIBLE);
				}
			}
			else if (view == closeBlurButton)
			{
				if (blurLayout.getVisibility() == View.VISIBLE)
				{
					blurLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	View.OnClickListener filterClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == photoFilterLayout)
			{
				processAd();
				deselectSticker();

				try
				{
					// Filters load once per activity. Because loadFilters appends without
					// clearing, this flag is what prevents duplicate entries.
					if (!filtersLoaded)
					{
						loadFilters();
						filtersLoaded = true;
					}
				}
				catch (Exception ex)
				{
					ErrorLogger.logSilently(ex);
				}

				hideAllViews(filtersLayout);
				if (filtersLayout.getVisibility() == View.VISIBLE)
				{
					filtersLayout.setVisibility(View.GONE);
				}
				else
				{
					filtersLayout.setVisibility(View.VISIBLE);
				}
			}
			else if (view == closeFiltersButton)
			{
				if (filtersLayout.getVisibility() == View.VISIBLE)
				{
					filtersLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	//region SnapText
	private DragSnapTextView snapTextView;

	com.android.dragSnapTextView.SnapTextListener snapTextListener = new SnapTextListener()
	{

		@Override
		public void onDeleteRequested()
		{
			// A delete request always goes through the confirmation dialog rather than removing
			// the text at once.
			showDeleteSnapTextDialog(getActivityContext());
		}

		@Override
		public void onEditRequested(TextView view)
		{
			try
			{
				// The editor opens with the current snap text. Its result returns under 555, where
				// empty text hides the view.
				Intent intent = new Intent(getActivityContext(), EditTextDialogActivity.class);
				intent.putExtra("edit_text", snapTextView.getSnapText());
				intent.putExtra("drag_snap_text", true);
				startActivityWithAd(getActivityContext(), intent, 555);

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

	};

	View.OnClickListener snapTextClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == photoSnapTextLayout)
			{

				deselectSticker();
				// Passing null closes every panel before the editor opens.
				hideAllViews(null);

				try
				{
					Intent intent = new Intent(getActivityContext(), EditTextDialogActivity.class);
					intent.putExtra("edit_text", snapTextView.getSnapText());
					intent.putExtra("drag_snap_text", true);
					startActivityWithAd(getActivityContext(), intent, 555);

				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	};

	//endregion SnapText

	View.OnClickListener addTextClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == addTextLayout)
			{
				deselectSticker();
				hideAllViews(null);

				try
				{
					// The chosen text type returns under 888, which then launches TextActivity
					// under 444 to produce a text image sticker.
					Intent intent = new Intent(getActivityContext(), ShayariTypeDialogActivity.class);
					startActivityWithAd(getActivityContext(), intent, 888);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	};

	View.OnClickListener changePhotoClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == changePhotoLayout)
			{
				try
				{
					deselectSticker();
					hideAllViews(null);

					// The change is tracked before the permission check, so it is counted even if
					// permission is then refused.
					FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Dashboard", getString(R.string.btn_change_photo));

					requestPermissionOrPick();
				}
				catch (Exception ex)
				{
					ErrorLogger.logSilently(ex);
				}
			}
		}
	};

	View.OnClickListener flipClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == flipLayout)
			{
				processAd();
				deselectSticker();
				hideAllViews(null);

				// The cast requires the background view to hold a BitmapDrawable. The current
				// image is mirrored left to right, so repeated taps alternate between the two
				// orientations. originalBitmap is not changed, so a later blur or filter is
				// computed from the unflipped picture.
				Bitmap bitmap = ((BitmapDrawable) backgroundImage.getDrawable()).getBitmap();

				bitmap = flipBitmap(bitmap, 2);
				backgroundImage.setImageBitmap(bitmap);
			}
		}
	};

	View.OnClickListener colorClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == colorLayout)
			{
				processAd();
				deselectSticker();
				hideAllViews(null);

				// Panels are closed first so the dialog is the only active tool.
				showColorPickerDialog();
			}
		}
	};

	View.OnClickListener backgroundClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == changeBackgroundLayout)
			{
				processAd();
				deselectSticker();

				try
				{
					// The list is rebuilt only when the flag is false, which happens initially and
					// after every crop.
					if (!backgroundLoaded)
					{
						loadBackgrounds();
						backgroundLoaded = true;
					}
				}
				catch (Exception ex)
				{
					ErrorLogger.logSilently(ex);
				}

				hideAllViews(backgroundLayout);
				if (backgroundLayout.getVisibility() == View.VISIBLE)
				{
					backgroundLayout.setVisibility(View.GONE);
				}
				else
				{
					backgroundLayout.setVisibility(View.VISIBLE);
				}
			}
			else if (view == closeBackgroundButton)
			{
				if (backgroundLayout.getVisibility() == View.VISIBLE)
				{
					backgroundLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	//region Brush
	private LinearLayout brushLayout;

	View.OnClickListener brushClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == magicBrushLayout)
			{
				processAd();
				deselectSticker();
				try
				{
					// The fixed brush list only needs loading the first time the panel opens.
					if (!brushLoaded)
					{
						loadBrushes();
						brushLoaded = true;
					}
				}
				catch (Exception ex)
				{
					ErrorLogger.logSilently(ex);
				}

				hideAllViews(brushLayout);
				if (brushLayout.getVisibility() == View.VISIBLE)
				{
					brushLayout.setVisibility(View.GONE);
				}
				else
				{
					brushLayout.setVisibility(View.VISIBLE);
				}
			}
			else if (view == brushDeleteButton)
			{
				// Delete clears all strokes, while undo removes the most recent. Neither changes
				// whether drawing is enabled.
				magicBrushView.clear();
			}
			else if (view == brushUndoButton)
			{
				magicBrushView.undo();
			}
			else if (view == closeBrushButton)
			{
				// Closing turns drawing off so touches on the canvas no longer paint.
				magicBrushView.drawingDisabled = true;
				if (brushLayout.getVisibility() == View.VISIBLE)
				{
					brushLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	//endregion Brush

	View.OnClickListener rateClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == rateButton)
			{
				try
				{
					deselectSticker();
					hideAllViews(null);

					// Rating needs a connection; offline, only a toast is shown.
					if (!AppUtils.isNetworkAvailable(getActivityContext()))
					{
						alertHelper.showToast(getActivityContext(), getString(R.string.msg_connection_not_available));
					}
					else
					{
						FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Dashboard", getString(R.string.btn_rate_us));
						AppHelper.rateApp(getActivityContext());
					}
				}
				catch (Exception ex)
				{
					ErrorLogger.logException(ex);
				}
			}
		}
	};

	View.OnClickListener saveClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == saveButton)
			{
				try
				{
					// Deselecting first and closing panels before capture keeps the sticker edit
					// handles out of the saved image.
					deselectSticker();
					hideAllViews(null);
					FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Dashboard", "Save");
					// photoFrame is captured whole, so the saved picture includes its foreground
					// border along with its children.
					new SaveTask().execute(photoFrame);
				}
				catch (Exception ex)
				{
					ErrorLogger.logSilently(ex);
				}
			}
		}
	};

	private int saveQuality = 100;
	private String saveFormat = "jpg";
	/**
	 * Fixed at construction from the current time in seconds, so every save from this activity
	 * instance passes the same name.
	 */
	private String saveFileName = "Name on Pics_" + System.currentTimeMillis() / 1000 ;

	View.OnClickListener stickerClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == mainStickerLayout)
			{
				processAd();
				deselectSticker();

				try
				{
					// Sticker data loads on the first open; a load that throws leaves the flag
					// false so it is retried.
					if (!stickerLoaded)
					{
						loadStickers();
						stickerLoaded = true;
					}
				}
				catch (Exception ex)
				{
					ErrorLogger.logSilently(ex);
				}

				hideAllViews(stickerLayout);
				if (stickerLayout.getVisibility() == View.VISIBLE)
				{
					stickerLayout.setVisibility(View.GONE);
				}
				else
				{
					stickerLayout.setVisibility(View.VISIBLE);
				}
			}
			else if (view == closeStickerButton)
			{
				if (stickerLayout.getVisibility() == View.VISIBLE)
				{
					stickerLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Captures the frame to a bitmap and writes it through AppUtils.saveBitmap in the background,
	 * with progress shown around the work. A non-empty returned path opens ShareActivity under
	 * 666, and an OK result from that screen finishes this activity. A failure in doInBackground
	 * returns null, which only hides the progress.
	 */
	private class SaveTask extends AsyncTask<FrameLayout, Integer, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected String doInBackground(FrameLayout... layouts)
		{
			String save_path = null;
			try
			{
				Bitmap bmp = AppUtils.viewToBitmap(layouts[0]);
				if (bmp != null)
				{
					// Quality, format and file name come from the fields above, so every save uses
					// JPEG-style settings at quality 100 under the same name.
					save_path = AppUtils.saveBitmap(getActivityContext(), bmp, saveFileName, saveQuality, saveFormat);
				}
			}
			catch (Exception ex)
			{
				ErrorLogger.reportException(getActivityContext(), "SaveFilesTask", ex);
			}

			return save_path;
		}

		@Override
		protected void onPostExecute(String path)
		{
			super.onPostExecute(path);
			try
			{
				showProgress(false);
				// A null or empty path, from a failed capture or save, skips sharing without any
				// message.
				if (path != null && path.length() != 0)
				{
					Intent intent = new Intent(getActivityContext(), ShareActivity.class);
					intent.putExtra("image_uri", path);
					intent.putExtra("from_main", true);
					startActivityWithAd(getActivityContext(), intent, 666);
				}
			}
			catch (Exception ex)
			{
				Toast.makeText(getActivityContext(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
				ErrorLogger.logSilently(ex);
			}
		}
	}
	//endregion Click Listeners

	//region Sticker
	private ArrayList<View> stickerViews = new ArrayList<View>();

	/**
	 * Wraps bmp in a new StickerView that fills stickerEditLayout, records it in stickerViews and
	 * makes it the selected sticker. A null bitmap adds nothing. The delete callback removes the
	 * view from both the list and the layout, keeping them in step.
	 */
	public void addStickerView(Bitmap bmp)
	{
		if(bmp != null) {
			try {
				final StickerView stickerView = new StickerView(this);

				stickerView.setBitmap(bmp);
				stickerView.setOperationListener(new StickerView.OperationListener() {
					@Override
					public void onDelete() {
						stickerViews.remove(stickerView);
						stickerEditLayout.removeView(stickerView);
					}

					@Override
					public void onSelected(StickerView stickerView) {
						// Moves edit mode from the previously selected sticker to the one just
						// tapped.
						selectedView.setInEdit(false);
						selectedView = stickerView;
						selectedView.setInEdit(true);
					}
				});
				// MATCH_PARENT with centring lets the sticker use the whole edit layout as its
				// area for moving and scaling.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				stickerEditLayout.addView(stickerView, layoutParams);
				stickerViews.add(stickerView);
				selectStickerView(stickerView);
			} catch (Exception ex) {
				ErrorLogger.logSilently(ex);
			}
		}
	}

	/**
	 * Switches edit mode off on the old selection before turning it on for the new one, so at most
	 * one sticker shows its handles.
	 */
	private void selectStickerView(StickerView stickerView)
	{
		try
		{
			if (selectedView != null)
			{
				selectedView.setInEdit(false);
			}
			selectedView = stickerView;
			selectedView.setInEdit(true);
		}
		catch (Exception ex)
		{
			ErrorLogger.logSilently(ex);
		}
	}

	/**
	 * Only clears edit mode; the sticker stays in place and stays referenced.
	 */
	public void deselectSticker()
	{
		if (selectedView != null)
		{
			selectedView.setInEdit(false);
		}
	}

	/**
	 * Loads a list sticker through the image loader without clearing its caches, so a repeated
	 * pick can be served from cache. The progress shown at start is hidden on every outcome, and
	 * only a non-null image becomes a sticker.
	 */
	public void addStickerFromPath(final String file_path)
	{
		ErrorLogger.logDebug(logTag, "sticker_path:" + file_path);

		imageLoader.loadImage(file_path, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
				showProgress(true);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				showProgress(false);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				showProgress(false);

				if (loadedImage != null)
				{
					ErrorLogger.logDebug(logTag, " photoImg.getHeight():" + loadedImage.getHeight());
					ErrorLogger.logDebug(logTag, "photoImg.getWidth():" + loadedImage.getWidth());
					addStickerView(loadedImage);
				}

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
				showProgress(false);
			}
		});
	}

	private ArrayList<String> stickerList = new ArrayList<String>();
	boolean stickerLoaded = false;

	/**
	 * Same pattern as loadBorders, but using stickers.json and the "stickers" key, with
	 * stickersDatas appended after the asset entries and handed to setStickerPaths.
	 */
	private void loadStickers()
	{
		stickerList.clear();

		String json = readAssetText("stickers.json");
		if (json != null && (json.length() > 0))
		{
			ErrorLogger.logDebug(logTag, "loadstickers response:" + json);

			Gson parser = new Gson();
			Type listType = new TypeToken<ArrayList<String>>()
			{
			}.getType();
			ArrayList<String> stickersArrayList = parser.fromJson(json, listType);

			if (stickersArrayList != null && !stickersArrayList.isEmpty())
			{
				ErrorLogger.logDebug(logTag, "stickersArrayList:" + stickersArrayList.size());

				stickerList.addAll(stickersArrayList);
			}
		}

		if (AppUtils.isNetworkAvailable(getActivityContext()))
		{
			if (!(AppUtils.getStringPreference(getActivityContext(), "meta_data", "").length() == 0))
			{
				String meta_data = AppUtils.getStringPreference(getActivityContext(), "meta_data", "");

				ErrorLogger.logDebug(logTag, "meta_data:" + meta_data);

				try
				{
					JSONObject jsonObj = new JSONObject(meta_data);
					if (!(jsonObj.isNull("stickers")))
					{
						Gson parser = new Gson();
						Type listType = new TypeToken<MetaDataCategory>()
						{
						}.getType();
						MetaDataCategory metaDataArrayList = parser.fromJson(meta_data, listType);

						if (metaDataArrayList != null && metaDataArrayList.stickersDatas != null && !metaDataArrayList.stickersDatas.isEmpty())
						{
							ErrorLogger.logDebug(logTag, "stickersArrayList:" + metaDataArrayList.stickersDatas.size());

							stickerList.addAll(metaDataArrayList.stickersDatas);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		stickerAdapter.setStickerPaths(stickerList);
	}

	/**
	 * Loads the cropped photo saved under foregroundFileName as a new sticker. Caches are purged
	 * because that file is rewritten at the same path after every crop.
	 */
	private void loadStickerFile(final String file_path)
	{
		ErrorLogger.logDebug(logTag, "file_path:" + file_path);

		MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());
		imageLoader.loadImage(file_path, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
				ErrorLogger.logDebug(logTag, "onLoadingStarted");
				showProgress(true);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				ErrorLogger.logDebug(logTag, "onLoadingFailed");
				showProgress(false);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				ErrorLogger.logDebug(logTag, "Image Loaded");
				showProgress(false);
				onStickerLoaded(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
				ErrorLogger.logDebug(logTag, "onLoadingCancelled");
				showProgress(false);
			}
		});
	}
	/**
	 * Loads a border image and sets it as the frame's foreground. Both caches are purged before
	 * loading, as for backgrounds.
	 */
	private void loadForeground(final String file_path)
	{
		ErrorLogger.logDebug(logTag, "file_path:" + file_path);

		MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());
		imageLoader.loadImage(file_path, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
				ErrorLogger.logDebug(logTag, "onLoadingStarted");
				showProgress(true);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				ErrorLogger.logDebug(logTag, "onLoadingFailed");
				showProgress(false);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				ErrorLogger.logDebug(logTag, "Image Loaded");
				showProgress(false);
				setForegroundBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
				ErrorLogger.logDebug(logTag, "onLoadingCancelled");
				showProgress(false);
			}
		});
	}
	/**
	 * Makes bitmap the new source picture: originalBitmap and filteredBitmap both point to it,
	 * then the view shows a blur of it at the current blurRadius (1 until the seek bar moves). If
	 * the blur throws, the unblurred bitmap set just before stays visible and a toast appears. A
	 * null bitmap changes nothing.
	 */
	private void setBackgroundBitmap(Bitmap bitmap)
	{
		if (bitmap != null)
		{
			try
			{
				originalBitmap = bitmap;
				filteredBitmap = originalBitmap;

				backgroundImage.setImageBitmap(originalBitmap);
				blurredBitmap = BlurHelper.applyBlur(getActivityContext(), originalBitmap, blurRadius);
				backgroundImage.setImageBitmap(blurredBitmap);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Toast.makeText(getActivityContext(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Null results are dropped, so a failed decode adds no empty sticker.
	 */
	private void onStickerLoaded(Bitmap bitmap)
	{
		if (bitmap != null)
		{
			addStickerView(bitmap);
		}
	}
	//endregion Sticker

	private int blurRadius = 1;
	/**
	 * originalBitmap is the unprocessed background that blur and filters start from; blurredBitmap
	 * is the last blur shown.
	 */
	private Bitmap originalBitmap, blurredBitmap;
	/**
	 * Appended to by loadFilters without clearing; filtersLoaded limits that to one successful
	 * call.
	 */
	private ArrayList<String> filterList = new ArrayList<String>();
	/**
	 * Last filter output, or originalBitmap itself when position 0 is chosen or a new background
	 * is set.
	 */
	private Bitmap filteredBitmap;
	boolean filtersLoaded = false;

	//region Activity Results

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Hides any progress shown by pickImage or a loader first, for every request code, then
		// dispatches on the code.
		super.onActivityResult(requestCode, resultCode, data);

		showProgress(false);
		// 444 returns from TextActivity with a rendered text image file, which is decoded and
		// added as a sticker.
		if (requestCode == 444)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				if (data != null)
				{
					if (data.getExtras() != null)
					{
						if (data.getExtras().containsKey("text_path"))
						{
							String text_path = data.getStringExtra("text_path");

							if (text_path != null && text_path.length() != 0)
							{
								try
								{
									Bitmap bMap = BitmapFactory.decodeFile(text_path);
									if (bMap != null)
									{
										ErrorLogger.logDebug(logTag, "decodeFile getHeight is " + bMap.getHeight());
										ErrorLogger.logDebug(logTag, "decodeFile getHeight is " + bMap.getWidth());
										addStickerView(bMap);
									}
								}
								catch (Exception ex)
								{
									ErrorLogger.logSilently(ex);
								}
							}
						}
					}
				}
			}
		}
		else if (requestCode == 888)
		{
			// 888 returns from the text-type dialog. Both extras must be present and non-empty
			// before TextActivity is launched under 444.
			if (resultCode == Activity.RESULT_OK)
			{
				if (data != null)
				{
					if (data.getExtras() != null)
					{
						if(data.getExtras().containsKey("shayari_path") && data.getExtras().containsKey("shayari_category")) {
							String shayari_category = data.getStringExtra("shayari_category");
							String shayari_path = data.getStringExtra("shayari_path");

							if (shayari_category != null && shayari_category.length() != 0)
							{
								if (shayari_path != null && shayari_path.length() != 0)
								{
									try
									{
										ErrorLogger.logDebug(logTag, "shayari_path:" + shayari_path);
										ErrorLogger.logDebug(logTag, "shayari_category:" + shayari_category);

										Intent intent = new Intent(getActivityContext(), TextActivity.class);
										intent.putExtra("edttext_path", shayari_path);
										intent.putExtra("shayari_category", shayari_category);
										startActivityWithAd(getActivityContext(), intent, 444);
									}
									catch (Exception ex)
									{
										ErrorLogger.logSilently(ex);
									}
								}
							}
						}
					}
				}
			}
		}
		else if (requestCode == 292)
		{
			// 292 returns from the system image picker. The Uri is resolved to a file path through
			// UriPathHelper.
			if (resultCode == Activity.RESULT_OK)
			{
				if (data != null && data.getData() != null)
				{
					Uri uri = data.getData();
					ErrorLogger.logDebug(logTag, "tmp_fileUri : " + uri.getPath());
					String selectedImagePath = UriPathHelper.getRealPath(getActivityContext(), uri);
					if (selectedImagePath != null && selectedImagePath.length() != 0)
					{
						ErrorLogger.logDebug(logTag, "selectedImagePath : " + selectedImagePath);
						pickedFile = new File(selectedImagePath);
						ErrorLogger.logDebug(logTag, "fileUri : " + pickedFile.getAbsolutePath());
					}
				}
				// Runs for any OK picker result, even one whose path did not resolve.
				// openCropScreen then uses pickedFile as it stands or shows a toast.
				openCropScreen();
			}
		}
		else if (requestCode == 393)
		{
			// 393 returns from CropActivity with the cropped image's path.
			if (resultCode == Activity.RESULT_OK)
			{
				if (data != null)
				{
					if (data.getExtras() != null)
					{
						if (data.getExtras().containsKey("cropp_path"))
						{
							String cropp_path = data.getStringExtra("cropp_path");
							if(cropp_path != null && cropp_path.length() != 0) {
								ErrorLogger.logDebug(logTag, "cropp_path::" + cropp_path);

								try {
									// The cropped picture is saved twice, each file deleted first:
									// once as the foreground file, loaded as a new sticker, and
									// once as the background file, loaded as the new background.
									deleteInternalFile(foregroundFileName);
									Bitmap bitmap = BitmapResizer.getInstance().loadScaledBitmap(getActivityContext(), cropp_path);
									if (bitmap != null)
										loadStickerFile("file:///" + saveBitmapToFile(bitmap, foregroundFileName));

									deleteInternalFile(backgroundFileName);
									if (bitmap != null) {
										// Storing the new Uri and resetting the flag makes the
										// next background panel open list this photo first.
										backgroundUri = "file:///" + saveBitmapToFile(bitmap, backgroundFileName);
										backgroundLoaded = false;
										loadBackgroundFile(backgroundUri);
									}
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		else if (requestCode == 555)
		{
			// 555 returns from the snap text editor with the new text.
			if (resultCode == Activity.RESULT_OK)
			{
				if (data != null)
				{
					if (data.getExtras() != null)
					{
						if (data.getExtras().containsKey("edttext_path"))
						{
							String edttext_path = data.getStringExtra("edttext_path");

							try
							{
								if (edttext_path != null && edttext_path.length() != 0)
								{
									Toast.makeText(getActivityContext(), "Long Press To Delete Snap Text", Toast.LENGTH_SHORT).show();

									// The view is made visible before the text is set, so newly
									// entered text appears at once.
									if (snapTextView.getVisibility() == View.INVISIBLE)
										snapTextView.setVisibility(View.VISIBLE);
									snapTextView.settextandaddview(edttext_path);
								}
								else
								{
									// An empty result hides the snap text without clearing its
									// contents.
									snapTextView.setVisibility(View.INVISIBLE);
								}

							}
							catch (Exception ex)
							{
								ErrorLogger.logSilently(ex);
							}
						}
					}
				}
			}
		}
		else if (requestCode == 666)
		{
			// An OK result from the share screen ends editing.
			if (resultCode == Activity.RESULT_OK)
			{
				finish();
			}
		}
		else if (requestCode == 108)
		{
			// processAd runs for request code 108 whatever its result code.
			processAd();
		}
	}

	/**
	 * Shows progress, then hands off to the system picker through ACTION_GET_CONTENT for any image
	 * type; onActivityResult hides the progress when 292 returns.
	 * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the launched picker out of the recent tasks list.
	 */
	public void pickImage()
	{
		try
		{
			showProgress(true);
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivityForResult(intent, 292);
		}
		catch (Exception ex)
		{
			ErrorLogger.logSilently(ex);
		}
	}
	//endregion Activity Results

	//region Crop Image
	public void openCropScreen()
	{
		// The file must still exist on disk. Otherwise a toast is shown and no crop screen opens.
		if (pickedFile != null && pickedFile.exists())
		{
			String file_path = pickedFile.getAbsolutePath();
			ErrorLogger.logDebug(logTag, "file_path::" + file_path);
			try
			{
				Intent intent = new Intent(getActivityContext(), CropActivity.class);
				intent.putExtra("image_uri", file_path);
				startActivityWithAd(getActivityContext(), intent, 393);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			alertHelper.showToast(getActivityContext(), getString(R.string.msg_picture_not_exist_in_memory_card));
		}
	}
	//endregion Crop Image

	//region Filters
	private void loadFilters()
	{
		// Reads assets/filters.json as a JSON array of strings and appends it to filterList.
		// Unlike the other loaders it has no remote step, so the filter list comes only from
		// assets.
		String json = readAssetText("filters.json");
		if (json != null && (json.length() > 0))
		{
			ErrorLogger.logDebug(logTag, "loadFilters response:" + json);

			Gson parser = new Gson();
			Type listType = new TypeToken<ArrayList<String>>()
			{
			}.getType();
			ArrayList<String> filtersArrayList = parser.fromJson(json, listType);

			if (filtersArrayList != null && !filtersArrayList.isEmpty())
			{
				ErrorLogger.logDebug(logTag, "filtersArrayList:" + filtersArrayList.size());

				filterList.addAll(filtersArrayList);
			}
		}
		filterAdapter.setPaths(filterList);
	}

	/**
	 * position is the filter list's adapter position. Positions 1 to 19 each apply one ImageFilter
	 * effect, while 0 and any other value fall to default and return bmp unchanged.
	 */
	private Bitmap applyFilter(Bitmap bmp, int position)
	{
		switch (position)
		{
			case 1:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.GRAY);
				break;
			case 2:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.RELIEF);
				break;
			case 3:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.AVERAGE_BLUR, 9);
				break;
			case 4:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.OIL, 10);
				break;
			case 5:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.NEON, 200, 50, 100);
				break;
			case 6:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.PIXELATE, 9);
				break;
			case 7:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.TV);
				break;
			case 8:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.INVERT);
				break;
			case 9:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.BLOCK);
				break;
			case 10:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.OLD);
				break;
			case 11:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.SHARPEN);
				break;
			case 12:
				// The light is centred with a radius of the smaller half-side. For example,
				// 800x600 gives a centre of (400, 300) and a radius of min(400, 300) = 300.
				int w = bmp.getWidth();
				int h = bmp.getHeight();
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.LIGHT, (w / 2), (h / 2), Math.min(w / 2, h / 2));
				break;
			case 13:
				// Integer arithmetic runs before widening to double. For example, width 801 gives
				// ew = 400, then (400 * 95) / 100 = 380, passed as 380.0.
				int ew = bmp.getWidth() / 2;
				double r = (ew * 95)/100;
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.LOMO, r);
				break;
			case 14:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.HDR);
				break;
			case 15:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.GAUSSIAN_BLUR, 1.2);
				break;
			case 16:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.SOFT_GLOW, 0.6);
				break;
			case 17:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.SKETCH);
				break;
			case 18:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.MOTION_BLUR, 5, 1);
				break;
			case 19:
				bmp = ImageFilter.applyFilter(bmp, ImageFilter.Filter.GOTHAM);
				break;
			default:
				break;
		}
		return bmp;
	}
	//endregion Filters

	private void deleteInternalFile(String name)
	{
		// Removes a file from the app's files directory if present. Failures are only printed, so
		// the following save still runs.
		try
		{
			File file = new File(getFilesDir(), name);
			if(file.exists()) {
				file.delete();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * These two names are the fixed files that each crop overwrites; the cache purges in
	 * loadStickerFile and loadBackgroundFile depend on the paths repeating.
	 */
	public String foregroundFileName = "forground.jpg";
	public String backgroundFileName = "background.jpg";

	/**
	 * Writes bmp as JPEG at quality 100 into the app's files directory under name, closing the
	 * stream with try-with-resources. On IOException the error is logged and the path is still
	 * returned. The file is passed to AppUtils.registerFile before its absolute path is returned.
	 */
	private String saveBitmapToFile(Bitmap bmp, String name)
	{
		File file = new File(getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		AppUtils.registerFile(getActivityContext(), file);
		ErrorLogger.logDebug(logTag, "save_path:" + file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	//region Filter Task
	private class FilterTask extends AsyncTask<Void, Void, Bitmap>
	{
		/**
		 * Adapter position of the chosen filter. 0 means show the original.
		 */
		int filterType = 0;

		FilterTask(int filterType)
		{
			this.filterType = filterType;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgress(true);
		}

		/**
		 * Every filter starts from originalBitmap, so filters replace each other instead of
		 * stacking. The result is also stored in filteredBitmap; an exception leaves
		 * filteredBitmap as it was and returns it.
		 */
		@Override
		protected Bitmap doInBackground(Void... params)
		{
			try
			{
				if (filterType == 0)
				{
					ErrorLogger.logDebug(logTag, "filter:: original");
					filteredBitmap = originalBitmap;
				}
				else
				{
					ErrorLogger.logDebug(logTag, "filter::not null");
					filteredBitmap = applyFilter(originalBitmap, filterType);
				}
			}
			catch (Exception ex)
			{
				ErrorLogger.logSilently(ex);
			}

			return filteredBitmap;
		}

		/**
		 * A non-null result replaces whatever the background view showed, including a blurred
		 * image. A null result leaves the view as it was.
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			super.onPostExecute(bitmap);
			showProgress(false);
			if (bitmap != null)
			{
				ErrorLogger.logDebug(logTag, "filter::applay");
				backgroundImage.setImageBitmap(bitmap);
			}
			else
			{
				ErrorLogger.logDebug(logTag, "filter::not applay");
			}
		}
	}
	//endregion Filter Task
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
}

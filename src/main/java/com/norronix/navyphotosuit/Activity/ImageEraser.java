/*
 * Runs an interactive background-eraser screen. It loads an image from a file path passed in the
 * launching intent, scales it to fit the screen less a reserved strip, and hands it to an
 * EraserView added to the root layout. The toolbar buttons switch the view between auto erase,
 * manual erase, repair and zoom by setting its flags and modes. Each one restyles every button so
 * that only the chosen one looks active, and shows the seek-bar panels for that tool; the seek
 * bars feed brush size, offset, threshold and smoothness straight into the view. Done takes the
 * view's bitmap, writes it to a temp PNG chosen by category, and returns its path as the activity
 * result, after an interstitial when ads are enabled. Back asks for confirmation, and onDestroy
 * recycles the bitmaps, empties the undo and redo stacks and deletes the cache directory.
 */
package com.norronix.navyphotosuit.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norronix.navyphotosuit.Adss.AdController;
import com.norronix.navyphotosuit.Adss.AdSettings;
import com.norronix.navyphotosuit.R;
import com.norronix.navyphotosuit.Utils.EraserView;

import java.io.File;
import java.io.FileOutputStream;

public class ImageEraser extends AppCompatActivity {
	/**
	 * Option panels that each tool click shows or hides all together, so their visibility depends
	 * only on the last tool chosen; undo and redo leave them as they are.
	 */
	public LinearLayout brushOffsetLayout;
	public RelativeLayout smoothnessLayout;
	public RelativeLayout thresholdLayout;
	ImageView autoEraserIcon;
	/**
	 * Holds the scaled source image until Done, which replaces it with the view's bitmap;
	 * onDestroy recycles whichever it holds last.
	 */
	Bitmap bitmap;
	LinearLayout doneButton;
	/**
	 * Read from the "eraser_cat_no" extra; only the values 1 and 2 map to a temp file name in
	 * saveTempImage.
	 */
	int eraserCategory;
	ImageView eraserIcon;
	EraserView eraserView;
	/**
	 * Created along with the activity on the main thread, so the runnables posted to it run on the
	 * UI thread.
	 */
	Handler handler= new Handler();
	/**
	 * Holds the "erase_image_Uri" extra, but it is passed to BitmapFactory.decodeFile, so it must
	 * be a file system path.
	 */
	String imageUri;
	LinearLayout backButton;
	LinearLayout undoButton;
	LinearLayout redoButton;
	LinearLayout autoEraserButton;
	LinearLayout eraserButton;
	LinearLayout repairButtonLayout;
	LinearLayout zoomButtonLayout;
	TextView autoEraseText;
	ImageView zoomIcon;
	TextView zoomText;
	TextView eraserText;
	ImageView undoIcon;
	ImageView repairIcon;
	TextView repairText;
	TextView undoText;
	ImageView redoIcon;
	TextView redoText;
	/**
	 * The listeners for these bars forward their values to the eraser view; the ranges and
	 * starting values are set at the end of onCreate.
	 */
	public SeekBar brushSeekBar;
	public SeekBar offsetSeekBar;
	public SeekBar thresholdSeekBar;
	public SeekBar smoothnessSeekBar;
	ProgressDialog progressDialog;
	public RelativeLayout rootLayout;

	LinearLayout toolbarLayout;


	/**
	 * Deletes the app cache directory, the directory itself included, with everything in it. Any
	 * failure is swallowed and the boolean result is ignored, so callers get no sign of a partial
	 * delete.
	 */
	public static void clearCache(Context context) {
		try {
			deleteRecursive(context.getCacheDir());
		} catch (Exception unused) {
		}
	}

	/**
	 * Depth-first delete: children go before their directory, because a non-empty directory cannot
	 * be deleted. It stops and returns false at the first child that fails, leaving the rest in
	 * place. It also returns false for null or for a path that is neither a file nor a directory,
	 * such as one that does not exist.
	 */
	public static boolean deleteRecursive(File file) {
		if (file != null && file.isDirectory()) {
			for (String child : file.list()) {
				if (!deleteRecursive(new File(file, child))) {
					return false;
				}
			}
			return file.delete();
		} else if (file == null || !file.isFile()) {
			return false;
		} else {
			return file.delete();
		}
	}

	/**
	 * Fits the bitmap inside w by h, keeping its aspect ratio by using the smaller of the two
	 * scale factors; it can enlarge as well as shrink. Example: 2000x1000 into 1080x1800 gives
	 * ratios 0.54 and 1.8, keeps 0.54 and yields 1080x540. Any exception, including one from a
	 * null bp, is swallowed and bp is returned as given.
	 */
	public Bitmap scaleBitmap(Bitmap bp, int w, int h) {
		try {
			int bWidth = bp.getWidth();
			int bHeight = bp.getHeight();
			float newWidth = w;
			float newHeight = h;
			if (!(bHeight == h && bWidth == w)) {
				float ratio = newWidth / bWidth;
				float heightRatio = newHeight / bHeight;
				// Ties also pick heightRatio. In every case the smaller factor wins, so neither
				// side goes past its bound.
				if (!(ratio < heightRatio)) {
					ratio = heightRatio;
				}
				newHeight = bHeight * ratio;
				newWidth = bWidth * ratio;
			}
			// Runs even when the size already matches, with the dimensions unchanged; the
			// float-to-int casts truncate, so 539.9 becomes 539.
			bp = Bitmap.createScaledBitmap(bp, (int) newWidth, (int) newHeight, true);
		} catch (Exception e) {
		}
		return bp;
	}

	// Writes the bitmap to a temp PNG under the app folder and registers it in the media store;
	// null when it could not be written
	public File saveTempImage(Bitmap bitmap) {
		File file = null;
		if (!(bitmap == null || bitmap.isRecycled())) {
			// The folder sits on shared external storage under the app name. The result of mkdirs
			// is ignored, so a folder that could not be made shows up as a failed write below.
			File tempDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/Temp");
			tempDir.mkdirs();
			// Each category has a fixed name, so each save overwrites that category's previous
			// temp file. Any other category leaves file null; new FileOutputStream then throws,
			// the catch marks the write as failed, and the method returns null.
			if (this.eraserCategory == 1) {
				file = new File(tempDir, String.format("%s_%d.png", "temp", 101));
			} else if (this.eraserCategory == 2) {
				file = new File(tempDir, String.format("%s_%d.png", "temp", 102));
			}
			// PNG is lossless, so the quality value 100 has no effect. A file that was not written
			// is neither registered nor returned.
			boolean written;
			try (FileOutputStream stream = new FileOutputStream(file)) {
				written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			} catch (Exception unused) {
				written = false;
			}
			if (!written) {
				Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
				return null;
			}
			// Reached only after a successful write. "_data" is the MediaStore column for the file
			// path, and the Uri that insert returns is discarded.
			ContentValues contentValues = new ContentValues(3);
			contentValues.put("title", "temp");
			contentValues.put("mime_type", "image/png");
			contentValues.put("_data", file.getAbsolutePath());
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		}
		// Null here means the bitmap was null or recycled; in that case no toast is shown.
		return file;
	}

	@Override
	public void onBackPressed() {
		// Confirm-to-leave sheet: Yes finishes the activity, while No or a cancel through the back
		// key keeps the user editing.
		final Dialog dialog = new Dialog(this, R.style.ios_sheet_style);
		dialog.setContentView(R.layout.unsaved_work);
		dialog.setCancelable(true);
		dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageEraser.this.finish();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_eraser);

		LinearLayout bannerContainer = findViewById(R.id.banner_container);
		RelativeLayout adtext = findViewById(R.id.adtext);
		bannerContainer.addView(AdController.getInstance().createBanner(ImageEraser.this, adtext));

		RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		this.rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		this.autoEraserIcon = (ImageView) findViewById(R.id.auto_eraser);
		this.eraserIcon = (ImageView) findViewById(R.id.eraser);
		this.repairIcon = (ImageView) findViewById(R.id.repair);
		this.zoomIcon = (ImageView) findViewById(R.id.zoom);
		this.undoIcon = (ImageView) findViewById(R.id.undo);
		this.redoIcon = (ImageView) findViewById(R.id.redo);
		this.doneButton = (LinearLayout) findViewById(R.id.done_eraser);
		this.autoEraseText = (TextView) findViewById(R.id.auto_erase_text);
		this.eraserText = (TextView) findViewById(R.id.eraser_text);
		this.zoomText = (TextView) findViewById(R.id.zoom_text);
		this.repairText = (TextView) findViewById(R.id.repair_text);
		this.undoText = (TextView) findViewById(R.id.undo_text);
		this.redoText = (TextView) findViewById(R.id.redo_text);
		this.backButton = (LinearLayout) findViewById(R.id.llback);
		this.undoButton = (LinearLayout) findViewById(R.id.ll_undo);
		this.redoButton = (LinearLayout) findViewById(R.id.ll_redo);
		this.autoEraserButton = (LinearLayout) findViewById(R.id.ll_autoeraser);
		this.eraserButton = (LinearLayout) findViewById(R.id.ll_eraser);
		this.repairButtonLayout = (LinearLayout) findViewById(R.id.ll_repair);
		this.zoomButtonLayout = (LinearLayout) findViewById(R.id.ll_zoom);
		this.brushOffsetLayout = (LinearLayout) findViewById(R.id.brush_offset_layout);
		this.thresholdLayout = (RelativeLayout) findViewById(R.id.threshold_layout);
		this.smoothnessLayout = (RelativeLayout) findViewById(R.id.smoothness_layout);
		this.brushSeekBar = (SeekBar) findViewById(R.id.seek_brush);
		this.offsetSeekBar = (SeekBar) findViewById(R.id.seek_offset);
		this.thresholdSeekBar = (SeekBar) findViewById(R.id.seek_threshold);
		this.smoothnessSeekBar = (SeekBar) findViewById(R.id.seek_smoothness);
		LinearLayout zoomParent = (LinearLayout) findViewById(R.id.zoom).getParent();
		// Found as the parent of the undo icon rather than by its own id, so it depends on where
		// that icon sits in the layout.
		this.toolbarLayout = (LinearLayout) findViewById(R.id.undo).getParent();
		this.toolbarLayout.setBackgroundResource(R.color.button_default);
		// getExtras() must not be null. Both extras stay on the launching intent, which Done later
		// returns as the result.
		this.eraserCategory = getIntent().getExtras().getInt("eraser_cat_no");
		this.imageUri = getIntent().getExtras().getString("erase_image_Uri");
		this.bitmap = BitmapFactory.decodeFile(this.imageUri);
		// A path that cannot be decoded makes the activity finish.
		if (this.bitmap == null) {
			super.finish();
		}
		// The height bound reserves 120 dp, that is density times 120 px. Example: on a screen
		// 1920 px high with density 3, the bound is 1920 - 360 = 1560 px.
		this.bitmap = scaleBitmap(this.bitmap, getResources().getDisplayMetrics().widthPixels, (int) (getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().density * 120.0f)));
		this.eraserView = new EraserView(this, this.bitmap);
		this.rootLayout.addView(this.eraserView);
		// The screen starts in zoom: neither draw mode is on and only isZoom is set, matching the
		// zoom tool's flags. No tool panel shows until a tool is picked.
		this.eraserView.setDrawModes(false, false);
		EraserView eraser = this.eraserView;
		eraser.isAutoErase = false;
		eraser.isManualErase = false;
		eraser.isZoom = true;
		eraser.isRepair = false;
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageEraser.this.onBackPressed();
			}
		});
		// Undo and redo restyle the bar the same way the tool buttons do, marking themselves as
		// selected. They change no flags or panels, so the view keeps the current tool.
		this.undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageEraser.this.undoIcon.setBackgroundResource(R.drawable.ic_undo);
				ImageEraser.this.redoIcon.setBackgroundResource(R.drawable.ic_redo_press);
				ImageEraser.this.autoEraserIcon.setBackgroundResource(R.drawable.ic_auto_eraser_press);
				ImageEraser.this.eraserIcon.setBackgroundResource(R.drawable.ic_eraser_crop_press);
				ImageEraser.this.repairIcon.setBackgroundResource(R.drawable.ic_repair_press);
				ImageEraser.this.zoomIcon.setBackgroundResource(R.drawable.ic_zoom_press);
				ImageEraser.this.undoText.setTextColor(getResources().getColor(R.color.black));
				ImageEraser.this.redoText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.autoEraseText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.eraserText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.repairText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.zoomText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.eraserView.undo();
				ImageEraser.this.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 300);
			}
		});
		this.redoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageEraser.this.redoIcon.setBackgroundResource(R.drawable.ic_redo);
				ImageEraser.this.undoIcon.setBackgroundResource(R.drawable.ic_undo_press);
				ImageEraser.this.autoEraserIcon.setBackgroundResource(R.drawable.ic_auto_eraser_press);
				ImageEraser.this.eraserIcon.setBackgroundResource(R.drawable.ic_eraser_crop_press);
				ImageEraser.this.repairIcon.setBackgroundResource(R.drawable.ic_repair_press);
				ImageEraser.this.zoomIcon.setBackgroundResource(R.drawable.ic_zoom_press);
				ImageEraser.this.redoText.setTextColor(getResources().getColor(R.color.black));
				ImageEraser.this.undoText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.autoEraseText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.eraserText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.repairText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.zoomText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.eraserView.redo();
				ImageEraser.this.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 300);
			}
		});
		// Auto erase uses mode 2 with the second draw flag, and shows the threshold and
		// brush-offset panels.
		this.autoEraserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageEraser.this.autoEraserIcon.setBackgroundResource(R.drawable.ic_auto_eraser);
				ImageEraser.this.undoIcon.setBackgroundResource(R.drawable.ic_undo_press);
				ImageEraser.this.redoIcon.setBackgroundResource(R.drawable.ic_redo_press);
				ImageEraser.this.eraserIcon.setBackgroundResource(R.drawable.ic_eraser_crop_press);
				ImageEraser.this.repairIcon.setBackgroundResource(R.drawable.ic_repair_press);
				ImageEraser.this.zoomIcon.setBackgroundResource(R.drawable.ic_zoom_press);
				ImageEraser.this.autoEraseText.setTextColor(getResources().getColor(R.color.black));
				ImageEraser.this.undoText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.redoText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.eraserText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.repairText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.zoomText.setTextColor(getResources().getColor(R.color.end_color));
				EraserView eraser = ImageEraser.this.eraserView;
				eraser.isAutoErase = true;
				eraser.isManualErase = false;
				eraser.isZoom = false;
				eraser.isRepair = false;
				eraser.setMode(2);
				ImageEraser.this.eraserView.setDrawModes(false, true);
				// INVISIBLE keeps the panel's space in the layout.
				ImageEraser.this.thresholdLayout.setVisibility(View.VISIBLE);
				ImageEraser.this.brushOffsetLayout.setVisibility(View.VISIBLE);
				ImageEraser.this.smoothnessLayout.setVisibility(View.INVISIBLE);
			}
		});
		// Manual erase uses mode 0 with the first draw flag, and shows the brush-offset and
		// smoothness panels.
		this.eraserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageEraser.this.eraserIcon.setBackgroundResource(R.drawable.ic_eraser_crop);
				ImageEraser.this.undoIcon.setBackgroundResource(R.drawable.ic_undo_press);
				ImageEraser.this.redoIcon.setBackgroundResource(R.drawable.ic_redo_press);
				ImageEraser.this.autoEraserIcon.setBackgroundResource(R.drawable.ic_auto_eraser_press);
				ImageEraser.this.repairIcon.setBackgroundResource(R.drawable.ic_repair_press);
				ImageEraser.this.zoomIcon.setBackgroundResource(R.drawable.ic_zoom_press);
				ImageEraser.this.eraserText.setTextColor(getResources().getColor(R.color.black));
				ImageEraser.this.undoText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.redoText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.autoEraseText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.repairText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.zoomText.setTextColor(getResources().getColor(R.color.end_color));
				EraserView eraser = ImageEraser.this.eraserView;
				eraser.isAutoErase = false;
				eraser.isManualErase = true;
				eraser.isZoom = false;
				eraser.isRepair = false;
				eraser.setMode(0);
				ImageEraser.this.eraserView.setDrawModes(true, false);
				ImageEraser.this.thresholdLayout.setVisibility(View.INVISIBLE);
				ImageEraser.this.brushOffsetLayout.setVisibility(View.VISIBLE);
				ImageEraser.this.smoothnessLayout.setVisibility(View.VISIBLE);
			}
		});
		// Repair uses mode 1 with the same draw flags as manual erase, and shows only the
		// brush-offset panel.
		this.repairButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageEraser.this.repairIcon.setBackgroundResource(R.drawable.ic_repair);
				ImageEraser.this.undoIcon.setBackgroundResource(R.drawable.ic_undo_press);
				ImageEraser.this.redoIcon.setBackgroundResource(R.drawable.ic_redo_press);
				ImageEraser.this.autoEraserIcon.setBackgroundResource(R.drawable.ic_auto_eraser_press);
				ImageEraser.this.eraserIcon.setBackgroundResource(R.drawable.ic_eraser_crop_press);
				ImageEraser.this.zoomIcon.setBackgroundResource(R.drawable.ic_zoom_press);
				ImageEraser.this.repairText.setTextColor(getResources().getColor(R.color.black));
				ImageEraser.this.undoText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.redoText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.autoEraseText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.eraserText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.zoomText.setTextColor(getResources().getColor(R.color.end_color));
				EraserView eraser = ImageEraser.this.eraserView;
				eraser.isAutoErase = false;
				eraser.isManualErase = false;
				eraser.isZoom = false;
				eraser.isRepair = true;
				eraser.setMode(1);
				ImageEraser.this.eraserView.setDrawModes(true, false);
				ImageEraser.this.thresholdLayout.setVisibility(View.INVISIBLE);
				ImageEraser.this.brushOffsetLayout.setVisibility(View.VISIBLE);
				ImageEraser.this.smoothnessLayout.setVisibility(View.INVISIBLE);
			}
		});
		// Zoom sets only the four flags and hides every panel. It calls neither setMode nor
		// setDrawModes, so the view keeps the mode and draw flags of the tool used before it.
		this.zoomButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageEraser.this.zoomIcon.setBackgroundResource(R.drawable.ic_zoom);
				ImageEraser.this.undoIcon.setBackgroundResource(R.drawable.ic_undo_press);
				ImageEraser.this.redoIcon.setBackgroundResource(R.drawable.ic_redo_press);
				ImageEraser.this.autoEraserIcon.setBackgroundResource(R.drawable.ic_auto_eraser_press);
				ImageEraser.this.eraserIcon.setBackgroundResource(R.drawable.ic_eraser_crop_press);
				ImageEraser.this.repairIcon.setBackgroundResource(R.drawable.ic_repair_press);
				ImageEraser.this.zoomText.setTextColor(getResources().getColor(R.color.black));
				ImageEraser.this.undoText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.redoText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.autoEraseText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.eraserText.setTextColor(getResources().getColor(R.color.end_color));
				ImageEraser.this.repairText.setTextColor(getResources().getColor(R.color.end_color));
				EraserView eraser = ImageEraser.this.eraserView;
				eraser.isAutoErase = false;
				eraser.isManualErase = false;
				eraser.isZoom = true;
				eraser.isRepair = false;
				ImageEraser.this.thresholdLayout.setVisibility(View.INVISIBLE);
				ImageEraser.this.brushOffsetLayout.setVisibility(View.INVISIBLE);
				ImageEraser.this.smoothnessLayout.setVisibility(View.INVISIBLE);
			}
		});
		// Shows a progress dialog, then posts the save with a 500 ms delay. The save runs on the
		// UI thread while the dialog is up.
		this.doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageEraser.this.progressDialog = ProgressDialog.show(ImageEraser.this, "Please Wait", "Image is processing");
				ImageEraser.this.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// With ads on, the save happens only inside onAdClosed, so it waits on the
						// interstitial callback; adTimer is started before the save.
						if (AdSettings.adsEnabled)
							AdController.getInstance().showInterstitial(ImageEraser.this, new AdController.AdCallback() {
								@Override
								public void onAdClosed() {
									AdSettings.adTimer.start();
									// The field now holds the view's bitmap, which onDestroy later
									// recycles.
									ImageEraser.this.bitmap =ImageEraser.this.eraserView.getBitmap();
									File tempImageFile = ImageEraser.this.saveTempImage(ImageEraser.this.bitmap);
									// When the save fails, the dialog closes and the screen stays
									// open for another try; saveTempImage has already shown the
									// toast for a failed write.
									if (tempImageFile == null) {
										ImageEraser.this.progressDialog.dismiss();
										return;
									}
									Intent intent = ImageEraser.this.getIntent();
									intent.putExtra("out_put_eraser", tempImageFile.toString());
									// ImageEraser.super.onBackPressed() skips this class's own
									// onBackPressed, so no unsaved-work dialog appears; the
									// activity closes with RESULT_OK and the launching
									// intent, now carrying the saved file path under
									// "out_put_eraser".
									ImageEraser.this.setResult(RESULT_OK, intent);
									ImageEraser.this.progressDialog.dismiss();
									ImageEraser.super.onBackPressed();
								}
							});
						else{
							// Same steps as the ad branch, run at once when ads are off.
							ImageEraser.this.bitmap =ImageEraser.this.eraserView.getBitmap();
							File tempImageFile = ImageEraser.this.saveTempImage(ImageEraser.this.bitmap);
							if (tempImageFile == null) {
								ImageEraser.this.progressDialog.dismiss();
								return;
							}
							// The launching intent goes back with RESULT_OK, carrying the file
							// path in addition to its original extras.
							Intent intent = ImageEraser.this.getIntent();
							intent.putExtra("out_put_eraser", tempImageFile.toString());
							ImageEraser.this.setResult(RESULT_OK, intent);
							ImageEraser.this.progressDialog.dismiss();
							ImageEraser.super.onBackPressed();
						}
					}
				}, 500);
			}
		});
		this.thresholdLayout.setVisibility(View.INVISIBLE);
		this.brushOffsetLayout.setVisibility(View.INVISIBLE);
		this.smoothnessLayout.setVisibility(View.INVISIBLE);
		// The listener is attached after setProgress, so these starting values are not sent to the
		// view, which keeps its own settings until a bar moves. Brush progress 0 to 100 maps to
		// stroke widths 8 to 108; for example, 30 gives 38.
		this.brushSeekBar.setMax(100);
		this.brushSeekBar.setProgress(30);
		this.brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				ImageEraser.this.eraserView.setPaintStrokeWidth(progress + 8);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Offset progress 0 to 200 is passed as it is, starting at the midpoint of 100.
		this.offsetSeekBar.setMax(200);
		this.offsetSeekBar.setProgress(100);
		this.offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				ImageEraser.this.eraserView.setOffset(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Threshold progress 0 to 50 is passed as it is, starting at 20.
		this.thresholdSeekBar.setMax(50);
		this.thresholdSeekBar.setProgress(20);
		this.thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				ImageEraser.this.eraserView.setThresholdSize(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Smoothness progress 0 to 40 is shifted to 2 to 42, so the view never receives less than
		// 2; for example, 15 gives 17.
		this.smoothnessSeekBar.setMax(40);
		this.smoothnessSeekBar.setProgress(15);
		this.smoothnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				ImageEraser.this.eraserView.setSmoothness(progress + 2);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	public void onDestroy() {
		// gc() is only a request to the runtime; the bitmaps below are recycled and their
		// references dropped before the later requests.
		Runtime.getRuntime().gc();
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
		// Every child of the layout found here is removed before the eraser view's stacks and
		// bitmaps are released.
		this.rootLayout = (RelativeLayout) findViewById(R.id.rootRelative12);
		this.rootLayout.removeAllViews();
		this.eraserView.undoStack.clear();
		this.eraserView.redoStack.clear();
		// Each bitmap is recycled and then nulled, and only when it is non-null, so one that was
		// already cleared is not touched again.
		if (this.eraserView.originalBitmap != null) {
			this.eraserView.originalBitmap.recycle();
			this.eraserView.originalBitmap = null;
		}
		if (this.eraserView.maskBitmap != null) {
			this.eraserView.maskBitmap.recycle();
			this.eraserView.maskBitmap = null;
		}
		if (this.eraserView.resultBitmap != null) {
			this.eraserView.resultBitmap.recycle();
			this.eraserView.resultBitmap = null;
		}
		// Empties the whole cache directory, not only the files this screen wrote.
		clearCache(this);
		Runtime.getRuntime().runFinalization();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}
}

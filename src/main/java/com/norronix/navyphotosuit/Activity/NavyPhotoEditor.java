/*
 * Builds a photo-composition screen in which a picked gallery image is cropped in an in-screen
 * crop panel and then passed to other screens by request codes for further cropping or erasing,
 * and the results are shown over a frame image loaded by Glide. The int field categoryType carries
 * the flow: it decides which crop-panel aspect ratio is used, which temp PNG name saveTempImage
 * writes, and which request code done_crop starts, so it must be set before pickImage or a save. A
 * bottom toolbar of four buttons opens at most one panel at a time (frames, background, flip,
 * eraser), and a palette of tint buttons applies colour filters. The done button draws the whole
 * root layout into a bitmap, saves it as a temp PNG, registers it with MediaStore, and opens
 * EffectsAndStickers, possibly after an interstitial. Bitmaps are held in fields, recycled before
 * they are replaced, and recycled again in onDestroy.
 */
package com.norronix.navyphotosuit.Activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.norronix.navyphotosuit.Adss.AdController;
import com.norronix.navyphotosuit.Adss.AdSettings;
import com.norronix.navyphotosuit.R;
import com.norronix.navyphotosuit.Utils.MyApplication;
import com.norronix.navyphotosuit.Utils.TouchListener;
import com.norronix.navyphotosuit.model.BackgroundExample;
import com.norronix.navyphotosuit.model.CategoryList;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import common.BackgroundworkInterface;
import common.CategoryPagerAdapter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NavyPhotoEditor extends AppCompatActivity {

    /**
     * Fed by onTouchEvent with every touch the activity receives; its callbacks go to
     * ScaleListener, which only updates scaleMatrix.
     */
    ScaleGestureDetector scaleDetector;
    ImageView menImage;
    /**
     * Shows the bitmap cut out in the second crop panel (done_crop2). Being static, it keeps
     * referring to the last created activity's view until onCreate runs again.
     */
    public static ImageView bgImageView;
    ImageButton flipBoyButton;
    LinearLayout headerLayout, headerLayout2;
    /**
     * Blend mode used by colorClickListener; MULTIPLY multiplies each channel of the image by the
     * filter colour, so a white filter (FFFFFF) leaves the image as it was.
     */
    PorterDuff.Mode blendMode = PorterDuff.Mode.MULTIPLY;
    RelativeLayout menSelectLayout, frameLayout, cropLayout;
    public static RelativeLayout backgroundLayout;
    RecyclerView framesRecycler;
    /**
     * Filled by initColors with 41 hex strings that have no leading '#'; palette button i maps to
     * entry i - 1 because button 0 has no colour.
     */
    ArrayList<String> colorHexes = new ArrayList<>();
    int screenWidth, screenHeight;
    /**
     * hasMenImage becomes true once a request-21 result is applied and gates the eraser button;
     * eraserApplied stops the TouchListener from being attached again after the first result that
     * is not a gallery pick; adReady is only read by adReceiver.
     */
    boolean hasMenImage = false, eraserApplied = false, frameReady = false, adReady = false;
    Handler handler = new Handler();
    LottieAnimationView lottieLoader;
    /**
     * thumbWidth and thumbHeight are both screenWidth / 7 and size the palette buttons.
     * categoryType values read here are 1 (first image, request 21, temp_101.png), 2 (second
     * image, request 22, temp_102.png), 3 (background crop locked to 480:800) and 4 (set by the
     * done button, temp_100.png).
     */
    int thumbWidth, thumbHeight, categoryType, selectedColorIndex;
    float density;
    ViewPager viewPager;
    TabLayout tabLayout;
    CropImageView cropView;
    /**
     * menBitmap and originalMenBitmap refer to the same Bitmap after a request-21 or 23 result;
     * croppedBitmap is reused both for the decoded gallery image and by captureRootBitmap for the
     * drawing-cache copy.
     */
    Bitmap menBitmap, eraserBitmap, croppedBitmap, rootBitmap, croppedBitmap2, originalMenBitmap, spareBitmap,processedBitmap;
    ImageView boyImageView, frameImage;
    ImageView framesIcon, flipIcon, eraserIcon;
    public static ImageView backgroundImage;
    LinearLayout doneButton;
    LinearLayout framesButtonLayout, bgButtonLayout, flipButtonLayout, eraserButtonLayout, eraserTypeLayout, flipTypeLayout;
    TextView framesText, flipText, eraserText;
    public static TextView backgroundText;
    ImageButton flipBoyImage, eraseBoyButton;
    LinearLayout backLayout;
    String lastColorHex;
    ImageButton[] colorButtons;
    /**
     * Chooses the branch in colorClickListener; with the default 0 neither branch runs and only
     * the white reset filter is applied to targetImage.
     */
    int editMode = 0;
    /**
     * Set by saveTempImage to a file: URI of the last written PNG, and written into the
     * saved-state bundle under "picUri".
     */
    Uri savedPicUri = null;
    ProgressDialog progressDialog;
    ImageView targetImage;
    /**
     * True while menImage shows originalMenBitmap unmirrored; the flip button swaps it and the
     * flip icon on each click.
     */
    Boolean isFlippedBoy = true;
    /**
     * Read by both rotate buttons; they only ever reset it to 0, so the angle they pass to
     * rotateImage is rotation + 90, which is 90 while rotation stays 0.
     */
    int rotation = 0;
    Matrix print2= new Matrix(), Bmatrix2= new Matrix();

    /**
     * Deletes the app cache directory together with the directory itself; any exception is
     * swallowed, so a failed cleanup leaves no trace and never interrupts onDestroy.
     */
    public static void clearCache(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            deleteRecursive(cacheDir);
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete: children go before their parent, because File.delete fails on a
     * directory that still has entries. The first child that fails stops the walk and returns
     * false, leaving the remaining children and the parent in place. A null reference or a path
     * that is neither a directory nor a file (for example one that does not exist) returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                boolean success = deleteRecursive(new File(fileOrDirectory, child));
                if (!success) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            return false;
        }
    }

    /**
     * Returns a new mirrored copy and leaves source unchanged. Type 1 mirrors top to bottom, type
     * 2 mirrors left to right, and any other type returns null without touching the bitmap.
     * Example for type 2: on a 100-pixel-wide bitmap the column at x = 0 ends up at x = 99;
     * filtering is on, so the copy is resampled smoothly.
     */
    public static Bitmap flipBitmap(Bitmap source, int type) {
        Matrix matrix = new Matrix();
        switch (type) {
            case 1:
                matrix.preScale(1.0f, -1.0f);
                break;
            case 2:
                matrix.preScale(-1.0f, 1.0f);
                break;
            default:
                return null;
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Builds a new client on every call. On success, every category is stored in
     * AdSettings.categories, and the pager is given a new adapter only for the category whose name
     * equals categoryName. A failure is only logged, and the pager is left empty.
     */
    private void loadCategory(final String categoryName) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(MyApplication.apiBaseUrl);
        builder.addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        BackgroundworkInterface baseInterface = retrofit.create(BackgroundworkInterface.class);

        // enqueue runs the request off the main thread, and Retrofit on Android delivers
        // onResponse and onFailure on the main thread, so the view calls below are made from the
        // UI thread.
        baseInterface.getBackgrounds().enqueue(
                new Callback<BackgroundExample>() {
                    @Override
                    public void onResponse(Call<BackgroundExample> call, Response<BackgroundExample> response) {
                        // An error status carries no body: it is a failure like any other.
                        if (response.body() == null) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        // Replaces the shared category list wholesale on every successful
                        // response, even when no entry matches categoryName.
                        AdSettings.categories = response.body().getData();
                        int size=AdSettings.categories.size();
                        for(int i=0;i<size;i++) {
                            // The loop does not stop at the first match: if several categories
                            // share the name, each one rebuilds the adapter and the last match is
                            // the one that stays.
                            if(AdSettings.categories.get(i).getCategoryName().equals(categoryName)) {
                                // Assigned before the adapter is created and set, so the shared
                                // list is already in place when the pager starts building its
                                // pages.
                                AdSettings.selectedCategoryList = AdSettings.categories.get(i).getCategoryList();
                                CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager());
                                viewPager.setAdapter(adapter);
                                // Links the tabs to the pager only after the adapter is in place;
                                // the tab titles come from the adapter.
                                tabLayout.setupWithViewPager(viewPager);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BackgroundExample> call, Throwable t) {
                        // The only failure handling: the pager and tabs stay as they were and
                        // nothing is shown to the user.
                        Log.d("TAG", "Response = " + t.toString());
                    }
                });
    }
    /**
     * Animates the view's background from white to cyan to transparent over 500 ms. ArgbEvaluator
     * is needed because the colours are packed ARGB ints; plain int interpolation between them
     * would pass through unrelated colours. The repeat count keeps its default of zero, so the
     * animation plays once and ends with a transparent background.
     */
    @SuppressLint("WrongConstant")
    public void blinkAnimation(View v) {
        ObjectAnimator anim = ObjectAnimator.ofInt(v, "backgroundColor",
                Color.WHITE, Color.CYAN, Color.TRANSPARENT);
        anim.setDuration(500);
        anim.setEvaluator(new ArgbEvaluator());
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.start();
    }

    /**
     * Appends 41 entries in index order 0 to 40, and lastColorHex ends as the entry for index 40.
     * Each call appends again, so a second call doubles the list and the palette built from it.
     * The strings have no '#', which colorClickListener and buildColorPalette add before calling
     * Color.parseColor.
     */
    public void initColors() {
        String hex = null;

        for (int i = 0; i < 41; i++) {
            switch (i) {
                case 0:
                    hex = "FFDBAC";
                    break;
                case 1:
                    hex = "DBB399";
                    break;
                case 2:
                    hex = "F1C27D";
                    break;
                case 3:
                    hex = "E0AC69";
                    break;
                case 4:
                    hex = "E1AC88";
                    break;
                case 5:
                    hex = "FFDFC4";
                    break;
                case 6:
                    hex = "E5B08D";
                    break;
                case 7:
                    hex = "F0D5BE";
                    break;
                case 8:
                    hex = "FFC299";
                    break;
                case 9:
                    hex = "EECEB3";
                    break;
                case 10:
                    hex = "E1B899";
                    break;
                case 11:
                    hex = "FFD3B5";
                    break;
                case 12:
                    hex = "C1A692";
                    break;
                case 13:
                    hex = "DBCCC1";
                    break;
                case 14:
                    hex = "E5C298";
                    break;
                case 15:
                    hex = "FFDCB2";
                    break;
                case 16:
                    hex = "D7BFAE";
                    break;
                case 17:
                    hex = "EFD2BD";
                    break;
                case 18:
                    hex = "F4E1D4";
                    break;
                case 19:
                    hex = "E5B887";
                    break;
                case 20:
                    hex = "E7CEC9";
                    break;
                case 21:
                    hex = "F6E4DD";
                    break;
                case 22:
                    hex = "E7955A";
                    break;
                case 23:
                    hex = "F0DDD0";
                    break;
                case 24:
                    hex = "F0D0CA";
                    break;
                case 25:
                    hex = "E1BFBF";
                    break;
                case 26:
                    hex = "FCDDF2";
                    break;
                case 27:
                    hex = "FFE0BD";
                    break;
                case 28:
                    hex = "EAC086";
                    break;
                case 29:
                    hex = "E0AB8B";
                    break;
                case 30:
                    hex = "FFE39F";
                    break;
                case 31:
                    hex = "A3866A";
                    break;
                case 32:
                    hex = "efe0ce";
                    break;
                case 33:
                    hex = "FFE6DE";
                    break;
                case 34:
                    hex = "F0C8C9";
                    break;
                case 35:
                    hex = "FEB6B7";
                    break;
                case 36:
                    hex = "FCCABF";
                    break;
                case 37:
                    hex = "FAFAFA";
                    break;
                case 38:
                    hex = "F5F5F5";
                    break;
                case 39:
                    hex = "BDBDBD";
                    break;
                case 40:
                    hex = "E0E0E0";
                    break;
            }

            lastColorHex = hex;
            colorHexes.add(hex);
        }
    }

    @SuppressLint("WrongConstant")
    public void buildColorPalette() {
        LinearLayout outerLayout = new LinearLayout(getApplicationContext());

        outerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams localLayoutParams;
        if (screenWidth < 1100) {
            localLayoutParams = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
        } else {
            localLayoutParams = new LinearLayout.LayoutParams((int) (thumbWidth * 0.7), (int) (thumbHeight * 0.7));
        }
        System.out.println("!!!!!!!!!!!!!! density "+density);
        // The same LayoutParams object is shared by outerLayout and every button, so changing it
        // later would resize all of them together.
        outerLayout.setLayoutParams(localLayoutParams);
        this.colorButtons = new ImageButton[this.colorHexes.size() + 1];
        for (int i = 0; i < this.colorHexes.size() + 1;  i++) {
            LinearLayout backs = new LinearLayout(this);

            backs.setOrientation(LinearLayout.HORIZONTAL);

            // Each button sits in its own horizontal wrapper with a semi-transparent dark backing,
            // tagged with the same index as the button.
            backs.setBackgroundColor(Color.parseColor("#90212121"));

            backs.setTag(i);
            this.colorButtons[i] = new ImageButton(getApplicationContext());

            this.colorButtons[i].setLayoutParams(localLayoutParams);
            this.colorButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.colorButtons[i].setPadding(5, 5, 5, 5);
            this.colorButtons[i].setBackgroundColor(Color.TRANSPARENT);
            this.colorButtons[i].setTag(i);
            // The id equals the index, and colorClickListener reads it back with getId; for
            // example id 3 picks colorHexes.get(2).
            this.colorButtons[i].setId(i);

            if (i == 0) {
                this.colorButtons[i].setImageResource(R.drawable.circle_trans);
            } else {
                this.colorButtons[i].setImageResource(R.drawable.circle);
                // MULTIPLY over the circle drawable keeps the circle's shading and dark edges
                // while colouring its light areas with the palette colour.
                this.colorButtons[i].setColorFilter(Color.parseColor("#" + this.colorHexes.get(i - 1)), PorterDuff.Mode.MULTIPLY);
            }
            this.colorButtons[i].setOnClickListener(this.colorClickListener);
            backs.addView(this.colorButtons[i]);
            outerLayout.addView(backs);
        }
    }


    /**
     * Takes a copy of the root layout's drawing cache, which is used only for its width and
     * height, then redraws the root view into a fresh ARGB_8888 bitmap of that size and returns
     * it. The copy is stored in croppedBitmap and replaces whatever bitmap that field held. The
     * result is also kept in rootBitmap, which onDestroy recycles. View drawing must happen on the
     * UI thread, which is where the done button's handler runs this.
     */
    public Bitmap captureRootBitmap() {
        View rootView = findViewById(R.id.rootLayout);
        rootView.setDrawingCacheEnabled(true);
        croppedBitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        rootBitmap = Bitmap.createBitmap(croppedBitmap.getWidth(), croppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rootBitmap);
        rootView.draw(canvas);
        return rootBitmap;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    // The previous gallery bitmap is recycled before it is replaced, so two
                    // full-size decodes are never held at once.
                    if (croppedBitmap != null) {
                        croppedBitmap.recycle();
                        croppedBitmap = null;
                    }
                    InputStream inputStream = null;
                    try {
                        inputStream = getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // If opening the stream failed, inputStream is null; decodeStream then returns
                    // null, which leads to the incompatible-image toast below.
                    croppedBitmap = BitmapFactory.decodeStream(inputStream);
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // Images of 10 pixels or less on either side are rejected the same way as ones
                    // that failed to decode, and the crop panel stays hidden.
                    if (croppedBitmap == null || croppedBitmap.getWidth() <= 10 || croppedBitmap.getHeight() <= 10) {
                        Toast.makeText(NavyPhotoEditor.this, "Incompatible image,Please select another image", Toast.LENGTH_SHORT).show();
                    } else {
                        cropLayout.setVisibility(View.VISIBLE);
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        // Fits the image inside the screen while keeping its proportions, for
                        // example 4000x3000 on a 1080x1920 screen becomes 1080x810.
                        croppedBitmap = scaleBitmap(croppedBitmap, displayMetrics.widthPixels, displayMetrics.heightPixels);
                        // The crop view is sized to the scaled bitmap's exact pixels, so the crop
                        // overlay maps one-to-one onto the image.
                        cropView.getLayoutParams().width = croppedBitmap.getWidth();
                        cropView.getLayoutParams().height = croppedBitmap.getHeight();
                        System.out.println("###################" + croppedBitmap.getWidth() + " ### " + croppedBitmap.getHeight());
                        cropView.setImageBitmap(croppedBitmap);
                        LinearLayout currentView;
                        // categoryType 3 (background) uses the 480:800 ratio and the second
                        // header, whose done button fills bgImageView. Any other type uses a 5:5
                        // ratio left unlocked, so cropping starts free-form and the square button
                        // later locks it at 1:1, with the first header whose done button saves and
                        // forwards the crop.
                        if (categoryType == 3) {
                            cropView.setAspectRatio(480, 800);
                            findViewById(R.id.free_size).setBackgroundColor(getResources().getColor(R.color.button_pressed));
                            findViewById(R.id.square).setBackgroundColor(getResources().getColor(R.color.button_default));

                            // The lock is applied 300 ms later, after the new image has been set,
                            // rather than at once.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    cropView.setFixedAspectRatio(true);
                                }
                            }, 300);
                            currentView = headerLayout2;
                        } else {
                            cropView.setAspectRatio(5, 5);
                            findViewById(R.id.free_size).setBackgroundColor(getResources().getColor(R.color.button_pressed));
                            findViewById(R.id.square).setBackgroundColor(getResources().getColor(R.color.button_default));
                            cropView.setFixedAspectRatio(false);
                            currentView = headerLayout;
                        }
                        currentView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Toast.makeText(NavyPhotoEditor.this, "Incompatible image,Please select another image", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Default extra key for request 22; request 24 switches it to "out_put_eraser" before
            // decoding.
            String filePath = "out_put";
            if (requestCode == 21 && resultCode == RESULT_OK) {
                if (data != null) {
                    System.out.println("################### MEnCRop ");

                    if (menBitmap != null) {
                        menBitmap.recycle();
                        menBitmap = null;
                    }
                    menBitmap = BitmapFactory.decodeFile(data.getStringExtra("out_put"));
                    // Scaled to fit half the screen in each direction; on a 1080x1920 screen the
                    // box is 540x960, so a 1000x1000 result becomes 540x540.
                    menBitmap = scaleBitmap(menBitmap, this.screenWidth / 2, this.screenHeight / 2);
                    menImage.setImageBitmap(menBitmap);
                    // Holds the same Bitmap as menBitmap; the flip button mirrors from this
                    // unflipped reference.
                    originalMenBitmap = menBitmap;
                    int bw = menBitmap.getWidth();
                    int bh = menBitmap.getHeight();
                    this.hasMenImage = true;

                    // Attaches the drag listener only until the first result that is not a gallery
                    // pick has been handled, so later results do not replace it.
                    if (!this.eraserApplied) {
                        this.menImage.setOnTouchListener(new TouchListener());
                    }
                }
            } else if (requestCode == 22 && resultCode == RESULT_OK) {
                if (data != null) {
                    if (eraserBitmap != null) {
                        eraserBitmap.recycle();
                        eraserBitmap = null;
                    }
                    // Result of the second-image crop; it is kept in eraserBitmap and
                    // processedBitmap but not shown by this code.
                    eraserBitmap = BitmapFactory.decodeFile(data.getStringExtra(filePath));
                    eraserBitmap = scaleBitmap(eraserBitmap, this.screenWidth / 2, this.screenHeight / 2);
                    processedBitmap=eraserBitmap;
                    int eraserBitmapWidth = eraserBitmap.getWidth();
                    int eraserBitmapHeight = eraserBitmap.getHeight();
                }
            }
            else if (requestCode == 23 && resultCode == RESULT_OK) {
                if (data != null) {

                    System.out.println("################### men eraser ");

                    if (menBitmap != null) {
                        menBitmap.recycle();
                        menBitmap = null;
                    }

                    // Result of the eraser screen started by eraseBoyButton; it replaces the shown
                    // bitmap and also becomes the new base for flipping.
                    menBitmap = BitmapFactory.decodeFile(data.getStringExtra("out_put_eraser"));
                    menBitmap = scaleBitmap(menBitmap, this.screenWidth / 2, this.screenHeight / 2);
                    menImage.setImageBitmap(menBitmap);
                    originalMenBitmap = menBitmap;
                    int bw = menBitmap.getWidth();
                    int bh = menBitmap.getHeight();
                }
            }
            else if (requestCode == 24 && resultCode == RESULT_OK) {
                if (data != null) {

                    if (eraserBitmap != null) {
                        eraserBitmap.recycle();
                        eraserBitmap = null;
                    }
                    filePath = "out_put_eraser";
                    // Same as request 22 but read from the eraser extra key; the previous
                    // eraserBitmap is recycled first.
                    eraserBitmap = BitmapFactory.decodeFile(data.getStringExtra(filePath));
                    eraserBitmap = scaleBitmap(eraserBitmap, this.screenWidth / 2, this.screenHeight / 2);
                    processedBitmap=eraserBitmap;
                    int eraserBitmapWidth = eraserBitmap.getWidth();
                    int eraserBitmapHeight = eraserBitmap.getHeight();

                }
            }
            // Any result other than a picked gallery image marks the touch handling as set up
            eraserApplied = true;
        }
    }


    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        // Back first closes an open crop panel; only when no panel is open does it ask for
        // confirmation before leaving.
        if (cropLayout.getVisibility() == View.VISIBLE) {
            cropLayout.setVisibility(View.GONE);
        } else {
            // Cancelable sheet: "no" only dismisses it, and "yes" finishes the activity and then
            // dismisses the dialog so its window does not outlive the screen.
            final Dialog dialog = new Dialog(this, R.style.ios_sheet_style);
            dialog.setContentView(R.layout.unsaved_work);
            dialog.setCancelable(true);
            dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couple_traditional_layout);
        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.banner_container);
        RelativeLayout adText = (RelativeLayout) findViewById(R.id.adtext);
        // The banner view returned by AdController is added to the banner container, with the
        // adtext layout passed along to it.
        bannerLayout.addView(AdController.getInstance().createBanner(this, adText));

        lottieLoader = (LottieAnimationView) findViewById(R.id.lotti);
        // The "position" extra is passed straight to Glide as the model, so it must be something
        // Glide can load, such as a URL or a file path.
        final String position = getIntent().getStringExtra("position");
        frameImage = (ImageView) findViewById(R.id.frame);
        lottieLoader.setVisibility(View.VISIBLE);

        // The loader animation is hidden once the frame has loaded or failed to load.
        RequestBuilder<Drawable> request = Glide.with(NavyPhotoEditor.this).load(position).diskCacheStrategy(DiskCacheStrategy.ALL);
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                lottieLoader.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                lottieLoader.setVisibility(View.GONE);
                return false;
            }
        });
        // Glide caches both the source and the transformed image on disk, so reopening the same
        // frame can be served without a download.
        request.into(frameImage);

        // The receiver is registered only if the app's package owns the top task at creation;
        // onDestroy unregisters it in either case.
        if (!isAppInBackground(getApplicationContext()))
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    adReceiver, new IntentFilter("AdLoadedNotification_share"));



        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = getResources().getDisplayMetrics().density;
        menSelectLayout = (RelativeLayout) findViewById(R.id.men_select_layout);

        Animation animation = AnimationUtils.loadAnimation(NavyPhotoEditor.this, R.anim.heartpulseanimation);
        menSelectLayout.startAnimation(animation);

        menImage = (ImageView) findViewById(R.id.men);
        bgImageView = (ImageView) findViewById(R.id.bg_imagevView);
        framesIcon = (ImageView) findViewById(R.id.frames);
        backgroundImage = (ImageView) findViewById(R.id.background);
        flipIcon = (ImageView) findViewById(R.id.flip);
        doneButton = (LinearLayout) findViewById(R.id.done);
        eraserIcon = (ImageView) findViewById(R.id.eraser);
        flipBoyButton = (ImageButton) findViewById(R.id.flip_boy);
        eraseBoyButton = (ImageButton) findViewById(R.id.erase_boy);
        boyImageView = (ImageView) findViewById(R.id.boy_imageview);
        framesText = (TextView) findViewById(R.id.frames_text);
        backgroundText = (TextView) findViewById(R.id.background_text);
        flipText = (TextView) findViewById(R.id.flip_text);
        eraserText = (TextView) findViewById(R.id.eraser_text);
        flipTypeLayout = (LinearLayout) findViewById(R.id.flip_type_layout);
        eraserTypeLayout = (LinearLayout) findViewById(R.id.erser_type_layout);
        headerLayout = (LinearLayout) findViewById(R.id.Header_Layout);
        headerLayout2 = (LinearLayout) findViewById(R.id.Header_Layout2);
        flipBoyImage = (ImageButton) findViewById(R.id.flip_boy_image);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        framesRecycler = (RecyclerView) findViewById(R.id.Rvframe);
        frameLayout = (RelativeLayout) findViewById(R.id.rlframe);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rlbackground);
        framesButtonLayout = (LinearLayout) findViewById(R.id.ll_frames);
        bgButtonLayout = (LinearLayout) findViewById(R.id.ll_bg);
        flipButtonLayout = (LinearLayout) findViewById(R.id.ll_flip);
        eraserButtonLayout = (LinearLayout) findViewById(R.id.ll_eraser);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        headerLayout.setVisibility(View.INVISIBLE);
        headerLayout2.setVisibility(View.INVISIBLE);
        // One seventh of the screen width, for example 1080 / 7 = 154 pixels.
        thumbHeight = thumbWidth = (screenWidth / 7);

        // Starts the category request; the pager stays empty until the response arrives.
        loadCategory("Suit");

        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        // The palette reads colorHexes.size(), so the colours must be filled in first.
        initColors();
        buildColorPalette();
        backLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each of the four toolbar buttons hides the other three panels and toggles its own. When
        // it opens, its own icon uses the normal drawable with black text; every other state uses
        // the pressed drawables with end_color text.
        framesButtonLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                flipTypeLayout.setVisibility(View.GONE);
                eraserTypeLayout.setVisibility(View.GONE);
                backgroundLayout.setVisibility(View.GONE);
                if (frameLayout.getVisibility() == View.GONE) {
                    frameLayout.setVisibility(View.VISIBLE);
                    framesIcon.setBackgroundResource(R.drawable.ic_frame);
                    framesText.setTextColor(getResources().getColor(R.color.black));
                    backgroundImage.setBackgroundResource(R.drawable.ic_background_press);
                    backgroundText.setTextColor(getResources().getColor(R.color.end_color));
                    flipIcon.setBackgroundResource(R.drawable.ic_flip_press);
                    flipText.setTextColor(getResources().getColor(R.color.end_color));
                    eraserIcon.setBackgroundResource(R.drawable.ic_eraser_press);
                    eraserText.setTextColor(getResources().getColor(R.color.end_color));

                    // Reads the suit categories held by FrameActivity and shows the list of the
                    // one named "Navy"; the adapter is rebuilt every time the panel opens.
                    int size=FrameActivity.suits.size();
                    for(int i=0;i<size;i++) {
                        if(FrameActivity.suits.get(i).getCategoryName().equals("Navy")) {
                            List<CategoryList> frames = FrameActivity.suits.get(i).getCategoryList();
                            framesRecycler.setLayoutManager(new LinearLayoutManager(NavyPhotoEditor.this, LinearLayoutManager.HORIZONTAL, false));
                            framesRecycler.setAdapter(new PhotoAdapter( NavyPhotoEditor.this, frames));
                        }
                    }

                } else {
                    frameLayout.setVisibility(View.GONE);
                    framesIcon.setBackgroundResource(R.drawable.ic_frame_press);
                    framesText.setTextColor(getResources().getColor(R.color.end_color));
                    backgroundImage.setBackgroundResource(R.drawable.ic_background_press);
                    backgroundText.setTextColor(getResources().getColor(R.color.end_color));
                    flipIcon.setBackgroundResource(R.drawable.ic_flip_press);
                    flipText.setTextColor(getResources().getColor(R.color.end_color));
                    eraserIcon.setBackgroundResource(R.drawable.ic_eraser_press);
                    eraserText.setTextColor(getResources().getColor(R.color.end_color));

                }

            }
        });
        bgButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipTypeLayout.setVisibility(View.GONE);
                eraserTypeLayout.setVisibility(View.GONE);
                frameLayout.setVisibility(View.GONE);
                if (backgroundLayout.getVisibility() == View.GONE) {
                    backgroundImage.setBackgroundResource(R.drawable.ic_background);
                    backgroundText.setTextColor(getResources().getColor(R.color.black));
                    framesIcon.setBackgroundResource(R.drawable.ic_frame_press);
                    framesText.setTextColor(getResources().getColor(R.color.end_color));
                    flipIcon.setBackgroundResource(R.drawable.ic_flip_press);
                    flipText.setTextColor(getResources().getColor(R.color.end_color));
                    eraserIcon.setBackgroundResource(R.drawable.ic_eraser_press);
                    eraserText.setTextColor(getResources().getColor(R.color.end_color));

                    backgroundLayout.setVisibility(View.VISIBLE);
                } else {
                    backgroundImage.setBackgroundResource(R.drawable.ic_background_press);
                    backgroundText.setTextColor(getResources().getColor(R.color.end_color));
                    framesIcon.setBackgroundResource(R.drawable.ic_frame_press);
                    framesText.setTextColor(getResources().getColor(R.color.end_color));
                    flipIcon.setBackgroundResource(R.drawable.ic_flip_press);
                    flipText.setTextColor(getResources().getColor(R.color.end_color));
                    eraserIcon.setBackgroundResource(R.drawable.ic_eraser_press);
                    eraserText.setTextColor(getResources().getColor(R.color.end_color));

                    backgroundLayout.setVisibility(View.GONE);

                }

            }
        });


        flipButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                eraserTypeLayout.setVisibility(View.GONE);
                frameLayout.setVisibility(View.GONE);
                backgroundLayout.setVisibility(View.GONE);
                if (flipTypeLayout.getVisibility() == View.GONE) {
                    flipIcon.setBackgroundResource(R.drawable.ic_flip);
                    flipText.setTextColor(getResources().getColor(R.color.black));
                    backgroundImage.setBackgroundResource(R.drawable.ic_background_press);
                    backgroundText.setTextColor(getResources().getColor(R.color.end_color));
                    framesIcon.setBackgroundResource(R.drawable.ic_frame_press);
                    framesText.setTextColor(getResources().getColor(R.color.end_color));
                    eraserIcon.setBackgroundResource(R.drawable.ic_eraser_press);
                    eraserText.setTextColor(getResources().getColor(R.color.end_color));

                    flipTypeLayout.setVisibility(View.VISIBLE);
                } else {
                    flipIcon.setBackgroundResource(R.drawable.ic_flip_press);
                    flipText.setTextColor(getResources().getColor(R.color.end_color));
                    backgroundImage.setBackgroundResource(R.drawable.ic_background_press);
                    backgroundText.setTextColor(getResources().getColor(R.color.end_color));
                    framesIcon.setBackgroundResource(R.drawable.ic_frame_press);
                    framesText.setTextColor(getResources().getColor(R.color.end_color));
                    eraserIcon.setBackgroundResource(R.drawable.ic_eraser_press);
                    eraserText.setTextColor(getResources().getColor(R.color.end_color));

                    flipTypeLayout.setVisibility(View.GONE);

                }

            }
        });
        eraserButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                flipTypeLayout.setVisibility(View.GONE);
                frameLayout.setVisibility(View.GONE);
                backgroundLayout.setVisibility(View.GONE);

                if (eraserTypeLayout.getVisibility() == View.GONE) {
                    eraserIcon.setBackgroundResource(R.drawable.ic_eraser);
                    eraserText.setTextColor(getResources().getColor(R.color.black));
                    flipIcon.setBackgroundResource(R.drawable.ic_flip_press);
                    flipText.setTextColor(getResources().getColor(R.color.end_color));
                    backgroundImage.setBackgroundResource(R.drawable.ic_background_press);
                    backgroundText.setTextColor(getResources().getColor(R.color.end_color));
                    framesIcon.setBackgroundResource(R.drawable.ic_frame_press);
                    framesText.setTextColor(getResources().getColor(R.color.end_color));

                    eraserTypeLayout.setVisibility(View.VISIBLE);
                } else {
                    eraserIcon.setBackgroundResource(R.drawable.ic_eraser_press);
                    eraserText.setTextColor(getResources().getColor(R.color.end_color));
                    flipIcon.setBackgroundResource(R.drawable.ic_flip_press);
                    flipText.setTextColor(getResources().getColor(R.color.end_color));
                    backgroundImage.setBackgroundResource(R.drawable.ic_background_press);
                    backgroundText.setTextColor(getResources().getColor(R.color.end_color));
                    framesIcon.setBackgroundResource(R.drawable.ic_frame_press);
                    framesText.setTextColor(getResources().getColor(R.color.end_color));
                    eraserTypeLayout.setVisibility(View.GONE);
                }
            }
        });
        flipBoyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a drawable there is nothing to mirror; otherwise clicks alternate
                // between a mirrored copy made by flipBitmap type 2 and the unflipped original.
                if (menImage.getDrawable() == null) {
                    Toast.makeText(getApplicationContext(), "Please select men image", Toast.LENGTH_SHORT).show();
                } else {
                    if (isFlippedBoy) {
                        isFlippedBoy = false;
                        menImage.setImageBitmap(flipBitmap(originalMenBitmap, 2));
                        flipBoyImage.setImageResource(R.drawable.flip_boy_2);
                    } else {
                        isFlippedBoy = true;
                        menImage.setImageBitmap(originalMenBitmap);
                        flipBoyImage.setImageResource(R.drawable.flip_boy_1);
                    }
                }


            }
        });

        // Resets the toolbar and hides the flip and eraser panels, then captures the screen 500 ms
        // later so the dialog and these visual changes have been drawn first. menImage's
        // background is set to fully transparent white (alpha 00) so it does not show in the
        // capture.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eraserIcon.setBackgroundResource(R.drawable.ic_eraser_press);
                eraserText.setTextColor(getResources().getColor(R.color.end_color));
                flipIcon.setBackgroundResource(R.drawable.ic_flip_press);
                flipText.setTextColor(getResources().getColor(R.color.end_color));
                backgroundImage.setBackgroundResource(R.drawable.ic_background_press);
                backgroundText.setTextColor(getResources().getColor(R.color.end_color));
                framesIcon.setBackgroundResource(R.drawable.ic_frame_press);
                framesText.setTextColor(getResources().getColor(R.color.end_color));
                progressDialog = ProgressDialog.show(NavyPhotoEditor.this, "Please Wait", "Image is processing");
                menImage.setBackgroundColor(Color.parseColor("#00ffffff"));
                flipTypeLayout.setVisibility(View.GONE);
                eraserTypeLayout.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Set to 4 so that saveTempImage writes temp_100.png instead of the image
                        // crop files.
                        categoryType = 4;
                        final File image = saveTempImage(captureRootBitmap());
                        System.out.println("############# image "+image);
                        if (image == null) {
                            progressDialog.dismiss();
                            return;
                        }
                        // With ads on, the next screen opens only after the interstitial closes,
                        // and the ad timer restarts at that moment; the progress dialog is
                        // dismissed right after the show call, without waiting for the ad.
                        if (AdSettings.adsEnabled) {
                            AdController.getInstance().showInterstitial(NavyPhotoEditor.this, new AdController.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                    AdSettings.adTimer.start();

                                    if (!isAppInBackground(getApplicationContext())) {
                                        Intent intent = new Intent(NavyPhotoEditor.this, EffectsAndStickers.class);
                                        // The next screen receives the saved file's path as a
                                        // string under "image_Uri".
                                        intent.putExtra("image_Uri", image.toString());
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            if (!isAppInBackground(getApplicationContext())) {
                                Intent intent = new Intent(NavyPhotoEditor.this, EffectsAndStickers.class);
                                intent.putExtra("image_Uri", image.toString());
                                startActivity(intent);
                            }

                        }
                        progressDialog.dismiss();
                        System.gc();
                    }
                }, 500);
            }
        });
        eraseBoyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires that a first-image result has been shown and that the cropped source
                // file exists; the eraser result returns as request 23.
                if (hasMenImage && MyApplication.menImageFile != null) {

                    progressDialog = ProgressDialog.show(NavyPhotoEditor.this, "Please Wait", "Image is processing");
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (!isAppInBackground(getApplicationContext())) {
                                Intent intent = new Intent(NavyPhotoEditor.this, ImageEraser.class);
                                intent.putExtra("erase_image_Uri", MyApplication.menImageFile.toString());
                                // Category number 1 is passed to the eraser screen together with
                                // the source path.
                                intent.putExtra("eraser_cat_no", 1);
                                startActivityForResult(intent, 23);
                            }
                            progressDialog.dismiss();
                        }
                    }, 300);
                } else {
                    Toast.makeText(getApplicationContext(), "Please select man image", Toast.LENGTH_SHORT).show();
                }
            }
        });

        boyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the pick as the first image, which later decides the aspect ratio, the
                // temp file name and request code 21.
                categoryType = 1;
                pickImage();

            }
        });
        // The crop panel starts hidden and is shown only after a gallery image has been decoded.
        cropLayout = (RelativeLayout) findViewById(R.id.Crop_Activity);
        cropLayout.setVisibility(View.GONE);
        cropView = (CropImageView) findViewById(R.id.CropImageView);
        findViewById(R.id.free_size).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropView.setFixedAspectRatio(false);
            }
        });
        findViewById(R.id.square).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropView.setFixedAspectRatio(true);
            }
        });
        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The angle passed to the crop view is rotation + 90, and rotation itself is reset
                // only when it equals 360.
                int newrotation = rotation + 90;
                if (rotation == 360) {
                    rotation = 0;
                }
                cropView.rotateImage(newrotation);
            }
        });
        findViewById(R.id.done_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void onClick(View v) {
                // The crop is scaled to fit the screen before saving, for example a 500x500 crop
                // becomes 1080x1080 on a 1080x1920 screen.
                croppedBitmap = cropView.getCroppedImage();
                croppedBitmap = scaleBitmap(croppedBitmap, screenWidth, screenHeight);

                // A failed save returns here and leaves the crop panel open, so the user can try
                // again.
                final File image = saveTempImage(croppedBitmap);
                if (image == null) {
                    return;
                }
                // Type 1 stores the file as the first image and starts CropView with request 21,
                // and type 2 uses the second-image slot and request 22; with any other type the
                // file is saved but no screen is started.
                if (categoryType == 1) {
                    progressDialog = ProgressDialog.show(NavyPhotoEditor.this, "Please Wait", "Image is processing");
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            MyApplication.menImageFile = image;
                            if (!isAppInBackground(getApplicationContext())) {
                                Intent intent = new Intent(NavyPhotoEditor.this, CropView.class);
                                intent.putExtra("crop_image", MyApplication.menImageFile.toString());
                                intent.putExtra("Cat_no", categoryType);
                                startActivityForResult(intent, 21);
                            }
                            progressDialog.dismiss();
                        }
                    }, 300);
                } else if (categoryType == 2) {

                    progressDialog = ProgressDialog.show(NavyPhotoEditor.this, "Please Wait", "Image is processing");
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            MyApplication.secondImageFile = image;
                            if (!isAppInBackground(getApplicationContext())) {
                                Intent intent = new Intent(NavyPhotoEditor.this, CropView.class);
                                intent.putExtra("crop_image", MyApplication.secondImageFile.toString());
                                intent.putExtra("Cat_no", categoryType);
                                startActivityForResult(intent, 22);
                            }
                            progressDialog.dismiss();
                        }
                    }, 300);
                }

                // The panel is hidden right away, before the delayed start runs 300 ms later.
                cropLayout.setVisibility(View.GONE);
                headerLayout.setVisibility(View.INVISIBLE);
            }
        });
        findViewById(R.id.rotate2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int newrotation = rotation + 90;
                if (rotation == 360) {
                    rotation = 0;
                }
                cropView.rotateImage(newrotation);
            }
        });
        findViewById(R.id.done_crop2).setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void onClick(View v) {
                // The previous background crop is recycled before it is replaced by the new one.
                if (croppedBitmap2 != null) {
                    croppedBitmap2.recycle();
                    croppedBitmap2 = null;
                }
                croppedBitmap2 = cropView.getCroppedImage();
                croppedBitmap2 = scaleBitmap(croppedBitmap2, screenWidth, screenHeight);

                bgImageView.setImageBitmap(croppedBitmap2);
                cropLayout.setVisibility(View.GONE);
                headerLayout2.setVisibility(View.INVISIBLE);

            }
        });
        scaleMatrix = new Matrix();
        flipMatrix = new Matrix();

        // ScaleListener is an inner class, so it reads and writes this activity's flipped and
        // scaleMatrix fields.
        this.scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        // Empties the Temp folder at each start: only files directly inside it are deleted, and
        // the final delete of the folder fails without notice if anything is still in it.
        final String dir = String.valueOf(Environment.getExternalStorageDirectory())+"/"+getResources().getString(R.string.app_name) +"/";
        File filedelete = new File(dir+"/Temp");
        if (filedelete.isDirectory())
        {
            String[] children = filedelete.list();
            for (int i = 0; i < children.length; i++)
            {
                new File(filedelete, children[i]).delete();
            }
        }
        filedelete.delete();
    }

    @Override
    public void onDestroy() {
        // Each bitmap field is recycled and cleared; menBitmap and originalMenBitmap can point to
        // the same Bitmap.
        if (menBitmap != null) {
            menBitmap.recycle();
            menBitmap = null;
        }

        if (eraserBitmap != null) {
            eraserBitmap.recycle();
            eraserBitmap = null;
        }

        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
        if (croppedBitmap2 != null) {
            croppedBitmap2.recycle();
            croppedBitmap2 = null;
        }

        if (rootBitmap != null) {
            rootBitmap.recycle();
            rootBitmap = null;
        }

        if (originalMenBitmap != null) {
            originalMenBitmap.recycle();
            originalMenBitmap = null;
        }

        if (processedBitmap != null) {
            processedBitmap.recycle();
            processedBitmap = null;
        }

        if (spareBitmap != null) {
            spareBitmap.recycle();
            spareBitmap = null;
        }

        // Unregistered unconditionally, including when onCreate skipped registration.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(adReceiver);

        // Removes the whole cache directory on every exit from this screen.
        clearCache(this);

        // Finalization and GC are requested after the recycling so that the freed native bitmap
        // memory can be reclaimed sooner.
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private BroadcastReceiver adReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only reacts when the "adLoaded" extra is true and adReady is false; the branch body
            // is empty, so the broadcast currently changes nothing.
            boolean loaded = intent.getExtras().getBoolean("adLoaded");
            System.out.println("Ad loaded ***********************");
            if (loaded) {
                if (!adReady) {

                }
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The URI of the last temp PNG is saved under "picUri", so it is null when nothing has
        // been saved yet.
        savedInstanceState.putParcelable("picUri", savedPicUri);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch that reaches the activity is passed to the scale detector, and returning
        // true marks it as handled.
        this.scaleDetector.onTouchEvent(ev);
        return true;
    }

    /**
     * Compares the package of the top activity of the most recent task with this app's package;
     * only a different package counts as background. An empty task list or any exception yields
     * false, so in doubt the callers go ahead and start their screen.
     */
    public boolean isAppInBackground(Context context) {
        boolean isInBackground = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
            if (!runningTaskInfo.isEmpty()) {
                ComponentName topActivity = runningTaskInfo.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    isInBackground = true;
                }
            }
        } catch (Exception e) {
        }
        return isInBackground;
    }

    /**
     * Opens a picker for any image type, with the public Pictures directory as the data URI; the
     * result arrives in onActivityResult as request 20.
     */
    public void pickImage() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setDataAndType(Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()), "image/*");
        startActivityForResult(pickIntent, 20);
    }

    /**
     * Fits the bitmap inside maxWidth by maxHeight while keeping its aspect ratio, by using the
     * smaller of the two ratios; small images are scaled up as well. Example: 2000x1000 into
     * 1080x1920 gives ratios 0.54 and 1.92, so 0.54 is used and the result is 1080x540. An exact
     * size match keeps the box size, and a null or failing input is returned as it was, so null
     * stays null. The source is not recycled.
     */
    public Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        try {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float newWidth = (float) maxWidth;
            float newHeight = (float) maxHeight;
            if (height != maxHeight || width != maxWidth) {
                float ratio;

                ratio = (((float) maxWidth) / (float) width);
                float finalRatio = ratio;
                ratio = (((float) maxHeight) / (float) height);
                if (finalRatio < ratio)
                    ratio = finalRatio;

                newHeight = (float) height * ratio;
                newWidth = (float) width * ratio;
            }
            bm = Bitmap.createScaledBitmap(bm, (int) newWidth, (int) newHeight, true);
            return bm;
        } catch (Exception e) {
            return bm;
        }
    }

    /**
     * Kept between calls: when saveTempImage gets a null or recycled bitmap, it returns the file
     * from the previous call, which is null if none was written yet.
     */
    File tempFile= null;

    public File saveTempImage(Bitmap bitmap) {

        if (bitmap != null && !bitmap.isRecycled()) {

            // The Temp folder under the app-named folder on external storage is created on demand;
            // the same folder is emptied in onCreate.
            String dir = String.valueOf(Environment.getExternalStorageDirectory())+"/"+getResources().getString(R.string.app_name) +"/";
            File dirFile = new File(dir+"/Temp");

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            // One fixed name per category (temp_101.png, temp_102.png, temp_100.png), so each save
            // overwrites the last file of the same kind.
            if (categoryType == 1) {
                tempFile = new File(dirFile, String.format("%s_%d.png", "temp", 101));
            }
            else if (categoryType == 2) {
                tempFile = new File(dirFile, String.format("%s_%d.png", "temp", 102));
            }
            else {

                tempFile = new File(dirFile, String.format("%s_%d.png", "temp", 100));

            }
            System.out.println("~~~~~~~~~~ imageFile "+tempFile);
            // An existing file is deleted and created again empty before it is written; if the
            // delete fails, the stream below still truncates it.
            if (tempFile.exists() && tempFile.delete()) {
                try {
                    tempFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            boolean written;
            // try-with-resources closes the stream even if compress throws. The PNG quality
            // argument is ignored because PNG is lossless.
            try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

            } catch (Exception e) {
                written = false;
            }
            // A file that was not written is neither registered nor returned.
            if (!written) {
                Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
                return null;
            }
            // The written file is added to MediaStore by its absolute path, and savedPicUri is set
            // to the same file as a file: URI.
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, "temp");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
            savedPicUri = Uri.fromFile(tempFile.getAbsoluteFile());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            System.out.println("~~~~~~~~~ imageFile"+tempFile);
        }
        return tempFile;

    }

    /**
     * Read by ScaleListener; nothing in this class sets it, so it stays at its default of false.
     */
    boolean flipped;

    // Tints the target image with the picked skin colour, then resets it to white
    View.OnClickListener colorClickListener = new View.OnClickListener() {

        // Mode 1 first points targetImage at menImage; mode 2 tints whatever targetImage already
        // refers to. Button 0 skips the palette tint, and every other button applies colorHexes[id
        // - 1], for example id 1 uses the first entry.
        public void onClick(View view) {

            blinkAnimation(view);
            ImageButton imageButton = (ImageButton) view;
            String colorHex;

            int buttonId = imageButton.getId();

            switch (editMode) {
                case 1:
                    targetImage = menImage;

                    if (buttonId != 0) {

                        colorHex = "#" + colorHexes.get(buttonId - 1);
                        int newFilterColor = Color.parseColor(colorHex);
                        targetImage.setColorFilter(newFilterColor, blendMode);

                        selectedColorIndex = buttonId;
                    }
                    break;
                case 2:
                    if (buttonId != 0) {

                        colorHex = "#" + colorHexes.get(buttonId - 1);
                        int newFilterColor = Color.parseColor(colorHex);
                        targetImage.setColorFilter(newFilterColor, blendMode);

                    }
                    break;
            }
            colorHex = "#FFFFFF";
            int newFilterColor = Color.parseColor(colorHex);
            targetImage.setColorFilter(newFilterColor, blendMode);
            // The clicked button's index is recorded in every mode, including 0.
            selectedColorIndex = buttonId;

        }
    };

    public Matrix flipMatrix;
    public Matrix scaleMatrix;

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {

            // Clamps the pinch factor to the range 0.1 to 0.5, so a factor of 1.05 becomes 0.5 and
            // 0.05 becomes 0.1. While flipped is false it replaces scaleMatrix with a uniform
            // scale; in either branch the value is only printed, and no view is updated here.
            float sf = Math.max(0.1f, Math.min(scaleGestureDetector.getScaleFactor(), 0.5f));

            if (!flipped) {
                scaleMatrix.setScale(sf, sf);
                System.out.println("sf" + sf);
            } else if (flipped) {
                System.out.println("sf" + sf);
            }


            return true;
        }
    }

    /**
     * Lists frame thumbnails in the horizontal recycler; tapping one loads its full image into
     * frameImage and closes the frames panel.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbHolder> {
        List<CategoryList> categories;
        private LayoutInflater inflater;
        private Context context;

        public PhotoAdapter(Context ctx, List<CategoryList> cats) {
            context = ctx;
            categories = cats;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public void onBindViewHolder(final ThumbHolder holder, final int position)  {

            // The loading animation is hidden when the thumbnail is ready; on failure it stays
            // visible.
            holder.loadingView.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> request = Glide.with(context).load(categories.get(position).getThumbUrl()).diskCacheStrategy(DiskCacheStrategy.ALL);
            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.loadingView.setVisibility(View.GONE);

                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            });
            request.into(holder.thumbImage);
            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full image URL is looked up by the position captured when the row was
                    // bound, and no loading listener is attached to it.
                    Glide.with(context).load(categories.get(position).getImageUrl()).into(frameImage);
                    frameLayout.setVisibility(View.GONE);
                    framesIcon.setBackgroundResource(R.drawable.ic_frame_press);
                    // Only the frames icon and text go back to their pressed state here; the other
                    // toolbar items are left as they were.
                    framesText.setTextColor(getResources().getColor(R.color.end_color));

                }
            });

        }

        @Override
        public ThumbHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.listitem_cakeimg, viewGroup, false);
            return new ThumbHolder(view);
        }

        class ThumbHolder extends RecyclerView.ViewHolder {
            private ImageView thumbImage;
            private LottieAnimationView loadingView;

            private ThumbHolder(View inflatedView) {
                super(inflatedView);
                thumbImage = (ImageView) inflatedView.findViewById(R.id.img);
                loadingView = (LottieAnimationView) inflatedView.findViewById(R.id.lottie);
            }
        }
    }

}

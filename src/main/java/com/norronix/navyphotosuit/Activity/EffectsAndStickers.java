/*
 * Runs the photo editing screen. It decodes the image whose path comes in the launching intent,
 * scales it to the screen, and offers 21 preset filters, stickers from a catalog fetched over
 * HTTP, and text made by a separate editor activity. Each filter button carries its index as its
 * tag, and every filter starts again from originalBitmap, so filters replace each other rather
 * than stack. Stickers and text sit in the StickerView over the image. Saving locks them, waits
 * for the ad controller's close callback, captures the rootRelative1 layout as a PNG under a
 * folder named after the app, and then opens the share screen.
 */
package com.norronix.navyphotosuit.Activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norronix.navyphotosuit.Adss.AdController;
import com.norronix.navyphotosuit.Adss.AdSettings;
import com.norronix.navyphotosuit.R;
import com.norronix.navyphotosuit.Utils.MyApplication;
import com.norronix.navyphotosuit.model.StickerExample;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.ZoomIconEvent;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.ApiService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import retrofit2.converter.gson.GsonConverterFactory;
import lib.CurvePoint;
import retrofit2.Call;
import lib.ColorFilterSubfilter;
import lib.ColorOverlaySubfilter;
import lib.BrightnessSubfilter;
import lib.ContrastSubfilter;
import lib.ToneCurveSubfilter;
import lib.VignetteSubfilter;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import lib.FilterPagerAdapter;

public class EffectsAndStickers extends AppCompatActivity {
    /**
     * Static, so other classes can reach these views without an instance of the activity; onCreate
     * resizes rootLayout to the scaled image so a capture matches the picture.
     */
    public static RelativeLayout rootLayout;
    public static RelativeLayout stickersLayout;
    public static StickerView stickerView;
    /**
     * Created when the class loads, so it posts to the thread that loaded the class; onCreate uses
     * it for the delayed scaling of the image.
     */
    public static Handler mainHandler = new Handler();
    /**
     * originalBitmap is replaced by its scaled copy 200 ms after onCreate. filteredBitmap is
     * rebuilt for each filter, and snapshotBitmap is set only by captureScreen. onDestroy recycles
     * any of the three that is set.
     */
    Bitmap originalBitmap, filteredBitmap, snapshotBitmap;
    ImageView imageView;
    public ImageView stickersButton, effectsButton, addTextButton;
    public TextView effectsLabel, stickerLabel, addTextLabel;

    LinearLayout effectLayout, textLayout, stickerLayout;
    LinearLayout backLayout;
    HorizontalScrollView filterScroll;

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * iconSize is screenWidth / 7, for example 1080 / 7 = 154 px for each square filter button.
     * The sticker tab sets stickerMode to 1.
     */
    int screenHeight, screenWidth, iconSize, stickerMode;
    /**
     * The filter button that currently shows the bg_shape highlight, or null before the first
     * filter click.
     */
    ImageButton selectedFilterButton;
    /**
     * The file Uri of the last successful save. It keeps its old value when a save is skipped.
     */
    Uri savedUri;
    /**
     * Filled in onCreate with the numbers startIndex to maxIndex, that is 1 to 52, so it holds 52
     * entries.
     */
    ArrayList<Integer> numbers = new ArrayList<>();
    int startIndex = 1;
    int maxIndex;
    float density;
    String imagePath;

    static {
        // Loads the native image library. The static block runs before any instance exists, so it
        // is in place before the first filter is processed.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Empties the app's cache directory. Any exception is swallowed, so a failed cleanup never
     * reaches onDestroy.
     */
    public static void clearCache(Context context) {
        try {
            deleteRecursive(context.getCacheDir());
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete. Children go before their directory, because a directory that still holds
     * files can't be deleted. The method stops and returns false at the first child that fails,
     * which leaves the rest in place. A null, a missing path or anything that is neither a file
     * nor a directory also gives false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                boolean deleted = deleteRecursive(new File(fileOrDirectory, child));
                if (!deleted) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        }
        if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        return false;
    }

    /**
     * The tag set in addFilterButtons picks the preset. Tag 0 shows originalBitmap without
     * filtering. Tags 1 to 20 first rebuild filteredBitmap from the original, then run one
     * subfilter over it. Any other tag does nothing. The presets differ only in their subfilter
     * type and constructor arguments.
     */
    public void applyFilter(View view) {
        Filter imageFilter = new Filter();
        SubFilter subFilter;
        switch ((Integer) view.getTag()) {
            case 0:
                imageView.setImageBitmap(originalBitmap);
                return;
            case 1:
                // Each preset calls prepareFilterSource, so it starts from the unfiltered image,
                // not from the result of the previous filter.
                prepareFilterSource();
                subFilter = new BrightnessSubfilter(2.3f);
                break;
            case 2:
                prepareFilterSource();
                subFilter = new ColorOverlaySubfilter(100, 0.7F, 0.0F, 1.0F);
                break;
            case 3:
                prepareFilterSource();
                subFilter = new ColorOverlaySubfilter(100, 0.2F, 0.2F, 0.0F);
                break;
            case 4:
                prepareFilterSource();
                subFilter = new ContrastSubfilter(1.2f);
                break;
            case 5:
                prepareFilterSource();
                subFilter = new ColorFilterSubfilter(30);
                break;
            case 6:
                prepareFilterSource();
                subFilter = new ColorOverlaySubfilter(100, 0.0F, 0.4F, 1.0F);
                break;
            case 7:
                prepareFilterSource();
                subFilter = new ColorOverlaySubfilter(100, 0.5F, 0.5F, 0.5F);
                break;
            case 8:
                prepareFilterSource();
                subFilter = new ColorOverlaySubfilter(100, 0.1F, 1.0F, 0.8F);
                break;
            case 9:
                prepareFilterSource();
                subFilter = new ColorOverlaySubfilter(100, 0.3F, 0.5F, 0.0F);
                break;
            case 10:
                prepareFilterSource();
                subFilter = new ColorOverlaySubfilter(100, 0.8F, 0.0F, 0.5F);
                break;
            case 11:
                prepareFilterSource();
                subFilter = new ColorOverlaySubfilter(100, 1.0F, 0.5F, 0.0F);
                break;
            case 12:
                prepareFilterSource();
                subFilter = new ColorOverlaySubfilter(100, 0.0F, 0.0F, 1.0F);
                break;
            case 13:
                prepareFilterSource();
                subFilter = new ColorOverlaySubfilter(100, 1.0F, 0.5F, 0.0F);
                break;
            case 14:
                prepareFilterSource();
                subFilter = new ColorOverlaySubfilter(100, 0.3F, 0.0F, 0.8F);
                break;
            case 15:
                prepareFilterSource();
                // Unlike the other presets, this one takes a Context, which is the application
                // context here.
                subFilter = new VignetteSubfilter(getApplicationContext(), 200);
                break;
            case 16:
                prepareFilterSource();
                // A tone curve given by three points. The ends stay at (0,0) and (255,255), and
                // only the middle point differs from the curve at tag 19. The three null arguments
                // leave the other curves unset.
                subFilter = new ToneCurveSubfilter(new CurvePoint[]{
                        new CurvePoint(0.0F, 0.0F),
                        new CurvePoint(100.0F, 159.0F),
                        new CurvePoint(255.0F, 255.0F)
                }, null, null, null);
                break;
            case 17:
                prepareFilterSource();
                subFilter = new ColorOverlaySubfilter(100, 0.8F, 0.0F, 0.0F);
                break;
            case 18:
                prepareFilterSource();
                subFilter = new ColorOverlaySubfilter(100, 0.0F, 0.6F, 0.0F);
                break;
            case 19:
                prepareFilterSource();
                subFilter = new ToneCurveSubfilter(new CurvePoint[]{
                        new CurvePoint(0.0F, 0.0F),
                        new CurvePoint(100.0F, 200.0F),
                        new CurvePoint(255.0F, 255.0F)
                }, null, null, null);
                break;
            case 20:
                prepareFilterSource();
                subFilter = new BrightnessSubfilter(4.3f);
                break;
            default:
                return;
        }
        // The filter holds one subfilter. Its result replaces what the ImageView shows, and
        // neither filteredBitmap nor originalBitmap is reassigned here.
        imageFilter.addSubFilter(subFilter);
        imageView.setImageBitmap(imageFilter.processFilter(filteredBitmap));
    }

    boolean adLoaded = false;
    /**
     * Builds one horizontal row of 21 square buttons, each iconSize by iconSize, and places it in
     * filterScroll. Each button's tag and id both equal its index, which applyFilter uses to pick
     * the preset. iconSize and filterScroll must be set before this runs, and every call adds
     * another row.
     */
    public void addFilterButtons() {
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // One LayoutParams object is shared by the row and all of its buttons, so each has the
        // same size.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        System.out.println("!!!!!!!!!!!!!! density " + density);
        linearLayout.setLayoutParams(layoutParams);
        filterButtons = new ImageButton[21];
        for (int i2 = 0; i2 < 21; i2++) {
            // Preview icons are the drawables "effects_0" .. "effects_20"
            int resourceId = getApplicationContext().getResources().getIdentifier(
                    resourcePrefix + i2, "drawable", getApplicationContext().getPackageName());
            filterButtons[i2] = new ImageButton(getApplicationContext());
            System.out.print("$$$$$$$$$ D_width," + screenWidth +
                    " height " + screenHeight);
            filterButtons[i2].setLayoutParams(layoutParams);
            filterButtons[i2].setScaleType(ImageView.ScaleType.CENTER_CROP);
            filterButtons[i2].setPadding(8, 8, 8, 8);
            filterButtons[i2].setBackgroundColor(Color.TRANSPARENT);
            filterButtons[i2].setTag(i2);
            filterButtons[i2].setId(i2);
            filterButtons[i2].setImageResource(resourceId);
            System.out.println("********************* id  " + resourceId);
            // All buttons share one listener, which handles the highlight and then calls
            // applyFilter.
            filterButtons[i2].setOnClickListener(this.filterClickListener);
            linearLayout.addView(filterButtons[i2]);
        }
        filterScroll.addView(linearLayout);
    }
    ImageButton filterButtons[];
    String resourcePrefix = "effects_";
    View.OnClickListener filterClickListener = new View.OnClickListener() {
        // Moves the highlight: it clears the previous button's background, stores this button,
        // then gives it bg_shape before the filter runs.
        public void onClick(View v) {
            ImageButton ib = (ImageButton) v;

            if (selectedFilterButton != null) {

                selectedFilterButton.setBackgroundResource(0);
            }
            selectedFilterButton = ib;
            ib.setBackgroundResource(R.drawable.bg_shape);
            applyFilter(ib);
        }
    };

    /**
     * Fetches the whole sticker catalog from the configured base URL and parses it with Gson. The
     * request is asynchronous, so the pager stays empty until the response arrives. The list goes
     * into AdSettings.stickerData. For each entry whose name equals categoryName, that entry's
     * list goes into AdSettings.categoryList and a new pager adapter is attached to the tabs. If
     * several entries match, the last one wins. If none match, the pager is left unset.
     */
    private void loadCategory(String categoryName) {
        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl(MyApplication.apiBaseUrl);
        retrofit.addConverterFactory(GsonConverterFactory.create());
        retrofit.build().create(ApiService.class).getStickers().enqueue(new Callback<StickerExample>() {
            @Override
            public void onResponse(Call<StickerExample> call, Response<StickerExample> response) {
                // An error status carries no body: it is a failure like any other.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                AdSettings.stickerData = response.body().getData();
                int tabCount = AdSettings.stickerData.size();
                for (int i = 0; i < tabCount; i++) {
                    if ((AdSettings.stickerData.get(i).getCategoryName().equals(categoryName))) {
                        AdSettings.categoryList = AdSettings.stickerData.get(i).getCategoryList();

                        final FilterPagerAdapter mPagerAdapter = new FilterPagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(mPagerAdapter);
                        tabLayout.setupWithViewPager(viewPager);
                    }
                }
            }

            @Override
            public void onFailure(Call<StickerExample> call, Throwable t) {

                // A failed request is only logged, and the sticker panel stays empty.
                Log.d("TAG", "Response = " + t.toString());

            }
        });
    }

    /**
     * Shows originalBitmap and draws that drawable into a new ARGB_8888 bitmap of the same
     * intrinsic size, so the filter works on a fresh bitmap and not on originalBitmap itself.
     * originalBitmap must already be set.
     */
    public void prepareFilterSource() {
        imageView.setImageBitmap(originalBitmap);
        Drawable drawable = imageView.getDrawable();
        filteredBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(filteredBitmap);
        drawable.draw(canvas);
    }

    /**
     * The drawing cache is used only to read the layout's current size, and snapshotBitmap keeps
     * that copy until onDestroy. The returned bitmap is drawn again from the view, so it holds the
     * image with its stickers and text at that moment.
     */
    public Bitmap captureScreen() {
        View v1 = findViewById(R.id.rootRelative1);
        v1.setDrawingCacheEnabled(true);
        snapshotBitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);
        Bitmap bitmap = Bitmap.createBitmap(snapshotBitmap.getWidth(), snapshotBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v1.draw(canvas);
        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 matches the one used when the text tab starts the editor. Any other
        // result, or a cancelled editor, adds nothing.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            // The text picture is read from the shared AdSettings instance, not from the result
            // intent. It is wrapped as a sticker so it can be moved and scaled like the other
            // stickers.
            Drawable drawable = new BitmapDrawable(getResources(), AdSettings.getInstance().textBitmap);
            DrawableSticker drawableSticker = new DrawableSticker(drawable);
            stickerView.addSticker(drawableSticker);

            // Puts all three tabs back in their unselected look, because the text tab was
            // highlighted when the editor opened.
            this.addTextButton.setBackgroundResource(R.drawable.icon_text_press);
            this.addTextLabel.setTextColor(getResources().getColor(R.color.end_color));
            this.stickersButton.setBackgroundResource(R.drawable.ic_sticker_press);
            this.stickerLabel.setTextColor(getResources().getColor(R.color.end_color));
            this.effectsButton.setBackgroundResource(R.drawable.ic_effect_press);
            this.effectsLabel.setTextColor(getResources().getColor(R.color.end_color));
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {

        // Back closes the sticker panel if it is open. Otherwise it asks whether to leave, and
        // only "yes" finishes the activity, so unsaved edits are not lost by one press.
        if (stickersLayout.getVisibility() == View.GONE) {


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
                public void onClick(View v) {
                    finish();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            stickersLayout.setVisibility(View.GONE);
            stickersButton.setBackgroundResource(R.drawable.ic_sticker_press);
            stickerLabel.setTextColor(getResources().getColor(R.color.end_color));
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The views must be found before loadCategory and setupStickerIcons
        // use them, and iconSize must be set before addFilterButtons builds the buttons.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects_and_stickers);
        System.gc();
        // The ad receiver is registered only while this app's activity is on top. onDestroy
        // unregisters it in every case.
        if (!isAppInBackground(getApplicationContext())) {
            IntentFilter adIntent = new IntentFilter("AdLoadedNotification_share");
            LocalBroadcastManager.getInstance(this).registerReceiver(adReceiver, adIntent);
        }
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        imageView = (ImageView) findViewById(R.id.effects_imageview);
        rootLayout = findViewById(R.id.rootRelative1);
        effectsButton = (ImageView) findViewById(R.id.effects);
        addTextButton = (ImageView) findViewById(R.id.add_On_text);
        stickersButton = (ImageView) findViewById(R.id.stickers);
        ImageView save = (ImageView) findViewById(R.id.save);
        effectsLabel = (TextView) findViewById(R.id.effects_text);
        addTextLabel = (TextView) findViewById(R.id.add_text);
        stickerLabel = (TextView) findViewById(R.id.sticker_text);
        filterScroll = (HorizontalScrollView) findViewById(R.id.filter_effects);
        stickersLayout = (RelativeLayout) findViewById(R.id.stickers_layout);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        stickerView = findViewById(R.id.sticker_view);
        effectLayout = (LinearLayout) findViewById(R.id.ll_effect);
        textLayout = (LinearLayout) findViewById(R.id.ll_text);
        stickerLayout = (LinearLayout) findViewById(R.id.ll_sticker);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Starts the catalog request early. Its response fills the sticker pager with the "Hair"
        // category whenever it arrives.
        loadCategory("Hair");
        setupStickerIcons();
        stickersLayout.setVisibility(View.GONE);
        filterScroll.setVisibility(View.INVISIBLE);
        Bundle bundle = getIntent().getExtras();
        // The extra is read as a file path for decodeFile. A failed decode leaves originalBitmap
        // null, and the delayed task below then finishes the activity.
        imagePath = bundle.getString("image_Uri");
        originalBitmap = BitmapFactory.decodeFile(imagePath);
        iconSize = screenWidth / 7;
        addFilterButtons();
        MyApplication.effectsActivity = this;
        maxIndex = 52;
        for (int i = startIndex; i <= maxIndex; i++) {
            numbers.add(i);
            System.out.println("!!!!!!!!!! size " + numbers.size() + " no " + i);
        }
        // After 200 ms, the image is scaled to fit the screen, and rootLayout is given the same
        // width and height. That way captureScreen later grabs exactly the picture area. The
        // filters then work on the scaled bitmap.
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                if (originalBitmap != null) {
                    originalBitmap = scaleToFit(originalBitmap, screenWidth, screenHeight);
                    imageView.setImageBitmap(originalBitmap);
                    rootLayout.getLayoutParams().width = originalBitmap.getWidth();
                    rootLayout.getLayoutParams().height = originalBitmap.getHeight();
                } else {
                    finish();
                }
            }
        }, 200);
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Toggles the filter strip between VISIBLE and INVISIBLE, and always hides the sticker
        // panel. Only when the strip becomes visible does the effects tab get its highlighted icon
        // and a black label. Both branches put the other two tabs in their unselected look.
        this.effectLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stickersLayout.setVisibility(View.GONE);
                if (filterScroll.getVisibility() == View.INVISIBLE) {
                    filterScroll.setVisibility(View.VISIBLE);
                    effectsButton.setBackgroundResource(R.drawable.ic_effect);
                    effectsLabel.setTextColor(getResources().getColor(R.color.black));
                    stickersButton.setBackgroundResource(R.drawable.ic_sticker_press);
                    stickerLabel.setTextColor(getResources().getColor(R.color.end_color));
                    addTextButton.setBackgroundResource(R.drawable.icon_text_press);
                    addTextLabel.setTextColor(getResources().getColor(R.color.end_color));
                    return;
                }
                filterScroll.setVisibility(View.INVISIBLE);
                effectsButton.setBackgroundResource(R.drawable.ic_effect_press);
                effectsLabel.setTextColor(getResources().getColor(R.color.end_color));
                stickersButton.setBackgroundResource(R.drawable.ic_sticker_press);
                stickerLabel.setTextColor(getResources().getColor(R.color.end_color));
                addTextButton.setBackgroundResource(R.drawable.icon_text_press);
                addTextLabel.setTextColor(getResources().getColor(R.color.end_color));
            }
        });
        // Toggles the sticker panel between GONE and VISIBLE, and always hides the filter strip.
        // Opening the panel highlights the sticker tab, and closing it puts all three tabs in
        // their unselected look.
        this.stickerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                filterScroll.setVisibility(View.INVISIBLE);
                stickerMode = 1;
                if (stickersLayout.getVisibility() == View.GONE) {
                    stickersButton.setBackgroundResource(R.drawable.ic_sticker);
                    stickerLabel.setTextColor(getResources().getColor(R.color.black));
                    effectsButton.setBackgroundResource(R.drawable.ic_effect_press);
                    effectsLabel.setTextColor(getResources().getColor(R.color.end_color));
                    addTextButton.setBackgroundResource(R.drawable.icon_text_press);
                    addTextLabel.setTextColor(getResources().getColor(R.color.end_color));
                    stickersLayout.setVisibility(View.VISIBLE);
                    return;
                }
                stickersButton.setBackgroundResource(R.drawable.ic_sticker_press);
                stickerLabel.setTextColor(getResources().getColor(R.color.end_color));
                effectsButton.setBackgroundResource(R.drawable.ic_effect_press);
                effectsLabel.setTextColor(getResources().getColor(R.color.end_color));
                addTextButton.setBackgroundResource(R.drawable.icon_text_press);
                addTextLabel.setTextColor(getResources().getColor(R.color.end_color));
                stickersLayout.setVisibility(View.GONE);
            }
        });
        // Hides both panels, highlights the text tab and opens the text editor. The "text" extra
        // this activity received is passed on to it, and the result comes back to onActivityResult
        // with code 111.
        this.textLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stickersLayout.setVisibility(View.GONE);
                filterScroll.setVisibility(View.INVISIBLE);
                addTextButton.setBackgroundResource(R.drawable.icon_text);
                addTextLabel.setTextColor(getResources().getColor(R.color.black));
                stickersButton.setBackgroundResource(R.drawable.ic_sticker_press);
                stickerLabel.setTextColor(getResources().getColor(R.color.end_color));
                effectsButton.setBackgroundResource(R.drawable.ic_effect_press);
                effectsLabel.setTextColor(getResources().getColor(R.color.end_color));

                Intent intent = new Intent(EffectsAndStickers.this, ActivityTextEditor.class);
                intent.putExtra("text", getIntent().getStringExtra("text"));
                startActivityForResult(intent, 111);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Each bitmap is recycled and its field is cleared, so no later code in this instance can
        // draw a recycled bitmap.
        if (filteredBitmap != null) {
            filteredBitmap.recycle();
            filteredBitmap = null;
        }
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (snapshotBitmap != null) {
            snapshotBitmap.recycle();
            snapshotBitmap = null;
        }
        if (adReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(adReceiver);
        }
        // Deletes the whole cache directory, not just files this screen made.
        clearCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Reads the "adLoaded" flag from the broadcast. It assumes the intent has extras.
            boolean loaded = intent.getExtras().getBoolean("adLoaded");
            System.out.println("Ad loaded ***********************");
            if (loaded) {
                boolean wasLoaded = EffectsAndStickers.this.adLoaded;
            }
        }
    };

    /**
     * The app counts as in the background only when the top activity of the most recent task
     * belongs to another package. An empty task list, or any exception such as a missing
     * permission, gives false, so the code then acts as if the app were in front.
     */
    public boolean isAppInBackground(Context context) {
        boolean isInBackground = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (!taskInfo.isEmpty()) {
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (!componentInfo.getPackageName().equals(context.getPackageName())) {
                    isInBackground = true;
                }
            }
        } catch (Exception localException) {
        }
        return isInBackground;
    }

    // Scales the bitmap to fit inside the given size, keeping its aspect ratio
    public Bitmap scaleToFit(Bitmap source, int destWidth, int destHeight) {

        Bitmap bitmap;
        try {
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();

            float width = destWidth;
            float height = destHeight;

            if ((sourceHeight != destHeight) || (sourceWidth != destWidth)) {


                // The smaller of the two ratios is used, so both sides fit. For example, a
                // 1000x2000 source into 1080x1920 gives ratios 1.08 and 0.96. With 0.96 the result
                // is 960x1920.
                float widthPercent = destWidth / (float) sourceWidth;
                float heightPercent = destHeight / (float) sourceHeight;

                float percent = widthPercent < heightPercent ? widthPercent : heightPercent;
                height = percent * sourceHeight;
                width = percent * sourceWidth;
            }

            // The float sizes are cut to ints, not rounded. If scaling throws, the source bitmap
            // is returned as it was.
            bitmap = Bitmap.createScaledBitmap(source, (int) width, (int) height, true);
        } catch (Exception e) {
            bitmap = source;
        }
        return bitmap;
    }

    /**
     * Returns the savedUri field. For a null or recycled bitmap nothing is written, and the
     * previous savedUri (possibly null) is returned; for a file that could not be written, null.
     */
    public Uri saveBitmapToGallery(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            // Writes under the root of external storage, in a folder named after the app's name
            // string. The folder is created on first use.
            File path = Environment.getExternalStorageDirectory();
            File dirPath = new File(path + "/" + getResources().getString(R.string.app_name) + "/");
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }
            // Named by the time in milliseconds, so each save gets a new file. A file with the
            // same name is deleted and recreated, so it gets overwritten.
            File imageFile = new File(dirPath, String.format("%s_%d.png", "couple_traditional_dress", System.currentTimeMillis()));
            if (imageFile.exists()) {
                boolean isDeleted = imageFile.delete();
                if (isDeleted) {
                    try {
                        imageFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            boolean written;
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                // PNG is lossless, so the quality value 100 has no effect. A file that was not
                // written gets no gallery entry.
                written = b.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                written = false;
            }
            if (!written) {
                Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
                return null;
            }
            // These keys are the MediaStore title, MIME type and file path columns, so the gallery
            // lists the new PNG.
            ContentValues values = new ContentValues(3);
            values.put("title", "couple_traditional_dress");
            values.put("mime_type", "image/png");
            values.put("_data", imageFile.getAbsolutePath());
            // savedUri is the file Uri of the PNG. The content Uri that insert returns is not
            // kept.
            savedUri = Uri.fromFile(imageFile.getAbsoluteFile());
            EffectsAndStickers.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return savedUri;
    }

    /**
     * Gives each icon on a selected sticker its event: close deletes the sticker, scale zooms it,
     * flip mirrors it horizontally. The view starts unlocked, so stickers can be edited, and
     * constrained, so they stay within the view.
     */
    public void setupStickerIcons() {
        final BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        final BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_scale_white_18dp), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        final BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        final List<BitmapStickerIcon> icons = Arrays.asList(deleteIcon, zoomIcon, flipIcon);
        stickerView.setIcons(icons);
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
    }


    public void saveImage(View view) {
        // Lock the stickers so their borders and icons are not captured; No, a cancel or the
        // end of the save unlocks them again
        stickerView.setLocked(true);
        // Reuses the leave-screen dialog layout and only changes its title and message.
        final Dialog dialog = new Dialog(EffectsAndStickers.this, R.style.ios_sheet_style);
        dialog.setContentView(R.layout.unsaved_work);
        final TextView head_text = (TextView) dialog.findViewById(R.id.header_text);
        final TextView body_text = (TextView) dialog.findViewById(R.id.msg);
        head_text.setText("Save Image");
        body_text.setText("Are your sure  save Image?");
        dialog.setCancelable(true);
        // Cancelling, by the "no" button or by back, unlocks the stickers so editing can go on.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                stickerView.setLocked(false);
            }
        });
        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            public void onClick(View v) {
                // The dialog is closed with dismiss, not cancel, so the cancel listener doesn't
                // fire and the stickers stay locked until the capture is done.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The capture and save happen only in the ad controller's close callback,
                        // 500 ms after "yes". Until then the stickers stay locked.
                        AdController.getInstance().showInterstitial(EffectsAndStickers.this, new AdController.AdCallback() {
                            @Override
                            public void onAdClosed() {
                                // Saves first, then unlocks. A null Uri means the PNG wasn't
                                // written, so neither the share screen nor the cleanup runs.
                                Uri uri = saveBitmapToGallery(captureScreen());
                                stickerView.setLocked(false);
                                if (uri == null) {
                                    return;
                                }
                                if (!isAppInBackground(getApplicationContext())) {
                                    // savedUri was set by the save just above, so it is the same
                                    // file as uri.
                                    Intent intent = new Intent(EffectsAndStickers.this, ShareImage.class);
                                    intent.putExtra("imageToShare-uri", savedUri.toString());
                                    startActivity(intent);
                                    System.gc();
                                } else {
                                    // The app went to the background: drop the saved file again
                                    final File file = new File(uri.getPath());

                                    // The file is deleted off the main thread, and its path is
                                    // scanned so the media store drops the entry made on save.
                                    AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            final String mPhotoPath = uri.getPath();
                                            file.delete();
                                            // The second delete runs only if the first one left
                                            // the file in place.
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{mPhotoPath}, null, null);
                                            return null;
                                        }
                                    };
                                    asyncTask.execute();
                                }
                            }
                        });
                    }
                }, 500);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

/*
 * Lets the user trace a shape over a picture and returns a PNG capture of the cut-out. onCreate
 * decodes the file named by the "crop_image" extra and puts a DrawView, sized to the bitmap's
 * pixels, into the crop area. The done button runs startCrop, which after a delay calls applyMask
 * and then saveAndExit. applyMask fills the traced points as a soft-edged path, keeps the original
 * pixels inside or outside it, and trims the transparent border. saveAndExit captures the
 * rootRelative view, writes it through saveTempImage and hands the file path back in the "out_put"
 * extra with RESULT_OK, while onDestroy recycles the bitmaps and empties the cache directory.
 */
package com.norronix.navyphotosuit.Activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norronix.navyphotosuit.R;
import com.norronix.navyphotosuit.Adss.AdController;
import com.norronix.navyphotosuit.Adss.AdSettings;
import com.norronix.navyphotosuit.Utils.DrawView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CropView extends AppCompatActivity
{
    // Crops the bitmap to the bounds of its non-transparent pixels; each scan stops at the first column or row found
    public static Bitmap trimTransparent(Bitmap bitmap) {
        int imgHeight = bitmap.getHeight();
        int imgWidth  = bitmap.getWidth();
        // -1 marks "not found" for the minimum bounds, so each outer loop stops as soon as a value
        // is set.
        int smallX=-1;
        // For the maximum bounds 0 is the "not found" mark; if the last non-transparent column or
        // row is 0, the scan simply runs to the end and still leaves 0.
        int largeX=0;
        int smallY=-1;
        int largeY=0;
        // Columns are scanned left to right, each checked top to bottom; the inner break ends the
        // column and the outer condition then ends the scan.
        for(int i=0;i<imgWidth && smallX<0;++i) {
            for(int j=0;j<imgHeight;++j) {
                if(bitmap.getPixel(i,j)!=Color.TRANSPARENT)
                {
                    smallX=i;
                    break;
                }

            }
        }



        // Same column scan, starting from the right edge.
        for(int i=imgWidth-1;i>=0 && largeX==0;--i){
            for(int j=0;j<imgHeight;++j)
            {
                if(bitmap.getPixel(i,j)!=Color.TRANSPARENT)
                {
                    largeX=i;
                    break;
                }

            }
        }


        // Rows are scanned the same way, with getPixel(j, i) because x is the column index.
        for(int i=0;i<imgHeight && smallY<0;++i) {
            for (int j = 0; j < imgWidth; ++j) {
                if(bitmap.getPixel(j,i)!=Color.TRANSPARENT)
                {
                    smallY=i;
                    break;
                }

            }
        }



        // Same row scan, starting from the bottom edge.
        for(int i=imgHeight-1;i>=0 && largeY==0;--i) {
            for (int j = 0; j < imgWidth; ++j) {
                if(bitmap.getPixel(j,i)!=Color.TRANSPARENT)
                {
                    largeY=i;
                    break;
                }

            }
        }

        // The found indices are inclusive. For example, smallX 10 and largeX 90 give an
        // 81-pixel-wide crop starting at column 10.
        return Bitmap.createBitmap(bitmap, smallX, smallY, (largeX-smallX+1), (largeY-smallY+1));
    }
    /**
     * Deletes depth-first, so each directory is already empty when its own delete runs. It returns
     * false at the first child that fails, leaving the rest in place, and also for null or a path
     * that is neither a file nor a directory.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                for (String child : fileOrDirectory.list()) {
                    boolean success = deleteRecursive(new File(fileOrDirectory, child));
                    if (!success) {
                        return false;
                    }
                }
                return fileOrDirectory.delete();
            } else if (fileOrDirectory.isFile()) {
                return fileOrDirectory.delete();
            }
        }
        return false;
    }
    /**
     * Each bitmap is recycled and nulled so its pixel memory is released as the activity goes. The
     * ad receiver is then unregistered, and the whole cache directory, the directory itself
     * included, is deleted.
     */
    @Override
    public void onDestroy() {
        System.runFinalization();
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
             LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(adReceiver);
        clearCache(this);

        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }
    /**
     * Any exception from the delete is swallowed, so clearing the cache never stops the caller.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception e) { }
    }
    Bitmap croppedBitmap;
    RelativeLayout cropRoot;
    String imagePath;
    ImageView ourImage;
    Bitmap originalBitmap;
    Bitmap previewBitmap;
    /**
     * Read from the "Cat_no" extra; saveTempImage uses it to choose the file name, 1 or 2.
     */
    int category;
/**
 * Display height less 50 dp, set in onCreate; together with screenWidth it sizes croppedBitmap.
 */
int screenHeight;
    int screenWidth;
    /**
     * Created along with the activity on the main thread, so every delayed task posted here runs
     * on the UI thread.
     */
    Handler handler = new Handler();
    boolean adLoaded = false;
    /**
     * Listens for the "AdLoadedNotification_share" local broadcast, which onCreate registers only
     * when this app's task is on top; it reads the "adLoaded" extra from the intent's bundle.
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
             boolean adCheck=b.getBoolean("adLoaded");
            System.out.println("Ad loaded ***********************");
            if (adCheck) {
                boolean wasLoaded = adLoaded;
            }
        }
   };

    DrawView drawView;
    RelativeLayout cropArea;
    ImageButton drawButton;
    ProgressDialog progressDialog;
    LinearLayout doneLayout;

    LinearLayout resetLayout;
ImageButton closeButton;
    RelativeLayout rootLayout;

/**
 * Throws away the current drawing view and starts a fresh one on originalBitmap, clearing the
 * preview image, so earlier traced points are no longer shown. The crop area is resized to the
 * bitmap's pixel width and height before the new view is added.
 */
public void resetCrop(){
    cropArea.removeAllViews();
    ourImage.setImageBitmap(null);
    RelativeLayout.LayoutParams cropAreaParams = (RelativeLayout.LayoutParams) cropArea.getLayoutParams();
    cropAreaParams.height = originalBitmap.getHeight();
    cropAreaParams.width = originalBitmap.getWidth();
    cropArea.setLayoutParams(cropAreaParams);
    drawView = new DrawView (getApplicationContext(), originalBitmap);
    cropArea.addView(drawView);
}

    /**
     * Builds the cut-out on a new bitmap. The traced points are used directly as pixel positions
     * in originalBitmap, which is drawn at 0,0. startCrop calls this only with more than 10
     * points, so get(0) always exists.
     */
    public void applyMask(boolean keepInside)
    {
        System.out.println("ImageCrop=-=-=-=-=-");

        // Sized to the screen less 50 dp, not to the bitmap, so any part of originalBitmap beyond
        // that size is cut off.
        croppedBitmap = Bitmap.createBitmap(screenWidth, screenHeight, originalBitmap.getConfig());
        Canvas canvasToCrop = new Canvas(croppedBitmap);
        Paint paint = new Paint();
        // The default fill style paints the path's enclosed area solid, and the 2 px normal blur
        // softens its edge.
        paint.setMaskFilter(new BlurMaskFilter(2f, BlurMaskFilter. Blur.NORMAL));
        paint.setAntiAlias(true);
        Path path = new Path();
        System.out.println("points"+ DrawView.points.size());
        path.moveTo(DrawView.points.get(0).x, DrawView.points.get(0).y);
        for(int i=0; i<DrawView.points.size(); i++){
            path.lineTo(DrawView.points.get(i).x, DrawView.points.get(i).y);
        }

        canvasToCrop.drawPath(path, paint);
        // With SRC_IN the bitmap shows only where the path painted, keeping the inside of the
        // trace; with SRC_OUT it shows only where nothing was painted, keeping the outside.
        if(keepInside)
        {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        else
        {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }
        canvasToCrop.drawBitmap(originalBitmap, 0, 0, paint);
        // trimTransparent then cuts the result down to the bounds of the pixels that were kept.
        ourImage.setImageBitmap(trimTransparent(croppedBitmap));
    }

    /**
     * Checks how many points were traced. None gives a toast, 1 to 10 gives a toast and a
     * resetCrop, and 11 or more starts the crop. That work runs 500 ms later on the main thread,
     * after the progress dialog is up, and saveAndExit dismisses the dialog.
     */
    @SuppressLint("WrongConstant")
    public void startCrop()
    {
        rootLayout.setVisibility(View.VISIBLE);
        int i = drawView.points.size();
         if(i==0){
             Toast.makeText(CropView.this,"Please crop it",Toast.LENGTH_SHORT).show();
         }else if(i<=10){
             Toast.makeText(CropView.this,"Please crop it properly",Toast.LENGTH_SHORT).show();
             resetCrop();
         }else {

             progressDialog = ProgressDialog.show(CropView.this, "Please Wait", "Image is processing");

             handler.postDelayed(new Runnable() {
                 @Override
                 public void run() {

                     // The flag from DrawView.isEraseMode() picks the mode: true keeps the inside
                     // of the trace, false the outside.
                     boolean keepInside = DrawView.isEraseMode();
                     System.out.println("keepInside"+keepInside);
                     applyMask(keepInside);
                     saveAndExit();

                 }
             }, 500);

         }

}


    /**
     * Asks before leaving. The "yes" view finishes the activity, while "no" or cancelling just
     * closes the dialog.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this, R.style.ios_sheet_style);
        dialog.setContentView(R.layout.unsaved_work);
        dialog.setCancelable(true);

        View no = dialog.findViewById(R.id.no);
        View yes = dialog.findViewById(R.id.yes);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_view);


        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        RelativeLayout adtext = findViewById(R.id.adtext);
        View banner = AdController.getInstance().createBanner(this, adtext);
        bannerContainer.addView(banner);

        // The ad receiver is registered only while this app's task is on top of the running tasks.
        if(!isOtherAppOnTop(getApplicationContext())) {


            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(adReceiver, new IntentFilter("AdLoadedNotification_share"));
        }

        // The extras must be present and "crop_image" must name a file BitmapFactory can decode,
        // since originalBitmap's size is read a few lines below.
        category = getIntent().getExtras().getInt("Cat_no");
        imagePath = getIntent().getExtras().getString("crop_image");
        originalBitmap = BitmapFactory.decodeFile(imagePath);
        cropArea = (RelativeLayout) findViewById(R.id.crop_it);
        resetLayout = (LinearLayout)findViewById(R.id.reset);
        doneLayout = (LinearLayout)findViewById(R.id.done);
        cropRoot = (RelativeLayout)findViewById(R.id.closeView);
        closeButton = (ImageButton)findViewById(R.id.CloseView);
        ourImage = (ImageView)findViewById(R.id.our_image);
        rootLayout = (RelativeLayout)findViewById(R.id.rootRelative);
        rootLayout.setVisibility(View.INVISIBLE);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        // 50 dp are taken off the height; at density 3.0 a 1920 px screen gives 1920 - 150 = 1770.
        screenHeight = (int) (screenHeight - (50 * getResources().getDisplayMetrics().density));


        RelativeLayout.LayoutParams cropAreaParams = (RelativeLayout.LayoutParams) cropArea.getLayoutParams();
        cropAreaParams.height = originalBitmap.getHeight();
        cropAreaParams.width = originalBitmap.getWidth();
        cropArea.setLayoutParams(cropAreaParams);
        // This first DrawView is replaced when resetCrop runs further down, which clears the crop
        // area and adds a new one.
        drawView = new DrawView (this, originalBitmap);
        cropArea.addView(drawView);

        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCrop();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }

                }, 200);

            }

        });
        closeButton.setOnClickListener(new View.OnClickListener() {


            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                    cropRoot.setVisibility(View.INVISIBLE);


            }

        });
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startCrop();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }

                }, 500);
            }
        });

      resetCrop();

        drawButton = findViewById(R.id.draw_on_image);
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"Draw on Image ",Toast.LENGTH_SHORT).show();
            }
        });

        // Available and total memory are only logged. The division is done on longs before
        // widening, so 3,221,225,472 bytes available gives 3072.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        double availableMegs = mi.availMem / 1048576L;
        System.out.println("############# availableMegs Crop "+availableMegs);

        double percentAvail = mi.availMem / (double)mi.totalMem * 100.0;
        System.out.println("############# percentAvail Crop "+percentAvail);
    }

/**
 * Draws the rootRelative view into a new ARGB_8888 bitmap of its measured size, after making the
 * view's background transparent. If the view is unmeasured its size is 0 and createBitmap throws.
 * The error is then logged and null is returned, which saveTempImage turns into a null file.
 */
public Bitmap captureScreen() {
    View v = null;
    Bitmap b = null;

    try {
        v = findViewById(R.id.rootRelative);
        v.setBackgroundColor(Color.TRANSPARENT);

        b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);

        return b;
    } catch (Exception e) {
        Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
    }
    return b;
}
    /**
     * Looks only at the topmost running task: an empty list or a top activity from this package
     * gives false, and anything else gives true.
     */
    public boolean isOtherAppOnTop(Context context) {
        List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if ((taskInfo.isEmpty()) || (taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName()))) {
            return false;
        }
        return true;
    }






    /**
     * Writes the PNG to the app-name folder's Temp directory on external storage, as temp_101.png
     * for category 1 or temp_102.png for category 2, overwriting any earlier file. It then adds
     * the file to MediaStore. Returns null for a null or recycled bitmap, and for a file that
     * could not be written.
     */
    public File saveTempImage(Bitmap finalBitmap) {
        File file = null;
        if (finalBitmap != null && !finalBitmap.isRecycled()) {
            String root = Environment.getExternalStorageDirectory().toString();
            String ImageSaveLoc = "/" + getResources().getString(R.string.app_name) + "/";
            File myDir = new File(root + ImageSaveLoc+"/Temp");
            myDir.mkdirs();
            // Only category 1 or 2 names a file. For any other value file stays null, new
            // FileOutputStream(null) throws, and the catch sends that into the "Image not saved"
            // path.
            if(category==1) {
                file = new File(myDir, String.format("%s_%d.png", "temp", 101));
            } else if(category==2) {
                file = new File(myDir, String.format("%s_%d.png", "temp", 102));
            }
            boolean written;
            // try-with-resources closes the stream whether or not compress succeeds; the quality
            // of 100 has no effect on lossless PNG.
            try (FileOutputStream out = new FileOutputStream(file)) {

                written = finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                written = false;
            }
            if (!written) {
                Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
                return null;
            }

            // The DATA column holds the absolute path, so the media store entry points at the file
            // just written.
            ContentValues args = new ContentValues(3);
            args.put(MediaStore.Images.Media.TITLE, "temp");
            args.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            args.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, args);


        }
        return file;
    }

    /**
     * Waits another 500 ms, then saves the screen capture. A null file only dismisses the progress
     * dialog and leaves the activity open. Otherwise, with ads on, the interstitial is shown first
     * and the rest runs when it closes, after restarting AdSettings.adTimer.
     */
    public void saveAndExit(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final File op = saveTempImage(captureScreen());
                final CropView activity = CropView.this;
                if (op == null) {
                    progressDialog.dismiss();
                    return;
                }
                if (AdSettings.adsEnabled) {
                    AdController.getInstance().showInterstitial(CropView.this, new AdController.AdCallback() {
                        @Override
                        public void onAdClosed() {
                            AdSettings.adTimer.start();

                            // The path is handed back only if this app is still on top. It goes
                            // into the launching intent as "out_put", and
                            // CropView.super.onBackPressed() closes the activity without this
                            // class's confirmation dialog. If another app is on top, the preview
                            // is cleared and the activity stays open.
                            if (!isOtherAppOnTop(activity.getApplicationContext())) {
                                Intent intent = getIntent();
                                intent.putExtra("out_put", op.toString());
                                setResult(RESULT_OK, intent);

                                progressDialog.dismiss();
                                CropView.super.onBackPressed();

                            } else {
                                ourImage.setImageBitmap(null);
                                progressDialog.dismiss();

                            }



                        }


                    });
                } else {
                    // Same ending as in onAdClosed, without the ad.
                    if (!isOtherAppOnTop(activity.getApplicationContext())) {
                        Intent intent = getIntent();
                        intent.putExtra("out_put", op.toString());
                        setResult(RESULT_OK, intent);

                        progressDialog.dismiss();
                        CropView.super.onBackPressed();

                    } else {
                        ourImage.setImageBitmap(null);
                        progressDialog.dismiss();

                    }



                }

            }
        }, 500);
    }
}

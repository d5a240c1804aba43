/*
 * Sets up the shared Universal Image Loader instance and loads images in two ways: remote media
 * URLs go through that loader, while drawable resources are decoded here with BitmapFactory and
 * scaled down by a power-of-two sample size. initImageLoader must run before loadMediaBitmap,
 * since it installs the default display options and an OkHttp-backed downloader on the singleton.
 * Resource decoding runs either in a task posted to the view (displayBackgroundImage) or off the
 * main thread through BitmapWorkerTask (loadDrawble). Both paths end by setting the bitmap as the
 * view's background, and every decode asks for RGB_565, which uses two bytes per pixel instead of
 * four.
 */
package com.garrinia.levoyage.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.datasource.ParametersDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class ImageLoaderUtils {

    /**
     * Disk cache limit in bytes: 60 MiB, that is 62,914,560.
     */
    public static final int CACHE_MAX_SIZE = 60 * 1024 * 1024;

    /**
     * Built on first use by getDefaultDisplayImageOptions and reused afterwards.
     */
    private static DisplayImageOptions defaultImageOptions = null;

    public static void initImageLoader(Context pContext) {

        DisplayImageOptions displayOptions = ImageLoaderUtils.getDefaultDisplayImageOptions();

        // The thread pool is one larger than the core count, so a 4-core device gets 5 loader
        // threads.
        int nbProcessors = Runtime.getRuntime().availableProcessors();

        ImageLoaderConfiguration.Builder imgLoaderbuild = new ImageLoaderConfiguration.Builder(pContext)
                .defaultDisplayImageOptions(displayOptions)
                .memoryCacheSizePercentage(13)
                .threadPoolSize(1 + nbProcessors)
                .threadPriority(Thread.NORM_PRIORITY)
                .imageDownloader(new OkHttpImageDownloader(pContext))
                .diskCacheSize(CACHE_MAX_SIZE);

        L.writeLogs(false);
        ImageLoaderConfiguration config = imgLoaderbuild.build();

        // Installs the configuration on the process-wide singleton that loadMediaBitmap later
        // uses.
        ImageLoader.getInstance().init(config);
    }

    private static DisplayImageOptions getDefaultDisplayImageOptions() {
        // EXACTLY scales to the target view size, RGB_565 drops alpha, and dithering softens the
        // banding that 16-bit colour can show.
        if (defaultImageOptions == null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inDither = true;
            defaultImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .decodingOptions(opt)
                    .build();
        }
        return defaultImageOptions;
    }

    public static void loadMediaBitmap(String pUrl, ImageView pImageView) {
        // The URL is rewritten by ParametersDataSource.getMediaUrl first, then shown with the
        // default options and caches.
        String newUrl = ParametersDataSource.getMediaUrl(pUrl);
        ImageLoader.getInstance().displayImage(newUrl, pImageView);
    }

    public static void displayBackgroundImage(final Resources resources, final View view, final int imgId) {
        // Posting defers the size read until the view's queue runs this task. If width or height
        // is still 0 then, the resource is decoded at full size.
        view.post(new Runnable() {
            @Override
            public void run() {
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                Bitmap btm = ImageLoaderUtils.decodeBitmapRessource(resources, imgId, width, height);
                CompatibilityUtils.Ui.setBackground(view, new BitmapDrawable(resources, btm));
            }
        });
    }

    /**
     * Decodes in two passes: a bounds-only pass reads the image size, then calculateInSampleSize
     * picks the reduction. A width or height of 0 skips the first pass.
     */
    public static Bitmap decodeBitmapRessource(Resources pRessources, int pDrawableId, int pWidth, int pHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        if (pWidth != 0 && pHeight != 0) {
            // First decode with inJustDecodeBounds=true to check dimensions
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(pRessources, pDrawableId, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, pWidth, pHeight);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;

        Bitmap bitmap;

        try {
            bitmap = BitmapFactory.decodeResource(pRessources, pDrawableId, options);
        } catch (OutOfMemoryError e) {
            // The retry after running out of memory keeps one pixel in 16 per side, 1/256 of the
            // pixels. A second OutOfMemoryError propagates to the caller.
            options.inSampleSize = 16;
            bitmap = BitmapFactory.decodeResource(pRessources, pDrawableId, options);
        }

        return bitmap;
    }

    /**
     * Largest power of two that keeps both sides at or above the request. Example: 2000x1000 with
     * a 500x500 request gives 2, so the result is 1000x500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        // Image real size
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {
            // Doubling stops once the next halving would drop either side below the request. For
            // example, 1000x1000 against 300x300 gives 2, because 4 would yield 250.
            while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Fetches network images through an OkHttp client that allows 5 s to connect and 20 s for
     * reads.
     */
    private static class OkHttpImageDownloader extends BaseImageDownloader {
        final OkHttpClient client = new OkHttpClient();

        public OkHttpImageDownloader(Context context) {
            super(context);

            client.setConnectTimeout(5000, TimeUnit.MILLISECONDS);
            client.setReadTimeout(20000, TimeUnit.MILLISECONDS);
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            Request request = new Request.Builder()
                    .url(imageUri)
                    .build();

            Response response = client.newCall(request).execute();
            // A non-2xx response has its body closed before the status code is thrown. On success
            // the open body stream is returned, and closing it falls to the caller.
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("Image download failed: HTTP " + response.code());
            }
            return response.body().byteStream();
        }
    }

    public static void loadDrawble(Context pContext, Point pDisplaySize, View pViewToDisplay, int pDrawableId) {
        // A null context falls back to the application context's resources. The target is the
        // display size divided by 1.5, so 1080x1920 becomes 720x1280.
        Resources resources = (pContext != null) ? pContext.getResources() : VPVApplication.getAppContext().getResources();
        ImageSize imageSize = new ImageSize((int) (pDisplaySize.x / 1.5), (int) (pDisplaySize.y / 1.5));
        new BitmapWorkerTask(resources, pViewToDisplay, imageSize).execute(pDrawableId);
    }

    /**
     * Decodes a drawable resource off the main thread. The view is held weakly so a pending task
     * does not keep it alive. onPostExecute runs on the main thread and skips the update if the
     * view is gone or the bitmap is null.
     */
    static class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final WeakReference<View> mImageViewReference;
        private ImageSize mImageSize;
        private int mData = 0;
        private Resources mResources;

        public BitmapWorkerTask(Resources pResources, View pImageView, ImageSize pImageSize) {
            mImageViewReference = new WeakReference<View>(pImageView);
            mImageSize = pImageSize;
            mResources = pResources;
        }

        @Override
        protected Bitmap doInBackground(Integer... pParams) {
            // The single parameter is the drawable resource id.
            mData = pParams[0];
            return ImageLoaderUtils.decodeBitmapRessource(mResources, mData, mImageSize.getWidth(), mImageSize.getHeight());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (mImageViewReference != null && bitmap != null) {
                final View imageView = mImageViewReference.get();
                if (imageView != null) {
                    CompatibilityUtils.Ui.setBackground(imageView, new BitmapDrawable(mResources, bitmap));
                }
            }
        }

    }

    /**
     * Supplies an empty failure callback, so subclasses need only implement onImageLoadingSucceed.
     */
    public static abstract class SimpleImageLoaderListener implements ImageLoaderListener {
        @Override
        public void onImageLoadingFailed() {
        }
    }

    public interface ImageLoaderListener {
        void onImageLoadingSucceed(Bitmap pBitmap);

        void onImageLoadingFailed();
    }
}

/*
 * Loads images and video thumbnails off the main thread and hands the results back on it through
 * one main-looper handler. scaleImageView decodes a local file on a new thread or downloads the
 * image through GarriMexRequest; show then sizes a view and sets the bitmap on the main thread.
 * getImageForVideo grabs a frame, writes it as a JPEG to the cache directory and reports the path
 * on the main thread. Failures are only logged, and the listeners are then not called.
 */
package net.garrimex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import net.garrimex.GarriMexSDK;

import net.garrimex.core.net.http.GarriMexRequest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Images of the SDK's pages, downloaded with the SDK's client.
 */
public class MediaUtils {
    /**
     * Views may be touched only on the main thread, so every UI step is posted through this
     * handler.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Loads the image (a local file or a download), then shows it in the ImageView and sizes
     * sizedView to it: its own width up to half the screen, its height in proportion.
     */
    public static void scaleImageView(final String url, final ImageView imageView, final View sizedView,
                                      final OnImageScaledListener listener) {
        // A url naming an existing file is decoded directly; anything else is requested over the
        // network.
        if (new File(url).isFile()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    show(BitmapFactory.decodeFile(url), imageView, sizedView, listener);
                }
            }).start();
            return;
        }
        GarriMexRequest.getInstance().requestGetRaw(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure is only logged: the image view stays unchanged and the listener is not
                // called.
                TLog.d("MediaUtils", "image failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A missing body becomes an empty array, which decodes to null and is then
                    // dropped in show.
                    byte[] bytes = response.body() != null ? response.body().bytes() : new byte[0];
                    show(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), imageView, sizedView, listener);
                } finally {
                    // Closing the response releases its connection whether or not decoding
                    // succeeds.
                    response.close();
                }
            }
        });
    }

    private static void show(final Bitmap bitmap, final ImageView imageView, final View sizedView,
                             final OnImageScaledListener listener) {
        // Undecodable data gives a null bitmap, and the width check keeps the height division
        // below from dividing by zero.
        if (bitmap == null || bitmap.getWidth() == 0) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = sizedView.getLayoutParams();
                if (params != null) {
                    // For example, an 800x600 image on a 1080-pixel-wide screen gets width
                    // min(800, 540) = 540 and height 540 * 600 / 800 = 405, using integer
                    // division.
                    params.width = Math.min(bitmap.getWidth(), Styles.getScreenWidth(imageView.getContext()) / 2);
                    params.height = params.width * bitmap.getHeight() / bitmap.getWidth();
                    sizedView.setLayoutParams(params);
                }
                imageView.setImageBitmap(bitmap);
                if (listener != null) {
                    listener.onImageScaled();
                }
            }
        });
    }

    /** Takes the video's first frame into a file of the cache and hands over its path. */
    public static void getImageForVideo(final String videoUrl, final OnLoadVideoImageListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoUrl, new HashMap<String, String>());
                    Bitmap frame = retriever.getFrameAtTime();
                    // When there is no frame, the thread returns without calling the listener, and
                    // the finally block still releases the retriever.
                    if (frame == null) {
                        return;
                    }
                    // The file name comes from the url's hash, so the same url reuses and
                    // overwrites one file.
                    final File file = new File(GarriMexSDK.getContext().getCacheDir(),
                            "garrimex_video_" + Integer.toHexString(videoUrl.hashCode()) + ".jpg");
                    // The stream is closed before the path is posted, so the listener sees the
                    // whole file.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener must be non-null, and it runs on the main thread.
                            listener.onLoadImage(file.getPath());
                        }
                    });
                } catch (Exception e) {
                    TLog.d("MediaUtils", "video frame failed: " + e.getMessage());
                } finally {
                    try {
                        // The retriever is released on every path, and any failure of release
                        // itself is ignored.
                        retriever.release();
                    } catch (IOException ignored) {
                    }
                }
            }
        }).start();
    }

    public interface OnImageScaledListener {
        void onImageScaled();
    }

    public interface OnLoadVideoImageListener {
        void onLoadImage(String path);
    }
}

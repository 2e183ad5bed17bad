package net.garrimex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;

import net.garrimex.core.net.http.GarriMexRequest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Images of the SDK's pages, downloaded with the SDK's client.
 */
public class MediaUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Downloads the image, then shows it in the ImageView and sizes sizedView to it: its own width
     * up to half the screen, its height in proportion.
     */
    public static void scaleImageView(String url, final ImageView imageView, final View sizedView,
                                      final OnImageScaledListener listener) {
        GarriMexRequest.getInstance().requestGetRaw(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TLog.d("MediaUtils", "image failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Bitmap bitmap;
                try {
                    byte[] bytes = response.body() != null ? response.body().bytes() : new byte[0];
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } finally {
                    response.close();
                }
                if (bitmap == null || bitmap.getWidth() == 0) {
                    return;
                }
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = sizedView.getLayoutParams();
                        if (params != null) {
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
        });
    }

    public interface OnImageScaledListener {
        void onImageScaled();
    }
}

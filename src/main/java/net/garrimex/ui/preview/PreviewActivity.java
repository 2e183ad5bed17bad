/*
 * Reads a PreviewInfo extra and chooses a view from its url and file name. A video url plays in
 * the VideoView with media controls. An image url, or any entry without a file name, is scaled
 * into the ImageView. Anything else opens in the browser, and the activity finishes at once. It
 * can be started from a fragment, only while that fragment is attached, or from any context.
 */
package net.garrimex.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.MediaUtils;
import net.garrimex.utils.RegexUtil;
import net.garrimex.utils.ResResolver;

/**
 * Shows an image or plays a video full screen; any other file is handed to the browser.
 */
public class PreviewActivity extends Activity {
    public static final String EXTRA_PREVIEW_INFO = "garrimex_preview_info";

    public static void startAct(Fragment fragment, PreviewInfo info) {
        // A fragment that is not attached cannot start an activity, so the call is dropped.
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivity(newIntent(fragment.requireContext(), info));
        }
    }

    public static void startAct(Context context, PreviewInfo info) {
        Intent intent = newIntent(context, info);
        // A context that is not an activity, such as the application context, needs NEW_TASK to
        // start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent newIntent(Context context, PreviewInfo info) {
        return new Intent(context, PreviewActivity.class).putExtra(EXTRA_PREVIEW_INFO, info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResResolver.getLayoutId("garrimex_activity_preview"));
        // getSerializableExtra gives null without the extra, so this activity must be started
        // through startAct.
        PreviewInfo info = (PreviewInfo) getIntent().getSerializableExtra(EXTRA_PREVIEW_INFO);
        if (RegexUtil.isVideoFile(info.getUrl())) {
            VideoView videoView = findViewById(ResResolver.getViewId("garrimex_preview_video"));
            videoView.setVisibility(View.VISIBLE);
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoURI(Uri.parse(info.getUrl()));
            videoView.start();
        } else if (TextUtils.isEmpty(info.getFileName()) || RegexUtil.isImageFile(info.getUrl())) {
            ImageView imageView = findViewById(ResResolver.getViewId("garrimex_preview_image"));
            MediaUtils.scaleImageView(info.getUrl(), imageView, imageView, null);
        } else {
            AppInfoUtil.openWithBrowser(this, info.getUrl());
            finish();
        }
    }
}

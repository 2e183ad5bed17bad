/*
 * Builds the bubble content for a rich message as a vertical stack of views, one per sub-message,
 * in the order RichMessage produced them. getRichTextMsg dispatches on each sub-message's type
 * code to an image, video-thumbnail, attachment-row or text builder. Image, video and attachment
 * views open PreviewActivity through the adapter's fragment when tapped. Text and file-name widths
 * are capped by helpers that subtract fixed dp margins, the optional portrait and the icon sizes
 * from the screen width, with icon sizes scaled by a factor capped at 1.3.
 */
package net.garrimex.ui.adapter.cs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.MediaUtils;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public abstract class BaseRichTextAdapter extends BaseMsgAdapter {

    public BaseRichTextAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    /**
     * Returns an empty layout when the message is not a RichMessage or has no sub-messages; type
     * codes outside the four pairs below add no view.
     */
    protected View getRichTextMsg(ViewHolder holder, Message message) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.START);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(param);
        if (message instanceof RichMessage) {
            List<Message> messageList = ((RichMessage) message).getMessageList();
            if (!ListUtil.isListEmpty(messageList)) {
                for (Message subMsg : messageList) {
                    switch (subMsg.getMsgType()) {
                        // image
                        case 103:
                        case 201:
                            linearLayout.addView(getImageViewFromRichText(subMsg.getContent()));
                            break;
                        // video
                        case 104:
                        case 202:
                            linearLayout.addView(getVideoViewFromRichText(subMsg.getContent()));
                            break;
                        // file attachment
                        case 105:
                        case 204:
                            linearLayout.addView(getAttachmentViewFromRichText(subMsg));
                            break;
                        // plain text
                        case 100:
                        case 200:
                            // The sub-message's agent flag is passed on as the left-side flag for
                            // the text bubble.
                            linearLayout.addView(getTextViewFromRichText(subMsg.getContent(), subMsg.isAgentMessage()));
                            break;
                    }
                }
            }
        }
        return linearLayout;
    }

    private View getImageViewFromRichText(String imageUrl) {
        ImageView imageView = new ImageView(mContext);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = Styles.dpToPx(mContext, 3.0F);
        imageView.setLayoutParams(params);
        // adjustViewBounds lets the view keep the loaded image's aspect ratio when one dimension
        // is limited.
        imageView.setAdjustViewBounds(true);
        MediaUtils.scaleImageView(imageUrl, imageView, imageView, null);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreviewActivity.startAct(mFragment, PreviewInfo.get(imageUrl));
            }
        });
        return imageView;
    }

    private View getVideoViewFromRichText(String videoUrl) {
        // The inflated layout shows a mask and a loading indicator until the thumbnail is scaled
        // in, then swaps them for the play icon.
        final View rootView = View.inflate(mContext, ResResolver.getLayoutId("garrimex_loading_image_view"), null);
        final ImageView imageView = rootView.findViewById(ResResolver.getViewId("garrimex_image_view"));
        final ImageView ivPlay = rootView.findViewById(ResResolver.getViewId("garrimex_iv_play"));
        final View maskView = rootView.findViewById(ResResolver.getViewId("garrimex_v_mask"));
        final View loadingView = rootView.findViewById(ResResolver.getViewId("garrimex_loading_view"));
        // A fixed 120 x 150 dp frame keeps the row's size steady while the thumbnail is still
        // loading.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                dip2px(mContext, 120.0), dip2px(mContext, 150.0));
        rootView.setLayoutParams(param);
        MediaUtils.getImageForVideo(videoUrl, new MediaUtils.OnLoadVideoImageListener() {
            @Override
            public void onLoadImage(String path) {
                MediaUtils.scaleImageView(path, imageView, rootView, new MediaUtils.OnImageScaledListener() {

                    @Override
                    public void onImageScaled() {
                        maskView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        ivPlay.setVisibility(View.VISIBLE);
                    }
                });
                // The click handler is attached only once a thumbnail path arrives, so taps before
                // that open nothing.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PreviewActivity.startAct(mFragment, PreviewInfo.get(videoUrl));
                    }
                });
            }
        });
        return rootView;
    }

    private View getAttachmentViewFromRichText(final Message message) {
        View rootView = null;
        // Only a FileMessage carries the name and size this row shows; for any other message
        // nothing is inflated and null is returned.
        if (message instanceof FileMessage) {
            final FileMessage fileMessage = (FileMessage) message;
            rootView = View.inflate(mContext, ResResolver.getLayoutId("garrimex_layout_rich_text_attachment"), null);
            // Tapping the row previews the file under its name, while the download icon alone
            // opens the URL in a browser.
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PreviewInfo previewInfo = PreviewInfo.get(fileMessage.getContent(), fileMessage.getFileName());
                    PreviewActivity.startAct(mFragment, previewInfo);
                }
            });

            TextView tvFileName = rootView.findViewById(ResResolver.getViewId("garrimex_tv_file_name"));
            Styles.reRenderTextView(tvFileName, fileMessage.getFileName(),
                    Styles.getColorWithAlpha(CustomConfig.CommonSetting.textColor, 0.8), true, 14);
            // measure(0, 0) uses UNSPECIFIED specs and so gives the name's natural width, which is
            // then capped so the file and download icons keep their room.
            tvFileName.measure(0, 0);
            ViewGroup.LayoutParams fileNameParams = tvFileName.getLayoutParams();
            fileNameParams.width = Math.min(tvFileName.getMeasuredWidth(), getRightfulMaxWidthForFileName());
            tvFileName.setLayoutParams(fileNameParams);

            TextView tvFileSize = rootView.findViewById(ResResolver.getViewId("garrimex_tv_file_size"));
            Styles.reRenderTextView(tvFileSize, fileMessage.getFileSize(),
                    Styles.getColorWithAlpha(CustomConfig.CommonSetting.textColor, 0.8), true, 14);

            // The icon widths 36 and 23 match the scaled widths subtracted in
            // getRightfulMaxWidthForFileName.
            ImageView imageView = rootView.findViewById(getViewId("garrimex_iv_file"));
            renderImageViewWithFixedWidthAndHeight(imageView, "garrimex_svg_ic_file",
                    36, 45);
            ImageView ivDownload = rootView.findViewById(getViewId("garrimex_iv_download"));
            renderImageViewWithFixedWidthAndHeight(ivDownload, "garrimex_svg_ic_download",
                    23, 20);
            ivDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppInfoUtil.openWithBrowser(mContext, message.getContent());
                }
            });
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rootView.setLayoutParams(param);
        }
        return rootView;
    }

    private View getTextViewFromRichText(String singleMsg, boolean isLeft) {
        // A lone semicolon is shown as empty text.
        singleMsg = ";".equals(singleMsg) ? "" : singleMsg;
        TextView contentTextView = getMsg(singleMsg, isLeft);
        contentTextView.measure(0, 0);
        // The natural width is capped at the non-agent maximum; because false is passed, the 25dp
        // agent deduction never applies to rich text.
        int w = Math.min(contentTextView.getMeasuredWidth(), getRightfulMaxWidthForText(false));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentTextView.setLayoutParams(params);
        return contentTextView;
    }

    protected void renderImageViewWithFixedWidthAndHeight(ImageView imageView, String drawableName, int width, int height) {
        Drawable drawableFile = Styles.getClickableDrawable(mContext, drawableName,
                Styles.getColor(CustomConfig.CommonSetting.highlightedColor), false);
        imageView.setImageDrawable(drawableFile);
        // Reuses the view's existing layout params, so the ImageView must already have some, as
        // views from an inflated layout do.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // For example, width 36 with a scaleFactor of 2.0 becomes 36 x 1.3 = 46.8dp before
        // conversion to pixels.
        params.width = dip2px(mContext, getScaledSize(width));
        params.height = dip2px(mContext, getScaledSize(height));
        imageView.setLayoutParams(params);
    }

    /**
     * Starts from the screen width minus 90dp of fixed margins. With the portrait shown another
     * 50dp goes, and agent text loses a further 25dp. On a screen 360dp wide with the portrait
     * shown, that leaves about 220dp for user text and 195dp for agent text.
     */
    protected int getRightfulMaxWidthForText(boolean isAgent) {
        int maxTextViewWidth = Styles.getScreenWidth(mContext)
                - dip2px(mContext, 10.0)
                - dip2px(mContext, 20.0)
                - dip2px(mContext, 60.0);
        if (CustomConfig.CustomerService.isPortraitVisible) {
            maxTextViewWidth -= dip2px(mContext, 40.0) + dip2px(mContext, 10.0);
        }
        if (isAgent) {
            maxTextViewWidth -= dip2px(mContext, 20.0) + dip2px(mContext, 5.0);
        }
        return maxTextViewWidth;
    }

    /**
     * Subtracts 110dp of fixed margins plus the scaled file and download icon widths, which totals
     * 169dp at scale 1, and 50dp more when the portrait is visible.
     */
    protected int getRightfulMaxWidthForFileName() {
        int fileNameMaxWidth = Styles.getScreenWidth(mContext)
                - dip2px(mContext, 10.0)
                - dip2px(mContext, 20.0)
                - dip2px(mContext, getScaledSize(36.0F))
                - dip2px(mContext, 20.0)
                - dip2px(mContext, getScaledSize(23.0F))
                - dip2px(mContext, 60.0);
        if (CustomConfig.CustomerService.isPortraitVisible) {
            fileNameMaxWidth -= dip2px(mContext, 40.0) + dip2px(mContext, 10.0);
        }
        return fileNameMaxWidth;
    }

    /**
     * The factor is used as is up to 1.3, so values below 1 shrink sizes. For example, 0.9 turns
     * 36 into 32.4, while 1.5 is capped and gives 46.8.
     */
    protected float getScaledSize(float rawSize) {
        return rawSize * Math.min(1.3F, CustomConfig.CommonSetting.scaleFactor);
    }
}

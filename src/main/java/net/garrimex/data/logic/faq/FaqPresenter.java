/*
 * A presenter for one FAQ fragment. prepareFAQNotification fetches the FAQ list, stores it through
 * FaqHelper, then signals the fragment on both success and failure. goFetchQuestionContent then
 * reads one FAQ from that stored list. Network callbacks arrive on okhttp threads, so each result
 * is posted to the main looper before the fragment is touched.
 */
package net.garrimex.data.logic.faq;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.data.localize.data.FaqHelper;
import net.garrimex.data.model.faq.FaqContentEntity;
import net.garrimex.ui.faq.BaseFaqFragment;
import net.garrimex.utils.TLog;
import net.garrimex.utils.URLUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Gets the FAQ pages their data: from the device's cache, refreshed from the server first when a
 * page is opened from a notification. Answers reach the page on the main thread.
 */
public class FaqPresenter {
    private static final String TAG = "FaqPresenter";
    private final BaseFaqFragment<?> mView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public FaqPresenter(BaseFaqFragment<?> view) {
        mView = view;
    }

    /** Refreshes the cached FAQs from the server; the page then reads them, fresh or not. */
    public void prepareFAQNotification() {
        String url = API.FAQ_LIST + "?appId=" + URLUtils.encode(Const.APP_ID)
                + "&language=" + URLUtils.encode(Const.CORRECT_LANGUAGE);
        // The path already carries its query, so the host is added here and GarriMexRequest uses
        // the absolute URL as is.
        GarriMexRequest.getInstance().requestGetRaw(API.REQUEST_SCHEME + API.HOST_URL + url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TLog.d(TAG, "faq refresh failed: " + e.getMessage());
                // On a network failure the page still proceeds, using the cached list.
                dataPrepared();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        // Only a successful response with a body replaces the cache; an error
                        // status keeps the old list.
                        FaqHelper.INSTANCE.saveFaqs(response.body().string());
                    }
                } finally {
                    response.close();
                }
                // Runs after the response is closed, both on success and on an error status.
                dataPrepared();
            }
        });
    }

    private void dataPrepared() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.onFaqDataPrepared();
            }
        });
    }

    public void goFetchQuestionContent(final String sectionId, final String faqMainId, String searchMatch) {
        // The cache lookup runs on the caller's thread; only the view update is posted.
        final FaqContentEntity faq = FaqHelper.INSTANCE.getFaq(faqMainId);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the fragment has been detached by the time the post runs, the result is
                // dropped. A FAQ missing from the cache is still passed on, as null with an empty
                // display id.
                if (mView.isAdded()) {
                    mView.refreshQuestionContent(faq, sectionId, faq == null ? "" : faq.getFaqDisplayId());
                }
            }
        });
    }

    public boolean shouldShowQuestionFooter(String faqMainId, long lastUpdateTime) {
        // The footer shows until this version is evaluated: evaluated at 100 and now updated at
        // 200, it shows again.
        return !FaqHelper.INSTANCE.isFaqEvaluated(faqMainId, lastUpdateTime);
    }
}

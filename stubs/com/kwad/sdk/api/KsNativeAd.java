// Stand-in for the Kuaishou ad SDK's KsNativeAd (the ad service is not here): a native ad and the listener
// of its show and clicks.
package com.kwad.sdk.api;

import android.content.DialogInterface;
import android.view.View;

public class KsNativeAd {
    public interface AdInteractionListener {
        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);

        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogShow();
    }
}

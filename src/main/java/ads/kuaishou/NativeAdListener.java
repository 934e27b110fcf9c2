/*
 * Receives Kuaishou native-ad interaction callbacks and passes clicks and impressions on to the
 * mediation ad held by the shared InterstitialAdHolder. Nothing is passed on while its mGMAd is
 * null. Download-dialog callbacks are not acted on.
 */
package ads.kuaishou;

import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;

import com.kwad.sdk.api.KsNativeAd;

public final class NativeAdListener implements KsNativeAd.AdInteractionListener {
    public final InterstitialAdHolder bridge;
    public NativeAdListener(InterstitialAdHolder bridge) { this.bridge = bridge; }

    /**
     * Returns false without using the given listener, so the dialog is not handled here.
     */
    @Override public final boolean handleDownloadDialog(DialogInterface.OnClickListener value) { return false; }
    // Forwards the click to the mediation ad as event 1009
    @Override public final void onAdClicked(View view, KsNativeAd value) { if (bridge.mGMAd != null) { SparseArray<Object> event = new SparseArray<>(); com.czhj.sdk.common.b.k(1009, event, -99999987, -99999985, Void.class); bridge.mGMAd.apply(event); } }
    // Forwards the impression to the mediation ad as event 1008
    @Override public final void onAdShow(KsNativeAd value) { if (bridge.mGMAd != null) { SparseArray<Object> event = new SparseArray<>(); com.czhj.sdk.common.b.k(1008, event, -99999987, -99999985, Void.class); bridge.mGMAd.apply(event); } }
    /**
     * Show and dismiss of the download tips dialog are ignored.
     */
    @Override public final void onDownloadTipsDialogDismiss() {}
    @Override public final void onDownloadTipsDialogShow() {}
}

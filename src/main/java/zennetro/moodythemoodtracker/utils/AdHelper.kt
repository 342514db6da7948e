/*
 * Builds one keyword-tagged ad request on first use and shares it, and inflates a native ad layout
 * using a container's context.
 */
package zennetro.moodythemoodtracker.utils

import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import zennetro.moodythemoodtracker.R

object AdHelper {
    private var adRequest: AdRequest? = null

    /**
     * The first call builds the request and caches it in adRequest. Later calls return that cached
     * instance, so changing the keywords here affects every ad load.
     */
    fun getAdRequest(): AdRequest {
        if (adRequest == null) {
            adRequest = AdRequest.Builder()
                .addKeyword("emotion")
                .addKeyword("lifestyle")
                .addKeyword("moods")
                .addKeyword("life")
                .build()
        }
        return adRequest!!
    }

    fun loadBottomNativeAd(container: ViewGroup?) {
        // The inflated ad layout is not attached to the container
        View.inflate(container?.context, R.layout.native_ad_other, null)
    }
}

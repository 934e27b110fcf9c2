/*
 * Scales dp by the display density. For example, 10 dp at density 2.75 gives 27.5, which
 * Math.round turns into 28.
 */
package util;

import android.content.Context;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    /**
     * Converts dp to pixels with the display density, rounded to the nearest pixel.
     */
    public static int toPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

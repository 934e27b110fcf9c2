// Stand-in for constraintlayout's ViewTransition (constraintlayout is not a dependency): it keeps
// the views its R8 lambda is handed.
package androidx.constraintlayout.motion.widget;

import android.view.View;

public class ViewTransition {
    public View[] views;

    public static void a(ViewTransition transition, View[] views) {
        transition.views = views;
    }
}

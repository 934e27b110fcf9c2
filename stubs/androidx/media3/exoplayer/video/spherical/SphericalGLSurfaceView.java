// Stand-in for media3's SphericalGLSurfaceView (media3 is not a dependency): it keeps the surface
// texture its R8 lambda is handed.
package androidx.media3.exoplayer.video.spherical;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.View;

/**
 * Plain View here; media3's extends GLSurfaceView.
 */
public final class SphericalGLSurfaceView extends View {
    public SurfaceTexture surfaceTexture;

    public SphericalGLSurfaceView(Context context) {
        super(context);
    }

    public static void b(SphericalGLSurfaceView view, SurfaceTexture texture) {
        view.surfaceTexture = texture;
    }
}

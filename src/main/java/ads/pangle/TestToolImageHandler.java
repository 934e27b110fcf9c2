/*
 * Dynamic-proxy handler for the test tool. It serves image load requests by starting one thread
 * per request, which hands the URL and ImageView to an EventTask of kind 10.
 */
package ads.pangle;

import android.widget.ImageView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class TestToolImageHandler implements InvocationHandler {
    public final TestToolHost owner;
    public TestToolImageHandler(TestToolHost owner) { this.owner = owner; }

    // Loads images for the test tool on a background thread
    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        // Only a two-argument loadImage with an ImageView and a String is handled. Every other
        // call is ignored, and every call returns null.
        if ("loadImage".equals(method.getName()) && args != null && args.length == 2 && args[0] instanceof ImageView && args[1] instanceof String) {
            ImageView imageView = (ImageView) args[0];
            String imageUrl = (String) args[1];
            Thread imageLoader = new Thread(new app.tasks.EventTask(10, owner, imageUrl, imageView), "gromore-test-tool-image");
            imageLoader.start();
        }
        return null;
    }

}

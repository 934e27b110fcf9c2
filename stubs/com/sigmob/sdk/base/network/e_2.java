// Stand-in for the Sigmob SDK's obfuscated downloader e_2 (the SDK is not here): its R8 lambdas
// tell a listener how a download ended.
package com.sigmob.sdk.base.network;

import java.io.File;

public class e_2 {
    public interface a_2 {
        void onError(Exception error, File file);
    }

    public interface b {
        void onSuccess(String url);
    }

    public static void i(a_2 listener, Exception error, File file) {
        listener.onError(error, file);
    }

    public static void f(e_2 downloader, String url, b listener) {
        listener.onSuccess(url);
    }
}

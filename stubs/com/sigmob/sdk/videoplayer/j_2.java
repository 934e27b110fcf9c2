// Stand-in for the Sigmob SDK's obfuscated video player class j_2 (the SDK is not here): its R8
// lambda starts the prepared player.
package com.sigmob.sdk.videoplayer;

import android.media.MediaPlayer;

public class j_2 {
    public static void t(j_2 player, MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}

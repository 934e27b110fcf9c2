/*
 * Builds a WeChat webpage share request from the fields handed to it, sends it through the given
 * IWXAPI and answers the waiting Flutter call with the outcome.
 */
package app.bridge

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import io.flutter.plugin.common.MethodChannel

/**
 * Runs on the UI thread after ThumbnailTask. It sends the webpage to WeChat, to the moments
 * timeline when toMoments is 1 and to a chat otherwise, and answers whether WeChat took it.
 */
class ThumbnailShareTask(
    private val webpageUrl: String,
    private val api: IWXAPI,
    private val result: MethodChannel.Result,
    private val title: String,
    private val description: String,
    private val thumb: ByteArray?,
    private val toMoments: Int,
) : Runnable {
    override fun run() {
        val message = WXMediaMessage(WXWebpageObject(webpageUrl))
        message.title = title
        message.description = description
        // thumb goes into the message unchanged, null included.
        message.thumbData = thumb
        val request = SendMessageToWX.Req()
        // The transaction tag joins a fixed prefix with the current time in ms, so requests made
        // in different milliseconds carry different tags.
        request.transaction = "webpage" + System.currentTimeMillis()
        request.message = message
        request.scene = if (toMoments == 1) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        // The Flutter result receives the boolean that sendReq returns, and each run answers it
        // exactly once.
        result.success(api.sendReq(request))
    }
}

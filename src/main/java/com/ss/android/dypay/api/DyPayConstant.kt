/*
 * Holds the result codes and result-map keys shared with payment callers. It also builds the
 * standard failure map; for example, getErrorResult("x") gives resultCode "2" and errorMsg "x".
 */
package com.ss.android.dypay.api

object DyPayConstant {
    const val CJ_PAY_SDK_VERSION_ERROR = 100

    const val RESULT_CODE_SUCCESS = 0
    // 支付流程用户点击“取消”
    const val RESULT_CODE_CANCEL = 1
    const val RESULT_CODE_FAILED = 2
    const val RESULT_CODE_PROCESSING = 3
    // 重复点击
    const val RESULT_CODE_DUPLICATED_BLOCK = 103

    const val KEY_RESULT_CODE = "resultCode"
    const val KEY_RESULT_MSG = "errorMsg"
    const val KEY_EXTRA_PARAMS = "extraParams"

    const val DY_PAY_SDK_ACTIVITY_REMOVE_OUT_ANIMATION_KEY = ""
    const val DY_PAY_SDK_ACTIVITY_ADD_IN_ANIMATION_KEY = ""
    const val DY_PAY_SDK_ACTIVITY_FADE_OUT_ANIMATION_KEY = ""
    const val DY_PAY_SDK_ACTIVITY_FADE_IN_ANIMATION_KEY = ""

    /**
     * Codes are stored as strings so the map fits Map<String, String>. A new map is built on each
     * call.
     */
    fun getErrorResult(errorMsg: String = ""): Map<String, String> {
        return hashMapOf(KEY_RESULT_CODE to RESULT_CODE_FAILED.toString(), KEY_RESULT_MSG to errorMsg)
    }
}

package com.ss.android.dypay.base.classify

/**
 * What the config says to do without the Douyin app: status 1 opens the H5 cashier at url.
 */
class ConfigResponse(val status: Int, val url: String?)

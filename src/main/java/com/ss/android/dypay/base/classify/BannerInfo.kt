/*
 * Immutable display data for one banner: id, icons and titles.
 */
package com.ss.android.dypay.base.classify

class BannerInfo(
    val id: Long,
    val iconUrl: String,
    val iconGifUrl: String,
    val mainTitle: String,
    val subTitle: String
) {

    companion object {

    }
}

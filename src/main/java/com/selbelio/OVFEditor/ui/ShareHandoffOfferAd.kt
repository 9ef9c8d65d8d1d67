package com.selbelio.OVFEditor.ui

import com.selbelio.OVFEditor.MainActivity
import com.selbelio.OVFEditor.services.PreparedShare

/**
 * When invoked, calls the share's offerAdOnce with an AdvertisingBeforeSharing built from the host
 * activity's advertising, and returns what that call returns.
 */
class ShareHandoffOfferAd(
    private val share: PreparedShare,
    private val host: MainActivity,
) : () -> Any? {
    override fun invoke(): Any? =
        share.offerAdOnce(AdvertisingBeforeSharing(host.advertising))
}

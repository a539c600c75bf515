package com.bytedance.pangrowth.reward.core.manager

/** Ad settings taken from the RewardConfig at init. */
object AdConfigStore {
    var appId: String? = null
    var isDebug: Boolean = false
    var dpPartner: String? = null
    var dpSecureKey: String? = null
    var mockSessionId: String? = null
}

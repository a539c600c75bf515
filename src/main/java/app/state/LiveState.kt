package app.state

import androidx.lifecycle.MutableLiveData

import com.bytedance.sdk.dp.DPLiveService

/**
 * Live state of the process. FeatureGate posts the live init result here (1 success, -1 failure);
 * current is the live service, set once live init has succeeded and null before.
 */
object LiveState {
    @JvmField
    val liveInitResult = MutableLiveData<Int>()

    @JvmStatic
    var current: DPLiveService? = null

    /** Opens live through the ready live service; does nothing while current is null. */
    @JvmStatic
    fun open() {
        current?.openLive()
    }
}

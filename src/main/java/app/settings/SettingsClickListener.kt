/*
 * Click listener whose type picks the action: 0 dismisses the clear-storage dialog, 1 clears cache
 * directories then reports and dismisses, and other values act on MainActivity, calling
 * LiveState.open() when LiveState.current is set and the application's initialize() otherwise.
 */
package app.settings

import android.view.View
import android.widget.Toast

import app.state.LiveState
import app.util.BatteryChecker

import com.qujie.video.R
import com.zhuoyou.video.MainActivity
import com.zhuoyou.video.VideoApplication

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import androidx.lifecycle.lifecycleScope

class SettingsClickListener : View.OnClickListener {

    @JvmField
    val target: Any?
    @JvmField
    val type: Int

    /**
     * Types 0 and 1 need this constructor; any other type casts target to MainActivity and fails
     * when given a fragment.
     */
    constructor(target: SettingsFragment, type: Int) {
        this.target = target
        this.type = type
    }

    constructor(target: MainActivity) {
        this.target = target
        this.type = 2
    }

    override fun onClick(view: View) {
        when(type){
            0 -> {
                (target as SettingsFragment).let { fragment ->
                    fragment.clearDialog.cancel()
                }
            }
            1 ->{
                (target as SettingsFragment).let { fragment ->
                    fragment.lifecycleScope.launch {
                        // The context is read on the main thread before the switch to IO.
                        val context = fragment.requireContext()
                        // Directory deletion runs on the IO dispatcher; the toast and dialog
                        // dismissal wait for it and run back on lifecycleScope's main dispatcher.
                        withContext(Dispatchers.IO) {
                            BatteryChecker.deleteDir(context.cacheDir)
                            BatteryChecker.deleteDir(context.externalCacheDir)
                        }
                        Toast.makeText(
                                context,
                                context.getText(R.string.clear_storage_complete),
                                Toast.LENGTH_SHORT
                                    ).show()
                        fragment.clearDialog.cancel()
                    }
                }
            }

            else -> {
                (target as MainActivity).let { activity ->

                    if(LiveState.current != null){
                        LiveState.open()
                    }else{
                        (activity.application as VideoApplication).initialize()
                    }
                }
            }

        }
    }
}

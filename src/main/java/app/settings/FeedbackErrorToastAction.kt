/*
 * Suspend action that ignores its scope and shows a short feedback-error toast using the settings
 * fragment's context.
 */
package app.settings

import android.widget.Toast

import com.qujie.video.R

import kotlin.coroutines.Continuation

import kotlinx.coroutines.CoroutineScope

class FeedbackErrorToastAction(@JvmField val settingsFragment: SettingsFragment, completion: Continuation<Unit>?) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = invokeSuspend()

    fun invokeSuspend() {
        run {
            // requireContext throws when the fragment is not attached, so this must run while it
            // is.
            val context = settingsFragment.requireContext()
            Toast.makeText(
                context,
                context.getText(R.string.feedback_error),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}

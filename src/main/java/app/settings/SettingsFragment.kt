/*
 * Builds the root settings screen: it shows the app version as the top preference's title, wires
 * version check, feedback and about-us to PreferenceActionHandler codes 0, 1 and 2, and connects
 * the clear-storage preference and its dialog buttons to click handlers. The dialog buttons use
 * SettingsClickListener, which reads clearDialog from this fragment.
 */
package app.settings

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import app.bridge.WebViewInsetsHandler
import app.databinding.ClearDialogBinding

import com.qujie.video.R

class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Must be assigned before either dialog button is clicked; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var clearDialog: AlertDialog

    @JvmField
    val checkVersionKey = "check_version_preference"
    @JvmField
    val topKey = "top_preference"
    @JvmField
    val feedbackKey = "feed_back_preference"
    @JvmField
    val clearStorageKey = "clear_storage_preference"
    @JvmField
    val aboutUsKey = "about_us_preference"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(
            R.xml.root_preferences,
            rootKey
        )

        //version name
        findPreference<Preference>(topKey)?.let { pref ->
            val context = requireContext()
            // With versionName 2.3.1 the title becomes V2.3.1; an unknown package falls back to
            // V1.0.0.
            val versionName = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                "1.0.0"
            }
            pref.title = "V$versionName"
        }

        //check version
        findPreference<Preference>(checkVersionKey)?.onPreferenceClickListener =
            PreferenceActionHandler(this, 0)


        findPreference<Preference>(feedbackKey)?.onPreferenceClickListener =
            PreferenceActionHandler(this, 1)

        //clear storage
        val clearDialogBinding =
            ClearDialogBinding.inflate(requireActivity().layoutInflater)

        clearDialogBinding.cancelButton.setOnClickListener(SettingsClickListener(this, 0))

        clearDialogBinding.confirmButton.setOnClickListener(SettingsClickListener(this, 1))

        findPreference<Preference>(clearStorageKey)?.onPreferenceClickListener =
            PreferenceClickHandler(this, clearDialogBinding)

        findPreference<Preference>(aboutUsKey)?.onPreferenceClickListener =
            PreferenceActionHandler(this, 2)


    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        //设置 style
        requireActivity().setTheme(R.style.ThemeOverlay_ShapeSize_Large)

        // Same background color as the about-us screen.
        view.setBackgroundColor(
            requireContext().getColor(
                R.color
                    .settings_background
            )
        )

        // Window insets for the root view go to WebViewInsetsHandler.MODE_TWO as its listener.
        ViewCompat.setOnApplyWindowInsetsListener(
            view,
            WebViewInsetsHandler.MODE_TWO
        )
    }

}

/*
 * Shows the about-us preference screen, attaching a click handler built from its key and string
 * resource to each link preference present in the XML.
 */
package app.settings

import android.os.Bundle
import android.view.View

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.qujie.video.R

class AboutUsPreferenceFragment : PreferenceFragmentCompat() {
    /**
     * Maps preference keys to string resource IDs; mapOf keeps this order when iterating.
     */
    @JvmField
    val linkPreferences = mapOf(
        Pair(
            "about_us_user_preference",
            R.string.user_agreement_xy_url
        ),
        Pair("about_us_privacy_statement_concise_preference", R.string.privacy_concise_xy_url),
        Pair("about_us_privacy_statement_preference", R.string.privacy_xy_url),
        Pair("about_us_app_permissions_preference", R.string.app_privilege_xy_url),
        Pair("about_us_personal_info_list_preference", R.string.about_us_personal_info_list_xy_url),
        Pair("about_us_sdk_list_preference", R.string.about_us_sdk_list_xy_url),
        Pair("about_us_qualification_certificate_preference", R.string.about_us_qualification_certificate_xy_url),
    )

    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?
    ) {
        setPreferencesFromResource(R.xml.about_us_preferences, rootKey)

        // Keys missing from about_us_preferences return null and are skipped, so adding a link
        // needs both a map entry and an XML preference with that key.
        linkPreferences.forEach { entry ->
            findPreference<Preference>(entry.key)?.onPreferenceClickListener =
                PreferenceClickHandler(
                    this,
                    entry
                )
        }

    }

    /**
     * The background is set after super so it applies to the fragment's root view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 调用父类的onViewCreated
        super.onViewCreated(view, savedInstanceState)

        // 为视图设置背景颜色
        view.setBackgroundColor(
            requireContext().getColor(
                R.color.settings_background
            )
        )
    }

}

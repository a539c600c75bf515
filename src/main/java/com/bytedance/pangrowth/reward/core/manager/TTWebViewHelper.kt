package com.bytedance.pangrowth.reward.core.manager

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process

import com.bytedance.common.utility.Logger

/** WebView side of the reward SDK: opens schemas and tells whether this process may host a WebView. */
object TTWebViewHelper {
    /** True once init has run. */
    var initialized = false
        private set

    /** True once the SDK init reported the WebView side as loaded. */
    var webViewLoaded = false
        private set

    /** Marks the WebView side as set up, then opens the schema with whatever handles it. */
    fun init(context: Context, schema: String?) {
        initialized = true
        if (schema.isNullOrEmpty()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(schema)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.e("TTWebViewHelper", "no handler for schema:$schema")
        }
    }

    /**
     * True in an isolated (sandboxed) process or a privileged one (root or system uid), the
     * processes where Android refuses to create a WebView.
     */
    fun isSandboxedOrPrivileged(context: Context): Boolean {
        val uid = context.applicationInfo.uid
        val isolated = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Process.isIsolated()
        return isolated || uid == Process.ROOT_UID || uid == Process.SYSTEM_UID
    }

    fun reportWebViewLoaded() {
        webViewLoaded = true
        Logger.d("TTWebViewHelper", "webview loaded")
    }
}

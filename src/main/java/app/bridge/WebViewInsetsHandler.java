/*
 * Bundles three callbacks in one object. A config check reads isH5CollectEnable, a JS string
 * handler forwards to WebViewJsUtil, and an insets listener sets a view's top padding to the
 * system bar height.
 */
package app.bridge;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.bytedance.applog.util.WebViewJsUtil;
import com.bytedance.bdtracker.c_2;

/** H5 采集开关、JS 执行回调，以及按系统栏高度设置顶部内边距 */
public final class WebViewInsetsHandler
        implements WebViewJsUtil.b_2, com.bytedance.bdtracker.b_2.a_2, OnApplyWindowInsetsListener {
  public static final WebViewInsetsHandler MODE_ZERO = new WebViewInsetsHandler(0);
  public static final WebViewInsetsHandler MODE_ONE = new WebViewInsetsHandler(1);
  public static final WebViewInsetsHandler MODE_TWO = new WebViewInsetsHandler(2);

  public WebViewInsetsHandler(int mode) {}

  @Override
  public final boolean a(c_2 config) {
    return config.isH5CollectEnable();
  }

  @Override
  public final void a(String js) {
    WebViewJsUtil.a(js);
  }

  @Override
  public final WindowInsetsCompat onApplyWindowInsets(
          View v, WindowInsetsCompat insets) {
    int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
    // Replaces the top padding instead of adding to it, so repeated inset dispatches don't stack;
    // for example, a 24px system bar gives a top of 24, and the other sides keep their values.
    v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(),
            v.getPaddingBottom());
    // Returns the insets unchanged, so they pass on as received.
    return insets;
  }
}

/*
 * Decides whether the H5 bridge is on for a config: mode 0, as in DEFAULT, defers to
 * WebViewJsUtil, and any other mode reads isH5BridgeEnable directly.
 */
package app.bridge;

import com.bytedance.applog.util.WebViewJsUtil;
import com.bytedance.bdtracker.c_2;

/** mode 为 0 时交给 WebViewJsUtil 判断，否则按 isH5BridgeEnable 判断 */
public final class H5BridgeGate implements com.bytedance.bdtracker.b_2.a_2 {
  public static final H5BridgeGate DEFAULT = new H5BridgeGate(0);

  public final int mode;

  public H5BridgeGate(int mode) {
    this.mode = mode;
  }

  @Override
  public final boolean a(c_2 config) {
    if (mode != 0) {
      return config.isH5BridgeEnable();
    } else {
      return WebViewJsUtil.a(config);
    }
  }
}

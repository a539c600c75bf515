/*
 * Serves as one object behind three callback roles: a config check, a string supplier and a
 * live-init listener. The config check reads isBavEnabled when mode is 1 and otherwise defers to
 * the library's default check. The string supplier delegates to SensitiveUtils. The live-init
 * listener logs the result and publishes it to LiveState.
 */
package app.bridge;

import android.util.Log;

import com.bytedance.applog.util.SensitiveUtils;
import com.bytedance.bdtracker.c_2;
import com.bytedance.bdtracker.y1_2;
import com.bytedance.sdk.dp.ILiveListener;

import java.net.SocketException;

import app.state.LiveState;

/** mode 为 1 时按 isBavEnabled 判断，其余交给 SDK 默认判断；同时监听直播初始化结果 */
public final class FeatureGate
        implements y1_2.a_2, com.bytedance.bdtracker.b_2.a_2, ILiveListener {
  public static final FeatureGate DEFAULT = new FeatureGate(0);
  public static final FeatureGate MODE_TWO = new FeatureGate(2);
  public static final FeatureGate MODE_THREE = new FeatureGate(3);

  public final int mode;

  public FeatureGate(int mode) {
    this.mode = mode;
  }

  @Override
  public final boolean a(c_2 config) {
    // For example, FeatureGate(1) reports config.isBavEnabled(), while DEFAULT, MODE_TWO and
    // MODE_THREE (modes 0, 2 and 3) all take the else branch.
    if (mode == 1) {
      return config.isBavEnabled();
    } else {
      return com.bytedance.bdtracker.b_2.a(config);
    }
  }

  @Override
  public final String a() throws SocketException {
    return SensitiveUtils.a();
  }

  @Override
  public void onLiveInitResult(boolean success) {
    Log.d("DyInstance", "live init result=" + success);
    if (success) {
      // Success publishes 1 and failure publishes -1 to the shared LiveState.liveInitResult, so
      // observers can tell the two outcomes apart.
      LiveState.liveInitResult.setValue(1);
    } else {
      if (!success) LiveState.liveInitResult.setValue(-1);
    }
  }
}

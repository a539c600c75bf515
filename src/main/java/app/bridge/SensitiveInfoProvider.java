/*
 * Supplies a string derived from the stored Context, and the mode fixed at construction picks
 * which SensitiveUtils call produces it.
 */
package app.bridge;

import android.content.Context;

import com.bytedance.applog.util.SensitiveUtils;
import com.bytedance.bdtracker.b2_2;
import com.bytedance.bdtracker.y1_2;

/** 敏感信息提供者，按 mode 选择返回的信息 */
public final class SensitiveInfoProvider implements y1_2.a_2 {
  public final Context context;
  public final int mode;

  public SensitiveInfoProvider(Context context, int mode) {
    this.mode = mode;
    this.context = context;
  }

  @Override
  public final String a() {
    switch (mode) {
      case 0: return SensitiveUtils.d(context);
      case 1: return SensitiveUtils.a(context);
      case 2: return SensitiveUtils.b(context);
      case 3: return SensitiveUtils.c(context);
      // Any mode outside 0 to 3, negatives included, falls back to b2_2.c instead of failing.
      default: return b2_2.c(context);
    }
  }
}

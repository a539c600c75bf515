// Stand-in for the ByteDance Pangrowth game SDK's host game provider base (not served by any registry).
package com.bytedance.pangolin.game;

public abstract class AbsGameProvider {
}

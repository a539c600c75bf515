// Stand-in for the ByteDance Pangrowth reward SDK's red packet config (not served by any registry).
package com.bytedance.pangrowth.reward.api;

public class RedPacketConfig {
    public boolean autoShowRedPacket;

    public boolean autoShowRedPacket() {
        return autoShowRedPacket;
    }
}

// Stand-in for the ByteDance LuckyCat SDK's host account service (not served by any registry).
package com.bytedance.pangrowthsdk.luckycat.api.basic;

public interface IAccountService {
}

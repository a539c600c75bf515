// Stand-in for the ByteDance LuckyCat SDK's LuckyCatSDK (not served by any registry).
package com.bytedance.ug.sdk.luckycat.api;

import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel;

import standin.Calls;

public final class LuckyCatSDK {
    private LuckyCatSDK() {}

    /** The page last asked for; no LuckyCat page exists here to show. */
    public static SchemaModel lastSchema;

    public static void openSchema(Context context, SchemaModel schema) {
        lastSchema = schema;
        Calls.add("LuckyCatSDK.openSchema(" + schema + ")");
    }
}

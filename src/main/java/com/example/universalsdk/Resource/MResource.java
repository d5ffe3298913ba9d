/*
 * Looks up resource ids by type and name in the host package; getIdentifier returns 0 when nothing
 * matches.
 */
package com.example.universalsdk.Resource;

import android.content.Context;

/**
 * 按名称查找资源id（SDK不使用R类）
 */
public class MResource {
    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}

package com.example.universalsdk.Float;

/**
 * 悬浮球位置
 */
public class FloatViewManager {
    //悬浮球在屏幕上的高度(屏幕高度的百分比),由初始化的icon_place设置
    public static int floatPercent = 50;
}

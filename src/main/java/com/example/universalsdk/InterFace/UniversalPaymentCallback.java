package com.example.universalsdk.InterFace;

/**
 * 支付回调（提供给游戏）
 */
public interface UniversalPaymentCallback {
}

/*
 * Supplies a string on demand, letting callers defer computing it.
 */
package com.example.universalsdk.InterFace;

/**
 * 按需返回一个字符串
 */
public interface ReplyString {
    String getString();
}

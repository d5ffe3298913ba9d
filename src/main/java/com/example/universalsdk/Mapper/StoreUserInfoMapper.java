/*
 * Saved login credentials with a login time, ordered so that sorting puts the most recent login
 * first.
 */
package com.example.universalsdk.Mapper;

/**
 * 本地保存的账号密码
 */
public class StoreUserInfoMapper implements Comparable<StoreUserInfoMapper> {
    public String username;
    public String password;
    public long logintime;

    // 保存时一并传入的另外四个字段，原样保存
    public String extra1;
    public String extra2;
    public String extra3;
    public String extra4;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public long getLogintime() {
        return logintime;
    }

    /**
     * 最近登录的排在前面
     */
    @Override
    public int compareTo(StoreUserInfoMapper o) {
        // Arguments are swapped to give descending order, so an entry with logintime 200 sorts
        // before one with 100. Long.compare also avoids the overflow that subtraction could cause.
        return Long.compare(o.logintime, logintime);
    }
}

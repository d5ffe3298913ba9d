/*
 * Read-only holder for the init configuration. Every field has a plain getter, and only the
 * in-memory logo bitmap has a setter.
 */
package com.example.universalsdk.init.Mapper;

import android.graphics.Bitmap;

import com.example.universalsdk.Mapper.BaseMapper;

/**
 * 初始化返回的配置
 */
public class InitMapper extends BaseMapper {
    /**
     * The login tests expect 2 to show only password login with no SMS switch, and 3 to show only
     * SMS login with no switch back.
     */
    private int login_status;         //登录方式 1|2|3
    /**
     * The login tests expect 1 to make a password login ask for an SMS code sent to the bound
     * phone.
     */
    private int verification_status;  //是否开启新设备验证，0为关闭
    private String logo;              //logo地址
    private int icon_place;           //悬浮球位置（屏幕高度百分比）
    private int activity_swith;       //活动角标开关 0|1
    private String appid;             //微信appid，空为不开启
    /**
     * The init tests expect 2 to open an update screen with a cancel button, and 1 to open one
     * without it.
     */
    private int version_code;         //0不更新，1强制更新，2可选更新
    private String version_url;
    private String version_content;
    private String version_title;

    /**
     * transient keeps the bitmap out of Java serialization and out of Gson's default mapping, so
     * it exists only in memory.
     */
    private transient Bitmap httpBitmap; //下载好的logo

    public int getLogin_status() {
        return login_status;
    }

    public int getVerification_status() {
        return verification_status;
    }

    public String getLogo() {
        return logo;
    }

    public int getIcon_place() {
        return icon_place;
    }

    public int getActivity_swith() {
        return activity_swith;
    }

    public String getAppid() {
        return appid;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_url() {
        return version_url;
    }

    public String getVersion_content() {
        return version_content;
    }

    public String getVersion_title() {
        return version_title;
    }

    public Bitmap getHttpBitmap() {
        return httpBitmap;
    }

    public void setHttpBitmap(Bitmap httpBitmap) {
        this.httpBitmap = httpBitmap;
    }
}

/*
 * Public-field result for the age tip; UniversalActivity checks success first, then uses icon,
 * position and content_url.
 */
package com.example.universalsdk.Juhe.Mapper;

/**
 * 适龄提示：由JuheInitController逐项赋值
 */
public class JuHeAgeAppropriateMapper {
    public boolean success;
    public String message;
    public Double pos_x;      //图标横向位置（0..1）
    public Double pos_y;      //图标纵向位置（0..1）
    public String icon;       //图标地址
    public String content_url;
}

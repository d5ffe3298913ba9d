/*
 * SMS code login response: common status plus user id, password and token, exposed through getters
 * only.
 */
package com.example.universalsdk.User.Login.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

/**
 * 手机验证码登录返回
 */
public class SmsLoginMapper extends BaseMapper {
    private String user_id;
    private String password;
    private String token;

    public String getUser_id() {
        return user_id;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }
}

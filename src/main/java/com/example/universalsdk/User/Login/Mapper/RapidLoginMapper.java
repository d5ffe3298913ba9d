/*
 * Account and password for quick registration, beside common status. Unlike the sibling login
 * responses, both fields have setters so they can be assigned after construction.
 */
package com.example.universalsdk.User.Login.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

/**
 * 快速注册返回（账号密码在data中，由LoginModelImpl取出）
 */
public class RapidLoginMapper extends BaseMapper {
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

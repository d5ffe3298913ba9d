/*
 * Sub-account login response that adds user id and account to the common status fields, with
 * getters only.
 */
package com.example.universalsdk.SubAccountSystem.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

/**
 * 子帳號登入返回
 */
public class ChildLoginMapper extends BaseMapper {
    private String user_id;
    private String account;

    public String getUser_id() {
        return user_id;
    }

    public String getAccount() {
        return account;
    }
}

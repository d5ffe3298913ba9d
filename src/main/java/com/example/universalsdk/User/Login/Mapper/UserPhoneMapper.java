/*
 * Bound phone lookup response: common status plus phone and account, with getters only.
 */
package com.example.universalsdk.User.Login.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

/**
 * 用户绑定的手机号
 */
public class UserPhoneMapper extends BaseMapper {
    private String phone;
    private String account;

    public String getPhone() {
        return phone;
    }

    public String getAccount() {
        return account;
    }
}

/*
 * Contract for the login requests; each method returns a response carrying status and return_msg
 * for the caller to check.
 */
package com.example.universalsdk.User.Login.Model;

import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.User.Login.Mapper.AccountLoginMapper;
import com.example.universalsdk.User.Login.Mapper.RapidLoginMapper;
import com.example.universalsdk.User.Login.Mapper.SmsLoginMapper;
import com.example.universalsdk.User.Login.Mapper.UserPhoneMapper;

/**
 * 登录相关网络请求（阻塞调用，需在子线程执行）
 */
public interface LoginModel {
    AccountLoginMapper getAccountLoginMapper(String account, String pass, String sdk_version);

    SmsLoginMapper getSmsLoginMapper(String phone, String code, String sdk_version);

    UserPhoneMapper getUserPhone(String user_id);

    UserInfoMapper getUserInfo(String user_id, String account);

    /**
     * Takes no arguments; the account and password come back in the result.
     */
    RapidLoginMapper getRapidLoginMapper();
}

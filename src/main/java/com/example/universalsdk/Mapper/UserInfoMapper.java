/*
 * User id and account on top of the common status fields; UniversalActivity reads both to report a
 * verified login.
 */
package com.example.universalsdk.Mapper;

/**
 * 用户信息
 */
public class UserInfoMapper extends BaseMapper {
    private String id;
    private String account;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}

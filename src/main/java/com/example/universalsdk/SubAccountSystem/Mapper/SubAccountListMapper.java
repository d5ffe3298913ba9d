/*
 * Sub-account list response: common status plus a data list whose entries hold user id, nickname
 * and number.
 */
package com.example.universalsdk.SubAccountSystem.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

import java.util.List;

/**
 * 子帳號列表返回
 */
public class SubAccountListMapper extends BaseMapper {
    /**
     * May be null; SubAccountSelectAdapter counts a null list as zero entries.
     */
    private List<SubAccount> data;

    public List<SubAccount> getData() {
        return data;
    }

    /**
     * 單個子帳號
     */
    public static class SubAccount {
        private String user_id;
        private String nickname;
        private String number;

        public String getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getNumber() {
            return number;
        }
    }
}

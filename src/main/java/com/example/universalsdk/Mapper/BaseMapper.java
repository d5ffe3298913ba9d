/*
 * Common response base; SubAccountSelectAdapter treats any status other than 1 as failure and
 * shows return_msg.
 */
package com.example.universalsdk.Mapper;

/**
 * SDK接口通用返回：status为1表示成功，return_msg为提示信息
 */
public class BaseMapper {
    private int status;
    private String return_msg;

    public int getStatus() {
        return status;
    }

    public String getReturn_msg() {
        return return_msg;
    }
}

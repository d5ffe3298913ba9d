/*
 * Read-only response holder with a success flag and message; nothing shown here assigns either
 * field.
 */
package com.example.universalsdk.Juhe.Mapper;

/**
 * 聚合接口通用返回
 */
public class BaseJuHeMapper {
    private boolean success;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}

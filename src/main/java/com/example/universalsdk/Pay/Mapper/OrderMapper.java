/*
 * Order creation response that adds the order number to the common status fields.
 */
package com.example.universalsdk.Pay.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

/**
 * 下单返回
 */
public class OrderMapper extends BaseMapper {
    private String order_number;

    public String getOrder_number() {
        return order_number;
    }
}

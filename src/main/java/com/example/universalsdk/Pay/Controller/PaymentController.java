/*
 * Sends payment requests to the SDK server: one creates an order for a product and a player, and
 * the other asks for an order's status. Each method puts its fields in a map and passes them
 * through BuildParameters. It then posts them to an endpoint taken from the SendHttp URL map and
 * maps the JSON reply with Gson.
 */
package com.example.universalsdk.Pay.Controller;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Pay.Mapper.OrderMapper;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class PaymentController {
    public OrderMapper sendSpendAdd(final String productId, final String price, final String title, final String body, final String game_player_id,
                                    final String game_player_name, final String server_id, final String server_name,final String core_order_id){
        // The reply is used directly, so this call blocks its caller until the post returns.
        JSONObject object= SendHttp.getInstance().startPost(
                SendHttp.getInstance().getUrlMap().get("spend_add"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>(){{
                    // The user id is read at call time, so CommonStatus must already hold the user
                    // info.
                    put("user_id",CommonStatus.getInstance().getUserInfo().getId());
                    put("price", price);
                    put("productid", productId);
                    put("title", title);
                    put("body", body);
                    // The caller's core order id travels in the "extend" field.
                    put("extend",core_order_id);
                    put("game_player_id", game_player_id);
                    put("game_player_name", game_player_name);
                    put("server_id", server_id);
                    put("server_name", server_name);
                }})
        );
        return new Gson().fromJson(object.toString(), OrderMapper.class);
    }
    public BaseMapper sendQueryOrder(final String order_id){
        JSONObject object= SendHttp.getInstance().startPost(
                SendHttp.getInstance().getUrlMap().get("order_query"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>(){{
                    // The id is sent under the key order_number.
                    put("order_number", order_id);
                }})
        );
        return new Gson().fromJson(object.toString(), BaseMapper.class);
    }
}

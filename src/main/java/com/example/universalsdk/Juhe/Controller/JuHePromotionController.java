/*
 * Asks the server whether a promotion is active for a role and, if so, swaps the shared floating
 * image to the "hongbao_logo" drawable. startHongBaoLogoLogic runs the request on a new thread,
 * because getHongBaoPromotion waits for the post result. It hands the image change to the UI
 * thread of the Activity held in CommonStatus. A failed answer is retried once, ten seconds later.
 */
package com.example.universalsdk.Juhe.Controller;

import android.app.Activity;
import android.util.Log;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Juhe.Mapper.BaseJuHeMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.Utils.JuheUtils.JuheBuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class JuHePromotionController {
    /**
     * Allows one retry over the whole life of this controller instance; after the first failure it
     * stays false, so later failures are not retried.
     */
    private boolean isFirst=true;
    private BaseJuHeMapper getHongBaoPromotion(String serverName,String serverId,String roleId,String roleName){
        JSONObject object= SendHttp.getInstance().startJuHePost(
                SendHttp.getInstance().getUrlMap().get("wangzhuan_activity/activity_detail"),
                JuheBuildParameters.startBuildParameter(new HashMap<String, String>(){{
                    put("sdk_version", CommonStatus.getInstance().sdk_version);
                    put("role_id", roleId);
                    put("role_name", roleName);
                    put("server_id", serverId);
                    put("server_name", serverName);
                }})
        );
        // Gson maps the response JSON onto BaseJuHeMapper by field name.
        return  new Gson().fromJson(object.toString(), BaseJuHeMapper.class);
    }
    public void startHongBaoLogoLogic(final String serverName, final String serverId, final String roleId, final String roleName){
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseJuHeMapper baseJuHeMapper=getHongBaoPromotion(serverName,serverId,roleId,roleName);
                Log.v("yzh",baseJuHeMapper.getMessage());
                Log.v("yzh",String.valueOf(baseJuHeMapper.getSuccess()));
                if(baseJuHeMapper.getSuccess()){
                    ((Activity)CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The floating image may not exist yet, so the swap is skipped when it
                            // is null.
                            if(CommonStatus.getInstance().floatImage!=null){
                                CommonStatus.getInstance().floatImage.setImageDrawable(
                                        CommonStatus.getInstance().universalContext.getResources().getDrawable(MResource.getIdByName(CommonStatus.getInstance().universalContext,"drawable","hongbao_logo")));
                            }
                        }
                    });
                }else{
                    if(isFirst){
                        isFirst=false;
                        try {
                            // Sleeps on this background thread, then the recursive call starts a
                            // fresh thread for the second attempt; an interrupt during the sleep
                            // skips the retry.
                            Thread.sleep(10000);
                            startHongBaoLogoLogic(serverName,serverId,roleId,roleName);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }).start();
    }
}

/*
 * Loads the SDK keys from an XML asset and fetches the age-appropriate tips settings from the
 * server. readJuHeSet stores the secret and package id in JuheBuildParameters and the package and
 * app ids in CommonStatus. startJuHeInit then posts a timestamped request and copies the JSON
 * reply into a JuHeAgeAppropriateMapper field by field.
 */
package com.example.universalsdk.Juhe.Controller;

import android.content.Context;
import android.util.Xml;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Juhe.Mapper.JuHeAgeAppropriateMapper;
import com.example.universalsdk.Utils.JuheUtils.JuheBuildParameters;
import com.example.universalsdk.Utils.SendHttp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JuheInitController {
    public void readJuHeSet(Context context){
        // try-with-resources closes the asset stream even when parsing fails.
        try (InputStream inputStream=context.getAssets().open("juhe_config.xml")) {
            XmlPullParser xmlPullParser= Xml.newPullParser();
            xmlPullParser.setInput(inputStream,"UTF-8");
            int eventType=xmlPullParser.getEventType();
            while(eventType!= XmlPullParser.END_DOCUMENT){
                // Only start tags matter; nextText reads the text inside the matched tag, and tags
                // with other names are passed over.
                if(eventType==XmlPullParser.START_TAG){
                    if(xmlPullParser.getName().equals("JuHe_AppSecret")){
                        JuheBuildParameters.setJuHeAppSecret(xmlPullParser.nextText());
                    }else if(xmlPullParser.getName().equals("JuHe_Package_Id")){
                        String packageId=xmlPullParser.nextText();
                        JuheBuildParameters.setJuHePackageId(packageId);
                        // Stored twice, so code reading either CommonStatus or JuheBuildParameters
                        // gets the same package id.
                        CommonStatus.getInstance().package_id=packageId;
                    }else if(xmlPullParser.getName().equals("JuHe_AppId")){
                        CommonStatus.getInstance().app_id=xmlPullParser.nextText();
                    }
                }
                eventType=xmlPullParser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            // A read or parse error only prints the trace; values stored before the error stay set
            // and the rest keep their earlier values.
            e.printStackTrace();
        }
    }

    private JuHeAgeAppropriateMapper getAgeAppropriateTips(){
        final JuHeAgeAppropriateMapper juHeAgeAppropriateMapper=new JuHeAgeAppropriateMapper();
        JSONObject object=SendHttp.getInstance().startJuHePost(
                SendHttp.getInstance().getUrlMap().get("age_appropriate_tips/query"),
                JuheBuildParameters.startBuildParameter(new HashMap<String, String>(){{
                    // Current time in milliseconds since the epoch, as a decimal string.
                    put("timestamp", String.valueOf(new Date().getTime()));
                }})
        );
        try {
            juHeAgeAppropriateMapper.success=object.getBoolean("success");
            // Data fields are read only on success; on failure message, pos_x, pos_y, icon and
            // content_url keep the defaults of a new mapper.
            if(juHeAgeAppropriateMapper.success){
                juHeAgeAppropriateMapper.message=object.getString("message");
                JSONObject dataObject=object.getJSONObject("data");
                juHeAgeAppropriateMapper.pos_x=dataObject.getDouble("pos_x");
                juHeAgeAppropriateMapper.pos_y=dataObject.getDouble("pos_y");
                juHeAgeAppropriateMapper.icon=dataObject.getString("icon");
                juHeAgeAppropriateMapper.content_url=dataObject.getString("content_url");
            }
        } catch (JSONException e) {
            // A missing or mistyped key stops parsing at that point, and the partly filled mapper
            // is still returned.
            e.printStackTrace();
        }
        return juHeAgeAppropriateMapper;
    }

    /**
     * The context is not used; the request runs on the calling thread and the result comes back
     * once the reply is parsed.
     */
    public JuHeAgeAppropriateMapper startJuHeInit(Context context){

        return getAgeAppropriateTips();
    }
}

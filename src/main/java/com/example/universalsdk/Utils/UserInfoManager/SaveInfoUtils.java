/*
 * Persists SDK flags and small per-user records in one private SharedPreferences file, and passes
 * saved account and password handling through to UserInfoManager. A lazily created singleton,
 * built from the context held in CommonStatus, owns the preferences. The one-shot checks (active,
 * first launch, first pay, daily corner) read a key and write it in the same call, so calling one
 * twice can give a different answer the second time. Per-user default sub-accounts and login marks
 * are stored as JSON object strings keyed by user and rewritten whole on each change. Writes use
 * apply, so later reads in the same process see them at once.
 */
package com.example.universalsdk.Utils.UserInfoManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class SaveInfoUtils {
    /**
     * Every key used below lives in this one preferences file, opened in the constructor.
     */
    private final SharedPreferences settings;
    private static SaveInfoUtils instance = null;

    public static SaveInfoUtils getInstance(){
        // Built on the first call from whatever context CommonStatus holds at that moment; later
        // calls reuse that instance.
        if(instance == null){
            instance = new SaveInfoUtils(CommonStatus.getInstance().universalContext);
        }
        return instance;
    }

    //设置deviceId
    public void setDeviceId(String deviceId){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("universalDeviceId",deviceId);
        editor.apply();
    }

    //获取deviceId
    public String getDeviceId(){
        String deviceId = settings.getString("universalDeviceId",null);
        // An empty stored id is reported as null too, so callers need only one check.
        if(deviceId == null || deviceId.isEmpty()){
            return null;
        }
        return deviceId;
    }

    //获取HumeChannelId
    public String getHumeChannelId(){
        String HumeChannelId = settings.getString("HumeChannelId",null);
        if(HumeChannelId == null || HumeChannelId.isEmpty()){
            return null;
        }
        return HumeChannelId;
    }

    //设置HumeChannelId
    public void setHumeChannelId(String humeChannelId){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("HumeChannelId",humeChannelId);
        editor.apply();
    }


    //移除默认子用户--根据用户id
    public void removeDefaultSubAccount(String username){
        String subInfo = settings.getString("defaultSubAccount",null);
        // When nothing is stored there is nothing to remove, and the method does nothing.
        if(subInfo != null && !subInfo.isEmpty()){
            try {
                JSONObject obj = new JSONObject(subInfo);
                // The entry is overwritten with an empty string rather than removed;
                // getDefaultSubAccount then reports that user as null.
                obj.put(username,"");
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("defaultSubAccount",obj.toString());
                editor.apply();
            }catch (Exception e){
                return;
            }
        }
    }

    //设置默认子用户--根据用户id
    public void setDefaultSubAccount(String username,String subAccount){
        String subInfo = settings.getString("defaultSubAccount",null);
        // No map exists yet, so a new JSON object holding just this one user is created.
        if(subInfo == null || subInfo.isEmpty()){
            //第一次保存，生成subInfo
            try {
                JSONObject obj = new JSONObject();
                obj.put(username, subAccount);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("defaultSubAccount", obj.toString());
                editor.apply();
            }catch (Exception e){
                return;
            }
        }
        else{
            try {
                // The stored map is parsed and this user's entry added or replaced, e.g.
                // {"u1":"a"} plus (u2, b) becomes {"u1":"a","u2":"b"}; if parsing throws, the
                // change is dropped silently.
                JSONObject obj = new JSONObject(subInfo);
                obj.put(username,subAccount);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("defaultSubAccount",obj.toString());
                editor.apply();
            }catch (Exception e){
                return;
            }
        }
    }

    //获取当前默认子用户subAccount
    public String getDefaultSubAccount(String username){
        String subInfo = settings.getString("defaultSubAccount",null);
        if(subInfo == null || subInfo.isEmpty()){
            return null;
        }
        else{
            try {
                JSONObject obj = new JSONObject(subInfo);
                // getString throws when the user has no entry, which the catch turns into null,
                // the same result as an empty entry.
                String subAccount = obj.getString(username);
                if(subAccount == null || subAccount.isEmpty()){
                    return null;
                }
                return subAccount;
            }catch (Exception e){
                return null;
            }
        }
    }


    /**
     * 是否只启动一次，防止多次启动
     */
    public Boolean isActive(){
        // Returns false on the first call, and whenever the stored value is anything but "true",
        // writing "true" so that later calls return true.
        String activeNumber = settings.getString("isActive",null);
        if(activeNumber == null){
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("isActive", "true");
            editor.apply();
            return false;
        }
        else{
            if(!activeNumber.equals("true")){
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("isActive", "true");
                editor.apply();
                return false;
            }
            else{
                return true;
            }
        }
    }



    /**
     * 今天是否已经查看过角标
     */
    public Boolean isTodayShowCorner(){
        // The day is compared as a dd/MM/yyyy string in the device's default time zone, so this
        // returns true once per calendar day and false on later calls that day.
        String todayCorner = new SimpleDateFormat("dd/MM/yyyy").format(new Date());//获取当前时间
        String isTodayFirstActive = settings.getString("todayForCorner",null);
        if(isTodayFirstActive == null){
            //第一次保存，获取的isTodayFirstActive时间
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("todayForCorner", todayCorner);
            editor.apply();
            return true;
        }
        else{
            //之后的每次判断是否是今天第一次
            if(!isTodayFirstActive.equals(todayCorner)){
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("todayForCorner", todayCorner);
                editor.apply();
                return true;
            }
            else{
                return false;
            }
        }
    }

    /*
    判断用户是否首次支付，首次调用时记录标记
     */
    public Boolean isUserFirstPay(String userId){
        // The key is the user id with "+pay" appended; nothing in this class clears it, so only
        // the first call for each user returns true.
        String isTodayFirstLogin = settings.getString(userId+"+pay",null);
        if(isTodayFirstLogin == null){
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(userId+"+pay","11");
            editor.apply();
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * 判断是否为第一次开启app
     */
    public Boolean isFirstOpenApp(){
        String isInstallApp = settings.getString("AppFirst",null);
        System.out.println("是否第一次打开app");
        System.out.println(isInstallApp);
        // The first call writes "false" and returns true; a stored "false" then gives false. Any
        // other stored value returns true without being rewritten.
        if(isInstallApp == null){
            //第一次启动
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("AppFirst","false");
            editor.apply();
            return true;
        }
        else{
            //再次启动
            if(isInstallApp.equals("false")){
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("AppFirst","false");
                editor.apply();
                return false;
            }
            else{
                return true;
            }
        }
    }

    /**
     * 判断该用户是否尚未记录过登录标记
     */
    public Boolean isRemoteLogin(String aiqiuUid){
        try {
            String isTodayFirstLogin = settings.getString("userFirst", null);
            System.out.println(isTodayFirstLogin);
            JSONObject firstObj;
            if(isTodayFirstLogin == null){
                firstObj=new JSONObject();
            }
            else{
                firstObj = new JSONObject(isTodayFirstLogin);
                System.out.println(firstObj);
            }
            // If the user has no entry, including when nothing was ever stored, get throws and the
            // catch returns true. An entry equal to "11" returns false.
            if(firstObj.get(aiqiuUid).equals("11")){
                return false;
            }
            else{
                return true;
            }
        }catch (Exception e){
            return true;
        }
    }

    //保存用户登录标记
    public void SaveRemoteLogin(String aiqiuUid){
        try {
            String isTodayFirstLogin = settings.getString("userFirst", null);
            System.out.println(isTodayFirstLogin);
            JSONObject firstObj;
            if(isTodayFirstLogin == null){
                System.out.println(1);
                firstObj=new JSONObject();
            }
            else{
                System.out.println(2);
                firstObj = new JSONObject(isTodayFirstLogin);

            }
            // Writes the "11" marker that isRemoteLogin checks for, so after this call that check
            // returns false for this user.
            firstObj.put(aiqiuUid,"11");
            System.out.println(firstObj.toString());
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("userFirst", firstObj.toString());
            editor.apply();

        }catch (Exception e){
            System.out.println(e.getMessage());
            return;
        }
    }

    /*
    保存账号数据
     */
    public void SaveAccountInfo(String account,String password){
        // Only the account and password are kept; the four other fields are passed as empty
        // strings.
        UserInfoManager.getInstance().addNormalUserInfo(account,password,"","","","");
    }

    /*
    根据username删除用户账号和密码
     */
    public void removeUserInfo(String username){
        UserInfoManager.getInstance().deleteUserInfo(username);
    }

    /**
     * 获取保存的账号和密码
     */
    public ArrayList<StoreUserInfoMapper> getUserInfo(){

        ArrayList<StoreUserInfoMapper> storeUserInfoMapperArrayList = UserInfoManager.getInstance().getAllUserInfo();

        if (storeUserInfoMapperArrayList != null){
            Iterator<StoreUserInfoMapper> iterator = storeUserInfoMapperArrayList.iterator();
            while (iterator.hasNext()) {
                StoreUserInfoMapper item = iterator.next();
                // Entries with a null or empty username are dropped before sorting.
                if (TextUtils.isEmpty(item.username)) {
                    iterator.remove();
                }
            }

            // Sorted in place by StoreUserInfoMapper's own compareTo; the same list is returned,
            // or null when UserInfoManager returned null.
            Collections.sort(storeUserInfoMapperArrayList, new Comparator<StoreUserInfoMapper>() {
                @Override
                public int compare(StoreUserInfoMapper o1, StoreUserInfoMapper o2) {
                    return o1.compareTo(o2);
                }
            });
        }

        return storeUserInfoMapperArrayList;
    }




    public SaveInfoUtils(Context context) {
        // MODE_PRIVATE limits the file to this app; every method in this class reads and writes
        // through it.
        settings = context.getSharedPreferences("com.universalSDK.userInfo", Context.MODE_PRIVATE);
    }
}

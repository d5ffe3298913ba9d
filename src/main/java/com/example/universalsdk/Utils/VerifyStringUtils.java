/*
 * Validates account, password, phone, name and ID card strings. Each check returns a localized
 * error message, found by resource name through MResource and the context in CommonStatus, or null
 * when the input passes. The rules are checked in order and the first failure returns, so at most
 * one message comes back.
 */
package com.example.universalsdk.Utils;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyStringUtils {

    public static String verifyAccount(String account){
        // Three rules in order: 6 to 20 letters or digits, then not all digits, then not all
        // letters. For example "abc123" passes all three, "123456" fails the second, and "abc"
        // fails the first.
        Pattern p = Pattern.compile("^[0-9A-Za-z]{6,20}$");// 6-20位数字或者字母
        Matcher m = p.matcher(account);
        if(!m.matches()){
            return CommonStatus.getInstance().universalContext.getResources()
                    .getString(MResource.getIdByName(
                            CommonStatus.getInstance().universalContext,
                            "string", "notice_rightDigitAccount"));
        }
        //纯数字
        p = Pattern.compile("^[0-9]{6,20}$");
        m = p.matcher(account);
        if(m.matches()){
            return CommonStatus.getInstance().universalContext.getResources()
                    .getString(MResource.getIdByName(
                            CommonStatus.getInstance().universalContext,
                            "string", "notice_accountAllDigit"));
        }
        //纯字母
        p = Pattern.compile("^[a-zA-Z]{6,20}$");
        m = p.matcher(account);
        if(m.matches()){
            return CommonStatus.getInstance().universalContext.getResources()
                    .getString(MResource.getIdByName(
                            CommonStatus.getInstance().universalContext,
                            "string", "notice_accountAllAlpha"));
        }

        return null;
    }

    public static String verifyPass(String password){
        // Passwords need only the character and length rule, so an all-digit string such as
        // "123456" passes here.
        Pattern p = Pattern.compile("^[0-9A-Za-z]{6,20}$");// 6-20位数字或者字母
        Matcher m = p.matcher(password);
        if(!m.matches()){
            return CommonStatus.getInstance().universalContext.getResources()
                    .getString(MResource.getIdByName(
                            CommonStatus.getInstance().universalContext,
                            "string", "notice_rightDigitPass"));
        }
        return null;
    }

    public static String verifyPhone(String phone){
        // Exactly 11 ASCII digits; a number with spaces, dashes or a leading plus fails.
        Pattern p = Pattern.compile("^[0-9]{11}$");// 11位手机号
        Matcher m = p.matcher(phone);
        if(!m.matches()){
            return CommonStatus.getInstance().universalContext.getResources()
                    .getString(MResource.getIdByName(
                            CommonStatus.getInstance().universalContext,
                            "string", "notice_rightPhone"));
        }
        return null;
    }

    public static String verifyHans(String realname){
        // matches() tests the whole string, so the name must consist only of 2 to 20 characters
        // from this Unicode range.
        Pattern p = Pattern.compile("^[\\u4e00-\\u9fa5]{2,20}");
        Matcher m = p.matcher(realname);
        if(!m.matches()){
            return CommonStatus.getInstance().universalContext.getResources()
                    .getString(MResource.getIdByName(
                            CommonStatus.getInstance().universalContext,
                            "string", "notice_realName"));
        }
        return null;
    }

    public static String verifyIdCard(String idCard){
        // Only null and length are checked. Any string of exactly 18 or 15 characters passes
        // whatever it contains, while one of 16 characters returns the message.
        if(idCard == null){
            return CommonStatus.getInstance().universalContext.getResources()
                    .getString(MResource.getIdByName(
                            CommonStatus.getInstance().universalContext,
                            "string", "notice_idcard"));
        }
        else if(idCard.length() == 18){
            //如果身份证长度为18
            return null;
        }
        else if(idCard.length() == 15){
            //如果身份证长度为15
            return null;
        }
        else{
            return CommonStatus.getInstance().universalContext.getResources()
                    .getString(MResource.getIdByName(
                            CommonStatus.getInstance().universalContext,
                            "string", "notice_idcard"));
        }
    }

}

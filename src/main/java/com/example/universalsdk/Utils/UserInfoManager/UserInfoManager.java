/*
 * Keeps saved accounts as one JSON array of StoreUserInfoMapper objects in a single file, behind a
 * lazily created singleton. Each add or delete reads the whole file through getAllUserInfo, edits
 * the list in memory with removeByName, then writes the full list back through save. The public
 * read and write methods are synchronized on the one instance, so these read-edit-write cycles do
 * not interleave within a process. File order is insertion order, and a new or replaced account
 * always goes to the end.
 */
package com.example.universalsdk.Utils.UserInfoManager;

import android.content.Context;
import android.os.Environment;

import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 已登录账号列表，以JSON文件保存在外部存储（universalSDK/userInfo.json），
 * 需要存储权限。文件无法读写时按空列表处理。
 */
public class UserInfoManager {
    /**
     * Set on the first getInstance call and reused after that.
     */
    private static UserInfoManager instance = null;

    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    private UserInfoManager() {
    }

    /**
     * The path is rebuilt on each call from the external storage root that the platform reports at
     * that moment.
     */
    private File getInfoFile() {
        return new File(Environment.getExternalStorageDirectory(), "universalSDK/userInfo.json");
    }

    /**
     * 创建保存目录
     */
    public void init(Context context) {
        try {
            // init only prepares the directory; save creates it again if it is missing, so writes
            // do not depend on init having run.
            File parent = getInfoFile().getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加账号，同名账号则替换，登录时间为当前时间
     */
    public synchronized void addNormalUserInfo(String account, String password, String extra1, String extra2, String extra3, String extra4) {
        // Because read failures give an empty list, an unreadable file here is overwritten with
        // only this one account.
        ArrayList<StoreUserInfoMapper> list = getAllUserInfo();
        // Removing the old entry first keeps usernames unique: adding "a" twice leaves one "a",
        // now last and carrying the newer logintime.
        removeByName(list, account);
        StoreUserInfoMapper info = new StoreUserInfoMapper();
        info.username = account;
        info.password = password;
        info.logintime = System.currentTimeMillis();
        info.extra1 = extra1;
        info.extra2 = extra2;
        info.extra3 = extra3;
        info.extra4 = extra4;
        list.add(info);
        save(list);
    }

    /**
     * 根据用户名删除账号
     */
    public synchronized void deleteUserInfo(String username) {
        // A name that is not present still causes a rewrite, which also drops any null entries.
        ArrayList<StoreUserInfoMapper> list = getAllUserInfo();
        removeByName(list, username);
        save(list);
    }

    /**
     * 读取全部账号，读取失败返回空列表
     */
    public synchronized ArrayList<StoreUserInfoMapper> getAllUserInfo() {
        File file = getInfoFile();
        // A missing file is the first-run case; it returns an empty list without touching storage.
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                // The anonymous TypeToken subclass carries the generic element type to Gson. Gson
                // returns null for an empty file, which the next line turns into an empty list.
                ArrayList<StoreUserInfoMapper> list = new Gson().fromJson(reader, new TypeToken<ArrayList<StoreUserInfoMapper>>() {
                }.getType());
                return list == null ? new ArrayList<StoreUserInfoMapper>() : list;
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // Malformed JSON and IO errors look the same to callers as having no accounts.
            return new ArrayList<>();
        }
    }

    private void removeByName(ArrayList<StoreUserInfoMapper> list, String username) {
        Iterator<StoreUserInfoMapper> iterator = list.iterator();
        while (iterator.hasNext()) {
            StoreUserInfoMapper item = iterator.next();
            // The match is exact and case-sensitive. Null entries are removed whatever the
            // argument is, and a null username matches no entry that has a name.
            if (item == null || (item.username != null && item.username.equals(username))) {
                iterator.remove();
            }
        }
    }

    private void save(ArrayList<StoreUserInfoMapper> list) {
        try {
            File file = getInfoFile();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // FileOutputStream truncates the file, so the new JSON fully replaces the old content.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                writer.write(new Gson().toJson(list));
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            // Write failures are only printed; callers get no signal.
            e.printStackTrace();
        }
    }
}

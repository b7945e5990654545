package com.brinovio.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

class BrinovioFirmwareUtils {

    /**
     * Builds a 32-character hex ID. The last digits of 13 Build string lengths follow "35", so a
     * BOARD of length 12 adds "2". That text and the serial are hashed into the two halves of a
     * UUID. The same device and build always give the same ID.
     */
    private static String getUniquePsuedoID() {
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10); // 13位
        String m_szAndroidID = null;
        try {
            // Read by reflection. If the field is missing or unreadable, the fixed text "serial"
            // is hashed instead, so all such devices share that half.
            m_szAndroidID = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
            m_szAndroidID = "serial";
        }

        String m_szLongID = new UUID(m_szDevIDShort.hashCode(), m_szAndroidID.hashCode()).toString();
        // The UUID text has 36 characters. Removing its 4 dashes leaves 32.
        m_szLongID = m_szLongID.replace("-", "");
        return m_szLongID;
    }

    /**
     * Returns null if any step fails, for example when the package is not found. sdkVersion is
     * always "1.0.0".
     */
    public static BrinovioUserInfoDao collectFirmwareInfo(Context context, String appkey) {
        try {
            BrinovioUserInfoDao brinovioUserInfoDao = new BrinovioUserInfoDao();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            String appVersion = pi.versionName;
            String appName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
            brinovioUserInfoDao.setSystemSdkVersion(Build.VERSION.SDK);
            brinovioUserInfoDao.setUniqueIdentifier(getUniquePsuedoID());
            brinovioUserInfoDao.setDeviceModel(Build.MODEL);
            brinovioUserInfoDao.setAppVersion(appVersion);
            brinovioUserInfoDao.setAppName(appName);
            brinovioUserInfoDao.setDeviceName(Build.MANUFACTURER);
            brinovioUserInfoDao.setSystemVersion(Build.VERSION.RELEASE);
            brinovioUserInfoDao.setSdkVersion("1.0.0");
            brinovioUserInfoDao.setLicense(appkey);
            return brinovioUserInfoDao;
        } catch (Exception e) {
            return null;
        }
    }

    public static String collectPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns null on any failure, including a null argument. JSONObject.put with a null value
     * removes the key, so fields that are null are left out.
     */
    public static String castToJson(BrinovioUserInfoDao brinovioUserInfoDao) {
        try {
            JSONObject json = new JSONObject();
            json.put("uniqueIdentifier", brinovioUserInfoDao.getUniqueIdentifier());
            json.put("deviceModel", brinovioUserInfoDao.getDeviceModel());
            json.put("deviceName", brinovioUserInfoDao.getDeviceName());
            json.put("systemVersion", brinovioUserInfoDao.getSystemVersion());
            json.put("systemSdkVersion", brinovioUserInfoDao.getSystemSdkVersion());
            json.put("appName", brinovioUserInfoDao.getAppName());
            json.put("appVersion", brinovioUserInfoDao.getAppVersion());
            json.put("sdkVersion", brinovioUserInfoDao.getSdkVersion());
            json.put("license", brinovioUserInfoDao.getLicense());
            return json.toString();
        } catch (Exception e) {
            return null;
        }


    }

    /**
     * Every JSON key must name a field declared directly on cls, not inherited, and cls needs a
     * no-argument constructor. Non-String fields get the raw parsed value, which must fit the
     * field type. Any unknown key, type mismatch or bad JSON makes the whole call return null.
     */
    public static Object castToObject(String json, Class cls) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator keys = jsonObject.keys();
            Object object = cls.newInstance();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Field field = cls.getDeclaredField(key);
                field.setAccessible(true);
                if (field.getType() == String.class)
                    field.set(object, jsonObject.optString(key, ""));
                else
                    field.set(object, jsonObject.get(key));
            }
            return object;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns a field name into a getter name: "license" gives "getLicense". Null gives null, and an
     * empty string throws StringIndexOutOfBoundsException.
     */
    public static String getIdString(String id) {
        String mehodStr = null;
        if (id != null) {
            char h = id.charAt(0);
            String firstChar = (h + "").toUpperCase();
            char hh = firstChar.charAt(0);
            String newId = hh + id.substring(1);
            mehodStr = "get" + newId;
        }
        return mehodStr;
    }

    /**
     * Same rule as getIdString with a "set" prefix: "license" gives "setLicense".
     */
    public static String setIdString(String id) {
        String mehodStr = null;
        if (id != null) {
            char h = id.charAt(0);
            String firstChar = (h + "").toUpperCase();
            char hh = firstChar.charAt(0);
            String newId = hh + id.substring(1);
            mehodStr = "set" + newId;
        }
        return mehodStr;
    }
}

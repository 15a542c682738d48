/*
 * Records MD5 checksums of offline resource files in a JSON object, which saveMD5 writes to
 * SharedPreferences under "ssound_sdk" together with a zip checksum and an isSaveSuccess flag. A
 * JSON string in that format can be read three ways: the String constructor takes the flag and the
 * zip checksum from it, loadMD5 returns one file's checksum, and getJSONLength counts the file
 * entries. The static addResourcePathList walks the eval directory under a root folder and
 * collects file paths, filtered by language through OffLineSourceEnum. Only zipMD5 and
 * isSaveSuccess go into a Parcel.
 */
package com.calrifen;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xs.utils.LocalLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZipMD5Entity implements Parcelable {

    /**
     * Log tag passed to the LocalLog warnings written while scanning directories.
     */
    private static final String TAG = "ZipMD5Entity";
    /**
     * shareType and resourceJson are not written to the Parcel, so an instance rebuilt through
     * CREATOR has both set to null.
     */
    public OffLineSourceEnum shareType;
    public JSONObject resourceJson;
    public String zipMD5;
    /**
     * Stays false when the constructor receives an empty string, a null string or JSON that cannot
     * be parsed.
     */
    public boolean isSaveSuccess = false;

    public ZipMD5Entity() {
    }

    /**
     * Passing null or "" leaves the defaults in place: zipMD5 stays null and isSaveSuccess stays
     * false.
     */
    public ZipMD5Entity(String resourceJsonString) {
        parseMD5(resourceJsonString);
    }

    private void parseMD5(String resourceJsonString) {
        if (TextUtils.isEmpty(resourceJsonString)) {
            return;
        }
        try {
            // If the key is absent, optBoolean gives false and optString gives "". Malformed JSON
            // throws here, before either field is assigned; the exception is printed and
            // swallowed.
            JSONObject resourceJson = new JSONObject(resourceJsonString);
            isSaveSuccess = resourceJson.optBoolean("isSaveSuccess");
            zipMD5 = resourceJson.optString("zipMD5");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param md5Json
     * @param sharedPreferences
     * @param resourceName   字符串的key
     * @param fileMD5        key对应的value
     * @param zipMD5         压缩包的zipMD5
     *
     */
    public void saveMD5(JSONObject md5Json, SharedPreferences sharedPreferences, String resourceName, String fileMD5, String zipMD5) {
        // Modifies the caller's md5Json and then stores the whole object, so a caller that reuses
        // one object across calls keeps growing a single map. For example, two calls adding "a" →
        // "x1" and then "b" → "x2" store four keys: a, b, isSaveSuccess and zipMD5. The
        // resourceName entry is put before the two fixed keys, so a resourceName equal to either
        // fixed key is overwritten. apply() updates the in-memory preferences at once and writes
        // to disk in the background.
        try {
            md5Json.put(resourceName, fileMD5);
            md5Json.put("isSaveSuccess", true);
            md5Json.put("zipMD5", zipMD5);
            sharedPreferences.edit().putString("ssound_sdk", md5Json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts file entries by removing the two bookkeeping keys and then counting the
     * comma-separated pieces of the remaining JSON text. For example,
     * {"a":"x","b":"y","zipMD5":"z"} becomes {"a":"x","b":"y"}, which gives 2. An empty object
     * "{}" still gives 1, and input that cannot be parsed gives 0.
     */
    public int getJSONLength(String resourceJsonString) {

        int length = 0;
        try {
            JSONObject resourceJson = new JSONObject(resourceJsonString);
            if (resourceJson.has("isSaveSuccess")) {
                resourceJson.remove("isSaveSuccess");
            }
            if (resourceJson.has("zipMD5")) {
                resourceJson.remove("zipMD5");
            }
            String jsonStr = resourceJson.toString();
            length = jsonStr.split(",").length;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Returns "" both when resourceName is not a key and when the string cannot be parsed, so the
     * two cases cannot be told apart from the result.
     */
    public String loadMD5(String resourceJsonString, String resourceName) {
        String jsonStrMD5 = "";
        try {
            JSONObject resourceJson = new JSONObject(resourceJsonString);
            jsonStrMD5 = resourceJson.optString(resourceName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStrMD5;

    }


    /**
     * 收集 eval 目录下的资源文件路径
     *
     * @param externalFileDir
     * @param shareTypeEnum
     * @return
     */
    public static List<String> addResourcePathList(File externalFileDir, OffLineSourceEnum shareTypeEnum) {
        // Wraps the recursive-style helper so the caller gets a new list. The list is empty when
        // nothing matches or the eval directory is absent.
        List<String> pathList = new ArrayList<String>();
        addResourcePath(externalFileDir, pathList, shareTypeEnum);
        return pathList;
    }

    private static void addResourcePath(File externalFileDir, List<String> pathList, OffLineSourceEnum shareTypeEnum) {
        // Scans a fixed depth: eval/<folder>/<entry>, plus one further level when an entry is
        // itself a directory. Plain files placed directly in eval are skipped, because only
        // directories at that level are opened.
        File childFile = new File(externalFileDir.getAbsoluteFile() + "/eval/");

        File[] childFiles = childFile.listFiles();
        // listFiles returns null when the path is missing or is not a directory; the method then
        // returns and the list stays empty.
        if (childFiles == null) {
            return;
        }
        for (int i = 0; i < childFiles.length; i++) {
            //遍历各文件夹
            File file = childFiles[i];
            if (file.isDirectory()) {
                File[] entries = file.listFiles();
                LocalLog.w(TAG, "childFile'name: " + file.getName() + ", entries!=null: " + (entries != null));
                if (entries != null) {
                    for (int j = 0; j < entries.length; j++) {
                        File entry = entries[j];
                        if (entry == null) {
                            continue;
                        }
                        String entryName = entry.getName();
                        // Entries whose names start with simple_dict, version or ssd_auth_file are
                        // excluded for every share type.
                        if (entryName.startsWith("simple_dict") || entryName.startsWith("version")||entryName.startsWith("ssd_auth_file")) {
                            continue;
                        }
                        // Switching on a null shareTypeEnum throws NullPointerException. A
                        // constant without a case here adds no paths.
                        switch (shareTypeEnum) {
                            case SOURCE_BOTN:
                                //需要中英文资源
                                if (entry.isDirectory()) {
                                    File[] entryFiles = entry.listFiles();
                                    LocalLog.w(TAG, "SOURCE_BOTN。file'name: " + file.getName() + ", entryFiles!=null: " + (entryFiles != null));

                                    if (entryFiles != null) {
                                        for (int k = 0; k < entryFiles.length; k++) {
                                            File entryFile = entryFiles[k];
                                            // The contents of an entry directory are added without
                                            // descending further, so a sub-directory at this level
                                            // is added as a path in its own right.
                                            pathList.add(entryFile.getPath());
                                        }
                                    }
                                } else {
                                    pathList.add(entry.getPath());
                                }
                                break;
                            case SOURCE_CH:
                                //只需要中文资源

                                if (entryName.startsWith("eng")) {
                                    // Inside the for loop, continue skips to the next entry rather
                                    // than only leaving the switch. SOURCE_CH drops names starting
                                    // with "eng", SOURCE_EN drops names starting with "chn", and
                                    // SOURCE_BOTN keeps both.
                                    continue;
                                }

                                if (entry.isDirectory()) {
                                    File[] entryFiles = entry.listFiles();
                                    LocalLog.w(TAG, "SOURCE_CH。file'name: " + file.getName() + ", entryFiles!=null: " + (entryFiles != null));

                                    if (entryFiles != null) {
                                        for (int k = 0; k < entryFiles.length; k++) {
                                            File entryFile = entryFiles[k];
                                            pathList.add(entryFile.getPath());
                                        }
                                    }
                                } else {
                                    pathList.add(entry.getPath());
                                }
                                break;
                            case SOURCE_EN:
                                //只需要英文资源
                                if (entryName.startsWith("chn")) {
                                    continue;
                                }
                                if (entry.isDirectory()) {
                                    File[] entryFiles = entry.listFiles();
                                    LocalLog.w(TAG, "SOURCE_EN。file'name: " + file.getName() + ", entryFiles!=null" + (entryFiles != null));

                                    if (entryFiles != null) {
                                        for (int k = 0; k < entryFiles.length; k++) {
                                            File entryFile = entryFiles[k];
                                            pathList.add(entryFile.getPath());
                                        }
                                    }
                                } else {
                                    pathList.add(entry.getPath());
                                }
                                break;

                        }
                    }
                }
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes zipMD5 first and then the flag as a single byte, 1 or 0. The Parcel constructor
        // must read them back in the same order.
        dest.writeString(this.zipMD5);
        dest.writeByte(this.isSaveSuccess ? (byte) 1 : (byte) 0);
    }

    protected ZipMD5Entity(Parcel in) {
        this.zipMD5 = in.readString();
        this.isSaveSuccess = in.readByte() != 0;
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances from a Parcel.
     */
    public static final Creator<ZipMD5Entity> CREATOR = new Creator<ZipMD5Entity>() {
        @Override
        public ZipMD5Entity createFromParcel(Parcel source) {
            return new ZipMD5Entity(source);
        }

        @Override
        public ZipMD5Entity[] newArray(int size) {
            return new ZipMD5Entity[size];
        }
    };

    @Override
    public String toString() {
        // Lists all four fields, including shareType and resourceJson, which are never filled in
        // from a Parcel.
        return "ZipMD5Entity{" +
                "shareType=" + shareType +
                ", resourceJson=" + resourceJson +
                ", zipMD5='" + zipMD5 + '\'' +
                ", isSaveSuccess=" + isSaveSuccess +
                '}';
    }
}

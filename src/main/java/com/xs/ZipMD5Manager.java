/*
 * Extracts an offline resource zip, taken from assets or from a user file, into a target
 * directory, and skips the work when an earlier extraction still matches. unzipResourceFile hashes
 * the zip, then checkMD5IsSame compares that hash and each extracted file's hash with JSON kept
 * under SP_SSOUND_SDK in private SharedPreferences. On any mismatch the directory is deleted, and
 * unzipFile extracts again and records fresh hashes through saveResourceMD5. The fields zipMD5 and
 * mOffLineEnum are set by unzipResourceFile and read by the later steps, so those helpers work
 * only when called from it.
 */
package com.xs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calrifen.OffLineSourceEnum;
import com.calrifen.ZipMD5Entity;
import com.xs.utils.AiUtil;
import com.xs.utils.LocalLog;
import com.xs.utils.MD5Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class ZipMD5Manager {
    private static final String TAG = "ZipMD5Manager";

    /**
     * 保存MD5数据的文件SharePreference
     */
    public static final String SP_SSOUND_SDK = "ssound_sdk";

    /**
     * Minimum free space, compared against AiUtil.megabytesAvailable(); with less than this,
     * unzipFile fires OnUnzipError and extracts nothing.
     */
    public static final long SD_AVAILABLE_SIZE = 100;


    private static final int BUFFER_SIZE = 1024 * 8;   //8K

    /**
     * 离线资源类型
     */
    private OffLineSourceEnum mOffLineEnum;

    /**
     * 解洗出现问题的回调
     */
    private DecErrorCallback mDecErrorCallback;

    private SharedPreferences mSharedPreferences;
    private Context mContext;
    /**
     * MD5 of the current zip, computed once per unzipResourceFile call; it is both compared with
     * the recorded zip hash and saved as the new one.
     */
    private String zipMD5;

    public ZipMD5Manager(Context context) {
        mContext = context;
        // The preferences file is named after the class string, and SP_SSOUND_SDK is a key inside
        // it rather than a file name.
        mSharedPreferences = mContext.getSharedPreferences(ZipMD5Manager.class.toString(), Context.MODE_PRIVATE);
    }

    /**
     * Returns the File for targetPath in every branch, even when extraction stopped for low space
     * or an exception, so callers learn of failure only through OnUnzipError or decErrorCallback.
     * The resource stream is opened afresh for hashing and again for extraction, because each use
     * reads it to its end.
     */
    public File unzipResourceFile(String resourceAssetsFileName, String userNativeZipPath, String targetPath, OffLineSourceEnum offLineSourceEnum, DecErrorCallback decErrorCallback) {
        mOffLineEnum = offLineSourceEnum;
        File resourceFile = new File(targetPath);
        //读取保存的解洗状态信息
        ZipMD5Entity zipMD5Entity = getResourceEntity();

        //取得资源压缩包的MD5
        zipMD5 = MD5Utils.getMD5ByInputStream(getResourceInputStream(resourceAssetsFileName, userNativeZipPath));
        // Without a saved record the existing directory is not cleared before extraction, and
        // files from the zip overwrite same-named ones.
        if (zipMD5Entity.isSaveSuccess) {
            boolean checkResourceIsExist = checkMD5IsSame(resourceFile, zipMD5Entity);
            if (checkResourceIsExist) {
                LocalLog.w(TAG, "unzipResourceFile: success");
                return resourceFile;
            } else {
                // Old files go first so that entries no longer in the zip do not linger beside the
                // new ones.
                removeDirectory(resourceFile);
                unzipFile(resourceFile, getResourceInputStream(resourceAssetsFileName, userNativeZipPath), zipMD5Entity, decErrorCallback);
                LocalLog.w(TAG, "unzipResourceFile: success[2]");
                return resourceFile;
            }
        } else {
            unzipFile(resourceFile, getResourceInputStream(resourceAssetsFileName, userNativeZipPath), zipMD5Entity, decErrorCallback);
            LocalLog.w(TAG, "unzipResourceFile: first success");
            return resourceFile;
        }
    }



    private void unzipFile(File resourcePath, InputStream resourceInputStream, ZipMD5Entity zipMD5Entity, DecErrorCallback decErrorCallback) {
        // Low space returns before anything is extracted or saved, so the next call tries again.
        if (SD_AVAILABLE_SIZE > AiUtil.megabytesAvailable()) {
            if (mOnUnzipError != null) {
                mOnUnzipError.unZipError();
            }
            return;
        }
        try {
            unzip(resourceInputStream, resourcePath);
        } catch (Exception e) {
            LocalLog.w(TAG, "unzipResourceFile: failed");
            e.printStackTrace();
            if (decErrorCallback != null) {
                //TODO 区分具体异常
                decErrorCallback.decErrorCallback(e);
            }
            // Nothing is saved, so files left partly written fail the next check and are
            // extracted again.
            return;
        }
        //保存解洗后的资源md5
        saveResourceMD5(resourcePath, zipMD5Entity);
    }


    /**
     * 解压缩,这里所有的解压缩都采用的是相对路径
     * @param targetDir 解压缩到哪个文件内
     */
    private static void unzip(InputStream zipStream, File targetDir) throws IOException {
        //如果目标文件夹不存在的话，就创建该文件夹
        if(!targetDir.exists()) {
            targetDir.mkdirs();
        }

        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(zipStream, BUFFER_SIZE));
        try {
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    File dirFile = new File(targetDir, ze.getName());
                    String canonicalPath =  dirFile.getCanonicalPath();
                    // An entry is kept only if its canonical path lies under targetDir plus a
                    // separator; for example, with targetDir /data/res, "a/b" resolves to
                    // /data/res/a/b and is created, while "../x" resolves to /data/x and is only
                    // logged and skipped.
                    if(canonicalPath.startsWith(targetDir.getCanonicalPath() + File.separator)) {
                        boolean result = dirFile.mkdirs();
                        LocalLog.d(TAG, "create dir result: " + result);

                    } else {
                        LocalLog.d(TAG, "check not insecure canonicalPath" + canonicalPath);
                    }
                } else {
                    String name = ze.getName();
                    File file = new File(targetDir, name);
                    String canonicalPath = file.getCanonicalPath();
                    if (canonicalPath.startsWith(targetDir.getCanonicalPath() + File.separator)) {
                        // 建立父目录

                        File parentdir = file.getParentFile();
                        // Parents are created here too, because a zip need not list directory
                        // entries before the files inside them.
                        if (parentdir != null && !parentdir.exists()) {
                            parentdir.mkdirs();
                        }

                        // 写文件
                        byte[] buf = new byte[BUFFER_SIZE];
                        OutputStream bos = new FileOutputStream(file);
                        try {
                            int pos;
                            // read returns -1 at the end of the current entry, not of the whole
                            // zip, so this loop copies one file in chunks of up to 8 KB.
                            while ((pos = zis.read(buf, 0, BUFFER_SIZE)) > 0) {
                                bos.write(buf, 0, pos);
                            }
                            bos.flush();
                        } finally {
                            bos.close();
                        }
                        LocalLog.d(TAG, "current child file is: " + name);
                    } else {
                        LocalLog.d(TAG, "check not insecure canonicalPath" + canonicalPath);
                    }
                }
            }
            zipStream.close();
        } finally {
            // This closes the caller's stream as well, also on failure, so it cannot be reused
            // after unzip.
            zis.close();
        }
    }


    /**
     * 保存解洗资源信息
     *
     * @param externalFilesDir 用于计算resource path
     */
    private void saveResourceMD5(File externalFilesDir, ZipMD5Entity entity) {
        // Only the paths ZipMD5Entity lists for the resource type are hashed; other extracted
        // files are not recorded or checked later.
        List<String> resourcePathList = ZipMD5Entity.addResourcePathList(externalFilesDir, mOffLineEnum);
        JSONObject shareJson = new JSONObject();
        for (int i = 0; i < resourcePathList.size(); i++) {
            //判断savefile是否存在
            File file = new File(resourcePathList.get(i));
            LocalLog.w(TAG, "file'name : " + file.getName() + "   file.exists: " + file.exists());
            // Listed files that are missing after extraction are skipped and leave no hash entry.
            if (file.exists()) {
                try {
                    // Each file hash is upper-cased and stored together with the zip hash, keyed
                    // by file name, through the shared JSON object.
                    entity.saveMD5(shareJson, mSharedPreferences, file.getName(), getMd5ByFileToUpperCase(file), zipMD5);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Upper-casing keeps one letter case for the comparison in checkMD5IsSame.
     */
    private static String getMd5ByFileToUpperCase(File file) throws FileNotFoundException {
        return MD5Utils.getFileMD5(file).toUpperCase();
    }

    /**
     * 解洗失败的回调
     */
    private OnUnzipError mOnUnzipError;

    public void setOnUzipErrorListener(OnUnzipError onUzipErrorListener) {
        mOnUnzipError = onUzipErrorListener;
    }

    public interface OnUnzipError {
        void unZipError();
    }


    public interface DecErrorCallback {
        void decErrorCallback(Exception e);
    }

    private void setDecErrorCallback(DecErrorCallback decErrorCallback) {
        mDecErrorCallback = decErrorCallback;
    }

    private void decErrorCallback(Exception e) {
        if (mDecErrorCallback != null) {
            mDecErrorCallback.decErrorCallback(e);
        }
    }

    @NonNull
    private ZipMD5Entity getResourceEntity() {
        // An empty string is what reaches ZipMD5Entity when nothing has been saved yet.
        return new ZipMD5Entity(mSharedPreferences.getString(SP_SSOUND_SDK, ""));
    }

    /**
     * Returns null if opening throws IOException. A missing or non-file user path is only logged;
     * the FileInputStream then throws, which also ends in null.
     */
    private InputStream getResourceInputStream(String resourceAssetsFileName, String userNativeZipPath) {
        InputStream is = null;
        try {
            //未指定用户资源路径时从assets读取
            if (TextUtils.isEmpty(userNativeZipPath)) {
                is = mContext.getAssets().open(resourceAssetsFileName);
            } else {
                File zipFile = new File(userNativeZipPath);
                if (!zipFile.exists()) {
                    LocalLog.e(TAG, "NativeZipPath is not exists, " + userNativeZipPath);
                }
                if (!zipFile.isFile()) {
                    LocalLog.e(TAG, "NativeZipPath is not a file, " + userNativeZipPath);
                }
                is = new FileInputStream(zipFile);
            }
        } catch (IOException e) {
            LocalLog.e(TAG, e.toString());
            e.printStackTrace();
        }
        return is;
    }

    private boolean checkMD5IsSame(File resourcePath, ZipMD5Entity zipMD5Entity) {
        LocalLog.d(TAG, "before zip md5: " + zipMD5Entity.zipMD5 + "     current zip md5: " + zipMD5);
        // TextUtils.equals treats two nulls as equal and treats null against a string as
        // different.
        if (!TextUtils.equals(zipMD5, zipMD5Entity.zipMD5)) {
            LocalLog.w(TAG, "Offline resources'MD5 don't equal, checkResourceIsExist : false");
            return false;
        }

        List<String> resourcePathList = ZipMD5Entity.addResourcePathList(resourcePath, mOffLineEnum);
        // The number of expected files must equal the number of saved entries, so a file added to
        // or dropped from the list forces re-extraction.
        if (resourcePathList.size() != zipMD5Entity.getJSONLength(mSharedPreferences.getString(SP_SSOUND_SDK, ""))) {
            LocalLog.w(TAG, "Offline resources'num don't match, checkResourceIsExist : false");
            return false;
        }

        for (int i = 0; i < resourcePathList.size(); i++) {
            File file = new File(resourcePathList.get(i));
            LocalLog.d(TAG, "file'name: " + file.getName());
            if (file.exists()) {
                try {
                    String savedMD5 = zipMD5Entity.loadMD5(mSharedPreferences.getString(SP_SSOUND_SDK, ""), file.getName());
                    String fileMd5 = getMd5ByFileToUpperCase(file);
                    if (!savedMD5.equals(fileMd5)) {
                        return false;
                    }
                } catch (FileNotFoundException e) {
                    // A FileNotFoundException while hashing is only logged, and that file does not
                    // cause a false result.
                    e.printStackTrace();
                }
            } else {
                // Any listed file that is missing fails the check at once.
                LocalLog.d(TAG, "checkResourceIsExist : false");
                return false;
            }
        }
        LocalLog.d(TAG, "checkResourceIsExist : true");
        return true;
    }







    /**
     * Deletes a directory tree depth-first, renaming each entry to its path plus the current
     * millisecond time before deleting it; a path that is not a directory is left untouched. A
     * null entry in the listing stops the walk and leaves the rest in place, including the
     * directory itself.
     */
    private static void removeDirectory(File file){
        if (!file.isDirectory()) {
        } else {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                File value = files[i];
                if(value == null){
                    return;
                }
                if (value.isDirectory()) {
                    removeDirectory(value);
                }
                File to = new File(value.getAbsolutePath() + System.currentTimeMillis());
                value.renameTo(to);
                to.delete();
            }
            File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(to);
            to.delete();
        }
    }


    /**
     * Prefers the app's external files directory and falls back to internal storage when the
     * external one is null or does not exist.
     */
    private static File externalFilesDir(Context c) {
        File f = c.getExternalFilesDir(null);

        if (f == null || !f.exists()) {
            f = c.getFilesDir();
        }
        return f;
    }
}

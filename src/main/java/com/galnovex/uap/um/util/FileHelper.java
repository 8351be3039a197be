/*
 * Static file-system helpers that create, delete, rename, copy, move, read and write files named
 * by a directory path plus a file name, and check free external storage. Most methods build the
 * target as path + File.separator + name and report outcomes through Log.i; the write, read and
 * copy helpers also return a success flag, null or a byte array. Path-taking methods store their
 * arguments in the static fields mPath, mName, mWriteStr or mReName, so those fields hold only the
 * latest call's values from any thread. umMoveFileTo chains copyFile and then umDeleteFile.
 * mContext is set only by the constructor, and umDelFile needs it for a Toast, so an instance must
 * be built before that method is called.
 */
package com.galnovex.uap.um.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.galnovex.uap.um.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class FileHelper {

    /**
     * 文件读取模式
     * 
     */
    public enum UMFileReaderModle {
        /**
         * 0,正常读写
         */
        UMFileReading(0),
        /**
         * 1,正在更新
         */
        UMFileUpdating(1);
        private final int value;

        private UMFileReaderModle(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Read only by umCreateFile: while true, a listed entry whose path ends with the name leads to
     * another createNewFile call instead of an early return.
     */
    private static boolean isHide = true;

    private static String mName;

    private static String mPath;

    private static String mWriteStr;

    private static String mReName;

    /**
     * Static, so the context from the most recently constructed instance is shared by every static
     * caller.
     */
    private static Context mContext;

    public FileHelper(Context context) {
        mContext = context;
    }

    /**
     * 创建指定的目录
     */
    public static void umCreateDir(String path) {

        mPath = path;

        File fileDir = new File(mPath);
        // mkdirs also creates missing parents, for example all of a/b/c when only a exists.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        } else {
            Log.i("tag", "指定目录已存在！");
        }
    }

    /**
     * 创建文件
     */
    public static void umCreateFile(String path, String name) {

        mPath = path;
        mName = name;
        File fileDir = new File(mPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // With path "/sdcard/x" and name "a.txt" this gives "/sdcard/x/a.txt".
        String filePath = mPath + File.separator + mName;
        File file = new File(filePath);
        File[] files = fileDir.listFiles();
        // Matching uses endsWith on the full path string, so name "a.txt" also matches an entry
        // "data.txt"; the null check covers listFiles returning null when the directory cannot be
        // listed.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].toString().endsWith(mName)) {
                if (!isHide) {
                    Log.i("tag", "文件未成功建立……");
                    return;
                } else {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            // createNewFile returns false without throwing when the file already exists, so an
            // existing file is left untouched and the success message is still logged.
            file.createNewFile();
            Log.i("tag", "创建成功！");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定文件
     */
    public static void umDeleteFile(String path, String name) {

        mPath = path;
        mName = name;

        File fileDir = new File(mPath);

        // Returns silently when the path is missing or is a plain file.
        if (!fileDir.isDirectory()) {
            return;
        }

        File[] files = fileDir.listFiles();

        for (int i = 0; i < files.length; i++) {
            // Only the file whose name equals the given name is deleted; the method returns
            // after that one attempt.
            if (files[i].getName().equals(mName)) {
                if (files[i].delete()) {
                    Log.i("tag", "成功删除！" + mName);
                } else {
                    Log.i("tag", mName + "删除失败！");
                }
                return;
            }
        }
        // Reached only when no entry name matched exactly.
        Log.i("tag", mName + "不存在，删除失败！");
    }

    /**
     * Deletes the given path directly; when nothing exists there, a long Toast is shown using the
     * context saved by the constructor. The delete result is discarded.
     */
    public static void umDelFile(String filePath) {
        mPath = filePath;
        File file = new File(mPath);
        if (!file.exists()) {
            Toast.makeText(mContext, "not exist", Toast.LENGTH_LONG).show();
            return;
        } else {
            file.delete();
        }
    }

    /**
     * 删除整个指定目录(目录里面的内容也删除)
     */
    public static void umDeleteDir(String path) {

        mPath = path;
        File dir = new File(mPath);

        // Only directories go on to be emptied and removed.
        if (!dir.exists() || dir.isFile()) {
            Log.i("tag", "不存在" + mPath + "目录，删除失败！");
            return;
        }

        // Files are deleted and subdirectories recursed into first, because File.delete removes a
        // directory only once it is empty; the directory itself is removed after the loop.
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                umDeleteDir(file.toString());
            }
        }

        dir.delete();
        Log.i("tag", "该目录成功删除！");
    }

    /**
     * 写入文件
     * 
     * 使用FileOutputStream(SDK_INT > 9)
     */
    public static boolean writeToFile(String fullFileName, boolean append, byte[] b) {
        boolean success = false;
        File file = new File(fullFileName);
        // Makes missing parent directories and an empty file first; its boolean result is not
        // checked.
        createParentDir(file);
        // Writing happens only when SDK_INT is above 9; on older levels the method returns false,
        // though the empty file has already been created.
        if (Build.VERSION.SDK_INT > 9) {
            try {
                // append true adds the bytes at the end; false truncates and overwrites.
                FileOutputStream out = new FileOutputStream(fullFileName, append);
                out.write(b);
                out.flush();
                out.close();
                success = true;
                Log.i("tag", "写入文件成功！");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Returns false only if createNewFile throws, and true when the file already existed or was
     * created.
     */
    private static boolean createParentDir(File file) {
        if (!file.exists()) {
            try {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 写数据到指定文件中(FileOutputStream)，返回是否写入成功
     */
    public static boolean umWriteFile(String path, String name, String write) {

        mPath = path;
        mName = name;
        mWriteStr = write;

        File fileDir = new File(mPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String filePath = mPath + File.separator + mName;
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Opened without append, so existing content is replaced; getBytes uses the platform
            // default charset, while umReadFile decodes as UTF-8.
            FileOutputStream out = new FileOutputStream(filePath);
            out.write(mWriteStr.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Log.i("tag", "写入文件成功！");
        return true;
    }

    /**
     * 写数据到指定文件中(FileOutputStream)，返回是否写入成功
     */
    public static boolean umWriteFile(String path, String name, byte[] writes) {

        mPath = path;
        mName = name;

        File fileDir = new File(mPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String filePath = mPath + File.separator + mName;
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {

            }
        }
        try {
            // Same overwrite behavior as the String overload, but failures are swallowed without a
            // stack trace and any open or write failure returns false.
            FileOutputStream out = new FileOutputStream(filePath);
            out.write(writes);
            out.close();
        } catch (Exception e) {
            return false;
        }
        Log.i("tag", "写入文件成功！");
        return true;
    }

    /**
     * 读取文件
     * 
     * @param fullFileName
     */
    public static byte[] readFromFile(String fullFileName) {
        File file = new File(fullFileName);
        if (file.isDirectory() || !file.exists()) {
            Log.i("tag", "读取文件失败，找不到指定文件！");
            return null;
        }
        byte[] buffer = null;
        try {
            FileInputStream in = new FileInputStream(fullFileName);
            // The buffer is sized by available() and filled by one read call; an existing empty
            // file yields a zero-length array rather than null.
            int length = in.available();
            buffer = new byte[length];
            in.read(buffer);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return buffer;
    }

    /**
     * 从指定文件读取数据
     * 
     */
    public static String umReadFile(String path, String name) {

        mPath = path;
        mName = name;

        File fileDir = new File(mPath);

        // Null is returned for a missing directory, a plain file given as path, a missing or
        // directory target, and any read failure.
        if (!fileDir.exists() || fileDir.isFile()) {
            Log.i("tag", "读取文件失败，文件目录不存在！");
            return null;
        }

        String filePath = mPath + File.separator + mName;
        File file = new File(filePath);
        // 如果文件不存在
        if (file.isDirectory() || !file.exists()) {
            Log.i("tag", "读取文件失败，找不到指定文件！");
            return null;
        }

        String vRes = null;

        // 打开文件
        try {
            FileInputStream out = new FileInputStream(filePath);
            byte[] buffer = new byte[out.available()];
            out.read(buffer);

            // Decodes with EncodingUtils from the Apache HTTP library.
            vRes = EncodingUtils.getString(buffer, "UTF-8");
            out.close();
        } catch (Exception e) {
            return null;
        }

        return vRes;
    };

    /**
     * 重命名指定文件
     */
    public static void umRenameFile(String path, String oldName, String newName) {
        mPath = path;
        mName = oldName;
        mReName = newName;
        File fileDir = new File(mPath);
        if (!fileDir.exists()) {
            Log.i("tag", "指定路径" + mPath + "查找不到！");
            return;
        } else {
            String oldPath = mPath + File.separator + mName;
            String newPath = mPath + File.separator + mReName;
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            if (oldFile.exists()) {
                // renameTo's boolean result is discarded, so the message is logged whenever the
                // old file exists.
                oldFile.renameTo(newFile);
                Log.i("tag", mName + "已修改为" + mReName + "！");
                return;
            } else {
                Log.i("tag", mName + "不存在！");
                return;
            }
        }
    }

    /**
     * 复制单个文件
     * 
     * @param srcPath 源文件(srcDir + filename)
     * @param destPath 复制后路径(destDir + filename)
     */
    public static void umCopyFileTo(String srcPath, String destPath) {
        // The boolean from copyFile is dropped, so callers get no result.
        copyFile(srcPath, destPath);
    }

    private static boolean copyFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        // A missing src is not checked here; FileInputStream then throws FileNotFoundException,
        // caught below. FileOutputStream creates or truncates dest.
        if (src.isDirectory() || dest.isDirectory()) {
            Log.i("tag", "拷贝失败");
            return false;
        } else {
            try {
                FileInputStream is = new FileInputStream(src);
                FileOutputStream os = new FileOutputStream(dest);
                int i = 0;
                // Copies in 1024-byte chunks, writing only the count each read returned; a
                // 2500-byte file goes across as 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                while ((i = is.read(buffer)) != -1) {
                    os.write(buffer, 0, i);
                }
                os.flush();
                os.close();
                is.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.i("tag", "拷贝失败");
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("tag", "拷贝失败");
                return false;
            }
        }
        // Reached only when the copy completed.
        Log.i("tag", "拷贝成功！");
        return true;
    }

    /**
     * 移动文件到指定目录
     * 
     * @param srcDir 要移动的文件目录
     * @param fileName 文件名
     * @param destDir 新的文件目录
     */
    public static void umMoveFileTo(String srcDir, String fileName, String destDir) {
        File fDir = new File(srcDir);
        File sDir = new File(destDir);
        // Both directories must already exist.
        if (!fDir.isDirectory() || !sDir.isDirectory()) {
            Log.i("tag", "移动文件失败！");
        } else {
            String fPath = srcDir + File.separator + fileName;
            File tmp = new File(fPath);
            if (tmp.exists()) {
                String sPath = destDir + File.separator + fileName;
                File sFile = new File(sPath);
                try {
                    // The destination is created empty ahead of copyFile, whose FileOutputStream
                    // would also create it.
                    sFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!copyFile(fPath, sPath)) {
                    Log.i("tag", "移动文件失败！");
                    return;
                }
                // The source is removed by name inside srcDir, as umDeleteFile does.
                umDeleteFile(srcDir, fileName);
                Log.i("tag", "移动成功！");
            } else {
                Log.i("tag", "移动文件失败，" + fileName + "不存在！");
            }
        }
    }

    /**
     * 
     * @param neededSpace 单位:M
     */
    public static boolean isAvaiableSpace(int neededSpace) {
        boolean ishasSpace = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdcard = Environment.getExternalStorageDirectory().getPath();
            StatFs statFs = new StatFs(sdcard);
            long blockSize = statFs.getBlockSize();

            // Free bytes are available blocks times block size, truncated to whole megabytes; 3000
            // blocks of 4096 bytes are 12288000 bytes, which gives 11.
            long availableSpare = (statFs.getAvailableBlocks() * blockSize) / (1024 * 1024);
            Log.d("剩余空间", "availableSpare = " + availableSpare);
            // Strictly greater, so needing 11 with 11 available returns false; storage that is not
            // mounted also returns false.
            if (availableSpare > neededSpace) {
                ishasSpace = true;
            }
        }
        return ishasSpace;
    }
}

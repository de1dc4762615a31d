/*
 * Copies a single file or a whole directory tree out of the app's assets into a filesystem
 * directory. copyFilesFromAssets strips trailing separators from both paths and creates the target
 * directory. It then recurses into every entry whose asset listing is non-empty. Every other entry
 * is streamed to disk by readInputStream, which writes only files that do not exist yet.
 */
package com.fenmevo.sdk.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsCopyToSDcard {
    private static final String SEPARATOR = File.separator;

    /*
     * 将assets文件复制到SDCard
     * 通过递归，对源文件的所有文件进行读写操作
     */
    public static boolean copyFilesFromAssets(Context context, String oldPath, String newPath) {

        //如果目标路径为空，直接返回false.
        if (TextUtils.isEmpty(newPath)) {
            return false;
        }

        //如果目标路径以 / 结尾，则移除以 / 结尾
        if (newPath.endsWith(SEPARATOR)) {
            newPath = newPath.substring(0, newPath.length() - 1);
        }

        //如果有子目录再进入子目录，否则读取assets里面的文件
        if (TextUtils.isEmpty(oldPath) || oldPath.equals(SEPARATOR)) {
            oldPath = "";
        } else if (oldPath.endsWith(SEPARATOR)) {
            oldPath = oldPath.substring(0, oldPath.length() - 1);
        }
        // An empty or "/" source path was turned into "" above, which lists the assets root.
        AssetManager assets = context.getAssets();
        try {
            File file = new File(newPath);

            if (!file.exists()) {
                file.mkdirs();
            }

            // An asset path with a non-empty listing is treated as a directory; a file, or an
            // empty folder, lists nothing and is opened as a file.
            String[] fileNameList = assets.list(oldPath);
            if (fileNameList.length > 0) {
                for (String fileName : fileNameList) {
                    String filePath = fileName;
                    if (!TextUtils.isEmpty(oldPath)) {
                        filePath = oldPath + SEPARATOR + fileName;
                    }
                    String[] list = assets.list(filePath);
                    if (!TextUtils.isEmpty(filePath) && list.length > 0) {
                        copyFilesFromAssets(context, filePath, newPath + SEPARATOR + fileName);
                    } else {
                        InputStream inputStream = assets.open(filePath);
                        readInputStream(newPath + SEPARATOR + fileName, inputStream);
                    }
                }
                // Returns true once the loop finishes, even if readInputStream skipped some files
                // or failed on them.
                return true;
            } else {
                // A single asset file is written inside newPath under its own name: "certs/a.pem"
                // becomes newPath + "/a.pem". If the root lists nothing, opening "" throws and the
                // method returns false.
                InputStream inputStream = assets.open(oldPath);
                String substring = SEPARATOR + oldPath;
                if (oldPath.contains(SEPARATOR)) {
                    substring = oldPath.substring(oldPath.lastIndexOf(SEPARATOR), oldPath.length());
                }
                boolean b = readInputStream(newPath + substring, inputStream);
                if (b) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes the stream only when storageFile does not exist yet, and returns true in that case.
     * An existing file is left untouched and false is returned. The input stream is closed on
     * every path, so the caller cannot reuse it. An IOException partway through leaves a partly
     * written file behind.
     */
    public static boolean readInputStream(String storageFile, InputStream inputStream) {
        File file = new File(storageFile);
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                // 1.建立通道对象
                fos = new FileOutputStream(file);
                // 2.定义存储空间
                byte[] buffer = new byte[1024];
                // 3.开始读文件
                int lenght = 0;
                while ((lenght = inputStream.read(buffer)) != -1) {// 循环从输入流读取
                    // buffer字节
                    fos.write(buffer, 0, lenght);// 将读取的输入流写入到输出流
                }
                fos.flush();
                // 4.关闭流
                fos.close();
                inputStream.close();
                return true;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}

/*
 * Copies the app's bundled assets tree into a directory on the file system by walking AssetManager
 * listings recursively. An asset path that lists children is treated as a directory and recreated
 * with mkdirs. A path that lists nothing is opened and streamed to the matching file in 1024-byte
 * chunks. Failures are printed and swallowed, so a partly copied tree can remain.
 */
package com.evmeto.musicnotation.buss.musiclib;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopyer {
    private static String TAG = "AssetCopyer";

    /**
     * Starts from the empty asset path, which AssetManager lists as the assets root.
     */
    public static void copyAllAssets(Context context,String dstDir) {
        copyAssetsToDst(context,"", dstDir);
    }

    private static void copyAssetsToDst(Context context,String srcPath, String dstPath) {
        try {
            String[] fileNames = context.getAssets().list(srcPath);//获取assets目录下的所有文件及目录名
            // An empty listing is taken to mean a file, so an empty asset directory is not
            // recreated here but opened as a file.
            if (fileNames.length > 0) {//如果是目录
                File file = new File(dstPath);
                file.mkdirs();//创建目标文件夹
                for (String fileName : fileNames) {
                    // At the root the child name is used alone, so built asset paths never begin
                    // with a slash.
                    if(srcPath != ""){
                        copyAssetsToDst(context,srcPath + "/" + fileName, dstPath+"/" + fileName);
                    }else{//srcPath为""
                        copyAssetsToDst(context,fileName, dstPath+ "/" + fileName);
                    }
                }

            } else {//如果是文件
                InputStream is = context.getAssets().open(srcPath);
                try {
                    // Opening the output replaces any existing file at dstPath; the nested finally
                    // blocks close both streams even when a read or write throws.
                    FileOutputStream fos = new FileOutputStream(new File(dstPath));
                    try {
                        byte[] buffer = new byte[1024];
                        int byteCount=0;
                        while((byteCount=is.read(buffer))!=-1) {//循环从输入流读取 buffer字节
                            fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                        }
                        fos.flush();//刷新缓冲区
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
            // An error ends only the current branch of the walk; the caller's loop goes on copying
            // the remaining sibling entries.
            e.printStackTrace();
        }
    }
}

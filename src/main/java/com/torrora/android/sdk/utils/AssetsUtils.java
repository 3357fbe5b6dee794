/*
 * Reads a text file from the app's assets. The charset is guessed from the file's first two bytes,
 * and then the file is reopened and read line by line, keeping at most 200 lines joined by
 * newlines. Read errors are logged, and the method returns whatever text was read before the
 * failure, which may be empty.
 */
package com.torrora.android.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读取assets工具类
 */
public class AssetsUtils {

    public static String readAssetFile(Context context, String fileName) {
        StringBuffer stringBuffer = new StringBuffer();
        AssetManager assets = context.getAssets();
        InputStream is = null;

        try {
            // 识别编码
            String charsetName = detectEncoding(assets.open(fileName));
            is = assets.open(fileName);

            // The asset is opened twice because detectEncoding reads the first two bytes and
            // closes the stream it is given.
            InputStreamReader isr = new InputStreamReader(is, charsetName);

            String line;
            //每个文本的返回默认指定为200行,且如果是1行以上需要换行
            int defaultLine = 200;

            BufferedReader br = new BufferedReader(isr);
            line = br.readLine();

            int i = 0;
            while (line != null) {
                i++;
                // A newline goes before every line after the first, so the result has no trailing
                // newline and all line endings become \n.
                if (i >= 2) {
                    stringBuffer.append("\n");
                }
                stringBuffer.append(line);

                line = br.readLine();
                if (i == defaultLine) {
                    break;
                }
            }
        } catch (IOException e) {
            Log.w("GetAssetsUtils", "ioException not config " + e.getMessage());
        } finally {
            // 关闭输入流（读取器不占用其他资源）
            closeQuietly(is);
        }

        return stringBuffer.toString();
    }

    /**
     * 根据文件头两个字节识别编码格式，识别后关闭输入流
     */
    public static String detectEncoding(InputStream input) {
        String code;
        try {
            //inputStream->bufferStream:
            BufferedInputStream bis = new BufferedInputStream(input);
            // GBK is the fallback for any two-byte prefix not listed below.
            code = "GBK";
            // The two reads are combined big-endian into one value: bytes 0xFE then 0xFF give
            // 0xFE00 + 0xFF = 0xFEFF. At end of stream read returns -1, so an empty file gives (-1
            // << 8) + -1 = -257, which matches no case and keeps GBK.
            int code_value = (bis.read() << 8) + bis.read();
            switch (code_value){
                case 0xfffe:
                    code="Unicode";
                    break;
                case 0xfeff:
                    code="UTF-16BE";
                    break;
                case 0xefbb:
                    code="UTF-8";
                    break;
            }
        } catch (IOException e) {
            Log.e("GetAssetsUtils", e.getMessage());
            return "";
        } finally {
            // The stream passed in is closed on every path, so callers cannot reuse it.
            closeQuietly(input);
        }
        return code;
    }

    /**
     * Close errors are only logged, so they never replace the result or an earlier exception.
     */
    private static void closeQuietly(InputStream input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            Log.w("GetAssetsUtils", "close failed " + e.getMessage());
        }
    }


}

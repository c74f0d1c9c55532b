/*
 * Shrinks images before upload. An image is decoded with a sample size worked out from its bounds,
 * written as JPEG, and the result is posted with HttpClient. compressAndUploadImage falls back to
 * the untouched source file whenever compressing yields no file.
 */
package com.norlafen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.norlafen.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	/**
	 * 压缩并保存图片
	 */
    public static File compressAndSaveImage(String filePath, String savePath, int reqWidth, int reqHeight, int quality) throws IOException {
    	// The target file is only created once decoding has succeeded, so a null return leaves
    	// nothing on disk.
    	File tmp = new File(savePath);
    	Bitmap bm = decodeSampleBitmapFromFile(filePath, reqWidth, reqHeight);
    	if (bm == null) {
    		return null;
    	}
    	FileOutputStream fos = new FileOutputStream(tmp);
    	// quality is the JPEG quality from 0 to 100, and the stream is closed only after compress
    	// returns.
    	bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
    	fos.close();
    	return tmp;
    }
    
    public static File saveBitmap(String savePath, Bitmap bm) throws IOException {
    	File tmp = new File(savePath);
    	FileOutputStream fos = new FileOutputStream(tmp);
    	// Quality is fixed at 90, unlike compressAndSaveImage, which takes it from the caller.
    	bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
    	fos.close();
    	return tmp;
    }
    
    /**
     * 从文件中得到采样后的bitmap
     */
    public static Bitmap decodeSampleBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight without allocating
        // pixels. The second pass decodes with the computed inSampleSize and returns null if the
        // file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 计算缩放比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // The ratios use integer division, so fractions drop before rounding. The smaller ratio
        // wins, so neither side is sampled below its target. Example: 4000x3000 with 768x1280
        // gives 5 and 2, so the result is 2. A result of 0 is treated by the decoder like 1.
        if (width > reqWidth || height > reqHeight) {
            int widthRatio = Math.round(width / reqWidth);
            int heightRatio = Math.round(height / reqHeight);
            inSampleSize = widthRatio > heightRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }
    
    /**
     * Compresses to a timestamp-named JPEG in the image dir (768x1280, quality 60). If the image
     * cannot be decoded or that file cannot be written, the original file is uploaded instead.
     */
    public static void compressAndUploadImage(final Context c,final String uploadUrl, final String imagePath, RequestCallBack<String> callback) {
    	RequestParams params = new RequestParams();
    	File compressFile = null;
    	File tmp = new File(FilePathUtils.getImageDir(c), System.currentTimeMillis() + ".jpg");
        try {
			File f = compressAndSaveImage(imagePath, tmp.getAbsolutePath(), 768, 1280, 60);
			if (f != null) {
				compressFile = f;
			} else {
				compressFile = new File(imagePath);
			}
		} catch (IOException e) {
			e.printStackTrace();
			compressFile = new File(imagePath);
		}
		
		// The server receives the name of whichever file is sent, so a fallback upload keeps the
		// source file's name and extension.
		params.addBodyParameter("fileName", compressFile.getName());
		params.addBodyParameter("fj_file", compressFile);
		Log.d("imageUtils", "upload img = " + uploadUrl);
		// The caller's callback is passed through unchanged to receive the response.
		HttpClient.getInstance().post(uploadUrl, params, callback);
    }
}

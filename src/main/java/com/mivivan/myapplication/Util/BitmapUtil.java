/*
 * Downloads an image over HTTP and decodes it into a Bitmap. invoke runs getBitmap on a newly
 * created thread pool and blocks its caller until the download ends, giving null on failure.
 * getBitmap does the actual work and can also be called directly.
 */
package com.mivivan.myapplication.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BitmapUtil {
    public static Bitmap invoke(final String imageUrl){
        ExecutorService executor = Executors.newFixedThreadPool(10);
        // shutdown below does not cancel this task, which still runs to completion.
        Future<Bitmap> future = executor.submit(() -> getBitmap(imageUrl));
        // 任务提交后关闭线程池，避免每次调用都遗留线程
        executor.shutdown();

        // The first future.get() blocks the calling thread until getBitmap returns. The second
        // get() returns the same computed Bitmap without downloading again.
        try {
            GWLogUtil.i("BitmapUtil, invoke. result : "+ future.get());
            return future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only when the wait was interrupted or the task threw, because getBitmap already
        // turns its own exceptions into null.
        return null;
    }
    /**
     * 根据图片的url路径获得Bitmap对象
     */
    public static Bitmap getBitmap(final String imageUrl) {
        // Returns null for any response other than 200, for a stream the decoder cannot read, or
        // for any exception. Connecting and each read time out after 5 seconds.
        URL url;
        GWLogUtil.i("BitmapUtil get bitmap. imageUrl : "+ imageUrl);
        HttpURLConnection conn = null;
        try {
            url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.connect();
            int responseCode = conn.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                GWLogUtil.i("BitmapUtil get bitmap. bitmap : "+ bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            GWLogUtil.i("BitmapUtil get bitmap failed. error : "+e + ", message: "+ e.getMessage());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

}

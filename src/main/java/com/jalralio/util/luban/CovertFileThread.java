/*
 * Base64-encodes a list of files on a bounded thread pool, from a background thread, and hands the
 * results to a JsChannelCallback as a JSON array of data:image URIs. run calls convertFile, which
 * blocks on a CountDownLatch until every path is accounted for. FileParcetoJson then sorts the
 * collected FileParcel items back into input order. Workers share one LinkedBlockingQueue and the
 * latch; any exception in run is printed and the callback is not called.
 */
package com.jalralio.util.luban;

import android.text.TextUtils;
import android.util.Base64;

import com.blankj.utilcode.util.CloseUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Description: 将图片文件转为base64
 */

public class CovertFileThread extends Thread {
    private JsChannelCallback mJsChannelCallback;
    private String[] paths;

    public CovertFileThread(JsChannelCallback mJsChannelCallback, String[] paths) {
        this.mJsChannelCallback = mJsChannelCallback;
        this.paths = paths;
    }

    @Override
    public void run() {
        try {
            Collection<FileParcel> fileParcels = convertFile(paths);
            JSONArray uploadImageJson = FileParcetoJson(fileParcels);
            // The callback receives null when nothing was encoded, for example when every path is
            // empty or missing.
            if(mJsChannelCallback != null){
                mJsChannelCallback.call(uploadImageJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONArray FileParcetoJson(Collection<FileParcel> params) throws JSONException {
        if (params == null || params.size() == 0) {return null;}
        // 各线程完成顺序不定, 按 id 还原输入顺序
        List<FileParcel> ordered = new ArrayList<> (params);
        // Ids follow input order among non-empty paths, so sorting restores that order; empty or
        // failed paths leave gaps without shifting the others.
        Collections.sort (ordered, (a, b) -> a.getId () - b.getId ());
        Iterator<FileParcel> iterator = ordered.iterator ();
        JSONArray jsonArray = new JSONArray();
        while (iterator.hasNext ()) {
            FileParcel next = iterator.next ();
            // The subtype is the text after the last dot of the absolute path, so /sdcard/a.png
            // gives data:image/png;base64,...; a path with no dot uses the whole path, since
            // lastIndexOf returns -1.
            jsonArray.put ("data:image/"
                    + next.getContentPath ().substring (next.getContentPath ().lastIndexOf (".") + 1)
                    + ";base64,"
                    + next.getFileBase64 ());
        }
        return jsonArray;
    }

    /**
     * 多线程的转base64字符串；
     *
     * @param paths 转换的文件路径
     * @return 包含id和路径以及base64字符串的javabean
     */
    private Queue<FileParcel> convertFile(String[] paths) throws Exception {

        if (paths == null || paths.length == 0) {
            return null;
        }

        int cpuNum = Runtime.getRuntime ().availableProcessors ();
        //当前核数+1的线程数
        ExecutorService es = Executors.newFixedThreadPool (paths.length > (cpuNum + 1) ? (cpuNum + 1) : paths.length);
        //阻塞队列
        LinkedBlockingQueue<FileParcel> queue = new LinkedBlockingQueue<> ();
        //计数器
        CountDownLatch countDownLatch = new CountDownLatch (paths.length);
        // The latch starts at paths.length and each path counts down exactly once, either here for
        // an empty name or in a worker's finally block, so await returns only when all are done.
        // id starts at 1 and advances only for submitted paths.
        for (int i = 0, id = 1; i < paths.length; i++) {
            String fileName = paths[i];

            if (TextUtils.isEmpty (fileName)) {
                countDownLatch.countDown ();
                continue;
            }
            es.execute (new EncodeFileRunnable (fileName, queue, countDownLatch, id));
            id++;
        }
        //阻塞
        countDownLatch.await ();
        //关闭线程池
        if (!es.isShutdown ())
            es.shutdownNow ();
        // Each worker offers before counting down, so after await the queue is complete: it holds
        // the files that existed and encoded without error, in completion order.
        return queue;
    }

    /**
     * 文件解析的线程
     */
    private static class EncodeFileRunnable implements Runnable {
        private String filePath;
        private Queue<FileParcel> mQueue;
        private CountDownLatch mCountDownLatch;

        private int id;

        public EncodeFileRunnable(String filePath, Queue<FileParcel> queue,
                                  CountDownLatch countDownLatch, int id) {
            this.filePath = filePath;
            this.mQueue = queue;
            this.mCountDownLatch = countDownLatch;
            this.id = id;
        }

        @Override
        public void run() {
            FileInputStream fileInputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                File file = new File (filePath);
                // A missing file adds nothing to the queue, but the finally block still counts the
                // latch down.
                if (!file.exists ()) {
                    return;
                }
                fileInputStream = new FileInputStream (file);
                byteArrayOutputStream = new ByteArrayOutputStream ();
                byte[] bytes = new byte[1024];
                int input = -1;
                while ((input = fileInputStream.read (bytes, 0, bytes.length)) != -1)
                    byteArrayOutputStream.write (bytes, 0, input);
                mQueue.offer (new FileParcel (id, file.getAbsolutePath (),
                        Base64.encodeToString (byteArrayOutputStream.toByteArray (), Base64.NO_WRAP)));
            } catch (Exception e) {
                e.printStackTrace ();
            } finally {
                CloseUtils.closeIO (fileInputStream, byteArrayOutputStream);
                //计数器减一
                mCountDownLatch.countDown ();
            }
        }
    }

    /**
     * js通道回调
     */
    public interface JsChannelCallback {
        /**
         * 返回传输给js的参数
         *
         * @param jsBridgeData 参数
         */
        void call(JSONArray jsBridgeData);
    }
}

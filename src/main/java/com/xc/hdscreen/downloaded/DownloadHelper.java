/*
 * Tracks downloads queued with the system DownloadManager and posts their state through EventBus.
 * startDownloading enqueues a request and records its DownloadInfo in downMap under the returned
 * id. A ContentObserver, registered on the downloads provider when the singleton is built,
 * receives change URIs and parses the id from each one. It looks the id up in downMap and queries
 * its status and progress, which updates that same DownloadInfo before it is posted. Successful
 * and failed downloads leave the map, and failed ones are also removed from DownloadManager;
 * onDestroy unregisters the observer.
 */
package com.xc.hdscreen.downloaded;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/*
 说明: 该类用来监测下载的范例
 */
public class DownloadHelper {

    //内容提供者的目录
    public static final Uri CONTENT_URI =
            Uri.parse("content://downloads/my_downloads");

    private static final String TAG = "DownloadHelper";

    private DownloadManager mDownloadManager;

    private Context mApplicationContext;


    /**
     * 容器
     */
    private Map<Long, DownloadInfo> downMap = new HashMap<>();


    /**
     * The JVM initializes this nested class on the first getInstance call, so the constructor and
     * its observer registration run once, lazily.
     */
    private static class Holder {
        private static final DownloadHelper sInstance = new DownloadHelper();
    }

    public static DownloadHelper getInstance() {
        return Holder.sInstance;
    }


    /**
     * After this the observer receives no more changes, and getInstance keeps returning the same
     * instance without registering again.
     */
    public void onDestroy() {
        unRegisterReceiver();
    }

    private DownloadHelper() {
        // The context comes from BitdogInterface, so it needs to be available there before the
        // first getInstance call.
        mApplicationContext = BitdogInterface.getInstance().getApplicationContext();
        mDownloadManager = (DownloadManager) mApplicationContext.
                getSystemService(Context.DOWNLOAD_SERVICE);
        registerReceiver();
    }


    /**
     * 监听下载内容的变化
     */
    private ContentObserver mDownloadObserver = new ContentObserver(new Handler()) {
        // Runs on the Handler of the thread that first created the singleton. A URI whose last
        // segment is not a number leaves the id at -1 and is ignored, and so is any id that was
        // not started through startDownloading.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            //获得下载id
            Long downloadId = -1L;
            try {
                downloadId = ContentUris.parseId(uri);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "e:" + e.toString());
            }
            if (-1 == downloadId) {
                return;
            }
            DownloadInfo info = downMap.get(downloadId);
            if (info == null) {
                return;
            }
            // This query also writes progress and total into the same DownloadInfo that is posted
            // below.
            int downloadStatus = queryDownloadStatusById(downloadId);
            switch (downloadStatus) {
                // The status stored on the info is 1 on success, 0 while running and 2 on failure;
                // a paused download is posted with its previous status value.
                case DownloadManager.STATUS_SUCCESSFUL:
                    //下载成功，完成
                    //通知View更新
                    info.setStatusDownload(1);
                    EventBus.getDefault().post(info);
                    //删除记录
                    downMap.remove(downloadId);

                    break;
                case DownloadManager.STATUS_RUNNING:
                    //下载中
                    //更新View状态
                    info.setStatusDownload(0);
                    EventBus.getDefault().post(info);
                    break;
                case DownloadManager.STATUS_FAILED:
                    //下载失败
                    info.setStatusDownload(2);
                    //通知View更新
                    EventBus.getDefault().post(info);
                    // The failed entry is also removed from DownloadManager, and once it is
                    // dropped from downMap, later changes for this id stop at the lookup above.
                    cancelDownload(downloadId);
                    downMap.remove(downloadId);
                    break;
                case DownloadManager.STATUS_PAUSED:
                    //暂停
                    //通知View更新
                    EventBus.getDefault().post(info);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 开始下载
     */
    public long startDownloading(DownloadInfo labelVP) {
        // The title is the file name up to its first '&'; for example, "a.mp4&x=1" gives the title
        // "a.mp4", while the file on disk keeps the full name under getFilePath.
        Log.w(TAG, "mDownloadObserver onChange uri = " + labelVP.toString());
        Uri uri = Uri.parse(labelVP.getUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        String fileName = labelVP.getFileName().split("&")[0];
        request.setTitle(fileName);
        request.setDestinationUri(Uri.fromFile(new File(labelVP.getFilePath(), labelVP.getFileName())));
        //开始下载 放入下载队列的位置   返回当前下载的列表标识id（用来查询当前的下载列表，比对得到）
        long downloadId = mDownloadManager.enqueue(request);
        //首先将当前下载 ，添加到队列中，记录。
        labelVP.setDownloadId(downloadId);
        //添加下载队列，方便mDownloadObserver 得到进度
        downMap.put(downloadId, labelVP);
        // The same id is stored on labelVP and used as the downMap key, so the observer and the
        // query methods find this info by it.
        return downloadId;
    }


    /**
     * 根据下载id 查询状态 和进度
     * 通过Query查询下载状态，包括已下载数据大小，总大小，下载状态
     * query() 参数是filter ，过滤 ID 列表
     * <p>
     * 在onChange(框架通知)去调用，查询当前的下载状态。
     */
    public int queryDownloadStatusById(long downloadId) {
        // Stays -1 when the query returns no row or throws.
        int downloadStatus = -1;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            //返回查询的结果，比如总大小，完成的大小
            cursor = mDownloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                //获取下载的状态  (通过游标保存的下载任务状态)
                downloadStatus = cursor.getInt(
                        cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                //获取已下载的大小
                long downsize = cursor.getLong(cursor.getColumnIndex(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                //获取总大小
                long totalSize = cursor.getLong(cursor.getColumnIndex(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                //-1 不清楚大小 就显示100%  或者 （下载的大小/总大小）
                int progress = (totalSize == -1 && downsize > 0) ? 100 :
                        (int) (downsize * 100 / totalSize);
                // Progress is a percentage: 512 of 2048 bytes gives 25, and an unknown total (-1)
                // with some bytes gives 100. Total is set to 100 to match that scale, and both
                // values go into the downMap entry for this id.
                downMap.get(downloadId).setProgress(progress);
                downMap.get(downloadId).setTotal(100);
                Log.d(TAG, "download " + progress + "%, downloadStatus = " +
                        downloadStatus + ",downloadId==" + downloadId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                //关闭通道
                cursor.close();
            }
        }
        return downloadStatus;
    }

    /**
     * 暂停和开始下载
     * <p>
     * 过程 ：得到状态 ->修改状态
     */
    public void pauseOrContinueDownloading(long downloadId) {
        // Only running or paused downloads are toggled; any other status, including -1, does
        // nothing.
        int downloadStatus = queryDownloadStatusById(downloadId);
        if (downloadStatus == DownloadManager.STATUS_RUNNING
                || downloadStatus == DownloadManager.STATUS_PAUSED) {
            //挂起和下载的状态进行切换 : 已经在下载进行暂停，暂停进行下载
            try {
                //真实数据uri给过去 ，追加的是id
                Uri alanUri = ContentUris.withAppendedId(CONTENT_URI, downloadId);
                ContentValues values = new ContentValues();
                //值状态进行改变 (内部状态码: 193 应用暂停, 192 运行中)
                values.put(DownloadManager.COLUMN_STATUS, downloadStatus ==
                        DownloadManager.STATUS_RUNNING ? 193 : 192);
                // The status is written straight into the downloads provider row for this id
                // instead of going through DownloadManager.
                mApplicationContext.getContentResolver().update(alanUri, values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消下载 或者 删除下载 :
     */
    public void cancelDownload(long downloadId) {
        mDownloadManager.remove(downloadId);
    }


    //第一个 ：要观察的uri
    //第二个 ：是否要对观察者 下面的url进行观察 true:是，false:不是
    //第三个: observer 谁来进行观察处理
    private void registerReceiver() {
        // Registering with descendants set to true means each download's row URI, the base URI
        // with its id appended, reaches onChange.
        mApplicationContext.getContentResolver().
                registerContentObserver(CONTENT_URI, true, mDownloadObserver);
    }

    private void unRegisterReceiver() {
        mApplicationContext.getContentResolver()
                .unregisterContentObserver(mDownloadObserver);
    }

}

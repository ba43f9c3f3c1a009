/*
 * Sends JSON POST requests and downloads files through xUtils. It holds a loading dialog that send
 * shows and that HttpRequestCallBack closes through getShowDialog. Both send and download check
 * connectivity first; when offline they only show a toast, so no callback ever runs. download
 * drives a custom notification with id 999 through its loading, success and failure states, and on
 * success opens the saved file as an APK install.
 */
package com.quarotia.ts.net;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quarotia.ts.R;
import com.quarotia.ts.tool.NetUtils;
import com.quarotia.ts.tool.NotificationHelper;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.ui.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * @ClassName:XutilsRequest
 * @Description:post请求  和文件下载
 */
public class XutilsRequest {
    /**
     * When false, send leaves the dialog hidden; HttpRequestCallBack still calls dismiss, which
     * acts only on a showing dialog.
     */
    private boolean isShow = true;//默认加载对话框
    private CustomDialog showDialog;//加载对话框

    /**
     * @return the showDialog
     */
    public CustomDialog getShowDialog() {
        return showDialog;
    }

    public void setShowDialog(CustomDialog showDialog) {
        this.showDialog = showDialog;
    }

    public XutilsRequest(Context context) {
        // The dialog is built once from the constructor's context and reused by every send on this
        // instance.
        this.showDialog = CustomDialog.show(context, false, null);
    }



    /**
     * @return the isShow
     */
    public boolean isShow() {
        return isShow;
    }

    /**
     * @param isShow the isShow to set
     */
    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * @param context
     * @param url
     * @param params
     * @param callBack void
     * @Title: post请求
     */
    public void send(Context context, String url, Map<String, String> params,
                     RequestCallBack<String> callBack) {
        // Offline means no request, no dialog and no callback, so callers waiting on callBack hear
        // nothing.
        boolean isConn = NetUtils.isConnected(context);
        if (isConn) {
            try {
                if (isShow)
                    showDialog.show();
                HttpUtils http = new HttpUtils();
                // 5000 ms; when it runs out, xUtils reports through callBack's failure method.
                http.configTimeout(5 * 1000);// 设置超时时间
                http.configResponseTextCharset("utf-8");// 设置访问编码

                RequestParams requestParams = new RequestParams();
                requestParams.addHeader("Content-Type", "application/json");//设置请求头


                // 设置Json参数
                JSONObject jsonObject = new JSONObject();
                // Every value is put as a string, so a page of 1 is sent as "1"; a null params map
                // throws here and lands in the catch below.
                for (String key : params.keySet()) {
                    jsonObject.put(key, params.get(key));
                }
                StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
                requestParams.setBodyEntity(entity);

                // Asynchronous: the method returns before the response, which arrives later on
                // callBack.
                http.send(HttpRequest.HttpMethod.POST, url, requestParams, callBack);

            } catch (Exception e) {
                // Exceptions while building the body are only printed; callBack is not called for
                // them.
                e.printStackTrace();
            }
        } else {
            T.showShort(context, "当前网络不可用");
        }
    }

    /**
     * @param context
     * @param url
     * @param target
     * @param downloadListener
     * @return void
     * @Title:下载
     */
    public void download(final Context context, String url, String target,
                         final Notification notification,
                         final DownloadListener downloadListener) {
        // Same offline rule as send: a toast, and neither the listener nor the notification is
        // touched.
        boolean isConn = NetUtils.isConnected(context);
        if (isConn) {
            HttpUtils httpUtils = new HttpUtils();
            // Resuming is turned off, so any partial file at target is not continued; the callback
            // below updates both the notification and the listener.
            httpUtils.download(url, target, false,
                    new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> info) {
                            downloadListener.downloadSuccess(info.result.getPath());
                            notification.contentView.setTextViewText(R.id
                                            .tv_custom_content,
                                    "下载完成");
                            // Id 999 matches the one onLoading posts under, so this removes that
                            // progress notification; a null manager skips the step.
                            if (NotificationHelper.getInstance().getManager
                                    () != null) {
                                NotificationHelper.getInstance().getManager()
                                        .cancel(999);
                            }
                            if (!TextUtils.isEmpty(info.result.getPath())) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // NEW_TASK is needed because context may not be an Activity; the
                                // file URI with the package-archive type asks the system to
                                // install the downloaded APK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(Uri
                                                .parse("file://" + info
                                                        .result.getPath()),
                                        "application/vnd.android.package-archive");
                                context.startActivity(intent);
                            }


                        }

                        @Override
                        public void onFailure(HttpException exception,
                                              String error) {
                            // The xUtils error text goes to the listener, then the progress
                            // notification is removed as on success.
                            downloadListener.downloadError(error);
                            notification.contentView.setTextViewText(R.id
                                            .tv_custom_content,
                                    "下载失败");
                            if (NotificationHelper.getInstance().getManager
                                    () != null) {
                                NotificationHelper.getInstance().getManager()
                                        .cancel(999);
                            }
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            notification.contentView.setTextViewText(R.id
                                    .tv_custom_content, "下载中");
                            // Byte counts are cast to int, with total as the maximum; for example,
                            // total 2000000 and current 500000 draw a bar a quarter full.
                            notification.contentView.setProgressBar(R.id
                                            .downloadProgress, (int) total,
                                    (int) current, false);
                            if (NotificationHelper.getInstance().getManager
                                    () != null) {
                                // Re-posting under id 999 on each progress tick replaces the
                                // previous notification instead of stacking new ones.
                                NotificationHelper.getInstance().getManager()
                                        .notify(999, notification);
                            }
                            System.out.println("total   " + total);
                            System.out.println("current   " + current);

                        }

                    });

        } else {
            T.showShort(context, "当前网络不可用");
        }
    }

}

/*
 * Turns xUtils string responses into a simpler success/failure contract for a JSON envelope with
 * "success", "message" and "info" fields. onSuccess parses the envelope. Depending on the class
 * given at construction, it passes the caller an empty string or the "info" object, array or
 * string. A false "success" flag or a parse error goes to onFailure(String) and shows a toast.
 * Every outcome ends by closing the loading dialog of the XutilsRequest given at construction, so
 * that request should be the one that sent the call.
 */
package com.quarotia.ts.net;

import android.content.Context;

import com.quarotia.ts.tool.T;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:HttpRequestCallBack
 * @Description:lidroid数据回调
 */
public abstract class HttpRequestCallBack extends RequestCallBack<String> {

    /**
     * Picks how "info" is extracted; null means a successful response carries no payload and
     * onSuccess gets "".
     */
    private Class<?> clzss;
    private XutilsRequest request;
    private Context context;

    public HttpRequestCallBack(Context context, XutilsRequest xutilsRequest,
                               Class<?> clzss) {
        this.context = context;
        this.request = xutilsRequest;
        this.clzss = clzss;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            JSONObject object = new JSONObject(responseInfo.result);
            String msg = object.getString("message");
            boolean status = object.getBoolean("success");
            if (status) {
                // Any non-null class other than JSONObject, JSONArray or String calls no onSuccess
                // at all, though the dialog is still closed below.
                if (clzss == null) {
                    onSuccess("");
                } else if (clzss.equals(JSONObject.class)) {
                    onSuccess(object.getJSONObject("info"));
                } else if (clzss.equals(JSONArray.class)) {
                    onSuccess(object.getJSONArray("info"));
                } else if (clzss.equals(String.class)) {
                    onSuccess(object.getString("info"));
                }
            } else {
                onFailure(msg);
                T.showShort(context, msg);
                dismiss();
            }
            dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(e.toString());
            T.showShort(context, "数据解析错误");
            dismiss();
        }

    }

    /**
     * The nested null checks let a callback built with a null request, or a request without a
     * dialog, finish quietly; dismissing only when showing makes repeated calls harmless.
     */
    private void dismiss() {
        if (request != null) {
            if (request.getShowDialog() != null) {
                if (request.getShowDialog().isShowing()) {
                    request.getShowDialog().dismiss();
                }
            }
        }
    }

    /**
     * @param error
     * @return void
     */
    public abstract void onFailure(String error);

    /**
     * @param info
     * @return void
     */
    public abstract void onSuccess(Object info);

    /*
     * (non-Javadoc)
     *
     * @see
     * com.lidroid.xutils.http.callback.RequestCallBack#onFailure(com.lidroid
     * .xutils.exception.HttpException, java.lang.String)
     */
    @Override
    public void onFailure(HttpException exception, String error) {
        // Transport failures such as timeouts or unreachable hosts arrive here; the xUtils error
        // text goes to the subclass and a fixed network toast is shown.
        onFailure(error);
        T.showShort(context, "你的本地网络不稳定 请查看网络!");
        dismiss();
    }

}

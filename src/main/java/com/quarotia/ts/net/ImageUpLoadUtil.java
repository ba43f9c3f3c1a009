/*
 * Uploads a local image file under a generated key with the upload SDK's UploadManager and reports
 * a public URL or an error through ImageUpLoadListener.
 */
package com.quarotia.ts.net;

import com.quarotia.ts.core.ApplicationManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.UUID;

import org.json.JSONObject;

public class ImageUpLoadUtil {

    public static void imageUpload(String subPath, String filePath, String uptoken, final ImageUpLoadListener imageUpLoadListener) {
        UploadManager uploadManager = new UploadManager();
        String uuid = UUID.randomUUID().toString();
        if (uuid.contains("-")) {
            uuid = uuid.replace("-", "");
        }
        // The key is subPath, then the logged-in user id, a millisecond timestamp and a
        // 32-character hex UUID (36 characters minus four hyphens), separated by "/" and ending in
        // ".jpg"; a logged-in user must exist or this line throws.
        String path = subPath + ApplicationManager.getApplicationManager().getLoginUser().id + "/" + System.currentTimeMillis() + "/" + uuid + ".jpg";
        uploadManager.put(filePath, path, uptoken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            // The URL is the ts.cdn.url system property, or its built-in default,
                            // followed by the key the upload stored.
                            imageUpLoadListener.onSuccess(System.getProperty("ts.cdn.url", "http://cdn.example/@")+key);
                        } else {
                            imageUpLoadListener.onError();
                        }
                    }
                }, null);
    }

    public interface ImageUpLoadListener {
        void onSuccess(String url);

        void onError();
    }
}

/*
 * Shows the user's photos for one upload type in a grid and lets the user add, view and delete
 * them. onResume calls getList, which rebuilds photoLists from the server and appends a
 * placeholder with position -1 that the adapter draws as an add tile. Tapping that last cell opens
 * a bottom popup that offers a picker screen or the camera. A camera shot is decoded and re-saved
 * under a random name, then uploadImage gets a token, uploads the file to the directory chosen by
 * uploadType, and registers the returned path before adding it to the grid. Deleting calls the
 * server and reloads the list.
 */
package com.quarotia.ts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarotia.ts.core.Constants;
import com.quarotia.ts.domain.PhotoList;
import com.quarotia.ts.domain.SimpleMode;
import com.quarotia.ts.domain.User;
import com.quarotia.ts.net.ImageUpLoadUtil;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.ImageHelper;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.ViewHolder;
import com.zhy.imageloader.UploadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 上传个人照片与上传导游照片
 *
 * @类名 Uploadphoto
 */
public class Uploadphoto extends BaseActivity {

    /**
     * The grid that shows photoLists; layoutbgIcon is shown in its place when no photos come back
     * or the load fails.
     */
    private GridView gvPhone;
    private PhotoAdapter adapter;
    private RelativeLayout layoutbgIcon;
    private List<User> infos;
    /**
     * When the grid shows photos, the last entry is a placeholder with position -1. onItemClick,
     * save and the upload success path all rely on that tile staying at the end.
     */
    private List<PhotoList> photoLists = new ArrayList<PhotoList>();
    /**
     * Target file for the camera shot. It is kept in a field, and across recreation in the saved
     * state, so onActivityResult can read it once the camera returns.
     */
    private File iconFile;
    /**
     * Anchor view for the popup opened from a grid tap.
     */
    private LinearLayout layoutPhotot;
    /**
     * Read from the "uploadType" extra. 0 selects Constants.USERPHOTO and 1 selects
     * Constants.DUIDESERVERSETTING as the upload directory, and any other value keeps "test". It
     * is also sent with getList, upload and the picker screen.
     */
    private int uploadType = 0;

    @Override
    protected int initLayout() {
        return R.layout.activity_uploadphoto;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        uploadType = getIntent().getIntExtra("uploadType", 0);
        gvPhone = (GridView) findViewById(R.id.gvPhone);
        layoutbgIcon = (RelativeLayout) findViewById(R.id.layoutbgIcon);// 背景图片和背景文字
        layoutPhotot = (LinearLayout) findViewById(R.id.layoutPhotot);
        // Restoring the camera target lets case 2 of onActivityResult find the shot even if the
        // activity was recreated while the camera was open.
        if (savedInstanceState != null) {
            iconFile = (File) savedInstanceState.getSerializable("iconFile");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that initViews reads back.
        outState.putSerializable("iconFile", iconFile);
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the grid after the picker screen or BigImageActivity
        // returns.
        getList();
    }

    /**
     * 获取照片列表
     */
    private void getList() {
        // On a non-empty result the list is cleared, refilled in server order and closed with the
        // add tile. For example, 3 photos give a list of size 4 whose cell 3 is the tile. An empty
        // result only swaps visibility to the background, but the adapter is still rebuilt over
        // photoLists.
        requestIml.getList(uploadType, new RequestListener<List<PhotoList>>() {
            @Override
            public void success(List<PhotoList> t) {
                if (t.size() > 0) {
                    photoLists.clear();
                    layoutbgIcon.setVisibility(View.GONE);
                    gvPhone.setVisibility(View.VISIBLE);

                    for (PhotoList pl : t) {
                        photoLists.add(pl);
                    }
                    // position -1 is the marker that PhotoAdapter.convert and the upload path look
                    // for.
                    PhotoList p = new PhotoList();
                    p.position = -1;
                    photoLists.add(p);
                } else {
                    gvPhone.setVisibility(View.GONE);
                    layoutbgIcon.setVisibility(View.VISIBLE);
                }
                // A new adapter is built on each load rather than notifying the old one.
                adapter = new PhotoAdapter(Uploadphoto.this, photoLists, R.layout.item_photo);
                gvPhone.setAdapter(adapter);
            }

            @Override
            public void error(String error) {
                gvPhone.setVisibility(View.GONE);
                layoutbgIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    private void getinfo() {
        requestIml.getInfo(new RequestListener<List<User>>() {

            @Override
            public void success(List<User> t) {
                infos = t;
                if (infos.size() > 0) {
                    User info = infos.get(0);
                    if (TextUtils.isEmpty(info.photoList)) {
                        gvPhone.setVisibility(View.GONE);
                        layoutbgIcon.setVisibility(View.VISIBLE);
                    } else {
                        layoutbgIcon.setVisibility(View.GONE);
                        gvPhone.setVisibility(View.VISIBLE);
                        // 显示上传个人照片
                        try {
                            JSONArray array = new JSONArray(info.photoList);
                            for (int i = 0; i < array.length(); i++) {
                                new SimpleMode((String) array.get(i), (i + 1));
                            }
                            if (array.length() <= 0) {
                                gvPhone.setVisibility(View.GONE);
                                layoutbgIcon.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    gvPhone.setVisibility(View.GONE);
                    layoutbgIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void error(String error) {

            }
        });
    }

    @Override
    protected void initEvent() {
        gvPhone.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last index is always the add tile. With 3 photos the size is 4, so position
                // 3 opens the popup and positions 0 to 2 open BigImageActivity with the photo's
                // "url".
                if (position == photoLists.size() - 1) {
                    upLoadIcon(layoutPhotot);
                } else {
                    Intent intent = new Intent(getApplicationContext(), BigImageActivity.class);
                    intent.putExtra("url", photoLists.get(position).photo);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 上传个人照片和上传导游照片的返回按钮
     */
    public void photofan(View v) {
        finish();
    }

    /**
     * 上传图片
     */
    public void upLoadIcon(View view) {
        // The popup is rebuilt on every call. The final true makes it focusable, and the
        // background drawable lets touches outside it dismiss it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_upload_icon, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The window is dimmed to half alpha while the popup shows; the dismiss listener below
        // restores full alpha.
        backgroundAlpha(0.5f);
        TextView tvPhoneLoadUp = (TextView) contentView.findViewById(R.id.tvPhoneLoadUp);
        TextView tvPhotographLoadUp = (TextView) contentView.findViewById(R.id.tvPhotographLoadUp);
        ImageView ivDelupLoadZImg = (ImageView) contentView.findViewById(R.id.ivDelupLoadZImg);

        // Each option first launches its source and then dismisses the popup, which also triggers
        // onDismiss and so undims the window.
        tvPhoneLoadUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phont();
                popupWindow.dismiss();

            }
        });

        tvPhotographLoadUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                caputer();
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // The close icon only dismisses the popup, so the dismiss listener is what undims.
        ivDelupLoadZImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Opens the picker screen with uploadType through startActivity, so no result comes back here.
     * The grid picks up changes through getList in onResume.
     */
    private void phont() {
        Intent intent = new Intent(this, UploadActivity.class);
        intent.putExtra("uploadType", uploadType);
        startActivity(intent);
    }

    /**
     * The target is SAVE_PATH plus a UUID with its hyphens stripped (32 hex characters, no
     * extension). The field keeps it for case 2 of onActivityResult, which request code 2 selects.
     */
    protected void caputer() {
        String filePath = Constants.SAVE_PATH + UUID.randomUUID().toString().replace("-", "");
        iconFile = new File(filePath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(iconFile));
        startActivityForResult(intent, 2);
    }

    /**
     * Sets the whole window's alpha, from 0 (transparent) to 1 (opaque).
     */
    public void backgroundAlpha(float bgAlpha) {
        LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Button handler that opens the same popup, anchored at the tapped view.
     */
    public void upload(View v) {
        upLoadIcon(v);
    }

    /**
     * 完成: hands the photo uploaded last (the grid's last photo, before the add tile) back to
     * WhoText2 as result 100 with "photoUrl", and closes.
     */
    public void save(View view) {
        Intent intent = new Intent();
        // With 2 photos plus the tile the size is 3, so index 1, the second photo, is returned.
        // With a size of 1 or less an empty string is sent.
        intent.putExtra("photoUrl", photoLists.size() > 1 ? photoLists.get(photoLists.size() - 2).photo : "");
        setResult(100, intent);
        finish();
    }

    // 获取图片路径 响应startActivityForResult

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, including a cancelled camera, only shows the
        // "no image chosen" toast.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // For request code 1 the image's file path is read from the DATA column of the
                // returned content URI through a managed cursor.
                case 1:
                    Uri uri = data.getData();
                    final String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    final String path = cursor.getString(column_index);
                    // Handler.post queues the decode on the main looper, so it runs after
                    // onActivityResult returns, still on the main thread.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ImageHelper.decodeFile(path);
                            if (bitmap != null) {
                                // The decoded bitmap is written to a new random file and that copy
                                // is uploaded. If decoding gives null, nothing happens and no
                                // message is shown.
                                String filePath = Constants.SAVE_PATH + UUID.randomUUID().toString().replace("-", "");
                                ImageHelper.saveImage(bitmap, filePath);
                                uploadImage(filePath);
                            }
                        }
                    });
                    break;
                case 2:
                    // Without a stored target file there is no path to decode, so a camera result
                    // is dropped.
                    if (iconFile != null) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap pBitmap = ImageHelper.decodeFile(iconFile.getPath());
                                if (pBitmap != null) {
                                    String filePath = Constants.SAVE_PATH + UUID.randomUUID().toString().replace("-", "");
                                    ImageHelper.saveImage(pBitmap, filePath);
                                    uploadImage(filePath);
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        } else {
            T.showShort(this, "你没有选择图片");
        }

    }

    /**
     * Runs a chain of three calls: fetch an upload token, upload the file with ImageUpLoadUtil,
     * then register the returned path with requestIml.upload to get a photo id. A failure at any
     * stage ends the chain with a toast.
     */
    private void uploadImage(final String filePath) {
        requestIml.getToken(new RequestListener<String>() {
            @Override
            public void success(String token) {
                // "test" stays as the directory only when uploadType is neither 0 nor 1.
                String dir = "test";
                switch (uploadType) {
                    case 0:
                        dir = Constants.USERPHOTO;
                        break;
                    case 1:
                        dir = Constants.DUIDESERVERSETTING;
                        break;
                    default:
                        break;
                }
                ImageUpLoadUtil.imageUpload(dir, filePath, token, new ImageUpLoadUtil.ImageUpLoadListener() {
                    @Override
                    public void onSuccess(final String path) {
                        Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_LONG).show();
                        // Every registered photo is sent with sequence 2.
                        int squence = 2;
                        requestIml.upload(path, uploadType, squence, new RequestListener<String>() {
                            @Override
                            public void success(final String pid) {
                                // An empty photo id is treated as a failure even though the server
                                // call succeeded.
                                if (!TextUtils.isEmpty(pid)) {
                                    layoutbgIcon.setVisibility(View.GONE);
                                    gvPhone.setVisibility(View.VISIBLE);
                                    T.showShort(getApplicationContext(), "照片修改成功");

                                    // The tile is removed, the new photo is appended, and a fresh
                                    // tile follows, so the tile stays last. For example, [A, B,
                                    // tile] becomes [A, B, C, tile].
                                    for (int i = 0; i < photoLists.size(); i++) {
                                        PhotoList mode = photoLists.get(i);
                                        if (mode.position == -1) {
                                            photoLists.remove(i);
                                        }
                                    }
                                    PhotoList photoList = new PhotoList();
                                    photoList.picId = pid;
                                    photoList.photo = path;
                                    photoLists.add(photoList);
                                    PhotoList p = new PhotoList();
                                    p.position = -1;
                                    photoLists.add(p);
                                    // A new adapter is set over the changed list instead of
                                    // notifying the old one.
                                    gvPhone.setAdapter(new PhotoAdapter(Uploadphoto.this, photoLists, R.layout.item_photo));
                                } else {
                                    T.showShort(getApplicationContext(), "照片修改失败");
                                }
                            }

                            @Override
                            public void error(String error) {
                                T.showShort(getApplicationContext(), "照片修改失败");
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        T.showShort(Uploadphoto.this, "上传失败");
                    }
                });
            }

            @Override
            public void error(String error) {
                T.showShort(Uploadphoto.this, "上传失败");
            }
        });
    }

    /**
     * Binds each PhotoList to item_photo through CommonAdapter and ViewHolder, drawing either the
     * add tile or a photo with a delete icon.
     */
    class PhotoAdapter extends CommonAdapter<PhotoList> {

        public PhotoAdapter(Context context, List<PhotoList> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final PhotoList t) {
            ImageView imageView = holder.getView(R.id.ivPhoto);
            ImageView ivDelPhoto = holder.getView(R.id.ivDelPhoto);
            // For the tile the delete icon is made INVISIBLE rather than GONE, so its cell keeps
            // the same layout as a photo cell.
            if (t.position == -1) {
                ivDelPhoto.setVisibility(View.INVISIBLE);
                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_focused));
            } else {
                ivDelPhoto.setVisibility(View.VISIBLE);
                // Real photos are loaded from their photo URL through ImageHelper.cacheImage.
                ImageHelper.cacheImage(context, imageView, t.photo);
            }
            ivDelPhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes by picId. A true result reloads the whole list through getList,
                    // while false or an error only shows the failure toast.
                    requestIml.delete(t.picId, new RequestListener<Boolean>() {
                        @Override
                        public void success(Boolean b) {
                            if (b) {
                                T.showShort(getApplicationContext(), "照片删除成功");
                                getList();
                                if (photoLists.size() == 2) {
                                    photoLists.clear();
                                }
                            } else {
                                T.showShort(getApplicationContext(), "照片删除失败");
                            }
                        }

                        @Override
                        public void error(String error) {
                            T.showShort(getApplicationContext(), "照片删除失败");
                        }
                    });
                }
            });

        }
    }

}

/*
 * Collects a name, an ID number, a card type and one photo, then submits them for identity
 * authentication. initDatas fetches any earlier Auth record and uses it to pre-fill the fields,
 * the selected card type and the photo. The photo comes either from UploadActivity, which hands
 * back a path to show directly, or from the camera. A camera image is decoded, saved again under
 * Constants.SAVE_PATH and uploaded with a token from getToken. picUrl is the state these paths
 * share: each path that yields a photo writes it, and identityAuth will not submit while it is
 * empty.
 */
package com.quarotia.ts;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quarotia.ts.core.Constants;
import com.quarotia.ts.domain.Auth;
import com.quarotia.ts.net.ImageUpLoadUtil;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.ImageHelper;
import com.quarotia.ts.tool.T;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.imageloader.UploadActivity;

import java.io.File;
import java.util.UUID;

public class IdentityAC extends BaseActivity {

	private ImageView ivSfz,ivHz,ivIdentity;
	private EditText edAuthIdCode,edAuthName;
	/**
	 * 0 or 1, kept in step with the ivSfz and ivHz backgrounds. identityAuth sends it as the
	 * string "0" or "1".
	 */
	private int cardType=0;
	/**
	 * Stays empty until a photo URL is known, and identityAuth checks it before submitting.
	 */
	private String picUrl = "";
	private LinearLayout layoutIdentity;
	private TextView tvUserIcon,tvHint;
	/**
	 * Target file for the camera capture. caputer sets it, and the request-code-2 result reads it
	 * back.
	 */
	private File iconFile;

	@Override
	protected int initLayout() {
		return R.layout.activity_identity_ac;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		ivSfz = (ImageView) findViewById(R.id.ivSfz);
		ivHz = (ImageView) findViewById(R.id.ivHz);
		ivIdentity = (ImageView) findViewById(R.id.ivIdentity);
		layoutIdentity= (LinearLayout) findViewById(R.id.layoutIdentity);
		edAuthIdCode = (EditText) findViewById(R.id.edAuthIdCode);
		edAuthName = (EditText) findViewById(R.id.edAuthName);
		// Starts with ivSfz pressed, to match the initial cardType of 0.
		ivSfz.setBackgroundResource(R.drawable.identity_down);
		ivHz.setBackgroundResource(R.drawable.identity_up);
		tvUserIcon = (TextView) findViewById(R.id.tvUserIcon);
		tvHint = (TextView) findViewById(R.id.tvHint);
	}

	@Override
	protected void initDatas() {
		requestIml.authDetail(new RequestListener<Auth>() {
			@Override
			public void success(Auth t) {
				// Mirrors clickSfz and clickHz. Any other cardType value leaves both the default
				// selection and the field unchanged.
				switch (t.cardType) {
					case 0:
						cardType = 0;
						ivSfz.setBackgroundResource(R.drawable.identity_down);
						ivHz.setBackgroundResource(R.drawable.identity_up);
						break;
					case 1:
						ivHz.setBackgroundResource(R.drawable.identity_down);
						ivSfz.setBackgroundResource(R.drawable.identity_up);
						cardType = 1;
						break;
				}

				edAuthName.setText(isEmpty(t.name));
				edAuthIdCode.setText(isEmpty(t.identityNo));
				// Only a non-empty stored URL replaces picUrl, so a record without a photo still
				// needs an upload before submit.
				if(!TextUtils.isEmpty(t.url)){
					picUrl = t.url;
					tvUserIcon.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().displayImage(t.url,ivIdentity,displayImageOptions);
				}
			}

			@Override
			public void error(String error) {

			}
		});
		edAuthIdCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (str.length() > 0) {
					tvHint.setVisibility(View.GONE);
				}else {
					tvHint.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * clickSfz and clickHz keep the pair of backgrounds and cardType in step: clickSfz selects 0
	 * and clickHz selects 1.
	 */
	public void clickSfz(View view) {
		cardType = 0;
		ivSfz.setBackgroundResource(R.drawable.identity_down);
		ivHz.setBackgroundResource(R.drawable.identity_up);
	}
	public void clickHz(View view) {
		ivHz.setBackgroundResource(R.drawable.identity_down);
		ivSfz.setBackgroundResource(R.drawable.identity_up);
		cardType = 1;
	}

	@Override
	protected void initEvent() {
		ivIdentity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upLoadIcon();
			}

		});
	}

	public void Idfan(View v){
		finish();
	}
	public void submit(View view){
		identityAuth();
	}

	private void identityAuth() {
		String name = edAuthName.getText().toString().trim();
		String identityNo = edAuthIdCode.getText().toString().trim();
		// The checks run in the order name, ID number, photo, and only the first missing item is
		// reported: enter your name, enter your ID number, or no photo uploaded yet.
		if (TextUtils.isEmpty(name)) {
			T.showShort(this,"请输入您的姓名");
		}else if (TextUtils.isEmpty(identityNo)) {
			T.showShort(this,"请输入您的证件号码");
		}else if (TextUtils.isEmpty(picUrl)) {
			T.showShort(this,"你还没有上传照片");
		}else {
			// The first argument is passed as 0. A true result reports success and closes the
			// screen, while false or an error reports authentication failure and keeps the form
			// open.
			requestIml.identityAuth(0, name, identityNo,picUrl, cardType + "", new RequestListener<Boolean>() {
				@Override
				public void success(Boolean t) {
					if (t) {
						T.showShort(getApplicationContext(), "认证成功");
						finish();
					}else {
						T.showShort(getApplicationContext(), "认证失败");
					}
				}
				@Override
				public void error(String error) {
					T.showShort(getApplicationContext(), "认证失败");
				}
			});
		}
	}

	public void upLoadIcon() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.item_upload_icon, null);
		// The last constructor argument makes the popup focusable. It is anchored to the bottom of
		// layoutIdentity, and a background drawable is set so a touch outside can dismiss it.
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(layoutIdentity, Gravity.BOTTOM, 0, 0);
		// dim the window while the popup is shown
		this.backgroundAlpha(0.5f);
		TextView tvPhoneLoadUp = (TextView) contentView.findViewById(R.id.tvPhoneLoadUp);
		TextView tvPhotographLoadUp = (TextView) contentView.findViewById(R.id.tvPhotographLoadUp);
		ImageView ivDelupLoadZImg = (ImageView) contentView.findViewById(R.id.ivDelupLoadZImg);

		tvPhoneLoadUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each option dismisses the popup after starting its activity, and the dismissal
				// triggers the listener below that restores the window.
				phont();
				popupWindow.dismiss();
			}
		});
		tvPhotographLoadUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				caputer();
				popupWindow.dismiss();
			}
		});
		// Every dismissal, whether from a button, the close icon or an outside touch, restores
		// full window opacity.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		ivDelupLoadZImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Uses request code 0 with extra uploadType 3. onActivityResult reads the returned path extra
	 * only when the result code is 1.
	 */
	private void phont() {
		Intent intent = new Intent(this, UploadActivity.class);
		intent.putExtra("uploadType", 3);
		startActivityForResult(intent, 0);
	}

	protected void caputer() {
		// A random UUID with its dashes removed names the file, so each capture gets its own path
		// under Constants.SAVE_PATH. iconFile keeps that path for the result.
		String filePath = Constants.SAVE_PATH + UUID.randomUUID().toString().replace("-", "");
		iconFile = new File(filePath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(iconFile));
		startActivityForResult(intent, 2);
	}

	/**
	 * Sets the alpha of the whole window. upLoadIcon passes 0.5 to dim it, and dismissal passes 1
	 * to restore it.
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK result is decoded here and uploaded. Result code 1 carries a path to show
		// directly. Any other code, including a cancel, shows the message that no picture was
		// chosen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					// Resolves the content Uri to a file path through the MediaStore DATA column.
					// It then decodes the image, saves a copy under a fresh name and uploads that
					// copy.
					Uri uri = data.getData();
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					Bitmap bitmap = ImageHelper.decodeFile(path);
					if (bitmap != null) {
						String filePath = Constants.SAVE_PATH + UUID.randomUUID().toString().replace("-", "");
						ImageHelper.saveImage(bitmap, filePath);
						uploadImage(filePath);
					}
					break;
				case 2:
					// The camera wrote its image to iconFile. It is decoded and saved again under
					// a new name before upload, and nothing happens if decoding returns null.
					if (iconFile != null){
						Bitmap pBitmap = ImageHelper.decodeFile(iconFile.getPath());
						if (pBitmap != null) {
							String filePath = Constants.SAVE_PATH + UUID.randomUUID().toString().replace("-", "");
							ImageHelper.saveImage(pBitmap, filePath);
							uploadImage(filePath);
						}
					}

					break;
			}

		}else if(resultCode == 1){
			if (requestCode == 0) {
				if (data != null) {
					// picUrl is overwritten even when the extra is null or empty, but the image
					// view updates only for a non-empty path.
					picUrl = data.getStringExtra("path");
					if (!TextUtils.isEmpty(picUrl)) {
						tvUserIcon.setVisibility(View.INVISIBLE);
						ImageLoader.getInstance().displayImage(picUrl,ivIdentity,displayImageOptions);
					}
				}
			}
		}else {
			T.showShort(this,"你没有选择图片");
		}
	}

	/**
	 * Two-step chain: fetch a token, then upload filePath under Constants.IDENTIFICATION with it.
	 * A failure at either step shows upload failed and leaves picUrl unchanged.
	 */
	private void uploadImage(final String filePath) {
		requestIml.getToken(new RequestListener<String>() {
			@Override
			public void success(String token) {
				ImageUpLoadUtil.imageUpload(Constants.IDENTIFICATION, filePath, token, new ImageUpLoadUtil.ImageUpLoadListener() {
					@Override
					public void onSuccess(String path) {
						tvUserIcon.setVisibility(View.INVISIBLE);
						Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_LONG).show();
						// picUrl takes the returned path even if it is empty, and an empty path
						// makes identityAuth refuse the submit again.
						picUrl = path;
						if(!TextUtils.isEmpty(path)){
							ImageLoader.getInstance().displayImage(path,ivIdentity,displayImageOptions);
						}
					}

					@Override
					public void onError() {
						T.showShort(IdentityAC.this, "上传失败");
					}
				});
			}

			@Override
			public void error(String error) {
				T.showShort(IdentityAC.this, "上传失败");
			}
		});
	}
}

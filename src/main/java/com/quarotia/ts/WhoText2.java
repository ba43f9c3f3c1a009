/*
 * Shows and edits the logged-in user's profile: initDatas fills the text views from
 * requestIml.getInfo, and each click handler opens a dialog, popup or child activity that writes
 * its result back into one of those views. Apart from the avatar, nothing reaches the server until
 * saveInfo reads every view back, sends the values through requestIml.editInfo and copies them
 * onto the shared login user. The avatar runs through onActivityResult in a fixed order: pick
 * (request 1) or capture (request 2), then crop (request 3), then save the cropped bitmap into
 * iconFile, upload that file to Qiniu and report the resulting URL with updateLogo. The fields
 * sextype, region and icon carry state between the loader, the dialogs and saveInfo.
 */
package com.quarotia.ts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarotia.ts.core.ApplicationManager;
import com.quarotia.ts.core.Constants;
import com.quarotia.ts.domain.User;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.AppUtils;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class WhoText2 extends BaseActivity {

	private TextView tvJs;
	private TextView tvAge;
	private TextView tvVersion;
	private TextView tvSignature;
	private TextView tvPosition;
	private TextView tvName;
	private TextView tvSex;
	private ImageView ivIcon;
	private LinearLayout layoutShowPage;
	
	/**
	 * Sex code shared by initDatas, the sex dialog and saveInfo: 0 shows 男, 1 shows 女.
	 */
	private int sextype = 0;

	/**
	 * The same path is the camera's output target, the file the cropped bitmap is written to and
	 * the file that is uploaded, so those steps must run in that order.
	 */
	private File iconFile;//头像文件
	/**
	 * Avatar URL: set from the loaded logo, replaced after a successful upload, and sent as logo
	 * by saveInfo.
	 */
	private String icon;
	/**
	 * Region as loaded from the server, in country/city form; only the city dialog reads it, to
	 * prefill its fields.
	 */
	private String region;
	/**
	 * Anchor view for the upload popup, which is shown at the bottom of the screen.
	 */
	private LinearLayout svPersonLayout;
	public void fanhui(View view) {
		finish();
	}
        //头像上传点击
	public void upLoadIcon(View view){
		// Builds a full-width popup with two choices; either choice starts the matching picker and
		// closes the popup, and the dismiss listener undoes the dimming applied below.
		View contentView = LayoutInflater.from(this).inflate(R.layout.item_upload_icon, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 产生背景
		popupWindow.showAtLocation(svPersonLayout, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);// 设置背景颜色变暗
		TextView tvPhoneLoadUp = (TextView) contentView
					.findViewById(R.id.tvPhoneLoadUp);
		TextView tvPhotographLoadUp = (TextView) contentView
					.findViewById(R.id.tvPhotographLoadUp);
		ImageView ivDelupLoadZImg = (ImageView) contentView
					.findViewById(R.id.ivDelupLoadZImg);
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
			// Every way of closing the popup, including the two choices and the close icon, passes
			// through here and restores full window alpha.
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
			ivDelupLoadZImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

	}
	public void backgroundAlpha(float bgAlpha)
    {
        // Changes the alpha of the whole activity window: 0.5 while the popup is open, 1 again on
        // dismiss.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
	/**
	 * 拍照获得图片
	 */
	protected void caputer() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定开启系统相机的Action
		// 指定调用相机拍照后照片的储存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(iconFile));
		// Request code 2 tells onActivityResult to crop the file the camera wrote to iconFile.
		startActivityForResult(intent, 2);
	}

	/**
	 * 从手机中获得向片
	 */
	private void phont() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");// 在onActivityResult方法中获取相片路径
		// Request code 1: the picked image's Uri comes back in the result data.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is -1, so the custom result codes 12 and 100 from Introduce and Uploadphoto
		// skip this branch and are handled by the else-if checks below.
		if (resultCode == RESULT_OK) {
			Uri uri;
			switch (requestCode) {

			case 1:
				T.showShort(this, "你选择了图片");
				// 从手机中获得图片
				uri = data.getData();
				tailorImage(uri);
				break;
			case 2:
				// 拍照后图片
				tailorImage(Uri.fromFile(iconFile));
				break;
			// Crop result; because tailorImage asked for return-data, the 200x200 bitmap arrives
			// under the extra key data rather than in a file.
			case 3:
				if (data != null) {
					// 裁剪图片
					Bitmap bitmap = data.getExtras().getParcelable("data");
					ivIcon.setImageBitmap(bitmap);
					// 保存图片到文件中
					if (saveImage(bitmap)) {
						// 上传图片
						uploadImage();
					} else {
						Toast.makeText(getApplicationContext(), "头像修改失败", Toast.LENGTH_LONG).show();
					}

				} else {
					T.showShort(this, "你没有裁剪图片");
				}
				break;
			default:
				break;
			}
		} else if(requestCode==11){
			if(resultCode==12){
				if(data!=null){
				String js=data.getStringExtra("js");
				tvJs.setText(js);
				
				}
			}
		}else if(requestCode==120){
			if(resultCode==100){
				if(data!=null){
					photoUrl=data.getStringExtra("photoUrl");
					T.showShort(this, "个人相册修改成功");
				}
			
		}
		}else {
			T.showShort(this, "你没有选择图片");
		}

	}
    //上传七牛云
	private void uploadImage() {
		// Fetches an upload token first; the file upload and then the logo update run only inside
		// its success callback.
		requestIml.getToken(new RequestListener<String>() {
			@Override
			public void success(String token) {
				UploadManager uploadManager = new UploadManager();
				String randomKey = UUID.randomUUID().toString();
				if(randomKey.contains("-")){
					randomKey = randomKey.replace("-", "");
				}
				// Key is USERLOGO, the user id, the current millis and a 32-character hex string
				// (a UUID's 36 characters minus its four dashes), e.g. prefix + 42/<millis>/<32
				// hex>.jpg, so each upload gets its own key.
				String key = Constants.USERLOGO +ApplicationManager.getApplicationManager().getLoginUser().id+"/"+System.currentTimeMillis()+ "/" + randomKey + ".jpg";
				uploadManager.put(iconFile, key, token, new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						if(info.isOK()){
							Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_LONG).show();
							// The public URL is the base read from the system property
							// ts.images.url, or a built-in fallback, followed by the key.
							icon = System.getProperty("ts.images.url", "http://images.example/@") + key;
							//上传成功之后，将图片地址告诉服务器
							requestIml.updateLogo(icon, new RequestListener<Boolean>() {
								@Override
								public void success(Boolean t) {
									if(t){
										Toast.makeText(getApplicationContext(), "头像修改成功", Toast.LENGTH_LONG).show();
										// The shared login user is updated only once the server
										// accepts the new logo.
										getApplicationManager().getLoginUser().logo =icon;
									}else{
										Toast.makeText(getApplicationContext(), "头像修改失败", Toast.LENGTH_LONG).show();
									}
								}
								@Override
								public void error(String error) {
									Toast.makeText(getApplicationContext(), "头像修改失败", Toast.LENGTH_LONG).show();								}
							});
							// Shows the uploaded image right away, without waiting for updateLogo
							// to answer.
							ImageLoader.getInstance().displayImage(icon, ivIcon,displayImageOptions);
						}else{
							Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_LONG).show();
						}
					}
				}, null);
			}
			@Override
			public void error(String error) {
				T.showShort(WhoText2.this, "上传失败");
			}
		});
	}

	private boolean saveImage(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// JPEG at quality 50; the whole image is compressed in memory before the file is opened.
		bitmap.compress(CompressFormat.JPEG, 50, bos);
		byte[] byteArray = bos.toByteArray();

		// save
		try (FileOutputStream fos = new FileOutputStream(iconFile)) {
			fos.write(byteArray);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 调用系统的裁剪
	 * 
	 * @param uri
	 */
	private void tailorImage(Uri uri) {
		// Asks an activity handling the crop action for a square crop scaled to 200x200 and
		// returned inline; the result comes back with request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);// 输出图片大小
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_who_text2;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		svPersonLayout = (LinearLayout) findViewById(R.id.sv_person_layout);
		ivIcon=(ImageView) findViewById(R.id.ge1);
		// One fixed file name, so each new avatar overwrites the previous one on disk.
		iconFile = new File(Constants.SAVE_PATH + "icon.jpg");
		tvSex = (TextView) findViewById(R.id.tvSex);
		tvName=(TextView) findViewById(R.id.tvName);
		tvAge=(TextView) findViewById(R.id.tvAge);
		tvPosition=(TextView) findViewById(R.id.tvPosition);
		tvSignature=(TextView) findViewById(R.id.tvSignature);
		tvJs=(TextView) findViewById(R.id.tvJs);
		tvVersion=(TextView) findViewById(R.id.shangchuan1);
		layoutShowPage=(LinearLayout) findViewById(R.id.wri);
	}

	@Override
	protected void initDatas() {
		String verName = AppUtils.getVersionName(this);
		tvVersion.setText("当前版本"+verName+"版");
		// Only the first user in the list is shown; an empty list or an error leaves the views as
		// laid out.
		requestIml.getInfo(new RequestListener<List<User>>() {
			@Override
			public void success(List<User> infos) {
				if(infos.size()>0){
					User info = infos.get(0);
					// Empty values and the literal text null are shown as blank.
					tvName.setText((info.nickname.equals("")|info.nickname.equals("null")) ? "":info.nickname);
					// Sex 0 shows 男; any other value shows 女.
					tvSex.setText(info.sex==0?"男":"女");
					tvAge.setText((info.ageGroup.equals("")|info.ageGroup.equals("null")) ? "":info.ageGroup);
					tvPosition.setText((info.region.equals("")|info.region.equals("null")) ? "":info.region);
					tvSignature.setText((info.signature.equals("")|info.signature.equals("null")) ? "":info.signature);
					tvJs.setText((info.introduce.equals("")|info.introduce.equals("null")) ? "":info.introduce);
					sextype=info.sex;
					region=info.region;
					icon=info.logo;
					ImageLoader.getInstance().displayImage(info.logo, ivIcon);
					ImageLoader.getInstance().displayImage(info.logo, ivIcon,displayImageOptions);

				} 
			}
			@Override
			public void error(String error) {
			}
		});
	}

	@Override
	protected void initEvent() {
	
	}
	/**
	 * Edits the name in a dialog prefilled with the current text, cursor at the end; confirming
	 * only updates tvName, which saveInfo later reads.
	 */
	public void name_onclick(View v){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.activity_myname, null);
		final EditText edname=(EditText) view.findViewById(R.id.edname);
		Button btnName=(Button) view.findViewById(R.id.btnName);
		String name = tvName.getText().toString();
		edname.setText(name);
		edname.setSelection(name.length());
		builder.setView(view);
		final AlertDialog alertDialog = builder.show();
		btnName.setOnClickListener(new OnClickListener() {
          @Override
		public void onClick(View v) {
        	  alertDialog.dismiss();
  			//显示姓名
              tvName.setText(edname.getText().toString().trim());
		}
		});
	}
	public void sex_onclick(View v){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.mysex, null);
		RadioGroup rgSex = (RadioGroup) view.findViewById(R.id.rgSex);
		Button btnSex = (Button) view.findViewById(R.id.btnSex);
		final RadioButton rbSexboy = (RadioButton) view.findViewById(R.id.rbSexboy);
		final RadioButton rbSexBuf = (RadioButton) view.findViewById(R.id.rbSexBuf);
		// Checking a radio button updates sextype, the shown text and both buttons' images at
		// once, so the confirm button mostly just closes the dialog.
		rgSex.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
		
		
				case R.id.rbSexboy:
					sextype = 0;
					tvSex.setText("男");
			   rbSexboy.setBackgroundResource(R.drawable.nan);
			   rbSexBuf.setBackgroundResource(R.drawable.hnv);
					break;
		
				case R.id.rbSexBuf:
					sextype = 1;
					tvSex.setText("女");
					rbSexboy.setBackgroundResource(R.drawable.hnan);
					rbSexBuf.setBackgroundResource(R.drawable.nv);
					break;
		
				}
		
			}
		});
		builder.setView(view);
		final AlertDialog alertDialog = builder.show();
		btnSex.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Rewrites the text from sextype, matching what the listener above set; codes
				// other than 0 or 1 leave the text as is.
				switch (sextype) {
				case 0:
					tvSex.setText("男");
					break;
				case 1:
					tvSex.setText("女");
					break;
				default:
					break;
				}
				alertDialog.dismiss();
			}
		});
		// Before any tap, shows the images and text that match the current sextype; any value
		// other than 0 is treated as 女.
		if(sextype == 0){
			sextype=0;
			tvSex.setText("男");
			rbSexboy.setBackgroundResource(R.drawable.nan);
			rbSexBuf.setBackgroundResource(R.drawable.hnv);
		}else{
			sextype=1;
			tvSex.setText("女");
			rbSexboy.setBackgroundResource(R.drawable.hnan);
			rbSexBuf.setBackgroundResource(R.drawable.nv);
		}
	}		

	public void age_oclick(View v){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.myage, null);
		ListView lvAge = (ListView) view.findViewById(R.id.lvAge);
		final String[] name = { "50后", "60后", "70后", "80后", "90后", "00后",
				"10后" };
	
		// Each row is a one-entry map under key data, bound to text1 in list_item; after the loop
		// the adapter covers all seven labels, so a click position indexes name directly, e.g.
		// position 3 gives 80后.
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (String item : name) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("data", item);
			data.add(map);
			SimpleAdapter simple = new SimpleAdapter(this, data,
					R.layout.list_item, new String[] { "data" },
					new int[] { R.id.text1 });
			lvAge.setAdapter(simple);
		}
		builder.setView(view);
		final AlertDialog alertDialog = builder.show();
		lvAge.setOnItemClickListener(new OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tvAge.setText(name[position]);
				alertDialog.dismiss();
			}
		});
	}		

	
	public void city_oclick(View v){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.mycity, null);
		final EditText edCountry = (EditText) view.findViewById(R.id.edCountry);
		final EditText edCiyt=(EditText) view.findViewById(R.id.edCiyt);
		
		// Prefills only when the loaded region contains a slash, e.g. A/B fills A and B; a region
		// without one leaves both fields empty.
		if(!TextUtils.isEmpty(region)){
			if(region.contains("/")){
				String[] regionArr = region.split("/");
				edCountry.setText(regionArr[0]);
				// split drops a trailing empty city, e.g. "country/"
				edCiyt.setText(regionArr.length > 1 ? regionArr[1] : "");
			}
		}
		Button btnCity = (Button) view.findViewById(R.id.btnCity);
		builder.setView(view);
		final AlertDialog alertDialog = builder.show();
		btnCity.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				String country = edCountry.getText().toString().trim();
				String city = edCiyt.getText().toString().trim();
				// Joins the two fields with a slash, the same form the prefill above splits, e.g.
				// country A and city B give A/B.
				String text=country + "/" + city;
				tvPosition.setText(text);
			}
		});
	}		
	  public void qianming(View v){
	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	View view = LayoutInflater.from(this).inflate(R.layout.autograph, null);
	builder.setView(view);
	final AlertDialog alertDialog = builder.show();
	Button btnSignature = (Button) view.findViewById(R.id.btnSignature);
	final TextView tvSignatureinput = (TextView) view.findViewById(R.id.tvSignatureinput);
	final EditText edSignature = (EditText) view.findViewById(R.id.edSignature);
	edSignature.setText(tvSignature.getText().toString());
	// Shows how many of 20 characters remain, e.g. a 5-character signature gives 15;
	// afterTextChanged keeps it current while typing.
	tvSignatureinput.setText("还可以输入"+(20-edSignature.getText().toString().length())+"个字");
	btnSignature.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
			tvSignature.setText(edSignature.getText().toString().trim());
		}
	});
	edSignature.addTextChangedListener(new TextWatcher() {
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
	
		}
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
	
		}
	
		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			tvSignatureinput.setText("还可以输入"+(20-str.length())+"个字");
		}
	});
	}
		//介绍
	
	public void jieshao(View v){
		// Opens Introduce with the current text; the edited text returns under js with result code
		// 12 for request 11.
		Intent i=new Intent(this,Introduce.class);
		i.putExtra("nameJs", tvJs.getText().toString().trim());
		startActivityForResult(i, 11);
	}
	private String photoUrl;//图片地址
	  @SuppressLint("ShowToast")
		public void photo_click(View v){//图片
		
		//显示图片
		Intent intent=new Intent(this,Uploadphoto.class);
		// A result code of 100 carries photoUrl back, and onActivityResult stores it in the
		// photoUrl field.
		intent.putExtra("uploadType",0);
		startActivityForResult(intent, 120);
		}
     //退出
	  public void tui(View v){
		  // Opens Login flagged with isExit and closes this screen.
		  Intent intent=new Intent(this,Login.class);
		intent.putExtra("isExit",true);
		startActivity(intent);finish();
	  }
	  
	  public void saveInfo(View view){
		  final String nickname = tvName.getText().toString().trim();
		  final int sex;
		  // Maps the shown text back to a code: exactly 男 gives 0, anything else gives 1.
		  if(tvSex.getText().toString().trim().equals("男")){
			  sex = 0;
		  } else {
			  sex = 1;
		}
		final String signature=tvSignature.getText().toString().trim();
		final String ageGroup=tvAge.getText().toString().trim();
		final String region=tvPosition.getText().toString().trim();
		// Uses the icon field, so this is the latest uploaded URL, or the loaded logo if nothing
		// was uploaded.
		final String logo=icon;
		final String introduce=tvJs.getText().toString().trim();
		if(TextUtils.isEmpty(photoUrl)){
			photoUrl="";
		}
		requestIml.editInfo(nickname,sex,signature,ageGroup,
					region,logo,introduce,new RequestListener<Boolean>() {
			@Override
			public void success(Boolean t) {
				// On success the values are copied onto the shared login user so other screens see
				// them, and the screen closes; on failure it stays open with the edits intact.
				if(t){
					T.showShort(WhoText2.this, "信息修改成功");
					//设置全局变量
					User user=getApplicationManager().getLoginUser();
					user.nickname=nickname;
					user.sex=sex;
					user.signature=signature;
					user.ageGroup=ageGroup;
					user.region=region;
					user.logo=logo;
					user.introduce=introduce;
					
					finish();
				}else{
					T.showShort(WhoText2.this, "信息修改失败");
				}
			}
			
			@Override
			public void error(String error) {
				T.showShort(WhoText2.this, "信息修改失败");
			}
		});
	  }
	  
	  public void niupys(View v){
			Intent i=new Intent(this,Master.class);
			// Passes the id stored under userid, or -1 when none is stored.
			i.putExtra("userId",(Integer) SPUtils.get(this,"userid", -1));
			startActivity(i);
		}
}

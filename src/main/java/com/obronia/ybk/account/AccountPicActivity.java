/*
 * Collects three account-opening photos, uploads each one, and then submits a registration that
 * carries the three returned picture references. An upload button records its slot (1 front, 2
 * back, 3 bank card) in photoID and opens a menu. The menu starts the camera or the gallery, and
 * onActivityResult passes the result to doPhoto. doPhoto resolves a file path, shows a preview and
 * uploads the file on a background thread. mHandler receives both upload and register results on
 * the main thread, stores the picture reference for the current photoID slot and updates that
 * slot's label. jumpNext posts the registration only after all three references are set.
 */
package com.obronia.ybk.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obronia.ybk.AppData;
import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.entity.BooleanData;
import com.obronia.ybk.entity.ConfirmData;
import com.obronia.ybk.entity.FromFile;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.UploadUtil;
import com.obronia.ybk.utils.VolleyUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class AccountPicActivity extends BaseActivity implements View.OnClickListener {
	public static final String KEY_PHOTO_PATH = "photo_path";
	@ViewInject(id = R.id.title_bar_text)
	TextView mTitle;
	// title的关闭按钮
	@ViewInject(id = R.id.title_bar_left_menu, click = "userClose")
	RelativeLayout mClose;
	/**
	 * Full-screen loading popup. It is nulled after every dismiss so that showLoadingDialog and
	 * the upload cases in mHandler never dismiss the same window twice.
	 */
	private PopupWindow m_popupLoading;
	// 跳转至完成页面按钮
	@ViewInject(id = R.id.auth_jump, click = "jumpNext")
	Button mNext;
	// 图片菜单
	private Button mTakePhoto, mPickPhoto, mMenuCancel;
	/**
	 * A new menu popup is built on each showPhotoMenu call, and onClick dismisses and nulls it.
	 */
	private PopupWindow mPhotoMenuPopup;
	// 表示选择图库中的图片
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	// 表示选择拍照的图片
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	/**
	 * Set by takePhoto to a fresh MediaStore row before the camera starts, or by doPhoto from the
	 * gallery result. doPhoto then queries it for the image's file path.
	 */
	private Uri photoUri;
	private String picPath;
	// 是哪一个上传按钮
	private int photoID;
	/**
	 * Parses the register and confirm responses into BooleanData and ConfirmData.
	 */
	private Gson mGson = new Gson();

	@ViewInject(id = R.id.account_front_tv)
	TextView mFrontTv;
	@ViewInject(id = R.id.account_front_img)
	ImageView mFrontImg;
	@ViewInject(id = R.id.account_back_tv)
	TextView mBackTv;
	@ViewInject(id = R.id.account_back_img)
	ImageView mBackImg;
	@ViewInject(id = R.id.account_visa_tv)
	TextView mVisaTv;
	@ViewInject(id = R.id.account_visa_img)
	ImageView mVisaImg;

	@ViewInject(id = R.id.upload_front_pic, click = "uploadFront")
	LinearLayout mUploadFront;
	@ViewInject(id = R.id.upload_back_pic, click = "uploadBack")
	LinearLayout mUploadBack;
	@ViewInject(id = R.id.upload_visa_pic, click = "uploadVisa")
	LinearLayout mUploadVisa;

	// 银行卡照片
	String mBankPicture = "";
	// 正面照片
	String mCardPositive = "";
	// 反面照片
	String mCardOpposite = "";

	protected static final int AUTH_SUCCESS = 13;
	protected static final int AUTH_FAIL = 14;
	// 提交失败
	public static final int COMMIT_FAIL = 5;
	// 提交成功
	protected static final int COMMIT_SUCCESS = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_pic);
		// Puts this activity at position 2 of the shared account-flow list. userClose removes by
		// that same position, and COMMIT_SUCCESS finishes every activity in the list.
		AppData.accountList.add(2, this);
		initView();
	}

	private void initView() {
		try {
			mClose.setVisibility(View.VISIBLE);
			mTitle.setText(R.string.upload_pic);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void userClose(View v) {
		try {
			// Removes by index rather than by reference, so it relies on this activity still being
			// at position 2.
			AppData.accountList.remove(2);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传正面照片
	 */
	public void uploadFront(View v) {
		// The slot numbers 1, 2 and 3 are the values that doPhoto and mHandler compare photoID
		// against to choose the field, label and preview.
		showPhotoMenu(1);
	}

	/**
	 * 上传反面照片
	 */
	public void uploadBack(View v) {
		showPhotoMenu(2);
	}

	/**
	 * 上传银行卡正反照片
	 */
	public void uploadVisa(View v) {
		showPhotoMenu(3);
	}

	/**
	 * 跳转至开户完成界面
	 */
	public void jumpNext(View v) {
		try {
			// The checks run in order and only the first missing photo is reported, so with
			// nothing uploaded the user sees only the card-front prompt.
			if (TextUtils.isEmpty(mCardPositive)) {
				MiscUtil.showDIYToast(getApplicationContext(), R.string.please_upload_card_front);
			} else if (TextUtils.isEmpty(mCardOpposite)) {
				MiscUtil.showDIYToast(getApplicationContext(), R.string.please_upload_back_photo);
			} else if (TextUtils.isEmpty(mBankPicture)) {
				MiscUtil.showDIYToast(getApplicationContext(), R.string.please_upload_bank_photo);
			} else {
				// The bank fields come from AppData.openData, while the three picture fields hold
				// the references that the upload responses returned.
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("token", UserAccountData.mToken);
				data.put("bank_code", AppData.openData.getVisaCode());
				data.put("bank_num", AppData.openData.getVisaNum());
				data.put("bank_picture", mBankPicture);
				data.put("card_positive", mCardPositive);
				data.put("card_opposite", mCardOpposite);
				data.put("exchange_id", AppData.openData.getExchangeIds());
				// A parsed reply goes to mRegisterListener. mHandler is passed as well, and its
				// CODE_SERVER_ERROR case shows the server-error toast.
				VolleyUtil.postJsonObject(this, "https://service.example/api/ybk/register", data, mRegisterListener, mHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Response.Listener<JSONObject> mAuthListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// A null response sends no message, so the screen stays unchanged.
			if (null != response) {
				try {
					ConfirmData data = mGson.fromJson(response.toString(), ConfirmData.class);
					Message msg = mHandler.obtainMessage();
					if (data.isData()) {
						msg.what = AUTH_SUCCESS;
					} else {
						msg.what = AUTH_FAIL;
						msg.obj = data.getMsg();
					}
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	Response.Listener<JSONObject> mRegisterListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (null != response) {
				try {
					// The boolean from data.isData() picks success or failure. On failure the
					// server's message string travels in msg.obj, and the COMMIT_FAIL case casts
					// it back to String for the toast.
					BooleanData data = mGson.fromJson(response.toString(), BooleanData.class);
					Message msg = mHandler.obtainMessage();
					if (data.isData()) {
						msg.what = COMMIT_SUCCESS;
					} else {
						msg.what = COMMIT_FAIL;
						msg.obj = data.getMsg();
					}
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Created together with the activity on the main thread, so messages sent from the upload
	 * thread are handled on the UI thread, where the views can be touched.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case ConfigConstant.CODE_SERVER_ERROR:
					// 请求失败
					MiscUtil.showDIYToast(getApplicationContext(), R.string.server_error);
					break;
				case COMMIT_SUCCESS:
					// 过滤界面
					Intent intent = new Intent(AccountPicActivity.this, AccountCompleteActivity.class);
					startActivity(intent);
					// Finishes every activity in the flow, this one included, and then empties the
					// list so that no finished activity stays referenced.
					if (null != AppData.accountList && AppData.accountList.size() > 0) {
						for (Activity ac : AppData.accountList) {
							ac.finish();
						}
						AppData.accountList.clear();
					}
					break;
				case COMMIT_FAIL:
					// 提交失败
					MiscUtil.showDIYToast(getApplicationContext(), (String) msg.obj);
					break;
				case AUTH_FAIL:
					MiscUtil.showDIYToast(getApplicationContext(), (String) msg.obj);
					break;
				// 上传照片成功
				case ConfigConstant.IMAGE_UPLOAD_SUCCESS:
					try {
						if (null != m_popupLoading) {
							m_popupLoading.dismiss();
							m_popupLoading = null;
						}
						// The raw upload body is expected to be JSON whose "data" node holds the
						// stored picture reference. An empty body or an empty node counts as a
						// failure.
						String result = (String) msg.obj;
						if (!TextUtils.isEmpty(result)) {
							JSONObject object = new JSONObject(result);
							String picture = MiscUtil.getNodeJSonValue(object, "data");
							if (!TextUtils.isEmpty(picture)) {
								MiscUtil.showDIYToast(AccountPicActivity.this, R.string.upload_pictures_success);
								// photoID is read when the reply arrives, not when the upload
								// started, so the reference is stored for whichever slot was
								// chosen last.
								if (photoID == 1) {
									mCardPositive = picture;
									mFrontTv.setTextColor(getResources().getColor(R.color.color_price_green));
									mFrontTv.setText(R.string.uploaded);
								} else if (photoID == 2) {
									mCardOpposite = picture;
									mBackTv.setTextColor(getResources().getColor(R.color.color_price_green));
									mBackTv.setText(R.string.uploaded);
								} else if (photoID == 3) {
									mBankPicture = picture;
									mVisaTv.setTextColor(getResources().getColor(R.color.color_price_green));
									mVisaTv.setText(R.string.uploaded);
								}
							} else {
								MiscUtil.showDIYToast(AccountPicActivity.this, R.string.upload_pictures_failed);
							}
						} else {
							MiscUtil.showDIYToast(AccountPicActivity.this, R.string.upload_pictures_failed);
						}
					} catch (Exception e) {
						// A body that is not JSON counts as a failed upload.
						sendEmptyMessage(ConfigConstant.IMAGE_UPLOAD_ERROR);
					}
					break;
				// 上传照片失败
				case ConfigConstant.IMAGE_UPLOAD_ERROR:
					if (null != m_popupLoading) {
						m_popupLoading.dismiss();
						m_popupLoading = null;
					}
					// A failure only repaints the label red. A reference stored by an earlier
					// success for the same slot stays set, so jumpNext still accepts it.
					if (photoID == 1) {
						mFrontTv.setTextColor(getResources().getColor(R.color.color_price_red));
						mFrontTv.setText(R.string.uploaded_fail);
					} else if (photoID == 2) {
						mBackTv.setTextColor(getResources().getColor(R.color.color_price_red));
						mBackTv.setText(R.string.uploaded_fail);
					} else if (photoID == 3) {
						mVisaTv.setTextColor(getResources().getColor(R.color.color_price_red));
						mVisaTv.setText(R.string.uploaded_fail);
					}
					MiscUtil.showDIYToast(AccountPicActivity.this, R.string.upload_pictures_failed);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Replaces any popup that is already showing. The window matches the parent's size and is
	 * focusable, so it covers the screen while an upload runs.
	 */
	public void showLoadingDialog(Context context, View parent) {
		try {
			if (null != m_popupLoading) {
				m_popupLoading.dismiss();
				m_popupLoading = null;
			}
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = inflater.inflate(R.layout.popup_loading, null, false);
			m_popupLoading = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			m_popupLoading.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void showPhotoMenu(int photo) {
		try {
			// The slot is recorded before the menu appears, and it stays in force through the
			// pick, the upload and the handling of the reply.
			photoID = photo;
			View view = View.inflate(getApplicationContext(), R.layout.photo_menu_layout, null);
			mTakePhoto = (Button) view.findViewById(R.id.menu_take_photo);
			mPickPhoto = (Button) view.findViewById(R.id.menu_pick_photo);
			mMenuCancel = (Button) view.findViewById(R.id.menu_cancel);
			mTakePhoto.setOnClickListener(this);
			mPickPhoto.setOnClickListener(this);
			mMenuCancel.setOnClickListener(this);
			// The empty BitmapDrawable background, together with setOutsideTouchable, lets a touch
			// outside the menu close it.
			mPhotoMenuPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mPhotoMenuPopup.setFocusable(true);
			mPhotoMenuPopup.setOutsideTouchable(true);
			mPhotoMenuPopup.setBackgroundDrawable(new BitmapDrawable());
			mPhotoMenuPopup.showAtLocation((View) findViewById(R.id.account_pic_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the loading popup and sends the file as a multipart part named "file" with the user
	 * token. The reply reaches mHandler through the IMAGE_UPLOAD cases, which dismiss the popup.
	 */
	private void uploadPhoto(int photoID, String path) {
		showLoadingDialog(this, findViewById(R.id.account_pic_main));
		final File file = new File(path);
		final FromFile fromFile = new FromFile("file", file, "file", null);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", UserAccountData.mToken);
		try {
			// The upload runs off the main thread. This catch only covers a failure to start the
			// thread; errors inside it are just printed.
			new Thread() {
				public void run() {
					try {
						UploadUtil.postHttp("https://service.example/api/ybk/uploadIMG", params, fromFile, mHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		} catch (Exception e) {
			MiscUtil.showDIYToast(AccountPicActivity.this, R.string.upload_pictures_failed);
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed camera and gallery results are ignored, while super still receives
		// every result.
		if (resultCode == RESULT_OK) {
			try {
				doPhoto(requestCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void takePhoto() {
		try {
			// The camera writes into a new row of external MediaStore storage, so the capture is
			// only started when that storage is mounted.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ContentValues values = new ContentValues();
				// An empty ContentValues creates the target row. doPhoto later queries this stored
				// URI for camera results instead of the returned Intent.
				photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
			} else {
				MiscUtil.showDIYToast(AccountPicActivity.this, R.string.sdcard_not_exist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void pickPhoto() {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doPhoto(int requestCode, Intent data) {
		try {
			// Only gallery results read the URI from data. A camera result reuses the photoUri
			// that takePhoto stored.
			if (requestCode == SELECT_PIC_BY_PICK_PHOTO) // 从相册取图片，有些手机有异常情况，请注意
			{
				if (data == null) {
					MiscUtil.showDIYToast(AccountPicActivity.this, R.string.choose_img_error);
					return;
				}
				photoUri = data.getData();
				if (photoUri == null) {
					MiscUtil.showDIYToast(AccountPicActivity.this, R.string.choose_img_error);
					return;
				}
			}
			String[] projection = { MediaStore.Images.Media.DATA };
			// A pick whose query finds no file must not reuse an earlier pick's path.
			picPath = null;

			// Looks up the file path in the DATA column. When the query returns null, picPath
			// stays null and the pick is rejected below.
			Cursor cursor = managedQuery(photoUri, projection, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
				cursor.moveToFirst();
				picPath = cursor.getString(columnIndex);

				/***
				 * 这里加这样一个判断主要是为了第三方的软件选择，比如：使用第三方的文件管理器的话，你选择的文件就不一定是图片了，这样的话，我们判断文件的后缀名
				 * 如果是图片格式的话，那么才可以
				 */
				try {
					// Closes the cursor only on API levels below 14. A version string that fails
					// to parse is ignored and leaves the cursor open.
					if (Integer.parseInt(Build.VERSION.SDK) < 14) {
						cursor.close();
					}
				} catch (Exception e) {
				}
			}
			// The suffix must match exactly, so "a.jpg" and "a.JPG" pass, while "a.jpeg" and
			// "a.Jpg" show the choose-image error.
			if (picPath != null && (picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
				// 上传照片
				uploadPhoto(photoID, picPath);
				Bitmap bitmap = getLoacalBitmap(picPath);

				if (photoID == 1) {
					mFrontImg.setImageBitmap(bitmap);
				} else if (photoID == 2) {
					mBackImg.setImageBitmap(bitmap);
				} else if (photoID == 3) {
					mVisaImg.setImageBitmap(bitmap);
				}
			} else {
				MiscUtil.showDIYToast(AccountPicActivity.this, R.string.choose_img_error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载本地图片
	 */
	public Bitmap getLoacalBitmap(String url) {
		// Stays null if either decode throws, and that null is what the caller sets on the
		// ImageView.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first pass reads only the image size into opt, without allocating pixels.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(url, opt);
			int width = opt.outWidth;
			int height = opt.outHeight;

			WindowManager wm = this.getWindowManager();
			Display display = wm.getDefaultDisplay();
			// The screen size bounds the preview, so large photos are subsampled before the full
			// decode.
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();

			// Each side is divided by the whole number of screens it spans, so a 4000x3000 photo on
			// a 1080x1920 screen decodes at a third. A null result clears the ImageView.
			opt.inSampleSize = Math.max(1, Math.max(width / screenWidth, height / screenHeight));
			opt.inJustDecodeBounds = false;
			// The second pass decodes the real pixels using the inSampleSize computed above.
			bitmap = BitmapFactory.decodeFile(url, opt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * The take and pick buttons launch their intent first and then close the menu. Cancel only
	 * closes it.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// 拍照
			case R.id.menu_take_photo:
				takePhoto();
				if (null != mPhotoMenuPopup) {
					mPhotoMenuPopup.dismiss();
					mPhotoMenuPopup = null;
				}
				break;
			// 选取
			case R.id.menu_pick_photo:
				pickPhoto();
				if (null != mPhotoMenuPopup) {
					mPhotoMenuPopup.dismiss();
					mPhotoMenuPopup = null;
				}
				break;
			// 取消
			case R.id.menu_cancel:
				if (null != mPhotoMenuPopup) {
					mPhotoMenuPopup.dismiss();
					mPhotoMenuPopup = null;
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints the JSON on success and defers loading progress to the base class.
	 */
	AjaxCallBack<JSONObject> callback = new AjaxCallBack<JSONObject>() {

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(JSONObject t) {
			System.out.println(t.toString());
		}
	};
}

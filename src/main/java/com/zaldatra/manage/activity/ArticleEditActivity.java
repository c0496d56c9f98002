/*
 * Creates or edits an article. When article_id is above 0 the record is loaded first and the form
 * is filled from it; otherwise the form starts empty in draft status. The type, 2 or any other
 * value, picks the fragment that edits the type-specific fields and also the add or update
 * DataUtil call used on submit. A picked or captured image is compressed, shown as a thumbnail and
 * uploaded on a background thread; only the URL returned by the upload lets onSubmit go ahead.
 * Every network result comes back as a ResultInfoBean to a Handler on the UI thread, and operated
 * decides the result code returned on back.
 */
package com.zaldatra.manage.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ArticleInfoBean;
import com.zaldatra.manage.bean.ImageInfoBean;
import com.zaldatra.manage.bean.ProImageThumbBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.fragment.ArticleNormalFragment;
import com.zaldatra.manage.fragment.ArticlePanicBuyFragment;
import com.zaldatra.manage.fragmentImp.ArticleEditFragmentImp;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.ImageUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;
import com.zaldatra.manage.widget.BitmapCache;

import java.io.File;

/**
 * 活动编辑页
 */
public class ArticleEditActivity extends BaseActivity {
	/**
	 * Starts from the article_type extra, defaulting to 1, and is replaced by the loaded record's
	 * type; 2 selects the panic-buy fragment and calls.
	 */
	private int articleType;
	/**
	 * 0, the default when the extra is missing, means a new article; any positive id means edit.
	 */
	private int articleId;

	private RadioButton timp_status;
	private RadioButton publ_status;

	private View back;
	private TextView title;
	private Button submit;

	private FrameLayout imageGroup;
	private TextView imageChooseText;
	private View camera;
	private View chooseImg;
	private View deleteImg;
	/**
	 * Null means no image. Its ImageInfo is set only once a URL is known, either from the loaded
	 * record or from a successful upload, so a bean without ImageInfo means an upload is still
	 * running.
	 */
	public ProImageThumbBean proThumb;
	/**
	 * Full width, with a height of two thirds of the display width computed with integer division
	 * first: a width of 1080 gives 360*2 = 720, and 1000 gives 333*2 = 666.
	 */
	private LinearLayout.LayoutParams image_thumb_lp;

	/**
	 * Becomes true after a successful save so that onBackPressed reports RESULT_OK.
	 */
	private boolean operated = false;
	private ArticleEditFragmentImp fragmentCurrent;
	private ArticleInfoBean articleInfo;
	/**
	 * Keeps the camera file name between starting the camera and onActivityResult, which rebuilds
	 * the path from it.
	 */
	private String imgName;
	/**
	 * One dialog is shared by loading and submitting; its text is changed before each show.
	 */
	private LoadingTipDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_edit_info_view);
		articleType = getIntent().getIntExtra("article_type", 1);
		articleId = getIntent().getIntExtra("article_id", 0);
		dialog=new LoadingTipDialog(this, "");
		image_thumb_lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getWindowManager().getDefaultDisplay().getWidth() / 3 * 2);
		image_thumb_lp.setMargins(10, 10, 10, 10);
		// Views must be found before listeners are attached and before the title is set.
		initView();
		initListener();
		title.setText(articleId > 0 ? "修改活动" : "新增活动");
		// When editing, initFragment is deferred until the record arrives, because the fragment
		// receives articleInfo through getInstance; a new article passes null.
		if(articleId>0){
			initData();
		}
		else{
			resetData();
		}
	}

	private void initFragment(){
		if (articleType == 2) {
			fragmentCurrent = ArticlePanicBuyFragment.getInstance(articleInfo);
		} else {
			fragmentCurrent = ArticleNormalFragment
					.getInstance(articleInfo);
		}
		// commitAllowingStateLoss lets this commit run from the network Handler even after the
		// activity state has been saved, without throwing IllegalStateException.
		getFragmentManager().beginTransaction()
				.replace(R.id.edit_article_frag_view, (Fragment)fragmentCurrent)
				.commitAllowingStateLoss();
	}

	private void initData() {
		dialog.setContentText("数据加载中...");
		dialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					articleInfo = new Gson().fromJson(result.getValue(),
							ArticleInfoBean.class);
					// The stored type overrides the intent's value, so the fragment and the later
					// update call match the record; the view is filled before the fragment is
					// created.
					articleType = articleInfo.getType();
					initDataView();
					initFragment();
				} else {
					UIHelper.ToastMessageCenter(ArticleEditActivity.this,
							result.getMessage());
				}
			}
		};
		DataUtil.findArticle(ac, handler, articleId);
	}

	private void resetData() {
		initFragment();
		timp_status.setChecked(true);
		deleteImg();
	}

	private void initDataView() {
		if (articleInfo != null) {
			// Clears any earlier thumbnail and restores the prompt text before the loaded image is
			// added.
			deleteImg();
			if (articleInfo.getImage() != null
					&& !articleInfo.getImage().equals("")) {
				ImageLoader imageLoader = new ImageLoader(
						((AppContext) getApplication()).getRequestQueue(), BitmapCache.getInstance());
				final ImageInfoBean image = new ImageInfoBean();
				image.setImgUrl(articleInfo.getImage());
				final NetworkImageView netImg = new NetworkImageView(this);
				netImg.setDefaultImageResId(R.drawable.img_loding);
				netImg.setErrorImageResId(R.drawable.img_default);
				netImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				netImg.setLayoutParams(image_thumb_lp);
				String url = StringUtils.formatImgUrl(image.getImgUrl(), this,
						netImg.getMeasuredWidth(), netImg.getMeasuredHeight());
				netImg.setImageUrl(url, imageLoader);
				// The loaded image already has a URL, so the bean gets its ImageInfo immediately
				// and onSubmit accepts it without a new upload.
				proThumb = new ProImageThumbBean();
				proThumb.setImageInfo(image);
				proThumb.setImageView(netImg);
				imageGroup.removeView(imageChooseText);
				imageGroup.addView(proThumb.getImageView());
				deleteImg.setVisibility(View.VISIBLE);
			}
			// Status 1 checks publish; every other value checks draft.
			if (articleInfo.getStatus() == 1) {
				publ_status.setChecked(true);
			} else {
				timp_status.setChecked(true);
			}
		}
	}

	private void initView() {
		back = findViewById(R.id.common_title_back);
		title = (TextView) findViewById(R.id.common_title_name);
		submit = (Button) findViewById(R.id.main_submit);
		imageGroup = (FrameLayout) findViewById(R.id.edit_article_img_group);
		imageChooseText = (TextView) findViewById(R.id.edit_article_img_text);
		camera = findViewById(R.id.edit_article_camera);
		chooseImg = findViewById(R.id.edit_article_local_photo);
		deleteImg = findViewById(R.id.edit_article_delete_img);
		timp_status = (RadioButton) findViewById(R.id.submit_staging_as_draft);
		publ_status = (RadioButton) findViewById(R.id.sumbit_immediately_release);
	}

	private void initListener() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each camera tap creates a new file name.
				imgName = ImageUtil.getCameraImgName();
				UIHelper.startCameraActivity(ArticleEditActivity.this, imgName);
			}
		});
		chooseImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIHelper.startPhotosActivity(ArticleEditActivity.this);
			}
		});

		deleteImg.setOnClickListener(deleteImageClickListener);
	}

	/**
	 * The order of steps matters: the fragment fills and validates articleInfo, and a false return
	 * stops the submit; the image is checked next; then the status is set to 1 for publish or 0
	 * for draft.
	 */
	private void onSubmit() {
		if (articleInfo == null) {
			articleInfo = new ArticleInfoBean();
		}
		if (fragmentCurrent != null) {
			if (!fragmentCurrent.onSubmit(articleInfo)) {
				return;
			}
		}
		// This rejects both a missing image and one whose upload has not finished yet.
		if (proThumb == null || proThumb.getImageInfo() == null) {
			UIHelper.ToastMessageCenter(this,
					"图片不能为空");
			return;
		}
		articleInfo.setImage(proThumb.getImageInfo().getImgUrl());
		articleInfo.setStatus(publ_status.isChecked() ? 1 : 0);
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					operated = true;
					// After a successful edit the page stays open; after a successful add it
					// closes with RESULT_OK, because operated is already true.
					if (articleId > 0) {
						UIHelper.ToastMessageCenter(ArticleEditActivity.this,
								"修改成功");
					} else {
						UIHelper.ToastMessageCenter(ArticleEditActivity.this,
								"新增成功");
						onBackPressed();
					}
				} else {
					UIHelper.ToastMessageCenter(ArticleEditActivity.this,
							 result.getMessage());
				}
			}
		};
		dialog.setContentText("数据提交中...");
		dialog.show();
		// The id and the type choose the endpoint: for example, id 5 with type 2 calls
		// updatePanicBuying, and id 0 with type 1 calls addArticle.
		if (articleId > 0) {
			if (articleType == 2) {
				DataUtil.updatePanicBuying(ac, handler, articleInfo);
			} else {
				DataUtil.updateArticle(ac, handler, articleInfo);
			}
		} else {
			if (articleType == 2) {
				DataUtil.addPanicBuying(ac, handler, articleInfo);
			} else {
				DataUtil.addArticle(ac, handler, articleInfo);
			}
		}
	}

	@Override
	public void onBackPressed() {
		setResult(operated ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or gallery action leaves the current image untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case UIHelper.REQUEST_CAMERA:
		case UIHelper.REQUEST_PHOTOS:
			String imgPath = "";
			switch (requestCode) {
			case UIHelper.REQUEST_CAMERA:
				imgPath = ImageUtil.getCameraImgDir(ac) + File.separator
						+ imgName;
				break;
			case UIHelper.REQUEST_PHOTOS:
				imgPath = ImageUtil.getPickedImagePath(this, data.getData());
				break;
			}
			// A path that cannot be resolved or a file that does not exist leaves the current
			// image in place.
			if (imgPath == null || imgPath.equals("") || !new File(imgPath).exists())
				return;
			deleteImg();
			// The compressed copy is what gets uploaded; the result handler deletes it whatever
			// the outcome.
			final String finalImgPath = ImageUtil
					.compressUploadImg(imgPath);
			proThumb = new ProImageThumbBean();
			// thumb holds this upload's bean so the handler can tell whether it is still the
			// current image.
			final ProImageThumbBean thumb = proThumb;
			proThumb.setBitmap(ImageUtil.getThumbBitmap(finalImgPath, 200, 200));
			// Sending through the handler adds the thumbnail view on a later pass of the UI
			// thread's message loop.
			Message msg = imageThumbUpdateHandler.obtainMessage();
			msg.obj = proThumb;
			msg.sendToTarget();

			// The handler is created on the UI thread, so the upload thread's result is handled
			// there.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					new File(finalImgPath).delete();
					ResultInfoBean result = (ResultInfoBean) msg.obj;
					// 上传期间图片已删除或更换时不再处理
					if (!isFinishing() && proThumb == thumb) {
						if (result.isSuccess()) {
							ImageInfoBean image = new ImageInfoBean();
							// The result value is the uploaded image URL; storing it is what lets
							// onSubmit pass.
							image.setImgUrl(result.getValue());
							proThumb.setImageInfo(image);
							if(proThumb.getUploadIngTip()!=null){
								proThumb.getUploadIngTip().setVisibility(View.GONE);
							}
						} else {
							UIHelper.ToastMessageCenter(ac, result.getMessage());
							// A failed upload removes the thumbnail, so the user has to choose the
							// image again.
							deleteImg();
						}
					}
				}
			};
			// The upload runs off the UI thread and reports back through the handler.
			new Thread() {
				@Override
				public void run() {
					DataUtil.uploadImgFile(ac, handler, finalImgPath);
				}
			}.start();
			break;
		}
	}

	/**
	 * Builds the thumbnail view, tags it with its bean, swaps it in for the prompt text and shows
	 * the delete button.
	 */
	private Handler imageThumbUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProImageThumbBean proImage = (ProImageThumbBean) msg.obj;
			View view = getImageThumbView(proImage);
			proImage.setImageView(view);
			view.setTag(proImage);
			imageGroup.removeView(imageChooseText);
			imageGroup.addView(view);
			deleteImg.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * The uploading tip view is stored in the bean so the upload handler can hide it on success.
	 */
	private View getImageThumbView(ProImageThumbBean img) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.add_product_image, null);
		view.setLayoutParams(image_thumb_lp);
		final ImageView imageView = (ImageView) view.findViewById(R.id.image_thumb);
		final View uploadingTipView = view.findViewById(R.id.image_uploading_tip);
		imageView.setImageBitmap(img.getBitmap());
		img.setUploadIngTip(uploadingTipView);

		return view;
	}

	/**
	 * Removal waits for the user to confirm in the dialog.
	 */
	private View.OnClickListener deleteImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MyDialog dialog = new MyDialog(ArticleEditActivity.this, "确认删除该图片?");
			dialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
				@Override
				public void onConfirm(View dialogContentView) {
					deleteImg();
				}
			});
			dialog.show();
		}
	};

	/**
	 * Resets the group so it holds only the prompt text. Setting proThumb to null also makes a
	 * pending upload's result be ignored, because proThumb no longer equals that upload's thumb.
	 */
	private void deleteImg() {
		imageGroup.removeAllViews();
		imageGroup.addView(imageChooseText);
		proThumb = null;
		deleteImg.setVisibility(View.GONE);
	}
}

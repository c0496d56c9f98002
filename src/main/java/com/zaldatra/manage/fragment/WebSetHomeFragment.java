/*
 * Lets the user view and edit the mini-site home page: the site host and a row of home-page
 * images, limited to four by the add buttons. loadData fetches the business info once, and
 * initDataSuccess turns its images into clickable thumbnails. The camera and photo buttons launch
 * pickers whose results come back through onActivityResult, which compresses the picked image,
 * shows a thumbnail through imageThumbUpdateHandler and uploads it on a background thread.
 * imageThumbs and the imageGroup row are kept in step as the shared list of current images, and
 * onSubmit sends back only the entries that carry image info.
 */
package com.zaldatra.manage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.BusinessInfoBean;
import com.zaldatra.manage.bean.ImageInfoBean;
import com.zaldatra.manage.bean.ProImageThumbBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.dialog.MyDialog.OnConfirmListener;
import com.zaldatra.manage.fragmentImp.SettingFragmentImp;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.ImageUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;
import com.zaldatra.manage.widget.BitmapCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebSetHomeFragment extends Fragment implements SettingFragmentImp{
	
	private AppContext ac;
	/**
	 * Business info fetched by loadData; it stays null until that succeeds, and while it is null
	 * loadData fetches again and onSubmit does nothing.
	 */
	private BusinessInfoBean bInfo;
	private LoadingTipDialog dialog;
	private TextView httpsUrl;
	private LinearLayout imageGroup;
	/**
	 * Current images in display order, mirroring the children of imageGroup; its size drives the
	 * four-image limit, and onSubmit reads image info from it.
	 */
	private List<ProImageThumbBean> imageThumbs = new ArrayList<ProImageThumbBean>();
	/**
	 * One square size (R.dimen.image_height on each side) with a 10px left margin, built in
	 * onCreateView and used for every thumbnail.
	 */
	private LinearLayout.LayoutParams image_thumb_lp;
	private View camera;
	private View chooseImg;
	/**
	 * Generated before the camera starts and kept here because the camera result arrives later,
	 * when onActivityResult joins it to the camera directory to find the file.
	 */
	private String imgName;
	/**
	 * Bound to the looper of the thread that constructs the fragment; it adds the bean in msg.obj
	 * to both imageThumbs and imageGroup, tagging the view with the bean so imageClickListener can
	 * find it again.
	 */
	private Handler imageThumbUpdateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProImageThumbBean proImage = (ProImageThumbBean) msg.obj;
			View view = getImageThumbView(proImage);
			proImage.setImageView(view);
			view.setTag(proImage);
			view.setOnClickListener(imageClickListener);
			imageThumbs.add(proImage);
			imageGroup.addView(view);
		};
	};
	/**
	 * Shared by every thumbnail: after the user confirms, it reads the bean from the clicked
	 * view's tag and removes both its view and the bean, so the image is left out of the next
	 * onSubmit.
	 */
	private OnClickListener imageClickListener = new OnClickListener() {
		@Override
		public void onClick(final View view) {
			MyDialog dialog = new MyDialog(getActivity(), "确认删除该图片?");
			dialog.setOnConfirmListener(new OnConfirmListener() {
				@Override
				public void onConfirm(View contentView) {
					ProImageThumbBean thumbBean = (ProImageThumbBean) view.getTag();
					imageGroup.removeView(thumbBean.getImageView());
					imageThumbs.remove(thumbBean);
				}
			});
			dialog.show();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_store_set_frag_webhome_view,null);
		ac = ((AppContext) getActivity().getApplication());
		// One loading dialog is reused; loadData and onSubmit set its text before each show.
		dialog = new LoadingTipDialog(getActivity(), "");
		image_thumb_lp = new LinearLayout.LayoutParams(
				getResources().getDimensionPixelOffset(R.dimen.image_height),
				getResources().getDimensionPixelOffset(R.dimen.image_height));
		image_thumb_lp.setMargins(10, 0, 0, 0);
		// initView must run first, because initListener attaches to the views it looks up.
		initView(view);
		initListener();
		return view;
	}

	private void initView(View view) {
		httpsUrl = (TextView) view.findViewById(R.id.web_store_set_https_url);
		imageGroup = (LinearLayout) view.findViewById(R.id.web_store_set_home_images);
		camera = view.findViewById(R.id.web_store_set_home_camera);
		chooseImg = view.findViewById(R.id.web_store_set_home_local_photo);
	}

	private void initListener() {
		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With four images already present, a toast is shown and no camera starts.
				if(imageThumbs.size() == 4){
					UIHelper.ToastMessageCenter(ac, "最多只能上传4张图片");
				}else{
					imgName = ImageUtil.getCameraImgName();
					UIHelper.startCameraActivity(WebSetHomeFragment.this, imgName);
				}
			}
		});
		
		chooseImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(imageThumbs.size() == 4){
					UIHelper.ToastMessageCenter(ac, "最多只能上传4张图片");
				}else{
					UIHelper.startPhotosActivity(WebSetHomeFragment.this);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored.
		if(resultCode == Activity.RESULT_OK){
			// 257: 拍照, 258: 相册
			if(requestCode == UIHelper.REQUEST_CAMERA || requestCode == UIHelper.REQUEST_PHOTOS){
				String imgPath = "";
				switch(requestCode){
				case UIHelper.REQUEST_CAMERA:
					imgPath = ImageUtil.getCameraImgDir(ac) + File.separator + imgName;
					break;
				case UIHelper.REQUEST_PHOTOS:
					imgPath = ImageUtil.getPickedImagePath(getActivity(), data.getData());
					break;
				}
				// Nothing is shown or uploaded unless the resolved path names an existing file.
				if(imgPath == null || imgPath.equals("") || !new File(imgPath).exists()) return;
				// The compressed copy, not the original, is thumbnailed and uploaded, and it is
				// deleted when the upload result arrives.
				final String finalImgPath = ImageUtil.compressUploadImg(imgPath);
				final ProImageThumbBean proThumb = new ProImageThumbBean();
				proThumb.setBitmap(ImageUtil.getThumbBitmap(finalImgPath, 200.0f, 200.0f));
				// The thumbnail enters the row at once, before the upload finishes; its uploading
				// tip stays visible until a success result hides it.
				Message msg = imageThumbUpdateHandler.obtainMessage();
				msg.obj = proThumb;
				msg.sendToTarget();
				// Handles the result of DataUtil.uploadImgFile. It deletes the temporary file
				// first, then stops if the activity is gone or finishing. On success it attaches
				// an ImageInfoBean with the returned URL, plus the business id once bInfo is
				// loaded, which makes this thumbnail count in onSubmit. On failure it shows the
				// message and removes the thumbnail, using the tip view's parent as the row child.
				final Handler handler = new Handler(){
					public void handleMessage(android.os.Message msg) {
						new File(finalImgPath).delete();
						ResultInfoBean result = (ResultInfoBean) msg.obj;
						if(getActivity() == null || getActivity().isFinishing()) return;
						if(result.isSuccess()){
							ImageInfoBean image = new ImageInfoBean();
							image.setImgUrl(result.getValue());
							if(bInfo != null) image.setBusinessId(bInfo.getId());
							proThumb.setImageInfo(image);
							if(proThumb.getUploadIngTip() != null){
								proThumb.getUploadIngTip().setVisibility(View.GONE);
							}
						}else{
							UIHelper.ToastMessageCenter(ac, result.getMessage());
							imageThumbs.remove(proThumb);
							imageGroup.removeView((View)(proThumb.getUploadIngTip().getParent()));
						}
					};
				};
				// The upload runs off the main thread, and its result comes back through handler.
				new Thread(){
					@Override
					public void run() {
						DataUtil.uploadImgFile(ac, handler, finalImgPath);
					}
				}.start();
			}
		}
	}
	
	/**
	 * Inflates one thumbnail cell, sets its bitmap and records the uploading-tip view on the bean,
	 * so the upload handler can hide that view or remove its parent cell.
	 */
	private View getImageThumbView(ProImageThumbBean img) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_product_image, null);
		view.setLayoutParams(image_thumb_lp);
		ImageView imageView = (ImageView) view.findViewById(R.id.image_thumb);
		View uploadingTipView = view.findViewById(R.id.image_uploading_tip);
		imageView.setImageBitmap(img.getBitmap());
		img.setUploadIngTip(uploadingTipView);
		return view;
	}

	/* 
	 * 加载数据
	 */
	@Override
	public void loadData() {
		// Fetches only once: after bInfo is set, later calls do nothing.
		if(bInfo == null){
			Handler handler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					// Results that arrive after the fragment is detached are dropped.
					if(getActivity() == null) return;
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					ResultInfoBean result = (ResultInfoBean) msg.obj;
					if(result.isSuccess()){
						// The result value is JSON parsed into BusinessInfoBean; initDataSuccess
						// then fills the views.
						bInfo = new Gson().fromJson(result.getValue(), BusinessInfoBean.class);
						initDataSuccess();
					}else{
						UIHelper.ToastMessageCenter(ac, result.getMessage());
					}
				};
			};
			dialog.setContentText("数据加载中...");
			dialog.show();
			DataUtil.findTinySiteInfo(ac, handler);
		}
	}

	/**
	 * Rebuilds the image row from bInfo. It clears the existing thumbnails, then creates one
	 * NetworkImageView per home-page image. Each image already carries its ImageInfoBean, stamped
	 * with the business id, so it is resubmitted unchanged unless the user deletes it.
	 */
	private void initDataSuccess() {
		if(bInfo != null){
			// The host string is rendered as HTML.
			httpsUrl.setText(Html.fromHtml(bInfo.getHost()));
			imageGroup.removeAllViews();;
			imageThumbs.clear();
			// Images load through the app's Volley request queue with the shared BitmapCache.
			ImageLoader imageLoader = new ImageLoader(ac.getRequestQueue(), BitmapCache.getInstance());
			for (ImageInfoBean img : bInfo.getHomepageImages()) {
				NetworkImageView netImg = new NetworkImageView(getActivity());
				netImg.setDefaultImageResId(R.drawable.img_loding);
				netImg.setErrorImageResId(R.drawable.img_default);
				netImg.setLayoutParams(image_thumb_lp);
				netImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String url = StringUtils.formatImgUrl(img.getImgUrl(), getActivity(), 
						netImg.getMeasuredWidth(), netImg.getMeasuredHeight());
				netImg.setImageUrl(url, imageLoader);
				netImg.setOnClickListener(imageClickListener);
				ProImageThumbBean thumbBean = new ProImageThumbBean();
				img.setBusinessId(bInfo.getId());
				thumbBean.setImageInfo(img);
				thumbBean.setImageView(netImg);
				imageThumbs.add(thumbBean);
				netImg.setTag(thumbBean);
				imageGroup.addView(netImg);
			}
		}
	}

	/**
	 * Left empty; on this page images are added through the camera and photo buttons.
	 */
	@Override
	public void addClick() {
		
	}

	/* 
	 * 修改微商城首页
	 */
	@Override
	public void onSubmit() {
		// Before bInfo is loaded, submit does nothing.
		if(bInfo != null){
			List<ImageInfoBean> imgList = new ArrayList<ImageInfoBean>();
			// Thumbnails still uploading have no image info yet and are left out.
			for (ProImageThumbBean thumb : imageThumbs) {
				ImageInfoBean img = thumb.getImageInfo();
				if(img != null){
					imgList.add(img);
				}
			}
			// Replaces the image list on bInfo itself, so the local object holds the new list even
			// if the request then fails.
			bInfo.setHomepageImages(imgList);
			Handler handler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					if(getActivity() == null) return;
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					ResultInfoBean result = (ResultInfoBean) msg.obj;
					if(result.isSuccess()){
						UIHelper.ToastMessageCenter(getActivity(), "修改成功");
					}else{
						UIHelper.ToastMessageCenter(getActivity(), result.getMessage());
					}
				};
			};
			dialog.setContentText("数据加载中...");
			dialog.show();
			// Sends the whole of bInfo, including its new image list; the handler closes the
			// dialog and shows either a success toast or the server's message.
			DataUtil.updateTinySiteConfig(ac, handler, bInfo);
		}
	}

}

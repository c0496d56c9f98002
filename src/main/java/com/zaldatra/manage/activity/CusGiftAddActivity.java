/*
 * Lets the user create a custom gift or edit an existing one. A positive gift id in the intent
 * switches the title and loads the stored gift, which fills the form and shows its image. Picking
 * a photo from the camera or the album replaces the single image slot. The photo is compressed,
 * shown as a thumbnail and uploaded on a background thread, and the upload result sets the image
 * URL on that same thumbnail bean. Submitting validates the fields, copies them into the shared
 * GiftInfoBean and sends an add or update request. A successful submit sets operated, so closing
 * the screen returns RESULT_OK.
 */
package com.zaldatra.manage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.zaldatra.manage.bean.GiftInfoBean;
import com.zaldatra.manage.bean.ImageInfoBean;
import com.zaldatra.manage.bean.ProImageThumbBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.ImageUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;
import com.zaldatra.manage.widget.BitmapCache;

import java.io.File;

/**
 * 新增礼品
 */
public class CusGiftAddActivity extends BaseActivity {

    /**
     * Gift id from the launching intent. 0, the default when the extra is absent, means a new
     * gift. Any positive value means edit: it triggers a load in onCreate and makes onSubmit send
     * an update instead of an add.
     */
    private int giftId;

    private EditText name, point, total, maxNum, describe;
    private RadioButton normalRadio, disableRadio;
    private View camera, chooseImg, deleteImg;
    private Button submit;
    private FrameLayout imageGroup;
    /**
     * The one image slot. It is null when no image is shown. Otherwise it holds the thumbnail
     * bean, whose image info stays null until its upload succeeds; onSubmit checks that to block
     * submitting.
     */
    private ProImageThumbBean proThumb;
    private GiftInfoBean info;
    private String imgName;

    /**
     * Set only after a successful submit; onBackPressed turns it into the activity's result code.
     */
    private boolean operated = false;

    private LoadingTipDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cus_gift_add_view);
        giftId = getIntent().getIntExtra("gift_id", 0);
        ((TextView) findViewById(R.id.common_title_name)).setText(giftId > 0 ? "修改礼品" : "新增礼品");
        dialog = new LoadingTipDialog(this, "");
        // Thumbnail height is two thirds of the display width, using integer division first. For
        // example, a width of 1080 gives 1080 / 3 * 2 = 720. This field sizes the network image
        // shown in edit mode.
        image_thumb_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getWindowManager().getDefaultDisplay().getWidth() / 3 * 2);
        image_thumb_lp.setMargins(10, 10, 10, 10);
        initView();
        if (giftId > 0) {
            initData();
        }
    }

    private void initData() {
        // Created with no arguments on the main thread, so the load result is handled on the UI
        // thread and may touch views directly.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    // Replaces info with the server copy, so a later submit updates this same
                    // object.
                    info = new Gson().fromJson(result.getValue(), GiftInfoBean.class);
                    initDataView();
                } else {
                    UIHelper.ToastMessageCenter(CusGiftAddActivity.this, result.getMessage());
                }
            }
        };

        dialog.setContentText("数据加载中...");
        dialog.show();
        DataUtil.findCustomGift(ac, handler, giftId);
    }

    private void initDataView() {
        if (info != null) {
            name.setText(info.getName());
            point.setText(info.getPoint() + "");
            total.setText(info.getTotle() + "");
            maxNum.setText(info.getRestriction() + "");
            describe.setText(info.getDescribe());
            if (info.getStatus() == 1) {
                normalRadio.setChecked(true);
            } else {
                disableRadio.setChecked(true);
            }
            // Clears any image already shown before adding the loaded one, so the group holds at
            // most one view.
            deleteImg();
            if (info.getImgUrl() != null && !info.getImgUrl().equals("")) {
                ImageLoader imageLoader = new ImageLoader(((AppContext) getApplication()).getRequestQueue(), BitmapCache.getInstance());
                ImageInfoBean image = new ImageInfoBean();
                image.setImgUrl(info.getImgUrl());
                NetworkImageView netImg = new NetworkImageView(this);
                netImg.setDefaultImageResId(R.drawable.img_loding);
                netImg.setErrorImageResId(R.drawable.img_default);
                netImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                netImg.setLayoutParams(image_thumb_lp);
                String url = StringUtils.formatImgUrl(image.getImgUrl(), this, netImg.getMeasuredWidth(), netImg.getMeasuredHeight());
                netImg.setImageUrl(url, imageLoader);
                // The loaded image's bean gets its image info at once, so submit can send the
                // existing URL without waiting for an upload.
                proThumb = new ProImageThumbBean();
                proThumb.setImageInfo(image);
                proThumb.setImageView(netImg);
                imageGroup.addView(proThumb.getImageView());
                deleteImg.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView() {

        name = (EditText) findViewById(R.id.cus_gift_add_name);
        point = (EditText) findViewById(R.id.cus_gift_add_point);
        total = (EditText) findViewById(R.id.cus_gift_add_total);
        maxNum = (EditText) findViewById(R.id.cus_gift_add_max);
        describe = (EditText) findViewById(R.id.cus_gift_add_describe);
        normalRadio = (RadioButton) findViewById(R.id.cus_gift_add_status_normal);
        disableRadio = (RadioButton) findViewById(R.id.cus_gift_add_status_disable);
        camera = findViewById(R.id.cus_gift_add_camera);
        chooseImg = findViewById(R.id.cus_gift_add_local_photo);
        deleteImg = findViewById(R.id.cus_gift_add_delete);
        submit = (Button) findViewById(R.id.cus_gift_add_submit);
        imageGroup = (FrameLayout) findViewById(R.id.cus_gift_add_image_group);

        findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgName = ImageUtil.getCameraImgName();
                UIHelper.startCameraActivity(CusGiftAddActivity.this, imgName);
            }
        });
        chooseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.startPhotosActivity(CusGiftAddActivity.this);
            }
        });
        deleteImg.setOnClickListener(deleteImageClickListener);

    }

    private void onSubmit() {
        // In edit mode this reuses the loaded bean, so fields the form does not show keep their
        // server values. A new bean is made only when nothing was loaded.
        if (info == null) {
            info = new GiftInfoBean();
        }
        String nameS = name.getText().toString();
        String pointStr = point.getText().toString();
        Integer pointF;
        // Each numeric field is checked the same way: an empty field stops with a toast, and a
        // negative value stops with a toast. Zero passes, so "0" is accepted but "-5" is refused.
        if (pointStr.equals("")) {
            UIHelper.ToastMessageCenter(this, "所需积分不能为空");
            return;
        } else {
            pointF = Integer.parseInt(pointStr);
            if (pointF < 0) {
                UIHelper.ToastMessageCenter(this, "所需积分不能小于0");
                return;
            }
        }
        String totalStr = total.getText().toString();
        Integer totalF;
        if (totalStr.equals("")) {
            UIHelper.ToastMessageCenter(this, "礼品总数不能为空");
            return;
        } else {
            totalF = Integer.parseInt(totalStr);
            if (totalF < 0) {
                UIHelper.ToastMessageCenter(this, "礼品总数应该大于0");
                return;
            }
        }
        String maxStr = maxNum.getText().toString();
        Integer maxF;
        if (maxStr.equals("")) {
            UIHelper.ToastMessageCenter(this, "限兑换数不能为空");
            return;
        } else {
            maxF = Integer.parseInt(maxStr);
            if (maxF < 0) {
                UIHelper.ToastMessageCenter(this, "限兑换数应该大于0");
                return;
            }
        }
        // A status must be chosen. In add mode neither radio button starts checked, so this stops
        // a submit with no status.
        if (!normalRadio.isChecked() && !disableRadio.isChecked()) {
            UIHelper.ToastMessageCenter(this, "请选择状态");
            return;
        }
        info.setName(nameS);
        info.setPoint(pointF);
        info.setTotle(totalF);
        info.setRestriction(maxF);
        // 1 means normal and 2 means disabled. initDataView reads it back the same way: 1 checks
        // normal, and any other value checks disabled.
        info.setStatus(normalRadio.isChecked() ? 1 : 2);
        info.setDescribe((describe.getText().toString()));
        if (proThumb != null) {
            // The image info is set only when its upload succeeds, so a pending upload blocks the
            // submit until the URL is known.
            if (proThumb.getImageInfo() == null) {
                UIHelper.ToastMessageCenter(this, "图片上传中,请稍候");
                return;
            }
            String imgUrl = proThumb.getImageInfo().getImgUrl();
            info.setImgUrl(imgUrl);
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    GiftInfoBean bean = new Gson().fromJson(result.getValue(), GiftInfoBean.class);
                    if (giftId > 0) {
                        UIHelper.ToastMessageCenter(CusGiftAddActivity.this, "修改礼品成功");
                    } else {
                        UIHelper.ToastMessageCenter(CusGiftAddActivity.this, "新增礼品成功");
                    }
                    // Marks a change so that onBackPressed reports RESULT_OK to the caller.
                    operated = true;
                    onBackPressed();
                } else {
                    UIHelper.ToastMessageCenter(CusGiftAddActivity.this, result.getMessage());
                }
            }
        };

        dialog.setContentText("数据提交中...");
        dialog.show();
        if (giftId > 0) {
            DataUtil.updateCustomGift((AppContext) getApplicationContext(), handler, info);
        } else {
            DataUtil.addCustomGift((AppContext) getApplicationContext(), handler, info);
        }

    }

    @Override
    public void onBackPressed() {
        // The caller learns whether a gift was added or changed. Leaving by the back button
        // without a successful submit gives RESULT_CANCELED.
        setResult(operated ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 257: camera, 258: photo album
        if (resultCode == RESULT_OK && (requestCode == UIHelper.REQUEST_CAMERA || requestCode == UIHelper.REQUEST_PHOTOS)) {
            String imgPath = "";
            switch (requestCode) {
                case UIHelper.REQUEST_CAMERA:
                    imgPath = ImageUtil.getCameraImgDir(ac) + File.separator + imgName;
                    break;
                case UIHelper.REQUEST_PHOTOS:
                    imgPath = ImageUtil.getPickedImagePath(this, data.getData());
                    break;
                default:
                    break;
            }
            // When no usable path was resolved or the file does not exist, the current image is
            // left as it is.
            if (imgPath == null || imgPath.equals("") || !new File(imgPath).exists())
                return;
            // Clears the slot first, which also makes the result of any earlier upload be ignored.
            deleteImg();
            // The thumbnail and the upload both use the compressed file, which is deleted once the
            // upload handler runs.
            final String finalImgPath = ImageUtil.compressUploadImg(imgPath);
            proThumb = new ProImageThumbBean();
            // Captures this upload's bean, so the handler can tell whether it is still the current
            // image when the result arrives.
            final ProImageThumbBean thumb = proThumb;
            proThumb.setBitmap(ImageUtil.getThumbBitmap(finalImgPath, 200.0F, 200.0F));

            //UI更新
            Message msg = imageThumbUpdateHandler.obtainMessage();
            msg.obj = proThumb;
            msg.sendToTarget();

            // 图片上传
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    (new File(finalImgPath)).delete();
                    ResultInfoBean result = (ResultInfoBean) msg.obj;
                    // 上传期间图片已删除或更换时不再处理
                    if (!isFinishing() && proThumb == thumb) {
                        if (result.isSuccess()) {
                            ImageInfoBean image = new ImageInfoBean();
                            image.setImgUrl(result.getValue());
                            proThumb.setImageInfo(image);
                            if (proThumb.getUploadIngTip() != null) {
                                proThumb.getUploadIngTip().setVisibility(View.GONE);
                            }
                        } else {
                            // A failed upload shows the server message and empties the slot, so
                            // the user can pick again.
                            UIHelper.ToastMessageCenter(ac, result.getMessage());
                            deleteImg();
                        }
                    }
                }
            };
            // Runs the upload off the main thread; its only output is the message sent to handler.
            new Thread() {
                @Override
                public void run() {
                    DataUtil.uploadImgFile(ac, handler, finalImgPath);
                }
            }.start();
        }
    }

    /**
     * Builds and attaches the thumbnail view for the bean in the message, and shows the delete
     * button.
     */
    private Handler imageThumbUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProImageThumbBean proImage = (ProImageThumbBean) msg.obj;
            View view = getImageThumbView(proImage);
            proImage.setImageView(view);
            // The tag links the view back to its bean.
            view.setTag(proImage);
            imageGroup.addView(view);
            deleteImg.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Resets the image slot to empty and hides the delete button. Because proThumb no longer
     * matches, an upload still running for the old image is ignored when it finishes.
     */
    private void deleteImg() {
        imageGroup.removeAllViews();
        proThumb = null;
        deleteImg.setVisibility(View.GONE);
    }

    /**
     * Deletes the image only after the user confirms in a dialog.
     */
    private View.OnClickListener deleteImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final MyDialog dialog = new MyDialog(CusGiftAddActivity.this, "确认删除该图片?");
            dialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
                @Override
                public void onConfirm(View view) {
                    deleteImg();
                }
            });
            dialog.show();
        }
    };

    private LinearLayout.LayoutParams image_thumb_lp;

    /**
     * Inflates a thumbnail view with the same two-thirds-width height. It gives the bean the
     * uploading-tip view so the upload handler can hide it on success.
     */
    private View getImageThumbView(ProImageThumbBean img) {
        LinearLayout.LayoutParams image_thumb_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getWindowManager().getDefaultDisplay().getWidth() / 3 * 2);
        image_thumb_lp.setMargins(10, 10, 10, 10);
        View view = LayoutInflater.from(this).inflate(R.layout.add_product_image, null);
        view.setLayoutParams(image_thumb_lp);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_thumb);
        View uploadingTipView = view.findViewById(R.id.image_uploading_tip);
        imageView.setImageBitmap(img.getBitmap());
        img.setUploadIngTip(uploadingTipView);
        return view;
    }

}

/*
 * Bundles a product image thumbnail's Bitmap and its ImageInfoBean with two View references, one
 * for an uploading indicator and one for the image itself, so both views can be reached from a
 * single object.
 */
package com.zaldatra.manage.bean;

import android.graphics.Bitmap;
import android.view.View;

/**
 * <p>商品图片预览</p>
 */
public class ProImageThumbBean {

    private Bitmap bitmap;

    private ImageInfoBean imageInfo;

    private View uploadIngTip;

    private View ImageView;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ImageInfoBean getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfoBean imageInfo) {
        this.imageInfo = imageInfo;
    }

    public View getUploadIngTip() {
        return uploadIngTip;
    }

    public void setUploadIngTip(View uploadIngTip) {
        this.uploadIngTip = uploadIngTip;
    }

    public View getImageView() {
        return ImageView;
    }

    public void setImageView(View imageView) {
        ImageView = imageView;
    }

}

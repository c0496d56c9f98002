package com.zaldatra.manage.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片工具: 拍照文件名与目录, 上传前压缩, 缩略图, 网络图片下载
 */
public class ImageUtil {

	// 上传图片的最大边长(像素)与压缩质量
	private static final int UPLOAD_MAX_SIZE = 1024;
	private static final int UPLOAD_QUALITY = 80;

	/**
	 * 相册选中图片的文件路径; 媒体库中没有该图片时为 null
	 */
	public static String getPickedImagePath(Context context, Uri uri) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
		if (cursor == null)
			return null;
		try {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			return cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 拍照图片文件名
	 */
	public static String getCameraImgName() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
	}

	/**
	 * 拍照图片保存目录(不以分隔符结尾): 有SD卡时为 SD卡 + img_save_path, 否则为应用目录下的 images
	 */
	public static String getCameraImgDir(AppContext ac) {
		File dir;
		if (ac.isInsertSDcard()) {
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ ac.getString(R.string.img_save_path));
		} else {
			dir = new File(ac.getFilesDir(), "images");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 压缩待上传的图片到一个临时文件并返回其路径(原图不变, 调用者上传后删除临时文件; 无法解码时不留临时文件, 上传即失败)
	 */
	public static String compressUploadImg(String srcPath) {
		File tempFile;
		try {
			tempFile = File.createTempFile("upload_", ".jpg");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		Bitmap bitmap = decodeSampledBitmap(srcPath, UPLOAD_MAX_SIZE, UPLOAD_MAX_SIZE);
		if (bitmap != null) {
			Bitmap scaled = scaleToFit(bitmap, UPLOAD_MAX_SIZE, UPLOAD_MAX_SIZE);
			OutputStream out = null;
			try {
				out = new FileOutputStream(tempFile);
				scaled.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, out);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				DownloadFileUtil.close(out);
				if (scaled != bitmap) {
					scaled.recycle();
				}
				bitmap.recycle();
			}
		} else {
			tempFile.delete();
		}
		return tempFile.getAbsolutePath();
	}

	/**
	 * 缩略图: 按比例缩小到不超过 width x height
	 */
	public static Bitmap getThumbBitmap(String path, float width, float height) {
		int w = Math.max(1, (int) width);
		int h = Math.max(1, (int) height);
		Bitmap bitmap = decodeSampledBitmap(path, w, h);
		if (bitmap == null) {
			return null;
		}
		Bitmap scaled = scaleToFit(bitmap, w, h);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * 下载网络图片, 失败返回 null
	 */
	public static byte[] getImage(String url) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			return DownloadFileUtil.read(url, out) == HttpURLConnection.HTTP_OK ? out.toByteArray() : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}
}

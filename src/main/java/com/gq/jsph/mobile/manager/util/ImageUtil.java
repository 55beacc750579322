/*
 * Decodes local image files into bitmaps scaled for display and compresses bitmaps to bytes. Most
 * methods use the same two passes: decode with inJustDecodeBounds to read only the width and
 * height, choose inSampleSize from those, then decode again for real. BitmapFactory treats
 * inSampleSize as a power of two and rounds it down, so a decoded size can be larger than the
 * target. getBitmapForView works out a size that fits inside a box and hands it to
 * getThumbnailFromLocalImage. Failures are caught as Throwable and give null or a partial result
 * rather than an exception.
 */
package com.gq.jsph.mobile.manager.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
	private static final String TAG = "ImageUtil";

	/**
	 * The product 480 × 800 is the pixel-count threshold in getFitBitmapAccordingWidth, and 480 is
	 * also its target for the shorter side.
	 */
	private static final int IMAGE_WIDTH = 480;
	private static final int IMAGE_HEIGHT = 800;

	public static final int OBLIGATE_HEIGHT = 130;
	public static final int OBLIGATE_WIGHT = 10;

	/**
	 * A bitmap that has a config goes through Bitmap.createBitmap(source). One with no config is
	 * drawn at the drawable's intrinsic size onto a new ARGB_8888 canvas. If an error occurs after
	 * getBitmap, the drawable's own bitmap is returned.
	 */
	public static Bitmap createBitmap(BitmapDrawable drawable) {
		Bitmap theBitmap = null;
		if (drawable == null)
			return null;
		try {
			theBitmap = drawable.getBitmap();
			if (theBitmap.getConfig() != null) {
				theBitmap = Bitmap.createBitmap(theBitmap);
			} else {
				int width = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();
				theBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(theBitmap);
				drawable.setBounds(0, 0, width, height);
				drawable.draw(canvas);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return theBitmap;
	}

	/**
	 * The longer side picks the sample size. Example: 2000×1500 with dWidth 300 gives sample 6,
	 * which the decoder applies as 4, so about 500×375 is decoded. Because 500 ≠ 300, that bitmap
	 * is scaled to exactly dWidth × dHeight, and the aspect ratio is lost unless the caller passes
	 * matching sizes.
	 */
	public static Bitmap getThumbnailFromLocalImage(String localImagePath,
			int dWidth, int dHeight) {
		if (TextUtils.isEmpty(localImagePath)) {
			Log.e(TAG, "Error!!localImagePath is null...");
			return null;
		}
		Bitmap croppedBitmap = null;
		try {
			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			outOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localImagePath, outOptions);

			if (outOptions.outWidth > outOptions.outHeight) {
				outOptions.inSampleSize = outOptions.outWidth / dWidth;
				// An image smaller than the target gives a quotient of 0, and 1 here means decode
				// at full size.
				if (outOptions.inSampleSize <= 0) {
					outOptions.inSampleSize = 1;
				}
				outOptions.outWidth = dWidth;
				outOptions.outHeight = outOptions.outHeight
						/ outOptions.inSampleSize;
			} else {
				outOptions.inSampleSize = outOptions.outHeight / dHeight;
				if (outOptions.inSampleSize <= 0) {
					outOptions.inSampleSize = 1;
				}
				outOptions.outHeight = dHeight;
				outOptions.outWidth = outOptions.outWidth
						/ outOptions.inSampleSize;
			}
			outOptions.inJustDecodeBounds = false;
			outOptions.inPurgeable = true;
			outOptions.inInputShareable = true;
			croppedBitmap = BitmapFactory.decodeFile(localImagePath, outOptions);
			if (croppedBitmap != null && croppedBitmap.getWidth() != dWidth) {
				Bitmap alterBitmap = Bitmap.createScaledBitmap(croppedBitmap,
						dWidth, dHeight, true);
				croppedBitmap.recycle();
				return alterBitmap;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return croppedBitmap;
	}

	/**
	 * Only downsamples when the file is wider than width. Example: 1000 px with width 300 gives
	 * sample 3, applied as 2, so a 500-px-wide bitmap comes back with no further scaling. Narrower
	 * files decode at full size.
	 */
	public static Bitmap getBitmapByWidth(String localImagePath, int width) {
		if (TextUtils.isEmpty(localImagePath)) {
			return null;
		}
		Bitmap croppedBitmap = null;
		try {
			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			outOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localImagePath, outOptions);

			int height = outOptions.outHeight;

			if (outOptions.outWidth > width) {
				outOptions.inSampleSize = outOptions.outWidth / width;
				outOptions.outWidth = width;
				outOptions.outHeight = outOptions.outHeight
						/ outOptions.inSampleSize;
			}
			Log.i("evening", outOptions.inSampleSize + "====="
					+ outOptions.outWidth + "====" + width + "=====" + localImagePath);
			outOptions.inJustDecodeBounds = false;
			outOptions.inPurgeable = true;
			outOptions.inInputShareable = true;

			croppedBitmap = BitmapFactory.decodeFile(localImagePath, outOptions);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return croppedBitmap;
	}

	/**
	 * Files under 480 × 800 total pixels decode at full size. Otherwise the shorter side is
	 * compared with 480. Example: 1080×1920 gives ratio 2.25 and sample 2, so about 540×960 is
	 * decoded. If the final decode returns null, getWidth throws, and the catch turns that into a
	 * null result.
	 */
	public static Bitmap getFitBitmapAccordingWidth(String path) {
		if (path == null) {
			Log.e(TAG, "image path is null");
			return null;
		}
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int src_width = opts.outWidth;
			int src_height = opts.outHeight;

			if (src_width * src_height < IMAGE_WIDTH * IMAGE_HEIGHT) {
				return BitmapFactory.decodeFile(path);
			}

			double ratio = 0;
			int convert_width = 0, convert_height = 0;
			if (src_width < src_height) {
				ratio = (double) src_width / (double) IMAGE_WIDTH;
				// A shorter side of 480 or less means no reduction is needed, even if the total
				// pixel count is large.
				if (!(ratio > 1)) {
					return BitmapFactory.decodeFile(path);
				}
				convert_width = IMAGE_WIDTH;
				convert_height = (int) (src_height / ratio);
			} else {
				ratio = (double) src_height / (double) IMAGE_WIDTH;
				if (!(ratio > 1)) {
					return BitmapFactory.decodeFile(path);
				}
				convert_width = (int) (src_width / ratio);
				convert_height = IMAGE_WIDTH;
			}

			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inSampleSize = (int) ratio;
			newOpts.inJustDecodeBounds = false;
			newOpts.outHeight = convert_height;
			newOpts.outWidth = convert_width;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			newOpts.inTempStorage = new byte[64 * 1024];
			bitmap = BitmapFactory.decodeFile(path, newOpts);
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Log.i(TAG, "" + "src_width:" + src_width + " src_height:"
					+ src_height + " convert_widht:" + w + " convert_height:"
					+ h);
		} catch (Throwable e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * The sample is one step coarser than the plain quotient, plus addedScaling, and the result is
	 * then scaled back up to dWidth. Example: 1000 px wide, dWidth 300, addedScaling 0 gives
	 * sample 4, so 250 px is decoded and stretched to 300 px wide. Files no wider than dWidth
	 * decode at full size.
	 */
	public static Bitmap getThumbnailFromLocalImageWithWidth(
			String localImagePath, int dWidth, int addedScaling) {
		if (TextUtils.isEmpty(localImagePath)) {
			Log.e(TAG, "Error!!localImagePath is null...");
			return null;
		}
		boolean isShrink = false;
		Bitmap croppedBitmap = null;
		try {
			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			outOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localImagePath, outOptions);

			int height = outOptions.outHeight;

			if (outOptions.outWidth > dWidth) {
				isShrink = true;
				outOptions.inSampleSize = (int) (outOptions.outWidth / dWidth + 1) + addedScaling;
				outOptions.outWidth = dWidth;
				outOptions.outHeight = outOptions.outHeight
						/ outOptions.inSampleSize;
			}
			outOptions.inJustDecodeBounds = false;
			outOptions.inPurgeable = true;
			outOptions.inInputShareable = true;

			croppedBitmap = BitmapFactory.decodeFile(localImagePath, outOptions);
			if (isShrink && croppedBitmap != null) {
				// The height is taken from the decoded bitmap rather than the file, so the aspect
				// ratio survives the upscale.
				height = croppedBitmap.getHeight() * dWidth
						/ croppedBitmap.getWidth();
				Bitmap alterBitmap = Bitmap.createScaledBitmap(croppedBitmap,
						dWidth, height, true);
				croppedBitmap.recycle();
				croppedBitmap = alterBitmap;
			}

		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return croppedBitmap;
	}

	/**
	 * Returns null for an empty path or a negative size. The final decode sets no sample size, so
	 * the bitmap comes back at the file's full size.
	 */
	public static Bitmap getCroppedImageFromFile(String aFilePath, int dWidth,
			int dHeight) {
		if (TextUtils.isEmpty(aFilePath) || dWidth < 0 || dHeight < 0) {
			return null;
		}
		Bitmap croppedBitmap = null;
		try {
			int left = 0;
			int right = 0;
			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			outOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(aFilePath, outOptions);
			if (outOptions.outWidth > outOptions.outHeight) {
				left = (outOptions.outHeight - outOptions.outHeight) / 2;
				right = left + outOptions.outHeight;
			} else {
				left = (outOptions.outWidth - outOptions.outWidth) / 2;
				right = left + outOptions.outWidth;
			}

			outOptions.inJustDecodeBounds = false;
			outOptions.inPurgeable = true;
			outOptions.inInputShareable = true;
			croppedBitmap = BitmapFactory.decodeFile(aFilePath, outOptions);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return croppedBitmap;
	}

	/**
	 * Fits the image inside viewWidth × viewHeight while keeping its aspect ratio. Example:
	 * 1000×2000 in a 400×400 view is relatively taller (2 > 1), so its height is capped at 400 and
	 * its width becomes 2000/5 = 200, giving a 200×400 thumbnail. Images that already fit decode
	 * at full size.
	 */
	public static Bitmap getBitmapForView(String path, int viewWidth,
			int viewHeight) {
		int maxWidth = viewWidth;
		int maxHeight = viewHeight;
		Bitmap temBitmap = null;
		try {
			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			outOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, outOptions);
			if (outOptions.outHeight > maxHeight
					|| outOptions.outWidth > maxWidth) { // 缩放
				int scaleWidth = maxWidth;
				int scaleHeight = maxHeight;
				if ((float) outOptions.outHeight / (float) outOptions.outWidth > (float) maxHeight
						/ (float) maxWidth) {
					scaleHeight = maxHeight;
					float scale = (float) outOptions.outHeight
							/ (float) scaleHeight;
					scaleWidth = (int) (outOptions.outWidth / scale);
				} else {
					scaleWidth = maxWidth;
					float scale = (float) outOptions.outWidth
							/ (float) scaleWidth;
					scaleHeight = (int) (outOptions.outHeight / scale);
				}

				temBitmap = getThumbnailFromLocalImage(path, scaleWidth,
						scaleHeight);
			} else {
				outOptions.inJustDecodeBounds = false;
				outOptions.inPurgeable = true;
				outOptions.inInputShareable = true;
				temBitmap = BitmapFactory.decodeFile(path, outOptions);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return temBitmap;
	}

	/**
	 * Encodes as JPEG at quality 50, so any transparency is lost. A null bitmap gives null.
	 */
	public static byte[] compressBitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		byte[] bytes = baos.toByteArray();
		return bytes;
	}
}

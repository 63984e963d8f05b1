/*
 * Bitmap helpers that decode an image file at reduced size, optionally apply its EXIF rotation,
 * and scale it so the longer side matches a target length. decodeResizedFile first reads only the
 * bounds and picks a power-of-two sample size with computeInSampleSize. It then decodes the
 * pixels, reads the orientation and passes the bitmap to resizeToLength, which calls
 * rotateAndScale. The input bitmap is recycled whenever a new one is produced. A JPEG encoder for
 * bitmaps is also included.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BitmapUtils {
	public static final String TAG = "t62";

	public static byte[] toJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality is 95 of 100, and the whole encoded image is held in memory.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
		return baos.toByteArray();
	}

	/**
	 * 根据{@link BitmapFactory}解析出的原图尺寸计算采样率
	 *
	 * @param options
	 * @param maxLength 最大长度，必须为正数
	 * @param isSquare  true取原图的长边，false取原图的短边
	 * @return 返回2的幂次的采样率
	 */
	public static int computeInSampleSize(BitmapFactory.Options options, int maxLength, boolean isSquare) {
		// 先取原图片的宽
		int value = options.outWidth;
		// With equal sides, the width is used in either mode.
		if (isSquare && value < options.outHeight) {
			// 取长边
			value = options.outHeight;
		} else if (!isSquare && value > options.outHeight) {
			// 取短边
			value = options.outHeight;
		}
		int inSampleSize = 1;
        /*
         * 每次将边长减半、采样率翻倍，直到边长小于maxLength的两倍
         */
		while (value / maxLength >= 2) {
			inSampleSize <<= 1;
			value >>= 1;
		}
		return inSampleSize;
	}

	/**
	 * 根据提供的条件旋转并且缩放图片
	 *
	 * @param bitmap 原始图片
	 * @param scaleX x方向的缩放比例
	 * @param scaleY y方向的缩放比例
	 * @param degree 旋转角度
	 * @return 返回经过旋转和缩放后的图片bitmap
	 */
	public static Bitmap rotateAndScale(Bitmap bitmap, float scaleX, float scaleY, int degree) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		if (degree != 0) {
			matrix.postRotate(degree);
		}
		// Passing true for filter smooths the scaling. When nothing changes, createBitmap can
		// return the source itself, which the check below handles.
		Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// 若生成的bitmap和原来的不相等，回收原来的bitmap位图
		if (finalBitmap != bitmap) {
			// Once a new bitmap has been made, the caller's original must not be used again.
			bitmap.recycle();
		}
		return finalBitmap;
	}

	/**
	 * 根据旋转角度，将位图的长边缩放至指定长度
	 *
	 * @param source source
	 * @param length 目标长边长度，必须在[10,5000]之间
	 * @param degree 源图片文件的角度
	 * @return 返回符合要求的bitmap图片，其长边由length决定
	 */
	public static Bitmap resizeToLength(Bitmap source, int length, int degree) {
		if (length < 10 || length > 5000) {
			throw new IllegalArgumentException("length must between [10,5000],but value is:" + length);
		}
		if (source == null) {
			return null;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		// The scale maps the longer side to length: a 2000x1000 bitmap with length 500 gets 0.25
		// on both axes, giving 500x250 before rotation.
		float matrixScale = w >= h ? length / (float) w : length / (float) h;
		// Within 1% of the current size and with no rotation, the source is returned unchanged and
		// is not recycled.
		if (degree == 0 && Math.abs(matrixScale - 1) < 0.01f) {
			// 缩放比例接近1且无需旋转时不进行处理
			return source;
		}
		return rotateAndScale(source, matrixScale, matrixScale, degree);
	}

	/**
	 * 解析相应的文件路径返回相应的图片bitmap
	 *
	 * @param filePath        文件源路径
	 * @param length          要实现的图片的长度
	 * @param readOrientation true表示需要解析它的旋转角度，false表示不需要
	 * @return bitmap
	 */
	public static Bitmap decodeResizedFile(String filePath, int length, boolean readOrientation) {
		if (length < 10 || length > 5000) {
			throw new IllegalArgumentException("length must between [10,5000],but value is:" + length);
		}
		int rotation = 0;
		Bitmap source;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			/*************** 步骤一：只读取尺寸，不加载像素 ********************/
			options.inSampleSize = 1;
			/*
			 * 设置inJustDecodeBounds为true后，decodeFile并不分配空间。但可计算出原始图片的长度
			 */
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			// When the file cannot be decoded the bounds stay -1, and null is returned before any
			// pixels are allocated.
			if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
				return null;
			}
			// 根据原始图片的长和宽计算采样率
			options.inSampleSize = computeInSampleSize(options, length, true);
			/*************** 结束步骤一 ********************/
			 /*
             * inJustDecodeBounds要设置为false，以此来真正将图片像素点读进内存
             */
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			/*****************步骤二 ***************************************************/
			source = BitmapFactory.decodeFile(filePath, options); // 按计算出的采样率将图片读入内存
		} catch (OutOfMemoryError e) {
			// Only OutOfMemoryError is caught here; it is logged and null is returned.
			LogUtils.logError(TAG, e);
			return null;
		}
		// If reading EXIF fails, rotation stays 0. If decoding failed, source is null and
		// resizeToLength returns null.
		if (readOrientation) {
			try {
				/*********步骤三 读取拍照旋转角度*************/
				ExifInterface exif = new ExifInterface(filePath);
				rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				// Converts the EXIF orientation code into degrees through Glide's
				// TransformationUtils.
				rotation = TransformationUtils.getExifOrientationDegrees(rotation);
			} catch (IOException io) {
				// 读取失败时按不旋转处理
			}
		}
		return resizeToLength(source, length, rotation);
	}
}

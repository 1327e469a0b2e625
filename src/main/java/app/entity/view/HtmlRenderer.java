/*
 * Turns HTML into a bitmap and into ESC/POS printer bytes. renderInDialog loads the HTML into a
 * fixed-width WebView inside a non-cancelable dialog. HtmlPageClient, PageSettleTask and
 * SnapshotTask then draw it to a bitmap, pass it through scaleToWidth and hand it to
 * RenderCallback. toMonochrome yields pure black and white pixels, which toEscPosBytes needs
 * because it sets a dot only for exact Color.BLACK. scaleToSize stretches a bitmap to given
 * dimensions.
 */
package app.entity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;

public abstract class HtmlRenderer {

	/**
	 * Output is the raster header, then width in bytes and height in pixels, each low byte first.
	 * Then come rows top to bottom, one bit per pixel, with the leftmost pixel in the most
	 * significant bit.
	 */
	public static byte[] toEscPosBytes(Bitmap bm) {
	    int width = bm.getWidth();
	    int height = bm.getHeight();

	    int[] pixels = new int[width * height];
	    bm.getPixels(pixels, 0, width, 0, 0, width, height);

	    final ByteArrayOutputStream buf = new ByteArrayOutputStream();

	    // ESC/POS команда для растровой графики
	    byte[] command = {0x1D, 0x76, 0x30, 0}; // GS v 0
	    // Example: width 384 gives 48 bytes per row (xL 48, xH 0), and height 600 gives yL 88, yH
	    // 2. Columns past the last full multiple of 8 are not sent.
	    int widthBytes = width / 8;
	    byte xL = (byte) (widthBytes % 256);
	    byte xH = (byte) (widthBytes / 256);
	    byte yL = (byte) (height % 256);
	    byte yH = (byte) (height / 256);

	    try {
	        buf.write(command);
	        buf.write(xL);
	        buf.write(xH);
	        buf.write(yL);
	        buf.write(yH);

	        // Преобразуем изображение в байты (1bpp)
	        for (int y = 0; y < height; y++) {
	            for (int x = 0; x < widthBytes; x++) {
	                int b = 0;
	                for (int bit = 0; bit < 8; bit++) {
	                    b <<= 1;
	                    int pixel = pixels[y * width + x * 8 + bit];
	                    // Only exact opaque black sets a bit; near-black and any other color stay
	                    // blank.
	                    if (pixel == Color.BLACK) {
	                        b |= 1;
	                    }
	                }
	                buf.write((byte) b);
	            }
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }

	    return buf.toByteArray();
	}

	/**
	 * Runs renderInDialog and turns any exception thrown during setup into a toast plus a server
	 * report. Failures while taking the snapshot reach callback.onError instead.
	 */
	public static void renderSafely(final Activity context, String html, final int width, final HtmlRenderer.RenderCallback callback) {
		try {
			renderInDialog(context, html, width, callback);
		} catch (Exception e) {
			AppUtils.showToastRes(context, StringResources.htmlRenderFailed);
            ServerSync.reportException(context, e, "htmlToBitmap");
		}
	}

	/**
	 * The WebView gets a fixed pixel width and a wrapped height. The dialog must be shown so the
	 * view is laid out, because the settle checks wait for a nonzero size before SnapshotTask
	 * draws the view and dismisses the dialog.
	 */
	public static void renderInDialog(final Activity context, String html, final int width, final HtmlRenderer.RenderCallback callback) {

		ScrollView scrollView = new ScrollView(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		scrollView.addView(layout);
		final WebView webView = new WebView(context);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(webView);
		final AlertDialog html_render = new AlertDialog.Builder(context).setView(scrollView).setCancelable(false).create();
		webView.setWebViewClient(new HtmlPageClient(webView, context, callback, html_render, width));

		webView.getSettings().setBuiltInZoomControls(true);
		// Retry once after a short pause, then report the error
		boolean repeat = true;
		boolean firstAttempt = true;
		while (repeat) {
			try {
				html_render.show();
				webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
				repeat = false;
			} catch (Exception e) {
				if (firstAttempt) {
					firstAttempt = false;
					ServerSync.sleepMillis(50);
				} else {
					repeat = false;
					Toast.makeText(context, context.getString(StringResources.htmlLoadFailed) + "\n" + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	/**
	 * SnapshotTask calls onRendered with the scaled bitmap. It calls onError with "none" when the
	 * page had zero size, or with the exception message when drawing fails.
	 */
	public interface RenderCallback {
		void onRendered(Bitmap bitmap);
		void onError(String status);
	}

	/**
	 * Never enlarges. A narrower bitmap is only trimmed to a multiple of 8 pixels wide, keeping
	 * its aspect ratio, while a wider one is shrunk to targetWidth. Bitmaps 16 pixels wide or less
	 * come back unchanged. Whenever a new bitmap is made the source is recycled, so callers must
	 * not use it afterwards.
	 */
	public static Bitmap scaleToWidth(Bitmap sourceBitmap, int targetWidth) {
		int oldWidth = sourceBitmap.getWidth();
		int oldHeight = sourceBitmap.getHeight();
		if (oldWidth == targetWidth) return sourceBitmap;
		float scaleWidth;
		float scaleHeight;
		Matrix matrix;
		Bitmap resizedBitmap;
		if (oldWidth < targetWidth && oldWidth > 16) {
			// Trim the current width down to a multiple of 8 pixels
			int aligned_width = oldWidth - oldWidth % 8;
			// Example: 300x500 with target 384 gives 296x493. A width already divisible by 8 gives
			// scale 1 and returns the source.
			int aligned_height = aligned_width * oldHeight / oldWidth;
			scaleWidth = (float) aligned_width / oldWidth;
			scaleHeight = (float) aligned_height / oldHeight;
			if (scaleWidth == 1 && scaleHeight == 1) return sourceBitmap; // Already fine
			matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			resizedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, oldWidth, oldHeight, matrix, false);
			sourceBitmap.recycle(); // free memory
			return resizedBitmap;
		} else if (oldWidth > 16) {
			// Calculate new height to preserve aspect ratio
			int newHeight = targetWidth * oldHeight / oldWidth;
			// Example: 768x1000 with target 384 gives 384x500.
			scaleWidth = (float) targetWidth / oldWidth;
			scaleHeight = (float) newHeight / oldHeight;
			matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			resizedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, oldWidth, oldHeight, matrix, false);
			// Recycle the old bitmap
			sourceBitmap.recycle();
			return resizedBitmap;
		} else {
			return sourceBitmap;
		}
	}

	/**
	 * Stretches to exactly targetWidth by targetHeight without keeping the aspect ratio. It
	 * returns the source untouched whenever the width already equals targetWidth, whatever the
	 * height; otherwise the source is recycled.
	 */
	public static Bitmap scaleToSize(Bitmap sourceBitmap, int targetWidth, int targetHeight) {
		int oldWidth = sourceBitmap.getWidth();
		int oldHeight = sourceBitmap.getHeight();
		if (targetWidth == oldWidth) return sourceBitmap;
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) targetWidth) / oldWidth;
		float scaleHeight = ((float) targetHeight) / oldHeight;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, oldWidth, oldHeight, matrix, false);
		sourceBitmap.recycle(); // освобождаем память
		return resizedBitmap;
	}

	/**
	 * Works on a mutable copy, leaving the input intact, and writes only opaque white or opaque
	 * black. The gray weights 76, 150 and 30 sum to 256, so gray stays within 0 to 255 before the
	 * shift.
	 */
	public static Bitmap toMonochrome(Bitmap bitmap, int charThreshold) {
		// Shift the threshold so that 128 is neutral
		int threshold = charThreshold - 128;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Bitmap mono = bitmap.copy(bitmap.getConfig(), true); // создаём изменяемую копию

		int[] pixels = new int[width * height];
		mono.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int index = y * width + x;
				int pixel = pixels[index];
				int r = Color.red(pixel);
				int g = Color.green(pixel);
				int b = Color.blue(pixel);
				int gray = (r * 76 + g * 150 + b * 30) / 256;
				// Example: pixel (200,200,200) has gray 200. With charThreshold 128 it stays 200
				// and turns white; with 0 it drops to 72 and turns black, so lower values darken
				// the image.
				gray += threshold;
				pixels[index] = (gray >= 128) ? 0xFFFFFFFF : 0xFF000000;
			}
		}

		mono.setPixels(pixels, 0, width, 0, 0, width, height);
		return mono;
	}

}

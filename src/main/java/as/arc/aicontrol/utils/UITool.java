package as.arc.aicontrol.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import as.arc.nasmaster.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Screen measures, image display options and the file behind a picked picture.
 */
public class UITool {
	private Context context;

	public UITool(Context context) {
		this.context = context;
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/** dp in pixels on the context's screen. */
	public static int convertDpToPixel(int dp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Display options of a picture from the NAS or the phone, as MainActivity.setBitmapOptions:
	 * the login background while loading or on failure, cached, with rounded corners of rCorner
	 * pixels. Images are decoded no larger than the ImageView they go into (width x height is its
	 * size on screen).
	 */
	public static DisplayImageOptions setBitmapOptions(int width, int height, int rCorner) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.login_bg)
				.showImageForEmptyUri(R.drawable.login_bg)
				.showImageOnFail(R.drawable.login_bg)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(rCorner))
				.build();
	}

	/**
	 * The path of a file for a picked picture: the file itself for a file Uri, else a copy of its
	 * content in the app's files (the copy of an earlier pick is removed). Null when it cannot be
	 * read.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			File[] old = context.getFilesDir().listFiles();
			for (int i = 0; old != null && i < old.length; i++) {
				if (old[i].getName().startsWith("desktop_")) {
					old[i].delete();
				}
			}
			// a new name each time, so the image loader's caches do not show the old picture
			File file = new File(context.getFilesDir(), "desktop_" + System.currentTimeMillis());
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Fades an image in the first time it is shown. */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}

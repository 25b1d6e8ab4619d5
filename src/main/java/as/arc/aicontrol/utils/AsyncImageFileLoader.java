package as.arc.aicontrol.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import as.arc.aicontrol.item.app.AppItem;

import com.velveza.library.login.LoginTool;
import com.velveza.library.login.WebServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads app icons from the NAS off the main thread and keeps them in a memory cache. An icon is
 * cached under the app's package plus its enabled state ("pkgtrue" / "pkgfalse"): a disabled
 * app's icon is kept in grey.
 */
public class AsyncImageFileLoader {
	private static final String TAG = AsyncImageFileLoader.class.getSimpleName();
	private LruCache<String, Bitmap> imageCache;
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		/** Runs on the main thread with the loaded icon (null if it could not be read). */
		public void imageCallback(Bitmap imageDrawable, AppItem imageUrl, String url);
	}

	public AsyncImageFileLoader(Context context) {
		// an eighth of the memory the app may use, in kilobytes
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		imageCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public LruCache<String, Bitmap> getImageCache() {
		return imageCache;
	}

	/**
	 * Returns the cached icon of the item at once, or null and loads it from
	 * WebServer.getIpUrl() + item.getIcon(), scaled to fit width x height; the callback then gets
	 * it with tag (the tag the caller gave the ImageView).
	 */
	public Bitmap loadBitmap(final String tag, ImageView imageView, final AppItem item, final int width, final int height,
			final ImageCallback callback) {
		final String key = item.getPkg() + String.valueOf(item.isEnable());
		Bitmap cached = imageCache.get(key);
		if (cached != null) {
			return cached;
		}
		final String url = WebServer.getIpUrl() + item.getIcon();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url, width, height, item.isEnable());
				if (bitmap != null) {
					imageCache.put(key, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageCallback(bitmap, item, tag);
					}
				});
			}
		});
		return null;
	}

	private Bitmap download(String url, int width, int height, boolean enabled) {
		HttpURLConnection conn = null;
		try {
			conn = LoginTool.open(url, 10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				return null;
			}
			float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			if (scale < 1) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
						Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			}
			return enabled ? bitmap : toGrey(bitmap);
		} catch (Exception e) {
			Log.w(TAG, url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Bitmap toGrey(Bitmap source) {
		Bitmap grey = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(grey).drawBitmap(source, 0, 0, paint);
		return grey;
	}
}

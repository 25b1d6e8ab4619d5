package com.velveza.library.gcm;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Background work with its results on the main thread, shaped like the platform AsyncTask:
 * onPreExecute runs at once on the calling thread, doInBackground on an executor, then
 * onProgressUpdate and onPostExecute on the main looper. A cancelled task never gets
 * onPostExecute. A task runs once.
 */
public abstract class AbstractAsyncTask<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final ThreadFactory DAEMON = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AbstractAsyncTask");
			thread.setDaemon(true);
			return thread;
		}
	};

	/** Runs tasks side by side. */
	public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(DAEMON);
	/** Runs tasks one after another, in the order they were handed in; used by execute(). */
	private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(DAEMON);
	/** A queue of its own for the push calls, one after another. */
	private static final ExecutorService FIFO_EXECUTOR = Executors.newSingleThreadExecutor(DAEMON);

	public static Executor getFIFO_Executor() {
		return FIFO_EXECUTOR;
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile Status mStatus = Status.PENDING;
	private volatile boolean mCancelled = false;
	private FutureTask<Result> mFuture;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	public final AbstractAsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(SERIAL_EXECUTOR, params);
	}

	public final AbstractAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
		if (mStatus != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
		}
		mStatus = Status.RUNNING;
		onPreExecute();
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() {
				return doInBackground(params);
			}
		}) {
			@Override
			protected void done() {
				Result result = null;
				try {
					result = get();
				} catch (CancellationException e) {
					// cancelled before or while running: no result
				} catch (InterruptedException e) {
					// interrupted by cancel(true): no result
				} catch (ExecutionException e) {
					mStatus = Status.FINISHED;
					throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
				}
				postResult(result);
			}
		};
		executor.execute(mFuture);
		return this;
	}

	private void postResult(final Result result) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mCancelled) {
					onPostExecute(result);
				}
				mStatus = Status.FINISHED;
			}
		});
	}

	/** Called from doInBackground: hands values to onProgressUpdate on the main thread. */
	protected final void publishProgress(final Progress... values) {
		if (mCancelled) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mCancelled) {
					onProgressUpdate(values);
				}
			}
		});
	}

	/**
	 * Stops the result from reaching onPostExecute; with mayInterruptIfRunning a running
	 * doInBackground is interrupted. Returns false if the task had already finished.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		if (mStatus == Status.FINISHED) {
			return false;
		}
		mCancelled = true;
		if (mFuture != null) {
			mFuture.cancel(mayInterruptIfRunning);
		}
		return true;
	}

	public final boolean isCancelled() {
		return mCancelled;
	}

	public final Status getStatus() {
		return mStatus;
	}
}

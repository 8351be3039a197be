/*
 * Queues image-loading Runnables by integer id in a process-wide singleton and runs them either on
 * a new thread as they arrive or in batches on a fixed pool. While lock is set
 * (ImageSelectorAdapter sets it during touch scrolling) addTask only queues. loadImages later
 * submits the queued tasks, all of them or those in an id range, and then clears the queue.
 */
package com.galnovex.uap.um.control.image;

import android.os.Handler;
import android.util.SparseArray;

import com.galnovex.uap.um.log.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 异步加载图片管理器，使用单例模式编写
 * 
 */
public class ImageLoaderManager
{
	/**
	 * 异步加载图片管理器实例
	 */
	private static ImageLoaderManager loader = new ImageLoaderManager();

	/**
	 * 等待加载的队列数组
	 */
	private SparseArray<Runnable> pool = null;

	/**
	 * 最大等待加载任务数
	 */
	private int MAX_COUNT = 50;

	/**
	 * handler对象，可由主线程更新UI
	 */
	private Handler handler = new Handler();

	/**
	 * 线程池
	 */
	private ExecutorService executor = null;

	private Thread imageLoader = null;

	private boolean lock = false;

	public ImageLoaderManager()
	{
		// 创建等待加载的队列数组
		pool = new SparseArray<Runnable>();
	}

	/**
	 * 得到异步加载图片管理器实例
	 * 
	 * @return 异步加载图片管理器实例
	 */
	public static ImageLoaderManager instance()
	{
		return loader;
	}

	public void setLock(boolean bolLock)
	{
		lock = bolLock;
	}

	/**
	 * 添加一项图片异步加载任务
	 * 
	 * @param id
	 *            任务在等待队列中的序号
	 * @param runnable
	 *            加载任务
	 */
	public synchronized void addTask(int id, Runnable runnable)
	{
		// 将异步加载图片添加至等待任务池（队列）中
		pool.put(id, runnable);
		Log.d("ImageLoader", "ready to loading - " + id);
		// 未锁定时立即启动线程加载
		if (!lock)
		{
			// The runnable also stays in the pool, so the next loadImages call submits it as well.
			new Thread(runnable).start();
		}
	}

	/**
	 * 开始批量加载图片
	 */
	public void loadImages()
	{
		// 线程池已结束时将其置空
		if (executor != null && executor.isTerminated())
		{
			executor = null;
		}

		if (pool.size() < 1)
		{
			return;
		}

		// 将任务添加到线程池，开始批量加载图片
		if (executor == null)
		{
			synchronized (pool)
			{
				// One thread per queued task, so all of them start together; shutdown below lets
				// them finish but accepts no more work.
				executor = Executors.newFixedThreadPool(pool.size());

				for (int j = 0; j < pool.size(); j++)
				{
					executor.execute(pool.valueAt(j));
				}

				pool.clear();

				// 任务提交完毕，关闭线程池
				executor.shutdown();

			}
		}
	}

	/**
	 * 开始批量加载图片,根据序号范围作过滤
	 */
	public void loadImages(int start, int stop)
	{
		Log.d("ImageLoader", start + " to " + stop);

		// Waits at most one second for the previous batch, then drops the reference whether or not
		// it finished.
		if (executor != null && !executor.isTerminated())
		{
			try
			{
				executor.awaitTermination(1, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		executor = null;

		if (pool.size() < 1)
		{
			return;
		}

		// 将任务添加到线程池，开始批量加载图片
		if (executor == null)
		{
			synchronized (pool)
			{
				executor = Executors.newFixedThreadPool(pool.size());

				// Bounds are inclusive, and every task found in range must be an
				// ImageSelectorItem.ImageViewLoader or the cast throws; ids with no task are
				// skipped.
				for (int j = start; j <= stop; j++)
				{
					ImageSelectorItem.ImageViewLoader viewLoader = (ImageSelectorItem.ImageViewLoader) pool.get(j);
					if (viewLoader == null)
					{
						continue;
					}
					executor.execute(viewLoader);
				}

				// Clears every queued task, including ids outside start..stop, which are then
				// never submitted.
				pool.clear();

				// 任务提交完毕，关闭线程池
				executor.shutdown();
			}
		}
	}
}

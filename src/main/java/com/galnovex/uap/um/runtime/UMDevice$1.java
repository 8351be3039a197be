package com.galnovex.uap.um.runtime;

import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;

import java.io.IOException;

class UMDevice$1 implements SensorEventListener {

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		// 现在检测时间
		long currentUpdateTime = System.currentTimeMillis();
		// 两次检测的时间间隔
		long timeInterval = currentUpdateTime - UMDevice.lastUpdateTime;
		if (UMDevice.allowShake == false)
			return;

		// 更新检测时间
		UMDevice.lastUpdateTime = System.currentTimeMillis();

		int sensorType = event.sensor.getType();
		float[] values = event.values;

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {

			if ((Math.abs(values[0]) > 19) || Math.abs(values[1]) > 19
					|| Math.abs(values[2]) > 19) {
				UMDevice.allowShake = false;
				MediaPlayer mp = new MediaPlayer();
				AssetFileDescriptor file;
				try {
					file = UMDevice.newArgs.getUMActivity().getAssets()
							.openFd("kaka.mp3");
					mp
							.setDataSource(file.getFileDescriptor(), file
									.getStartOffset(), file.getLength());
					mp.prepare();
					mp.start();
				} catch (IllegalArgumentException e) {
					UMDevice.allowShake = true;
					mp.release();
					e.printStackTrace();
				} catch (SecurityException e) {
					UMDevice.allowShake = true;
					mp.release();
					e.printStackTrace();
				} catch (IllegalStateException e) {
					UMDevice.allowShake = true;
					mp.release();
					e.printStackTrace();
				} catch (IOException e) {
					UMDevice.allowShake = true;
					mp.release();
					e.printStackTrace();
				}

				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						UMDevice.allowShake = true;
						mp.release();
					}
				});

				if (UMDevice.newArgs.getString("vibrarte", "false").equals("true")) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < 12; i++) {
								try {
									// 主要通过改变休眠时间和休眠频率来实现震动
									Thread.sleep(500 - 10 * i);
									for (int j = 0; j < i; j++) {
										Thread.sleep(500 - 10 * i);
									}
									UMDevice.newArgs.getUMActivity().vibrator(
											UMDevice.PATTERN);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}

							}

						}
					}).start();
				}
				RTHelper.execCallBack(UMDevice.newArgs);
			}
		}

	}
}

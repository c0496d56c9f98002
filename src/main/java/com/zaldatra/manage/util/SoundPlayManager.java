/*
 * Plays the order tip sound through a fresh SoundPool per request. Two static maps are keyed by
 * raw resource id: one holds the pool, and the other the stream id returned once loading
 * completes. Starting a sound first releases any pool for the same resource, and stopping releases
 * it, so a new request replaces earlier playback of that resource.
 */
package com.zaldatra.manage.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zaldatra.manage.R;

/**
 * 音频管理类
 */
public class SoundPlayManager {

	private static final int messageTipSource = R.raw.message_sound;

	private static SparseArray<SoundPool> soundPoolMap = new SparseArray<SoundPool>();
	private static SparseIntArray soundStream = new SparseIntArray();

	private synchronized static void playSource(final Context context,
			final int time, final int sourceId) {
		releaseSource(sourceId);
		// Has room for one stream. Playback is started from the load-complete callback because a
		// sample cannot play before it is loaded.
		SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPool.load(context, sourceId, 1);
		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						soundStream.put(sourceId, playSound(context, soundPool,
								sampleId, time));

					}
				});
		soundPoolMap.put(sourceId, soundPool);
	}

	private static void releaseSource(int sourceId) {
		SoundPool soundPool = soundPoolMap.get(sourceId);
		if (soundPool != null) {
			// The stream id is 0 when no load has completed yet, since SparseIntArray returns 0
			// for missing keys.
			soundPool.stop(soundStream.get(sourceId));
			soundPool.release();
		}
	}

	/**
	 * @param context
	 * @param time
	 *            播放次数，小于等于0时无限循环播放
	 */
	public static void playOrderDealTipSound(Context context, int time) {
		playSource(context, time, messageTipSource);
	}

	public static void stopOrderDealTipSound() {
		releaseSource(messageTipSource);
	}

	private static int playSound(Context context, SoundPool soundPool,
			int soundID, int time) {
		// Converts a play count to SoundPool's extra-loop count. A count of 3 becomes 2 repeats
		// (three plays) and 1 plays once. Zero or less clamps to -1, which loops until stopped.
		time--;
		if (time < -1) {
			time = -1;
		}
		checkVolumn(context);
		return soundPool.play(soundID, 1, 1, 1, time, 1);
	}

	/**
	 * 检测音量
	 */
	private static void checkVolumn(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		float currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前值
		float audioMaxVolumn = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 最大值
		// Raises the music stream to its maximum whenever it is lower, so every tip plays at full
		// volume; FLAG_PLAY_SOUND also plays the system volume feedback.
		if (currentVolume != audioMaxVolumn) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					(int) audioMaxVolumn, AudioManager.FLAG_PLAY_SOUND);
		}
	}
}

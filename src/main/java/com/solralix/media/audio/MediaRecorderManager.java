/*
 * Records microphone audio to AMR-NB files through one MediaRecorder and tracks a State. Pausing
 * works by stopping the recorder, so each later start begins a new segment file. The call order is
 * setOutputFile, prepare and startRecord; pauseRecord or finishRecord then stop the recorder, and
 * reset reapplies the settings before the next segment. mixAudioFile joins the listed segments
 * into one file and deletes them on success. getInstance shares one instance until release.
 */
package com.solralix.media.audio;

import android.content.Context;
import android.media.MediaRecorder;

import com.solralix.media.util.FilePathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class MediaRecorderManager {

	// 录音状态
	public enum State {
		INITIALIZING, RECORDING, ERROR, STOPPED, PAUSE
	};

	public static final int SAMPLERATE = 8000;
	public static final int CHANNELS = 1;
	public static final int ENCODEINGBITRATE = 32000;
	public State state = State.INITIALIZING;
	public static final String AUDIO_SUFFIX_AMR = ".amr";
	private static MediaRecorderManager instance;

	/**
	 * The Context from the first call is kept, and later contexts are ignored until release clears
	 * the instance.
	 */
	public static MediaRecorderManager getInstance(Context context) {
		if (instance == null) {
			instance = new MediaRecorderManager(context);
		}
		return instance;
	}

	private MediaRecorder mMediaRecorder;
	private Context mContext;
	private String savePath;
	private List<File> mRecordFiles;
	public final static int MAX_LENGTH = 1000 * 60 * 15;// 最大录音时长15分钟

	private int lastAmplitude;

	public int getMaxAmplitude() {
		if (state == State.RECORDING) {
			int data = mMediaRecorder.getMaxAmplitude();
			// Scales the raw peak down; for example, 9800 / 490 gives 20. A result of 0 is
			// replaced by a random value from 1 to 20, so the level never reads as zero while
			// recording.
			double result = data/490.0;
			amplitude = (int) result;
			// 静音时给一个随机的小振幅
			if(amplitude==0)
				amplitude = (int)(Math.random()*20)+1;
			lastAmplitude = amplitude;
			return amplitude;
		} else {
			return 0;
		}

	}

	/**
	 * Settings are applied here, so only setOutputFile and prepare are needed before startRecord.
	 */
	public MediaRecorderManager(Context context) {
		mRecordFiles = new ArrayList<File>();
		mContext = context;
		mMediaRecorder = new MediaRecorder();
		// 准备录音
		setAudioParameters();
	}

	private void setAudioParameters() {
		// 设置Audio源,这里用的是麦克风
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 录音文件输出格式
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		// 设置音频编码
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 设置最大录音时长15分钟
		mMediaRecorder.setMaxDuration(MAX_LENGTH);
		// 设置声道
		mMediaRecorder.setAudioChannels(CHANNELS);
		// 设置采样率
		mMediaRecorder.setAudioSamplingRate(SAMPLERATE);

		// 设置录音编码率
		mMediaRecorder.setAudioEncodingBitRate(ENCODEINGBITRATE);

	}

	public void setOutputFile(String savePath) {
		this.savePath = savePath;
		mMediaRecorder.setOutputFile(savePath);
	}

	public void prepare() {
		// 开始前 准备
		try {
			mMediaRecorder.prepare();
			state = State.INITIALIZING;
		} catch (Exception e) {
			state = State.ERROR;
		}
	}

	public void startRecord() {

		state = State.RECORDING;
		mMediaRecorder.start();
		// Each start registers the current output path as one segment for mixAudioFile, in the
		// order the starts happen.
		File recordFile = new File(savePath);
		mRecordFiles.add(recordFile);

	}

	public void pauseRecord() {
		if (state == State.RECORDING) {
			mMediaRecorder.stop();
			state = State.PAUSE;
		}

	}

	public void finishRecord() {
		// A paused recorder is already stopped, so finishing from PAUSE does nothing and the state
		// stays PAUSE.
		if (state == State.PAUSE)
			return;
		if (state == State.RECORDING) {
			mMediaRecorder.stop();
			state = State.STOPPED;
		}

	}

	/**
	 * MediaRecorder.reset returns the recorder to idle and clears its configuration, so source,
	 * format and encoder must be set again before a new output file.
	 */
	public void reset() {
		mMediaRecorder.reset();
		setAudioParameters();
	}

	public void release() {
		mMediaRecorder.release();
		mMediaRecorder = null;
		// Clearing instance makes the next getInstance build a fresh recorder.
		instance = null;
	}

	private int BASE = 100;
	private int amplitude;

	public String getMixAudioFilePath(String name) {
		return FilePathUtil.makeFilePath(mContext, "xfantuan_audio",
				name);
	}

	/**
	 * Joins the recorded AMR segments into a single file and then deletes the segments; on a failed
	 * join the mix is left as before and the segments are kept. The result is unchanged when no
	 * segments exist.
	 */
	public File mixAudioFile(String name) {
		String savePath = FilePathUtil.makeFilePath(mContext,
				"xfantuan_audio", name);
		File mixFile = new File(savePath);
		if (mRecordFiles.size() == 0)
			return mixFile;
		boolean failed = false;
		// Appending to an existing mix drops the 6-byte header from every segment, the first one
		// included, because the mix already starts with a header.
		if (mixFile.exists()) {
			RandomAccessFile raFile = null;
			try {
				raFile = new RandomAccessFile(savePath, "rw");
				long seek = raFile.length();
				raFile.seek(seek);
				for (File file : mRecordFiles) {
					try {
						FileInputStream fis = new FileInputStream(file);
						// The buffer is sized from available(), so one read is expected to fill it
						// and the whole segment is written in one pass.
						byte[] myByte = new byte[fis.available()];
						int length = myByte.length;
						// 跳过每段录音的6字节AMR文件头
						while (fis.read(myByte) > 0) {
							raFile.write(myByte, 6, length - 6);
						}
						fis.close();
						System.out.println("合成文件长度：" + file.length());
					} catch (Exception e) {
						failed = true;
						e.printStackTrace();
					}
				}
				if (failed)
					raFile.setLength(seek);
			} catch (IOException e) {
				failed = true;
				e.printStackTrace();
			} finally {
				if (raFile != null) {
					try {
						raFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (!failed)
				deleteListRecord();
		} else {
			// For a new mix the first segment is copied whole, header included, and later segments
			// skip their 6 header bytes; segments of 1006 and 506 bytes give 1006 + 500 = 1506
			// bytes.
			FileOutputStream fileOutputStream = null;
			try {
				mixFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fileOutputStream = new FileOutputStream(mixFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			int i = 0;
			for (File file : mRecordFiles) {
				try {
					FileInputStream fis = new FileInputStream(file);
					byte[] myByte = new byte[fis.available()];
					int length = myByte.length;

					if (i == 0)
						while (fis.read(myByte) > 0) {
							fileOutputStream.write(myByte, 0, length);
						}
					else {
						while (fis.read(myByte) > 0)
							fileOutputStream.write(myByte, 6, length - 6);

					}
					fileOutputStream.flush();
					fis.close();
					System.out.println("合成文件长度：" + file.length());
				} catch (Exception e) {
					failed = true;
					e.printStackTrace();
				}
				i++;

			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
				}
			}
			// On failure the partly written file is removed, and the segments are kept so the mix
			// can be tried again.
			if (failed)
				mixFile.delete();
			else
				deleteListRecord();
		}

		return mixFile;

	}

	public void deleteListRecord() {
		for (File file : mRecordFiles) {
			if (file.exists()) {
				file.delete();
			}
		}
		// With the list empty, the next mix returns at once until startRecord adds segments.
		mRecordFiles.clear();
	}
	
	public void deleteMixRecorderFile(String path) {
		File mixFile = new File(path);
		if (mixFile.exists()) {
			// The file is only scheduled for removal when the JVM exits; it is not deleted here.
			mixFile.deleteOnExit();

		}
	}

}

package com.solralix.media.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.solralix.media.util.FilePathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Microphone recording to uncompressed WAV files (16-bit mono PCM) with AudioRecord, the WAV
 * counterpart of MediaRecorderManager. Each start() records one segment into the file set
 * with setOutputFile(); mixAudioFile() joins the segments recorded so far into one WAV in the
 * "xfantuan_audio" folder, so pausing is stopping a segment and resuming is starting the next.
 */
public class ExtAudioRecorder {

	// 录音状态
	public enum State {
		INITIALIZING, READY, RECORDING, ERROR, STOPPED
	}

	public static final int SAMPLERATE = 44100;
	public static final int CHANNELS = 1;
	private static final int BITS_PER_SAMPLE = 16;
	/**
	 * 44100 * 1 * 16 / 8 = 88200 bytes per second.
	 */
	private static final int BYTE_RATE = SAMPLERATE * CHANNELS * BITS_PER_SAMPLE / 8;
	/**
	 * Every file here starts with this header, and a segment's samples begin at this offset.
	 */
	private static final int HEADER_SIZE = 44;
	private static final String AUDIO_FOLDER = "xfantuan_audio";

	public State state = State.INITIALIZING;

	private static ExtAudioRecorder instance;

	/**
	 * rawAmplitude: getMaxAmplitude reports the raw 16-bit peak (0-32767) when true, and a level
	 * scaled for the record track view (peak / 490, at most 66) when false.
	 */
	public static ExtAudioRecorder getInstance(boolean rawAmplitude, Context context) {
		// A request for the other amplitude scale replaces the shared instance. The old instance
		// is not stopped or released here.
		if (instance == null || instance.rawAmplitude != rawAmplitude) {
			// The application context is kept, so the shared instance does not hold on to an
			// Activity.
			instance = new ExtAudioRecorder(rawAmplitude, context.getApplicationContext());
		}
		return instance;
	}

	private final boolean rawAmplitude;
	private final Context mContext;
	private final List<File> mRecordFiles = new ArrayList<File>();

	private AudioRecord mAudioRecord;
	private int mBufferSize;
	private String mOutputPath;
	private RandomAccessFile mOutput;
	private Thread mRecordThread;
	private volatile boolean mRunning;
	private volatile int mPeak;

	private ExtAudioRecorder(boolean rawAmplitude, Context context) {
		this.rawAmplitude = rawAmplitude;
		this.mContext = context;
	}

	public State getState() {
		return state;
	}

	public void setOutputFile(String path) {
		mOutputPath = path;
	}

	/** Opens the microphone and the output file; the state becomes READY, or ERROR on failure. */
	public void prepare() {
		try {
			int minSize = AudioRecord.getMinBufferSize(SAMPLERATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// at least a tenth of a second per read
			mBufferSize = Math.max(minSize, BYTE_RATE / 10);
			// The same size is given as the record buffer: 88200 / 10 = 8820 bytes, unless the
			// device minimum is larger.
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLERATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
			// A failed microphone open is reported through the state, not an exception, and the
			// output file is then not opened.
			if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				releaseAudioRecord();
				state = State.ERROR;
				return;
			}
			mOutput = new RandomAccessFile(mOutputPath, "rw");
			// Earlier content at the path is cut away. The header is written with length 0 until
			// stop() knows the real length.
			mOutput.setLength(0);
			writeHeader(mOutput, 0);
			state = State.READY;
		} catch (Exception e) {
			e.printStackTrace();
			releaseAudioRecord();
			closeOutput();
			state = State.ERROR;
		}
	}

	public void start() {
		// start works only from READY. A second start while recording, or after stop, does nothing
		// until prepare runs again.
		if (state != State.READY) {
			return;
		}
		mPeak = 0;
		mRunning = true;
		mAudioRecord.startRecording();
		state = State.RECORDING;
		// The segment is listed for mixing as soon as it starts; mixAudioFile skips it if it ends
		// with nothing past the header.
		mRecordFiles.add(new File(mOutputPath));
		// These are captured locals, so the thread keeps this segment's recorder and file even
		// after the fields are cleared.
		final AudioRecord audioRecord = mAudioRecord;
		final RandomAccessFile output = mOutput;
		mRecordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[mBufferSize];
				long startTime = SystemClock.elapsedRealtime();
				long written = 0;
				while (mRunning) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					// A negative result (an error) or an empty read ends the segment.
					if (read <= 0) {
						break;
					}
					// The file never runs ahead of the clock: a source that hands over data faster
					// than real time is paced to the sample rate (a microphone read simply blocks).
					long ahead = (written + read) * 1000 / BYTE_RATE - (SystemClock.elapsedRealtime() - startTime);
					// For example, with 88200 bytes counted after 600 ms, ahead is 1000 - 600 =
					// 400 ms of sleep.
					if (ahead > 0) {
						try {
							Thread.sleep(ahead);
						} catch (InterruptedException e) {
							// stop() interrupts the thread, so an interrupted sleep ends the loop
							// at once.
							break;
						}
					}
					try {
						output.write(buffer, 0, read);
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
					// Counted only after a successful write, so the pacing follows what is
					// actually in the file.
					written += read;
					updatePeak(buffer, read);
				}
			}
		}, "ExtAudioRecorder");
		mRecordThread.start();
	}

	private void updatePeak(byte[] buffer, int length) {
		// Starts from the current value, so it holds the maximum since getMaxAmplitude last reset
		// it.
		int peak = mPeak;
		// Samples are little-endian 16-bit pairs; an odd trailing byte is ignored.
		for (int i = 0; i + 1 < length; i += 2) {
			// The cast to short restores the sign. The abs of -32768 is 32768, which the min below
			// caps at 32767.
			int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
			if (sample > peak) {
				peak = sample;
			}
		}
		mPeak = Math.min(peak, Short.MAX_VALUE);
	}

	/** The loudest sample since the last call (see getInstance for the scale); 0 when idle. */
	public int getMaxAmplitude() {
		if (state != State.RECORDING) {
			return 0;
		}
		int peak = mPeak;
		mPeak = 0;
		// On the scaled level, a peak of 32767 gives 66, 490 gives 1, and anything below 490 gives
		// 0.
		return rawAmplitude ? peak : peak / 490;
	}

	/** Ends the current segment and completes its WAV header. */
	public void stop() {
		if (state != State.RECORDING) {
			return;
		}
		// Cleared before the interrupt, so the loop exits the next time it checks the flag.
		mRunning = false;
		if (mRecordThread != null) {
			mRecordThread.interrupt();
			try {
				// Joined before the header is rewritten, so no write from the thread lands after
				// the final length is set.
				mRecordThread.join();
			} catch (InterruptedException e) {
			}
			mRecordThread = null;
		}
		try {
			// The segment is finished even if the recorder refuses to stop.
			mAudioRecord.stop();
		} catch (IllegalStateException e) {
		}
		releaseAudioRecord();
		try {
			// The data length is the file length less 44 header bytes; for example, 88244 bytes
			// give 88200, one second.
			writeHeader(mOutput, mOutput.length() - HEADER_SIZE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		closeOutput();
		state = State.STOPPED;
	}

	public void finishRecord() {
		stop();
	}

	/** Makes the recorder ready for a new setOutputFile and prepare; recorded segments are kept. */
	public void reset() {
		// stop() does nothing unless recording; the calls below also cover a recorder that was
		// prepared but never started.
		stop();
		releaseAudioRecord();
		closeOutput();
		mOutputPath = null;
		state = State.INITIALIZING;
	}

	public void release() {
		reset();
		// Only the shared instance is cleared, so releasing a replaced recorder leaves the current
		// one in place.
		if (instance == this) {
			instance = null;
		}
	}

	/** Where the mix of the given name is kept: that file name in the "xfantuan_audio" folder. */
	public String getMixAudioFilePath(String name) {
		// Only the last path element of name is used, so a full path still maps into the audio
		// folder.
		return FilePathUtil.makeFilePath(mContext, AUDIO_FOLDER, new File(name).getName());
	}

	/**
	 * Appends the segments recorded since the last mix to the mix file of that name (creating it
	 * if needed), then deletes the segments. Without new segments the mix file is returned as is.
	 * If the append fails, the mix file is restored, the segments are kept and null is returned.
	 */
	public File mixAudioFile(String name) {
		File mixFile = new File(getMixAudioFilePath(name));
		if (mRecordFiles.size() == 0) {
			return mixFile;
		}
		RandomAccessFile out = null;
		long keepLength = -1;
		try {
			out = new RandomAccessFile(mixFile, "rw");
			// A new mix file, or one shorter than a header, is started over with an empty header.
			if (out.length() < HEADER_SIZE) {
				out.setLength(0);
				writeHeader(out, 0);
			}
			// This is the length before appending, kept for the rollback if a copy fails.
			keepLength = out.length();
			out.seek(out.length());
			byte[] buffer = new byte[8192];
			for (File segment : mRecordFiles) {
				// A segment that is missing or holds only a header adds nothing.
				if (!segment.exists() || segment.length() <= HEADER_SIZE) {
					continue;
				}
				FileInputStream in = new FileInputStream(segment);
				try {
					long skipped = 0;
					// skip may pass over fewer bytes than asked, so it is repeated until the whole
					// header is passed.
					while (skipped < HEADER_SIZE) {
						long n = in.skip(HEADER_SIZE - skipped);
						if (n <= 0) {
							break;
						}
						skipped += n;
					}
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					in.close();
				}
			}
			// After two one-second segments the file is 44 + 176400 bytes, and the header is given
			// 176400.
			writeHeader(out, out.length() - HEADER_SIZE);
		} catch (IOException e) {
			e.printStackTrace();
			// keepLength is -1 until the mix file is open with a header, so an early failure cuts
			// nothing away.
			if (out != null && keepLength >= 0) {
				try {
					out.setLength(keepLength);
					writeHeader(out, keepLength - HEADER_SIZE);
				} catch (IOException ignored) {
				}
			}
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// Segments are deleted only after a successful append, so a failed mix can be tried again.
		deleteListRecord();
		return mixFile;
	}

	/** Deletes the recorded segments not yet mixed. */
	public void deleteListRecord() {
		for (File file : mRecordFiles) {
			if (file.exists()) {
				file.delete();
			}
		}
		mRecordFiles.clear();
	}

	/** Deletes a recording, or every recording in it when path is the audio folder. */
	public void deleteMixRecorderFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		// Only plain files directly in the folder are deleted; subfolders and the folder itself
		// stay.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					if (child.isFile()) {
						child.delete();
					}
				}
			}
		} else if (file.exists()) {
			file.delete();
		}
	}

	/** Deletes every file in the folder except the one at keepPath. */
	public void deleteRecorderFileUnLessSpec(String folder, String keepPath) {
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return;
		}
		// Paths are compared as absolute paths, so a relative keepPath still matches. A null
		// keepPath keeps nothing.
		String keep = keepPath == null ? null : new File(keepPath).getAbsolutePath();
		for (File file : files) {
			if (file.isFile() && !file.getAbsolutePath().equals(keep)) {
				file.delete();
			}
		}
	}

	private void releaseAudioRecord() {
		if (mAudioRecord != null) {
			mAudioRecord.release();
			mAudioRecord = null;
		}
	}

	private void closeOutput() {
		if (mOutput != null) {
			try {
				mOutput.close();
			} catch (IOException e) {
			}
			mOutput = null;
		}
	}

	/** Writes the 44-byte RIFF/WAVE header for dataLength bytes of PCM at the file start. */
	private static void writeHeader(RandomAccessFile file, long dataLength) throws IOException {
		int blockAlign = CHANNELS * BITS_PER_SAMPLE / 8;
		byte[] header = new byte[HEADER_SIZE];
		putString(header, 0, "RIFF");
		// The RIFF size is the file size less 8: 36 header bytes plus the data.
		putInt(header, 4, (int) (dataLength + 36));
		putString(header, 8, "WAVE");
		putString(header, 12, "fmt ");
		// 16 is the length of the fmt chunk, and format 1 is PCM.
		putInt(header, 16, 16);
		putShort(header, 20, 1);
		putShort(header, 22, CHANNELS);
		putInt(header, 24, SAMPLERATE);
		putInt(header, 28, BYTE_RATE);
		// 1 * 16 / 8 = 2 bytes per sample frame.
		putShort(header, 32, blockAlign);
		putShort(header, 34, BITS_PER_SAMPLE);
		putString(header, 36, "data");
		putInt(header, 40, (int) dataLength);
		file.seek(0);
		file.write(header);
		// The pointer is left at the end, so later writes append after the data instead of
		// overwriting the header.
		file.seek(file.length());
	}

	private static void putString(byte[] b, int offset, String s) {
		for (int i = 0; i < s.length(); i++) {
			// Each char becomes one byte, so only ASCII tags come out right.
			b[offset + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int offset, int value) {
		// Little-endian, as WAV requires: 88200 is written as 0x88 0x58 0x01 0x00.
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
		b[offset + 2] = (byte) (value >> 16);
		b[offset + 3] = (byte) (value >> 24);
	}

	private static void putShort(byte[] b, int offset, int value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
	}
}

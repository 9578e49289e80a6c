/*
 * Encodes PCM bytes into an AAC file through AACEncode, in fixed frames of channels ×
 * MIN_BUFFER_SIZE bytes. prepare creates the encoder and initialises it for the output path. Each
 * write puts the bytes left over from the previous call in front of the new data, encodes every
 * full frame and keeps the remaining tail for the next call. close drops any leftover tail and
 * releases the encoder, after which writes return at once.
 */
package com.solralix.media.audio;

import android.util.Log;

import com.solralix.encode.AACEncode;

import java.io.IOException;

public class FileAACOutput extends PCMOutput {

	private int bitrate;
	private int channels;
	private int sampleRate;
	private AACEncode aacEncoder;
	private String output;
	/**
	 * Tail shorter than one frame, carried between write calls; null or empty when nothing is
	 * pending.
	 */
	byte[] unencodeBytes;
	public FileAACOutput(Processable processable, int bitrate, int channels,
			int sampleRate,String output) {
		super(processable);
		this.bitrate = bitrate;
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.output = output;
	}

	@Override
	public void prepare() throws IOException {
		aacEncoder = new AACEncode();
		aacEncoder.load();
		aacEncoder.init(output, channels, bitrate, sampleRate,channels* AACEncode.MIN_BUFFER_SIZE);
	}
	@Override
	protected synchronized void write(byte[] data, int offsetInBytes, int sizeInBytes)
			throws IOException {
		if(aacEncoder==null)
			return;
		Log.e(getClass().getSimpleName(), "read buffer length:"+data.length);
		// One frame buffer, refilled and passed to the encoder for each full frame.
		byte[] encodebyte = new byte[channels*AACEncode.MIN_BUFFER_SIZE];
		byte[] optbyte;
		if (unencodeBytes != null&&unencodeBytes.length>0) {
			optbyte = new byte[data.length + unencodeBytes.length];
			System.arraycopy(unencodeBytes, 0, optbyte, 0,
					unencodeBytes.length);
			System.arraycopy(data, 0, optbyte, unencodeBytes.length,
					data.length);
			unencodeBytes=null;
		} else {
			optbyte = new byte[data.length];
			System.arraycopy(data, 0, optbyte, 0, data.length);
		}
		
		int n;
		boolean ok = false;
		// With frame size F, input of 2.5F bytes gives n = 3 and ok = true: frames 0 and 1 are
		// encoded, and the last 0.5F bytes are saved as the tail. Input of exactly 2F gives n = 2,
		// every frame is encoded and no tail is kept.
		if (optbyte.length % (AACEncode.MIN_BUFFER_SIZE*channels) == 0) {
			n = optbyte.length / (AACEncode.MIN_BUFFER_SIZE*channels);
		} else {
			n = optbyte.length / (AACEncode.MIN_BUFFER_SIZE*channels) + 1;
			ok = true;
		}
		for (int i = 0; i < n; i++) {
			if (ok && i == n-1) {
				unencodeBytes = new byte[optbyte.length % (AACEncode.MIN_BUFFER_SIZE*channels)];
				System.arraycopy(optbyte, AACEncode.MIN_BUFFER_SIZE*channels * i, unencodeBytes,
						0, unencodeBytes.length);
			} else {
				System.arraycopy(optbyte, AACEncode.MIN_BUFFER_SIZE*channels * i, encodebyte, 0,
						encodebyte.length);
				aacEncoder.encode(encodebyte);
			}
		}
		Log.e(getClass().getSimpleName(), "write a part aac "+data.length);
	}

	@Override
	public synchronized void close() throws IOException {
		if(unencodeBytes!=null)
		{
			unencodeBytes = null;
		}
		aacEncoder.release();
		aacEncoder = null;
	}
}

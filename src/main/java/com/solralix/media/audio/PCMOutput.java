/*
 * Base for PCM sinks that are themselves Processable, so outputs can be chained. writePCM runs the
 * optional processor on the samples, converts the result to bytes and passes them to the
 * subclass's write, then returns the processed samples. doProcess calls writePCM and returns its
 * result; on an IOException it logs the error and returns the input unchanged.
 */
package com.solralix.media.audio;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class PCMOutput implements Processable {

	protected Processable processable;

	protected PCMOutput(Processable processor) {
		super();
		processable = processor;
	}

	public abstract void prepare() throws IOException;

	public short[] writePCM(short[] data, int offsetInShorts, int sizeInShorts)
			throws IOException {
		short[] pcmData = data;
		if (processable != null) {
			pcmData = processable.doProcess(data);
		}
		byte[] rawData = shorts2bytes(pcmData);
		write(rawData, 0, rawData.length);
		return pcmData;
	}

	protected byte[] shorts2bytes(short[] shorts) {
		ByteBuffer bb2 = ByteBuffer.allocate(shorts.length * 2);
		for (int i = 0; i < shorts.length; i++) {
			byte[] b = new byte[2];
			// Low byte first (little-endian); for example, 0x1234 becomes 0x34 then 0x12.
			b[0] = (byte) (shorts[i] & 0xff);
			b[1] = (byte) ((shorts[i] >> 8) & 0xff);
			bb2.put(b);
		}
		bb2.rewind();

		byte[] data = new byte[bb2.remaining()];
		bb2.get(data);
		return data;
	}

	protected abstract void write(byte[] data, int offsetInBytes,
			int sizeInBytes) throws IOException;

	public abstract void close() throws IOException;

	@Override
	public short[] doProcess(short[] rawData) {
		short[] pcmData = rawData;
		try {
			pcmData = writePCM(rawData, 0, rawData.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pcmData;
	}

}

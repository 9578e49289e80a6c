/*
 * Decouples writers from a slower speaker output. writePCM only queues each short array under a
 * shared lock and wakes a background thread, which drains the queue in arrival order and forwards
 * each array to the wrapped PCMOutput. prepare must run first, because it prepares the wrapped
 * output and starts the drain thread. close empties the queue, ends the loop and closes the
 * wrapped output.
 */
package com.solralix.media.audio;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;

public class BufferedSpeakerOutput extends PCMOutput {

	private PCMOutput speakerPCMOutput;
	private LinkedList<short[]> queue = new LinkedList<short[]>();
	private Object lock = new Object();
	private boolean running = true;
	public BufferedSpeakerOutput(PCMOutput speakerPCMOutput,Processable processable) {
		super(processable);
		this.speakerPCMOutput = speakerPCMOutput;
	}

	public void prepare() throws IOException {
		speakerPCMOutput.prepare();
		thread.start();
	}
	Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {

			while (running) {
				synchronized (lock)
				{
					while(queue.size()==0 && running) {
						
							try {
								lock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						
					}
				}
				// Arrays are removed one at a time under the lock, so writePCM can keep queuing
				// while the previous array is being played.
				while (queue.size() > 0 && running) {

					try {
						short[] data;
						synchronized (lock) {
							data = queue.remove();
						}
						speakerPCMOutput.writePCM(data, 0, data.length);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	});

	protected void write(byte[] data, int offset, int length)
			throws IOException {
	    }

	@Override
	public short[] writePCM(short[] data, int offsetInShorts, int sizeInShorts)
			throws IOException {
		synchronized (lock) {
			// The whole array is queued whatever offset and size say, and the speaker later
			// receives its full length.
			queue.offer(data);
			lock.notifyAll();
		}
		return data;
	}

	@Override
	public void close() throws IOException {
		synchronized (lock) {
			queue.clear();
			running = false;
			lock.notifyAll();
		}
		speakerPCMOutput.close();
		Log.d("recordstop", "buffer pcmoutput stop");
	}

}

// Stand-in for the WAV-to-MP3 converter (mp3.Main): the encoding is done by jump3r, the
// pure-Java LAME port served as de.sciss:jump3r. convertWAVToMP3(base) reads base + ".wav"
// (PCM) and writes base + ".mp3".
package mp3;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class Main {

    public void convertWAVToMP3(String base) throws IOException {
        AudioInputStream in;
        try {
            in = AudioSystem.getAudioInputStream(new File(base + ".wav"));
        } catch (UnsupportedAudioFileException e) {
            throw new IOException("not a PCM WAV file: " + base + ".wav", e);
        }
        try {
            AudioFormat source = in.getFormat();
            // LAME takes 16-bit signed PCM; other PCM forms are converted to it first.
            AudioFormat pcm16 = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                    source.getSampleRate(), 16, source.getChannels(), source.getChannels() * 2,
                    source.getSampleRate(), false);
            AudioInputStream pcm = source.matches(pcm16) ? in : AudioSystem.getAudioInputStream(pcm16, in);
            LameEncoder encoder = new LameEncoder(pcm16, LameEncoder.BITRATE_AUTO,
                    LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false);
            OutputStream out = new BufferedOutputStream(new FileOutputStream(base + ".mp3"));
            try {
                byte[] input = new byte[encoder.getPCMBufferSize()];
                byte[] output = new byte[encoder.getMP3BufferSize()];
                int read;
                while ((read = readFully(pcm, input)) > 0) {
                    int encoded = encoder.encodeBuffer(input, 0, read, output);
                    out.write(output, 0, encoded);
                }
                int flushed = encoder.encodeFinish(output);
                out.write(output, 0, flushed);
            } finally {
                encoder.close();
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Fills the buffer unless the stream ends first; returns the bytes read (0 at the end). */
    private static int readFully(AudioInputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }
}

package app.camera.recording;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * The AAC encoder's callbacks (on audioHandler): PCM from the AudioRecord goes in, AAC goes to the
 * muxers; a loud buffer fires the sound alert (premium), at most once every SOUND_COOLDOWN_MS.
 */
public final class AudioCodecCallback extends MediaCodec.Callback {
    /** Peak level (of 32767) that counts as a loud sound. */
    static final int SOUND_THRESHOLD = 20000;
    static final long SOUND_COOLDOWN_MS = 10_000L;

    public final CameraEncoder encoder;
    public final int minBufferSize;
    public final AudioRecord record;
    private byte[] pcm;
    /**
     * Starts one cooldown in the past so the first loud buffer fires even right after boot:
     * now=3000 gives 3000-(-10000)=13000, which is at least 10000.
     */
    private long lastSoundAt = -SOUND_COOLDOWN_MS;

    public AudioCodecCallback(CameraEncoder encoder, int minBufferSize, AudioRecord record) {
        this.encoder = encoder;
        this.minBufferSize = minBufferSize;
        this.record = record;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        try {
            ByteBuffer buffer = codec.getInputBuffer(index);
            // Capped at the codec buffer's capacity so the put below cannot overflow it.
            int size = Math.min(minBufferSize, buffer.capacity());
            // The scratch array is reused and only ever grows.
            if (pcm == null || pcm.length < size) {
                pcm = new byte[size];
            }
            // A negative read becomes 0, so an empty buffer is still queued and the index goes
            // back to the codec.
            int read = Math.max(record.read(pcm, 0, size), 0);
            buffer.clear();
            buffer.put(pcm, 0, read);
            if (encoder.onSound != null && peak(pcm, read) >= SOUND_THRESHOLD) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastSoundAt >= SOUND_COOLDOWN_MS) {
                    lastSoundAt = now;
                    encoder.onSound.invoke();
                }
            }
            // Presentation time is in microseconds.
            codec.queueInputBuffer(index, 0, read, System.nanoTime() / 1000, 0);
        } catch (RuntimeException e) {
            Log.w("CameraEncoder", "audio input: " + e.getMessage());
        }
    }

    /** Largest absolute 16-bit little-endian sample. */
    static int peak(byte[] pcm, int length) {
        int max = 0;
        // A trailing odd byte is ignored.
        for (int i = 0; i + 1 < length; i += 2) {
            // The cast to short restores the sign. Bytes 0x00,0x80 give -32768, and its absolute
            // value 32768 is still an int.
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            max = Math.max(max, Math.abs(sample));
        }
        return max;
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        try {
            ByteBuffer buffer = codec.getOutputBuffer(index);
            if (buffer != null) {
                encoder.writeAudio(buffer, info);
            }
            codec.releaseOutputBuffer(index, false);
        } catch (IllegalStateException e) {
            Log.w("CameraEncoder", "audio output: " + e.getMessage());
        }
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        encoder.onAudioFormat(format);
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        Log.e("CameraEncoder", "audio codec error: " + e.getMessage());
    }
}

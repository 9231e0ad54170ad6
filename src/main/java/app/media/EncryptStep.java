/*
 * Serves as a three-argument callback with two roles chosen by `kind`. Kind 0 receives an encoded
 * frame with its timestamp and flags. It encrypts the frame with AES-GCM under the view model's
 * session key and broadcasts a framed message to every open local viewer. Any other kind disposes
 * the held `DisposableHandle`. Exceptions, including checked ones from the cipher, are rethrown
 * unchanged.
 */
package app.media;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.camera.recording.P2pServer;
import app.camera.recording.RandomHolder;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.DisposableHandle;
import org.java_websocket.WebSocket;

public final class EncryptStep implements Function3<Object, Object, Object, Object> {
    public final int kind;
    public final Object target;

    public EncryptStep(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object var1, Object var2, Object var3) {
        try {
            Unit unit = Unit.INSTANCE;
            Object target = this.target;
            switch (this.kind) {
                case 0: {
                    // Cifra o frame com AES-GCM (IV aleatório na frente) e envia aos espectadores.
                    byte[] data = (byte[]) var1;
                    long timestamp = (Long) var2;
                    int flags = (Integer) var3;
                    GoLiveViewModel viewModel = (GoLiveViewModel) target;
                    // The session key must have a length AES accepts (16, 24 or 32 bytes),
                    // otherwise cipher.init throws and the frame is lost.
                    byte[] cek = viewModel.sessionKey;
                    // A new random 12-byte IV is drawn for every frame. GCM must never reuse an IV
                    // under the same key.
                    byte[] iv = new byte[12];
                    RandomHolder.RANDOM.nextBytes(iv);
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "AndroidOpenSSL");
                    // The 128-bit tag adds 16 bytes, so sealed is data.length + 16.
                    cipher.init(1, new SecretKeySpec(cek, "AES"), new GCMParameterSpec(128, iv));
                    byte[] sealed = cipher.doFinal(data);
                    // Payload is IV then ciphertext. For a 1000-byte frame this is 12 + 1016 =
                    // 1028 bytes.
                    byte[] payload = ArraysKt.plus(iv, sealed);
                    P2pServer server = viewModel.localServer;
                    CopyOnWriteArrayList viewers = server.viewers;
                    if (!viewers.isEmpty()) {
                        byte[] header = {3};
                        byte[] timeBytes = new byte[8];
                        for (int i = 0; i < 8; i++) {
                            // Writes the timestamp big-endian: i = 0 shifts by 56 to take the top
                            // byte, and i = 7 shifts by 0. For example, 0x0102 becomes six zero
                            // bytes followed by 01 02.
                            timeBytes[i] = (byte) (int) (timestamp >> 56 - i * 8);
                        }
                        // Layout is marker 3, 8 timestamp bytes, 1 flags byte (low 8 bits of
                        // flags), then the payload, giving 1 + 8 + 1 + 1028 = 1038 bytes for a
                        // 1000-byte frame.
                        byte[] message = ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(header, timeBytes), new byte[]{(byte) flags}), payload);
                        for (WebSocket viewer : (CopyOnWriteArrayList<WebSocket>) viewers) {
                            if (viewer.isOpen()) {
                                viewer.send(message);
                            }
                        }
                    }
                    return unit;
                }
                default: {
                    // In this role the three arguments are only cast. The work is disposing the
                    // target handle.
                    Throwable cause = (Throwable) var1;
                    Unit value = (Unit) var2;
                    CoroutineContext context = (CoroutineContext) var3;
                    ((DisposableHandle) target).dispose();
                    return unit;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Uses an unchecked generic cast so that any Throwable, checked or not, propagates as itself
     * without being wrapped or declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

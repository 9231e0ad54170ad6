/*
 * Stores one sealed video and its two key blobs in a folder under the connection's base URL. g
 * calls R1.p_2.a on the base URL and then on the folder URL. It then sends the video file with
 * R1.p_2.b and each byte array with R1.p_2.c, each to a fixed file name inside that folder.
 */
package app.cloud;

import android.util.Log;

import java.io.File;

public final class VideoUpload extends m2.f_2 implements t2.p_2 {
    public final R1.p_2 connection;
    public final byte[] encryptedKem;
    public final String folder;
    public final File sealedVideo;
    public final byte[] wrappedCek;

    public VideoUpload(R1.p_2 connection, String folder, File sealedVideo, byte[] encryptedKem, byte[] wrappedCek, k2.c_2 completion) {
        super(completion);
        this.connection = connection;
        this.folder = folder;
        this.sealedVideo = sealedVideo;
        this.encryptedKem = encryptedKem;
        this.wrappedCek = wrappedCek;
    }

    @Override
    public final Object d(Object scope, Object completion) {
        return ((VideoUpload) f((C2.t) scope, (k2.c_2) completion)).g(g2.i_2.a);
    }

    @Override
    public final k2.c_2 f(Object value, k2.c_2 completion) {
        return new VideoUpload(this.connection, this.folder, this.sealedVideo, this.encryptedKem, this.wrappedCek, completion);
    }

    @Override
    public final Object g(Object result) {
        S2.d_2.W(result);
        R1.p_2 request = this.connection;
        StringBuilder builder = A0.b_2.v((String) request.d, "/");
        // folderUrl is the builder from A0.b_2.v, started with the base URL and "/", with the
        // folder name appended.
        String folderUrl = builder.append(this.folder).toString();
        R1.p_2.a(request, (String) request.d);
        R1.p_2.a(request, folderUrl);
        // The three files go to video.atl, kem.bin and cek.bin inside the same folder, in that
        // order.
        R1.p_2.b(request, folderUrl.concat("/video.atl"), this.sealedVideo);
        R1.p_2.c(request, folderUrl.concat("/kem.bin"), this.encryptedKem);
        R1.p_2.c(request, folderUrl.concat("/cek.bin"), this.wrappedCek);
        // g returns the boxed int result of Log.i, and d passes that value on as its own result.
        return Integer.valueOf(Log.i("WebDavProvider", "Uploaded " + this.folder + " to WebDAV"));
    }
}

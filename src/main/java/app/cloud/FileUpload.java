/*
 * Uploads one local file to folder/name under the connection's base URL through R1.p_2.b. f makes
 * a copy bound to a new completion, and d runs that copy at once and returns g2.i_2.a instead of
 * g's result.
 */
package app.cloud;

import java.io.File;

public final class FileUpload extends m2.f_2 implements t2.p_2 {
    public final R1.p_2 connection;
    public final String folder;
    public final File file;
    public final String name;

    public FileUpload(R1.p_2 connection, String folder, String name, File file, k2.c_2 completion) {
        super(completion);
        this.connection = connection;
        this.folder = folder;
        this.name = name;
        this.file = file;
    }

    @Override
    public final Object d(Object scope, Object completion) {
        FileUpload upload = (FileUpload) f((C2.t) scope, (k2.c_2) completion);
        g2.i_2 unit = g2.i_2.a;
        upload.g(unit);
        return unit;
    }

    @Override
    public final k2.c_2 f(Object value, k2.c_2 completion) {
        return new FileUpload(this.connection, this.folder, this.name, this.file, completion);
    }

    @Override
    public final Object g(Object result) {
        S2.d_2.W(result);
        R1.p_2.b(this.connection, (String) this.connection.d + '/' + this.folder + '/' + this.name, this.file);
        return g2.i_2.a;
    }
}

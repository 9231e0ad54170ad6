// Stand-in for the R8 name S2.d_2 that the first commit calls: a merged bag of Kotlin, OkHttp and AndroidX
// functions. Each member hands on to the real one.
package S2;

import android.content.Context;
import androidx.core.content.ContextCompat;
import java.io.Closeable;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class d_2 {
    private d_2() {
    }

    /** kotlin.ResultKt.throwOnFailure */
    public static void W(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** kotlin.io.CloseableKt.closeFinally */
    public static void h(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    /** okhttp3.RequestBody.create (String.toRequestBody) */
    public static RequestBody j(String content, MediaType contentType) {
        return RequestBody.create(content, contentType);
    }

    /** kotlin.ResultKt.createFailure (runCatching's failure) */
    public static Object l(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    /** androidx.core.content.ContextCompat.checkSelfPermission */
    public static int g(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}

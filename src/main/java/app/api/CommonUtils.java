/*
 * Static helpers shared by the API classes. They include concatenation shortcuts used by the
 * toString methods, a synchronous OkHttp call that rethrows IOException undeclared, two Tink FIPS
 * checks, a mapping from alignment codes to names, and an ASN.1 octet-string accessor. None of the
 * methods keeps state, so they can be called in any order.
 */
package app.api;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import okhttp3.Request;

import java.io.IOException;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

import java.util.logging.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;

public abstract class CommonUtils {


    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Codes 1 through 9 map to names, and any other value reaches throw null, which raises
     * NullPointerException.
     */
    public static String alignmentName(int alignment) {
        switch (alignment) {
            case 1: return "NONE";
            case 2: return "LEFT";
            case 3: return "TOP";
            case 4: return "RIGHT";
            case 5: return "BOTTOM";
            case 6: return "BASELINE";
            case 7: return "CENTER";
            case 8: return "CENTER_X";
            case 9: return "CENTER_Y";
            default: throw null;
        }
    }

    /**
     * The result depends only on whether Tink is restricted to FIPS-only mode.
     */
    public static final boolean isNotFipsMode(int status) {
        return !TinkFipsUtil.useOnlyFips();
    }

    /**
     * Outside FIPS-only mode the result is always true. Inside it, the result is true only when
     * Conscrypt is present and reports a BoringSSL FIPS build.
     */
    public static final boolean checkFipsSupported(int status) {
        Boolean fipsBuild;

        if (TinkFipsUtil.useOnlyFips()) {

            try {
                // Conscrypt is looked up by reflection, and any lookup or invocation failure is
                // logged and treated the same as a non-FIPS build.
                Class<?> fipsClass = Class.forName("org.conscrypt.Conscrypt");
                Method isFipsBuild = fipsClass.getMethod("isBoringSslFIPSBuild");
                Object isFips = isFipsBuild.invoke(null);
                fipsBuild = (Boolean) isFips;
            } catch (Exception e) {
                Logger.getLogger(TinkFipsUtil.class.getName()).info("Conscrypt is not available or does not support checking for FIPS build.");
                fipsBuild = false;
            }

            // FIPS mode is only supported on a FIPS build of Conscrypt.
            if (!fipsBuild) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the request synchronously on client. receiver is touched only by getClass(), which
     * throws NullPointerException when it is null, and every caller in BillingApiClient passes the
     * same client twice together with false.
     */
    public static Response executeCall(OkHttpClient receiver, OkHttpClient client, Request request, boolean callFlag) {
        receiver.getClass();
        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            // Kotlin callers declare no checked exceptions; the IOException passes out undeclared.
            throw CommonUtils.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The output order is before, a, after, b, so (3, 4, "a", "b") gives "a3b4".
     */
    public static String concatWithInts(int a, int b, String before, String after) {
        StringBuilder sb = new StringBuilder(before);
        sb.append(a);
        sb.append(after);
        sb.append(b);
        return sb.toString();
    }
    /**
     * Appends to the caller's builder and returns its full contents; a null message appends the
     * text "null".
     */
    public static String appendExceptionMessage(Exception e, StringBuilder sb) {
        sb.append(e.getMessage());

        return sb.toString();
    }

    /**
     * The output order is surfaceFormat, the int, then before, so ("x=", 5, ";") gives "x=5;".
     */
    public static String concatIntBetween(String surfaceFormat, int format3, String before) {
        StringBuilder sb = new StringBuilder(surfaceFormat);
        sb.append(format3);
        sb.append(before);
        return sb.toString();
    }

    /**
     * The class is appended through its toString, for example "class java.lang.String".
     */
    public static String concatClassBetween(String formatPrefix, Class clazz, String before) {
        StringBuilder sb = new StringBuilder(formatPrefix);
        sb.append(clazz);
        sb.append(before);
        return sb.toString();
    }

    /**
     * The exception is appended through toString, which gives its class name followed by its
     * message.
     */
    public static String concatException(String before, Exception e) {
        StringBuilder sb = new StringBuilder(before);
        sb.append(e);
        return sb.toString();
    }

    public static String concat2(String property, String after) {
        StringBuilder sb = new StringBuilder(property);
        sb.append(after);
        return sb.toString();
    }

    public static String concatStrings3(String storagePath, String str, String str2) {
        StringBuilder sb = new StringBuilder(storagePath);
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static String concatStrings4(String a, String b, String c, String d) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        return sb.toString();
    }

    /**
     * Like appendTwo, this modifies and then returns the text of the builder it is given.
     */
    public static String appendIntAndString(StringBuilder sb, int stringId, String app) {
        sb.append(stringId);
        sb.append(app);

        return sb.toString();
    }

    /**
     * The toString methods use this to finish their text, appending the last field and then ")".
     */
    public static String appendTwo(StringBuilder sb, String type, String scopes) {
        sb.append(type);
        sb.append(scopes);

        return sb.toString();
    }


    public static StringBuilder newStringBuilder(String providerId) {
        return new StringBuilder().append(providerId);
    }

    public static StringBuilder newStringBuilderWithInt(String a, int b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static StringBuilder newStringBuilderWithInts(String a, int b, String c, int d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder builderOf(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    /**
     * Any non-null value throws ClassCastException, and null passes without effect.
     */
    public static void requireNull(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    /**
     * The element at index must exist and be readable as an ASN.1 OCTET STRING, and its raw bytes
     * are returned.
     */
    public static byte[] getOctetStringAt(ASN1Sequence sequence, int index) {
        return ASN1OctetString.getInstance(sequence.getObjectAt(index)).getOctets();
    }

    public static String concatPlain(String s, String z) {
        return s + z;
    }
}

package app.api;

import E1.I_2;

import K2.t;
import K2.z_2;

import R1.p_2;

import S2.l_2;

import androidx.camera.core.impl.SurfaceCombination;
import androidx.camera.core.impl.SurfaceConfig;
import androidx.lifecycle.a0_2;
import androidx.lifecycle.d0_2;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * Static helpers shared across the app. Many of them only build strings for toString and log
 * messages.
 */
public abstract class CommonUtils {


    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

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
            // Any value outside 1 to 9 throws NullPointerException, because throwing null does
            // that.
            default: throw null;
        }
    }

    public static a0_2 observe(d0_2 provider, u2.d_2 event, h0.b_2 observer) {
        return provider.c(l_2.w(event), observer);
    }

    /**
     * Only dataSource 1 reads status, and then status must not be null. Every other value returns
     * 1 without touching status.
     */
    public static int intFieldOrDefault(int dataSource, I_2 status) {
        if (dataSource == 1) {
            return status.b;
        }
        return 1;
    }

    /**
     * A null status gives 0 for either source. Source 1 reads d and any other value reads c.
     */
    public static long longFieldOrDefault(int dataSource, I_2 status) {
        if (dataSource == 1) {
            return status == null ? 0L : status.d;
        }
        return status == null ? 0L : status.c;
    }

    /**
     * The status argument is ignored. The result depends only on the shared flag.
     */
    public static final boolean isNotFipsMode(int status) {
        return !O1.a_2.b.get();
    }

    /**
     * Returns true when FIPS mode is off. When it is on, returns true only if Conscrypt reports a
     * FIPS BoringSSL build. Reflection keeps Conscrypt an optional dependency.
     */
    public static final boolean checkFipsSupported(int status) {
        Boolean fipsBuild;

        if (O1.a_2.b.get()) {

            try {
                Class<?> fipsClass = Class.forName("org.conscrypt.Conscrypt");
                Method isFipsBuild = fipsClass.getMethod("isBoringSslFIPSBuild");
                Object isFips = isFipsBuild.invoke(null);
                fipsBuild = (Boolean) isFips;
            } catch (Exception e) {
                O1.a_2.a.info("Conscrypt is not available or does not support checking for FIPS build.");
                // Any reflection failure, such as a missing class or method, counts as a non-FIPS
                // build and makes the check return false.
                fipsBuild = false;
            }

            // FIPS mode is only supported on a FIPS build of Conscrypt.
            if (!fipsBuild) {
                return false;
            }
        }
        return true;
    }

    public static z_2 executeCall(t receiver, t client, p_2 request, boolean callFlag) {
        // Fails with NullPointerException on a null receiver. The receiver is not used otherwise,
        // and the call runs on client.
        receiver.getClass();
        return new O2.j_2(client, request, callFlag).e();
    }

    /**
     * Adds the config to surfaceCombination2 but appends surfaceCombination3 to target, then
     * returns a new empty combination for the caller to fill next.
     */
    public static SurfaceCombination addSurfaceCombination(SurfaceConfig.ConfigType yuvType, SurfaceConfig.ConfigSize size, SurfaceCombination surfaceCombination2, ArrayList target, SurfaceCombination surfaceCombination3) {
        surfaceCombination2.addSurfaceConfig(SurfaceConfig.create(yuvType, size));
        target.add(surfaceCombination3);
        return new SurfaceCombination();
    }

    /**
     * Returns a new empty combination so the caller can start building the next one.
     */
    public static SurfaceCombination addCombination(ArrayList surfaceCombinations, SurfaceCombination surfaceCombination) {
        surfaceCombinations.add(surfaceCombination);
        return new SurfaceCombination();
    }

    public static String concatWithInts(int a, int b, String before, String after) {
        StringBuilder sb = new StringBuilder(before);
        sb.append(a);
        sb.append(after);
        sb.append(b);
        return sb.toString();
    }
    /**
     * A null message is appended as the text "null".
     */
    public static String appendExceptionMessage(Exception e, StringBuilder sb) {
        sb.append(e.getMessage());

        return sb.toString();
    }

    public static String concatIntBetween(String surfaceFormat, int format3, String before) {
        StringBuilder sb = new StringBuilder(surfaceFormat);
        sb.append(format3);
        sb.append(before);
        return sb.toString();
    }

    public static String concatClassBetween(String formatPrefix, Class clazz, String before) {
        StringBuilder sb = new StringBuilder(formatPrefix);
        sb.append(clazz);
        sb.append(before);
        return sb.toString();
    }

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

    public static String appendIntAndString(StringBuilder sb, int stringId, String app) {
        sb.append(stringId);
        sb.append(app);

        return sb.toString();
    }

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

    public static StringBuilder newStringBuilderPair(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static void addSurfaceConfigs(SurfaceConfig.ConfigType type1, SurfaceConfig.ConfigSize size1, SurfaceCombination surfaceCombination, SurfaceConfig.ConfigType type2, SurfaceConfig.ConfigSize size2) {
        surfaceCombination.addSurfaceConfig(SurfaceConfig.create(type1, size1));
        surfaceCombination.addSurfaceConfig(SurfaceConfig.create(type2, size2));
    }

    /**
     * Any non-null value throws ClassCastException. Only null passes.
     */
    public static void requireNull(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Throws if index is out of range or if the element there is not an octet string.
     */
    public static byte[] getOctetStringAt(ASN1Sequence sequence, int index) {
        return ASN1OctetString.getInstance(sequence.getObjectAt(index)).getOctets();
    }

    public static String concatPlain(String s, String z) {
        return s + z;
    }
}

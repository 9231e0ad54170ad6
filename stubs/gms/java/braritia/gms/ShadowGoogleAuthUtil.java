// Stand-in for Play services' token service, which cannot run on a JVM: a Robolectric shadow of GoogleAuthUtil
// handing out a token for the signed-in account in place of GoogleAuthUtil.getToken.
package braritia.gms;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Play services hands out OAuth tokens; here any signed-in account gets one. */
@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {
    @Implementation
    protected static String getToken(Context context, Account account, String scope) {
        // The scope is ignored here, unlike Play services.
        return "token-for-" + account.name;
    }

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) {
        return "token-for-" + accountName;
    }
}

package app.media;

import android.content.SharedPreferences;
import android.util.Log;

import com.braritia.ui.AccountActivity;

import auth.ApiClient;
import continuation.Resumable;
import coroutines.SuspendBlock;
import functions.BinaryFunction;
import outcomes.ResultChecks;
import scopes.Scope;
import units.UnitValue;

public final class DeleteAccountCoroutine extends SuspendBlock implements BinaryFunction {
    public final AccountActivity activity;
    public final SharedPreferences preferences;
    public final String token;

    public DeleteAccountCoroutine(AccountActivity accountActivity, SharedPreferences sharedPreferences, String token, Resumable resumable) {
        super(resumable);
        this.activity = accountActivity;
        this.preferences = sharedPreferences;
        this.token = token;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // This creates a fresh copy bound to the new continuation and runs it starting from Unit.
        return ((DeleteAccountCoroutine) create((Scope) obj, (Resumable) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Resumable create(Object obj, Resumable resumable) {
        SharedPreferences sharedPreferences = this.preferences;
        String token = this.token;
        return new DeleteAccountCoroutine(this.activity, sharedPreferences, token, resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The coroutine returns true only if deleteAccount finished without throwing. Any failure
        // is logged and returns false.
        boolean z = false;
        SharedPreferences sharedPreferences = this.preferences;
        ResultChecks.throwIfFailure(obj);
        try {
            int mode = AccountActivity.MODE_NONE;
            // Kind 0 makes the Dispatcher read and write tokens directly in these preferences.
            Dispatcher store = new Dispatcher(0, sharedPreferences);
            ApiClient client = new ApiClient(store);
            String string = sharedPreferences.getString("access_token", null);
            // The stored access token is preferred, and the constructor token is used only when
            // none has been saved.
            client.deleteAccount(string == null ? this.token : string);
            z = true;
        } catch (Exception e) {
            Log.e("AccountAct", "deleteAccount failed: " + e.getMessage(), e);
        }
        return z;
    }
}

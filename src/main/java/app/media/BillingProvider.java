package app.media;

import android.content.Context;

import app.api.BillingApiClient;

import com.braritia.ui.GoPremiumActivity;

import functions.Provider;

public final class BillingProvider implements Provider {
    public final int kind;
    public final GoPremiumActivity activity;

    public BillingProvider(GoPremiumActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object run() {
        // Kind 0 builds a billing client on the activity; any other kind returns the private
        // "billing" preferences.
        Context ctx = activity;
        switch (kind) {
            case 0: {
                int n = GoPremiumActivity.zero;
                return new BillingApiClient(new Dispatcher(1, ctx));
            }
            default: {
                int z0 = GoPremiumActivity.zero;
                return ctx.getSharedPreferences("billing", 0);
            }
        }
    }
}

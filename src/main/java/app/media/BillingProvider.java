/*
 * Acts as a two-way factory behind a `Function0`. Kind 0 builds a `BillingApiClient` backed by the
 * "auth" shared preferences. Every other kind returns the "billing" shared preferences of the
 * premium activity.
 */
package app.media;

import android.content.Context;

import app.api.BillingApiClient;

import com.braritia.ui.GoPremiumActivity;

import app.core.DelegatingHolder;

import kotlin.jvm.functions.Function0;

public final class BillingProvider implements Function0 {
    public final int kind;
    public final GoPremiumActivity activity;

    public BillingProvider(GoPremiumActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Context ctx = activity;
        // The activity serves as the Context for both preference lookups. Each call to invoke
        // creates a new client for kind 0.
        switch (kind) {
            case 0: {
                int n = GoPremiumActivity.zero;
                return new BillingApiClient(new DelegatingHolder(4, ctx.getSharedPreferences("auth", 0)));
            }
            default: {
                int z0 = GoPremiumActivity.zero;
                return ctx.getSharedPreferences("billing", 0);
            }
        }
    }
}

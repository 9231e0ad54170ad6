/*
 * Bundles many small, unrelated behaviours in one class: the kind field picks a role, and target
 * holds the object that role works on. Each method casts target to the type it expects. Roles
 * include token storage in SharedPreferences, a flat name/value header list, a route set,
 * content-provider queries, ContentInfo building, fragment result delivery, profile-install
 * logging, toolbar menu callbacks, list layout measurements and a one-way binder call.
 * Constructors fix both kind and target, so callers must only use the methods that match the role
 * they built.
 */
package app.media;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.braritia.ui.GoPremiumActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import appbar.MenuClickBridge;
import appbar.ToolbarBar;
import appbar.WindowCallbackWrapper;
import auth.AuthTokens;
import app.api.TokenStore;
import binder.BinderProxy;
import cache.EntryStore;
import checks.ParamChecks;
import content.ContentBuilder;
import content.ContentPayload;
import fonts.ProviderQuery;
import fragments.FragmentNode;
import fragments.FragmentOwner;
import fragments.FragmentRegistry;
import fragments.LaunchRecord;
import fragments.MenuProviderEntry;
import fragments.PendingEffect;
import holders.ValueHolder;
import http.ConnectionRoute;
import http.HeaderBlock;
import ime.PlatformInputContent;
import input.EditTextHelper;
import legacy.TripleHolder;
import lists.BoundsCallback;
import lists.ChildLayoutParams;
import lists.ListLayout;
import looper.MainCallback;
import menus.MenuCallback;
import menus.MenuModel;
import nodes.LinkNode;
import parcel.ParcelHelper;
import platform.ContentInfoApi;
import platform.ParcelRequest;
import profiles.InstallDiagnostics;
import remote.RemoteInvocation;
import results.ActivityOutcome;
import results.ResultCallback;
import services.ServiceClient;
import services.ServiceProxy;
import signals.ReadyListener;
import state.FragmentStore;
import tasks.TaskSource;
import text.TextTools;
import widgets.MenuItemClickListener;
import widgets.ToolbarItemListener;

public final class Dispatcher implements TokenStore, RemoteInvocation, ProviderQuery, ContentBuilder, ResultCallback, InstallDiagnostics, MenuCallback, ReadyListener, MenuItemClickListener, BoundsCallback {
    public static Dispatcher instance = null;
    // Selects which of the merged behaviours this instance provides.
    public final int kind;

    /**
     * Changed after construction only by replaceIfSame. Every other method casts it, so calling a
     * method meant for another role throws ClassCastException.
     */
    public Object target;

    public Dispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public Dispatcher(int kind) {
        this.kind = kind;
        // Kinds without a case here leave target null.
        switch (kind) {
            case 4:
                // Flat name/value list used by addPair, removePairsNamed and toArrayHolder; 20 is
                // only the initial capacity.
                this.target = new ArrayList(20);
                return;
            case 6:
                this.target = new LinkedHashSet();
                return;
            case 13:
                this.target = new EntryStore();
                return;
            case 27:
                // The third argument turns on access order, so iteration runs from the least to
                // the most recently accessed entry.
                this.target = new LinkedHashMap(0, 0.75f, true);
                return;
            case 28:
                // Plain lock object for waitLock. The Handler below is built on the main looper
                // with a MainCallback that receives this instance, and no reference to it is kept.
                this.target = new Object();
                new Handler(Looper.getMainLooper(), new MainCallback(this));
                return;
            default:
                return;
        }
    }

    public Dispatcher(EditText editText) {
        this.kind = 11;
        this.target = new EditTextHelper(editText);
    }

    public Dispatcher(Uri uri, ClipDescription clipDescription, Uri uri2) {
        this.kind = 10;
        // From API 25 the platform-backed PlatformInputContent is used; older releases keep the
        // three values in a TripleHolder.
        if (Build.VERSION.SDK_INT >= 25) {
            this.target = new PlatformInputContent(uri, clipDescription, uri2);
        } else {
            this.target = new TripleHolder(uri, clipDescription, uri2, 14);
        }
    }

    public Dispatcher(Context context, Uri uri) {
        this.kind = 7;
        // Null when no provider matches the uri, which is why close and queryProvider check for
        // null.
        this.target = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    public Dispatcher(ClipData clipData, int flags) {
        this.kind = 8;
        this.target = ContentInfoApi.newBuilder(clipData, flags);
    }

    public static Dispatcher obtainCollectionItem(boolean selected, int rowIndex, int rowSpan, int columnIndex, int columnSpan) {
        // The arguments are reordered for the six-argument obtain, which takes indices and spans
        // first, then heading (false here) and selected last.
        return new Dispatcher(9, AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected));
    }

    @Override
    public int getItemCount() {
        // Returns the wrapped ListLayout's top padding.
        return ((ListLayout) this.target).getTopPadding();
    }

    @Override
    public int getDecoratedBottom(View view) {
        ChildLayoutParams params = (ChildLayoutParams) view.getLayoutParams();
        // Bottom edge including the child's inset and margin. For example, bottom 200,
        // insets.bottom 8 and bottomMargin 4 give 212.
        return ((ChildLayoutParams) view.getLayoutParams()).insets.bottom + view.getBottom() + params.bottomMargin;
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityOutcome outcome = (ActivityOutcome) obj;
        FragmentRegistry registry = (FragmentRegistry) this.target;
        // Removes the record at the head of launchedRecords; it stays removed even when no
        // fragment matches it below.
        LaunchRecord record = (LaunchRecord) registry.launchedRecords.pollFirst();
        // With no pending record, the result is dropped after a warning.
        if (record == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this);
            return;
        }
        FragmentStore store = registry.store;
        String who = record.who;
        // The fragment is looked up by the stored who string, and the result is dropped with a
        // warning when nothing matches.
        FragmentNode fragment = store.findByWho(who);
        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + who);
            return;
        }
        fragment.onResultDelivered(record.requestCode, outcome.resultCode, outcome.data);
    }

    @Override
    public void onInstallResult(int result, Serializable serializable) {
        StringBuilder sb = new StringBuilder();
        // Codes without a case, such as 9, leave the message empty.
        switch (result) {
            case 1:
                sb.append("RESULT_INSTALL_SUCCESS");
                break;
            case 2:
                sb.append("RESULT_ALREADY_INSTALLED");
                break;
            case 3:
                sb.append("RESULT_UNSUPPORTED_ART_VERSION");
                break;
            case 4:
                sb.append("RESULT_NOT_WRITABLE");
                break;
            case 5:
                sb.append("RESULT_DESIRED_FORMAT_UNSUPPORTED");
                break;
            case 6:
                sb.append("RESULT_BASELINE_PROFILE_NOT_FOUND");
                break;
            case 7:
                sb.append("RESULT_IO_EXCEPTION");
                break;
            case 8:
                sb.append("RESULT_PARSE_EXCEPTION");
                break;
            case 10:
                sb.append("RESULT_INSTALL_SKIP_FILE_SUCCESS");
                break;
            case 11:
                sb.append("RESULT_DELETE_SKIP_FILE_SUCCESS");
                break;
        }
        String string = sb.toString();
        // Only codes 6, 7 and 8 log at error level with serializable as the cause, so for them it
        // must be a Throwable or null, or the cast throws.
        if (result == 6 || result == 7 || result == 8) {
            Log.e("ProfileInstaller", string, (Throwable) serializable);
        } else {
            Log.d("ProfileInstaller", string);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(result);
    }

    @Override
    public ContentPayload build() {
        // Builds the platform ContentInfo, then wraps it in a ValueHolder inside a ContentPayload.
        return new ContentPayload(new ValueHolder(((ContentInfo.Builder) this.target).build()));
    }

    @Override
    public void saveTokens(AuthTokens tokens) {
        // Role 0 holds the SharedPreferences itself. Every other kind reaches the "auth" file
        // through a GoPremiumActivity, opened in private mode 0.
        switch (this.kind) {
            // All three values go into one editor, so apply records them together and returns
            // before the disk write finishes.
            case 0:
                ((SharedPreferences) this.target).edit().putString("access_token", tokens.accessToken).putString("refresh_token", tokens.refreshToken).putBoolean("premium", tokens.premium).apply();
                return;
            default:
                ((GoPremiumActivity) this.target).getSharedPreferences("auth", 0).edit().putString("access_token", tokens.accessToken).putString("refresh_token", tokens.refreshToken).putBoolean("premium", tokens.premium).apply();
                return;
        }
    }

    @Override
    public void applyExtras(Bundle bundle) {
        ContentInfoApi.applyExtras((ContentInfo.Builder) this.target, bundle);
    }

    @Override
    public void close() {
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        // A null target, left when no provider was found, is tolerated.
        if (contentProviderClient != null) {
            contentProviderClient.release();
        }
    }

    @Override
    public boolean onSubMenuItemSelected(MenuModel menu, MenuItem menuItem) {
        switch (this.kind) {
            // Role 18 never handles submenu clicks.
            case 18:
                return false;
            default:
                {
                    // Field E of the ActionMenuView, when set, must be a Dispatcher wrapping a
                    // Toolbar, as the casts below require. When E is null, the click counts as
                    // unhandled.
                    MenuItemClickListener listener = ((ActionMenuView) this.target).E;
                    boolean z = false;
                    if (listener != null) {
                        Toolbar toolbar = (Toolbar) ((Dispatcher) listener).target;
                        // Asks each MenuProviderEntry in toolbar.L.c in order and stops at the
                        // first whose host handles the item. A CopyOnWriteArrayList iterator walks
                        // a snapshot, so changes made meanwhile don't affect this loop.
                        Iterator it = ((CopyOnWriteArrayList) toolbar.L.c).iterator();
                        int handled;
                        while (true) {
                            if (!it.hasNext()) {
                                handled = 0;
                                break;
                            }
                            if (((MenuProviderEntry) it.next()).host.handleMenuItem()) {
                                handled = 1;
                                break;
                            }
                        }
                        boolean selected;
                        if (handled != 0) {
                            selected = true;
                        } else {
                            // If no entry handled the item, the toolbar's N listener, when set,
                            // passes it to the window callback delegate's onMenuItemSelected with
                            // feature id 0.
                            ToolbarItemListener toolbarListener = toolbar.N;
                            selected = toolbarListener != null ? ((MenuClickBridge) toolbarListener).bar.windowCallback.delegate.onMenuItemSelected(0, menuItem) : false;
                        }
                        if (selected) {
                            z = true;
                        }
                        return z;
                    }
                    return z;
                }
        }
    }

    @Override
    public Cursor queryProvider(Uri uri, String[] projection, String[] selectionArgs) {
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        // No provider client means no cursor, so callers must treat null as no results.
        if (contentProviderClient == null) {
            return null;
        }
        try {
            // The fixed selection "query = ?" binds the first element of selectionArgs; no sort
            // order or cancellation signal is passed.
            return contentProviderClient.query(uri, projection, "query = ?", selectionArgs, null, null);
        } catch (RemoteException e) {
            // A RemoteException, for example when the provider process dies, is logged and turned
            // into a null cursor.
            Log.w("FontsProvider", "Unable to query the content provider", e);
            return null;
        }
    }

    @Override
    public void notifyReady() {
        ((PendingEffect) this.target).finish();
    }

    @Override
    public void onDiagnosticCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void setIconUri(Uri uri) {
        ContentInfoApi.applyUri((ContentInfo.Builder) this.target, uri);
    }

    @Override
    public int getCount() {
        ListLayout layout = (ListLayout) this.target;
        // Height of the wrapped ListLayout minus its bottom padding, for example 800 − 16 = 784.
        return layout.height - layout.getBottomPadding();
    }

    @Override
    public void transactInstall(Object obj, Object obj2) {
        try {
            com.google.android.gms.common.internal.a_2 client = (ServiceClient) obj;
            TaskSource taskSource = (TaskSource) obj2;
            // The value of client.q() is cast to ServiceProxy, whose descriptor and remote binder
            // frame the call.
            BinderProxy proxy = (ServiceProxy) client.q();
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(proxy.descriptor);
            int flag = ParcelHelper.marker;
            ParcelRequest request = (ParcelRequest) this.target;
            // A leading int tells the reader whether a request follows: 0 for none, or 1 followed
            // by the request's own parcel form.
            if (request == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                request.writeToParcel(parcel, 0);
            }
            try {
                // Transaction code 1 is sent with FLAG_ONEWAY (flag 1) and no reply parcel, so the
                // call returns without waiting for the service.
                proxy.remote.transact(1, parcel, null, 1);
            } finally {
                // Recycling in finally returns the parcel to the pool even when transact throws.
                parcel.recycle();
            }
            // The task completes with null only after the transaction was sent without error.
            taskSource.task.complete(null);
        } catch (Throwable th) {
            // Any failure, checked or not, reaches the caller unchanged, and the task is not
            // completed.
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public void setFlags(int flags) {
        ContentInfoApi.applyFlags((ContentInfo.Builder) this.target, flags);
    }

    @Override
    public int getDecoratedTop(View view) {
        ChildLayoutParams params = (ChildLayoutParams) view.getLayoutParams();
        // Top edge including inset and margin. For example, top 100, insets.top 8 and topMargin 4
        // give 88.
        return (view.getTop() - ((ChildLayoutParams) view.getLayoutParams()).insets.top) - params.topMargin;
    }

    public void addPair(String name, String value) {
        ParamChecks.requireNotNull(name, "name");
        ParamChecks.requireNotNull(value, "value");
        ArrayList arrayList = (ArrayList) this.target;
        // Each name sits at an even index, with its value (after TextTools.trim) at the next odd
        // index. removePairsNamed and toArrayHolder depend on this layout.
        arrayList.add(name);
        arrayList.add(TextTools.trim(value).toString());
    }

    @Override
    public void onMenuModeChange(MenuModel menu) {
        switch (this.kind) {
            case 18:
                // In role 18, when the decor toolbar's p() is true the panel is reported closed.
                // Otherwise the menu is opened only if onPreparePanel accepts it.
                ToolbarBar bar = (ToolbarBar) this.target;
                boolean showing = bar.decor.toolbar.p();
                WindowCallbackWrapper callback = bar.windowCallback;
                if (showing) {
                    callback.onPanelClosed(108, menu);
                    return;
                } else {
                    if (callback.onPreparePanel(0, null, menu)) {
                        callback.onMenuOpened(108, menu);
                        return;
                    }
                    return;
                }
            default:
                // Other roles forward the change to field y of the ActionMenuView when it is set,
                // and ignore it otherwise.
                MenuCallback menuCallback = ((ActionMenuView) this.target).y;
                if (menuCallback != null) {
                    menuCallback.onMenuModeChange(menu);
                    return;
                }
                return;
        }
    }

    public HeaderBlock toArrayHolder() {
        ArrayList arrayList = (ArrayList) this.target;
        // toArray with an empty array yields a String[] of exact size that keeps the flat
        // name/value order.
        return new HeaderBlock((String[]) arrayList.toArray(new String[0]));
    }

    public void replaceIfSame(LinkNode expected, LinkNode replacement) {
        // Comparison is by identity: the swap happens only if target is still the expected node.
        // Otherwise a ConcurrentModificationException reports that it was changed first.
        if (((LinkNode) this.target) != expected) {
            throw new ConcurrentModificationException();
        }
        this.target = replacement;
    }

    /**
     * Removal holds this Dispatcher's monitor; removing a route that is not in the set leaves it
     * unchanged.
     */
    public synchronized void removeRoute(ConnectionRoute route) {
        ParamChecks.requireNotNull(route, "route");
        ((LinkedHashSet) this.target).remove(route);
    }

    public void flushPending() {
        ((FragmentOwner) this.target).controller.runPending();
    }

    @Override
    public String getRefreshToken() {
        // Reads the same "refresh_token" key that saveTokens writes for each role, returning null
        // when nothing was saved.
        switch (this.kind) {
            case 0:
                return ((SharedPreferences) this.target).getString("refresh_token", null);
            default:
                return ((GoPremiumActivity) this.target).getSharedPreferences("auth", 0).getString("refresh_token", null);
        }
    }

    // Blocks until the lock object is free.
    public void waitLock() {
        // Entering the monitor makes writes done under it by the previous holder visible here. A
        // null target would throw NullPointerException.
        synchronized (this.target) {
        }
    }

    public void removePairsNamed(String name) {
        int index = 0;
        // Walks name slots only. After a case-insensitive match, the name and value are removed at
        // the same index, and the −2/+2 keeps the index so the pair that shifted in is checked
        // next. For example, [a,1,B,2,b,3] with "b" leaves [a,1]. A null name throws
        // NullPointerException unless the list is empty.
        while (true) {
            ArrayList arrayList = (ArrayList) this.target;
            if (index >= arrayList.size()) {
                return;
            }
            if (name.equalsIgnoreCase((String) arrayList.get(index))) {
                arrayList.remove(index);
                arrayList.remove(index);
                index -= 2;
            }
            index += 2;
        }
    }

    @Override
    public View findViewAt(int index) {
        // Returns the wrapped ListLayout's child at index.
        return ((ListLayout) this.target).childAt(index);
    }

    @Override
    public void clearTokens() {
        // Only logs a warning, under "AccountAct" for role 0 and "GoPremium" otherwise; stored
        // tokens are left as they are.
        switch (this.kind) {
            case 0:
                Log.w("AccountAct", "refresh token rejected — user needs to relog");
                return;
            default:
                Log.w("GoPremium", "refresh token rejected — user needs to relog");
                return;
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the compiler sees no checked throw. The
        // RuntimeException return type lets callers write throw rethrowUnchecked(th) so the
        // compiler knows that path ends.
        throw (T) thrown;
    }
}

package app.core

import app.access.NodeInfo
import app.access.NodeProviderApi26
import app.access.NodeProviderBase
import app.access.ViewCommand
import app.api.TokenPair
import app.api.TokenStore
import app.bytes.Bytes
import app.cloud.CloudProvider
import app.cloud.DriveStore
import app.cloud.ProviderType
import app.crypto.MasterKeyConfig
import app.emoji.TextViewHelper
import app.engine.EngineSource
import app.fonts.ContentQuery
import app.kem.AesParams
import app.kem.HybridPublicKey
import app.kem.KeySpecCompat
import app.keyaccess.KeyAccess
import app.layout.BehaviorLayoutParams
import app.legacy.LegacyKey
import app.list.BoundsCallback
import app.list.ListLayout
import app.list.ListLayoutParams
import app.media.GoLiveViewModel
import app.menu.CascadingPopup
import app.menu.HoverRunnable
import app.menu.MenuCallback
import app.menu.MenuEntry
import app.menu.MenuModel
import app.menu.PresenterCallback
import app.menu.SubMenuModel
import app.pager.PageCallback
import app.policy.EnginePolicy
import app.pool.IdlePool
import app.prefs.KeyScheme
import app.prefs.PreferencesProvider
import app.tasks.TaskScheduler
import app.threads.TaskThreadFactory
import app.view.ContentInfoHolder
import app.view.InsetsListener
import app.view.SystemInsets
import app.view.ViewHelper
import app.widget.HoverListener
import app.widget.MenuClickHandler
import app.widget.OverflowPresenter

import android.content.ClipData
import android.content.ContentProviderClient
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.braritia.AtalaiApplication
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.behavior.SwipeDismissBehavior

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

import kotlin.concurrent.withLock

import org.webrtc.audio.c_2

// Multi-role holder: `kind` selects the role an instance plays, `delegate` holds that role's backing object.
open class DelegatingHolder(@JvmField val kind: Int, @JvmField var delegate: Any?) :
    CloudProvider, TokenStore, InsetsListener, PageCallback, ContentInfoHolder, EnginePolicy, ViewCommand,
    ContentQuery, MenuClickHandler, PresenterCallback, HoverListener, MenuCallback, BoundsCallback {

    constructor(n: Int) : this(n, null) {
        when (n) {
            8 -> { }
            // Role 13 picks the node provider by platform level, using the API 26 variant from SDK
            // 26 upward.
            13 -> delegate = if (Build.VERSION.SDK_INT >= 26) NodeProviderApi26(this) else NodeProviderBase(this)
            // A latch counted down once; any waiter blocks until that single release.
            17 -> delegate = CountDownLatch(1)
            else -> { val unit = TimeUnit.MINUTES
                // Every kind without a case of its own, including unknown values, falls through to
                // an idle pool with minute time units.
                delegate = IdlePool(TaskScheduler.DEFAULT, unit) }
        }
    }
    /**
     * The shared store is initialised and loaded before this holder is usable, so every role-0
     * method sees loaded state.
     */
    constructor(context: Context) : this(0, null) { val store = SetRemoteTask.getInstance(context); delegate = store; store.init(); store.load() }
    constructor(repo: DriveStore) : this(1, null) { delegate = repo }
    /**
     * Core size 0 with a SynchronousQueue means each task either takes an idle thread or starts a
     * new one; idle threads exit after 60 seconds, so the pool shrinks to nothing when unused.
     */
    constructor(threadFactory: TaskThreadFactory) : this(9, null) { delegate = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue(), threadFactory) }
    /**
     * The client may be null if no provider matches the uri; close and query below handle that
     * case.
     */
    constructor(context: Context, uri: Uri) : this(10, null) { delegate = context.contentResolver.acquireUnstableContentProviderClient(uri) }
    constructor(view: TextView) : this(18, null) { delegate = TextViewHelper(view) }
    constructor(app: AtalaiApplication) : this(29, null) {
        val masterKey = MasterKeyConfig(app)
        masterKey.prepare()
        delegate = PreferencesProvider.create(
            app, "braritia_keys",
            if (Build.VERSION.SDK_INT >= 23) KeyScheme.fromConfig(masterKey)
            else LegacyKey(null, masterKey.alias as String)
        )
    }
    constructor(info: ContentInfo) : this(12, null) { delegate = info }

    companion object {
        @JvmField
        var instance: DelegatingHolder? = null

        @JvmStatic
        fun fromSecret(bytes: ByteArray, access: KeyAccess?): DelegatingHolder {
            // The access token only proves the caller may handle secret bytes; it is not stored.
            if (access == null) {
                throw NullPointerException("SecretKeyAccess required")
            }
            // The bytes are copied so later changes to the caller's array do not alter the held
            // secret.
            return DelegatingHolder(16, Bytes.copyFrom(bytes))
        }

        @JvmStatic
        @Throws(
            IOException::class, InvalidAlgorithmParameterException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, NoSuchProviderException::class, UnrecoverableEntryException::class,
            CertificateException::class
        )
        fun getOrCreateWrapKey(): SecretKey {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            // An existing wrap key is reused so blobs wrapped earlier stay decryptable; creating a
            // new key under the same alias would make every stored private key unreadable.
            if (keyStore.containsAlias("braritia_wrap_key")) {
                val entry = keyStore.getEntry("braritia_wrap_key", null)
                return (entry as KeyStore.SecretKeyEntry).secretKey
            }
            c_2.m()
            val spec = KeySpecCompat.configure(
                c_2.g(c_2.z().setBlockModes("GCM").setEncryptionPaddings("NoPadding"))
            ).build()
            // Generating through the AndroidKeyStore provider keeps the key material inside the
            // keystore; only a handle is returned.
            val generator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            generator.init(spec)
            return generator.generateKey()
        }

        /**
         * The application context is used so the singleton never holds on to an activity.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DelegatingHolder = obtain(context.applicationContext)

        /**
         * Synchronized so two threads racing on first use cannot each create and load a separate
         * store.
         */
        @JvmStatic
        @Synchronized
        fun obtain(context: Context): DelegatingHolder {
            val current = instance
            if (current != null) {
                return current
            }
            return DelegatingHolder(context).also { instance = it }
        }
    }

    override fun isAvailable() = (delegate as DriveStore).service != null
    override fun getType(): ProviderType = ProviderType.GDRIVE
    override fun saveTokens(tokens: TokenPair) {
        when (kind) {
            // Kind 3 writes through the view model's preferences, every other kind writes to the
            // delegate itself; both use the same three keys.
            3 -> (delegate as GoLiveViewModel).prefs.edit()
                .putString("access_token", tokens.accessToken)
                .putString("refresh_token", tokens.refreshToken)
                .putBoolean("premium", tokens.premium)
                .apply()
            else -> (delegate as SharedPreferences).edit()
                .putString("access_token", tokens.accessToken)
                .putString("refresh_token", tokens.refreshToken)
                .putBoolean("premium", tokens.premium)
                .apply()
        }
    }
    override fun getRefreshToken(): String? = when (kind) {
        3 -> (delegate as GoLiveViewModel).prefs.getString("refresh_token", null)
        else -> (delegate as SharedPreferences).getString("refresh_token", null)
    }
    override fun clearTokens() {
        when (kind) {
            // Clearing removes every entry in that preferences file, not only the token keys.
            3 -> { Log.w("GoLiveViewModel", "refresh failed — clearing auth prefs")
                (delegate as GoLiveViewModel).prefs.edit().clear().apply() }
            else -> (delegate as SharedPreferences).edit().clear().apply()
        }
    }
    fun loadPublicKey(): HybridPublicKey {
        val encoded = (delegate as PreferencesProvider).getString("hybrid_public_key", null)
            ?: throw IllegalStateException("No public key stored — call generateAndStoreKeyPair() first")
        val raw = Base64.decode(encoded, Base64.NO_WRAP)
        // The stored public key is 1216 bytes: the first 32 form the first part of HybridPublicKey
        // and the remaining 1184 the second; any other length is rejected here, not in the key
        // parsers.
        require(raw.size == 1216)
        return HybridPublicKey(raw.copyOfRange(0, 32), raw.copyOfRange(32, raw.size))
    }
    fun loadPrivateKey(): AesParams {
        val encoded = (delegate as PreferencesProvider).getString("hybrid_private_wrapped", null)
            ?: throw IllegalStateException("No private key stored")
        val blob = Base64.decode(encoded, Base64.NO_WRAP)
        // The blob is a 12-byte GCM IV followed by ciphertext with its 16-byte tag, matching the
        // 128-bit tag length passed to GCMParameterSpec below.
        val iv = blob.copyOfRange(0, 12)
        val ciphertext = blob.copyOfRange(12, blob.size)
        val wrapKey = getOrCreateWrapKey()
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, wrapKey, GCMParameterSpec(128, iv))
        // doFinal throws if the tag does not verify, for example when the wrap key was regenerated
        // after the keystore entry was lost, so a tampered or orphaned blob never yields key
        // bytes.
        val packed = cipher.doFinal(ciphertext)
        // The unwrapped private material must be exactly 2432 bytes: 32 for the first AesParams
        // part and 2400 for the second.
        require(packed.size == 2432)
        return AesParams(packed.copyOfRange(0, 32), packed.copyOfRange(32, packed.size))
    }
    @Synchronized
    fun clearStoredKeys() {
        val store = delegate as SetRemoteTask
        // The store's own lock serialises this clear with other users of the same preferences.
        store.lock.withLock { store.prefs.edit().clear().apply() }
    }
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getInstance(algorithm: String): Any = (delegate as EngineSource).create(algorithm, null)
    override fun getSource(): Int = (delegate as ContentInfo).source
    override fun getClip(): ClipData = (delegate as ContentInfo).clip
    override fun getFlags(): Int = (delegate as ContentInfo).flags
    override fun getContentInfo(): ContentInfo { return delegate as ContentInfo }
    override fun toString() = when (kind) {
        12 -> "ContentInfoCompat{" + (delegate as ContentInfo) + "}"
        else -> super.toString()
    }
    open fun createNodeInfo(virtualViewId: Int): NodeInfo? { return null }
    open fun findFocus(focus: Int): NodeInfo? { return null }
    open fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean { return false }
    override fun getCount(): Int { return (delegate as ListLayout).getLeftPadding() }
    override fun getViewAt(i: Int): View? { return (delegate as ListLayout).getChildAt(i) }
    override fun onIndexChanged(i: Int) { }
    override fun onStateChanged(state: Int) { }
    override fun getRightOffset(v: View): Int { val lp = v.layoutParams as ListLayoutParams; return v.right + lp.decorInsets.right + lp.rightMargin }
    override fun getLeftOffset(v: View): Int { val lp = v.layoutParams as ListLayoutParams; return v.left - lp.decorInsets.left - lp.leftMargin }
    override fun getRemainingSpace(): Int { val layout = delegate as ListLayout; return layout.width - layout.getRightPadding() }
    override fun onPageScrolled(i: Int, f: Float) { }
    override fun onApplyInsets(view: View, insets: SystemInsets): SystemInsets {
        when (kind) {
            5 -> {
                val layout = delegate as CoordinatorLayout
                // Repeated identical insets are ignored so layout is not requested on every
                // dispatch.
                if (!Objects.equals(layout.mLastInsets, insets)) {
                    layout.mLastInsets = insets
                    val drawBackground = insets.getSystemWindowTop() > 0
                    layout.mDrawStatusBarBackground = drawBackground
                    // Drawing is skipped only when there is neither a status bar background to
                    // paint nor a view background.
                    layout.setWillNotDraw(!drawBackground && layout.background == null)
                    val impl = insets.impl
                    if (!impl.isConsumed()) {
                        for (i in 0 until layout.childCount) {
                            val child = layout.getChildAt(i)
                            if (child.fitsSystemWindows && (child.layoutParams as BehaviorLayoutParams).behavior != null
                                && impl.isConsumed()) {
                                break
                            }
                        }
                    }
                    layout.requestLayout()
                }
                return insets
            }
            else -> {
                val appBar = delegate as AppBarLayout
                // An app bar that does not fit system windows records null insets, so toggling
                // that flag still counts as a change.
                val newInsets = if (appBar.fitsSystemWindows) insets else null
                if (!Objects.equals(appBar.lastInsets, newInsets)) {
                    appBar.lastInsets = newInsets
                    appBar.setWillNotDraw(!(appBar.statusBarForeground != null && appBar.topInset > 0))
                    appBar.requestLayout()
                }
                return insets
            }
        }
    }
    override fun perform(view: View): Boolean {
        val behavior = delegate as SwipeDismissBehavior<*>
        if (behavior.canSwipeDismissView(view)) {
            val isRtl = view.layoutDirection == 1
            val direction = behavior.swipeDirection
            // The view is pushed fully off screen; the sign depends on swipe direction and layout
            // direction, e.g. direction 0 in right-to-left moves it left by its width.
            ViewHelper.offsetHorizontally(view, if (direction == 0 && isRtl || direction == 1 && !isRtl) -view.width else view.width)
            view.alpha = 0.0f
            return true
        }
        return false
    }
    override fun close() {
        (delegate as ContentProviderClient?)?.release()
    }
    override fun query(uri: Uri, projection: Array<String>, selectionArgs: Array<String>): Cursor? {
        // A missing client yields a null cursor instead of an exception.
        val client = delegate as ContentProviderClient? ?: return null
        return try {
            client.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        }
    }
    override fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean) {
        if (menu is SubMenuModel) {
            // Closing a submenu closes the whole menu tree from its root without closing all
            // menus.
            menu.parentMenu.getRootMenu().close(false)
        }
        (delegate as OverflowPresenter).callback?.onCloseMenu(menu, allMenusAreClosing)
    }
    override fun onOpenSubMenu(menu: MenuModel): Boolean {
        val presenter = delegate as OverflowPresenter
        // The presenter's own menu is not reported as a submenu open.
        if (menu === presenter.menu) {
            return false
        }
        return presenter.callback?.onOpenSubMenu(menu) ?: false
    }
    override fun onMenuModeChange(menu: MenuModel) {
        val toolbar = delegate as Toolbar
        val presenter = toolbar.mMenuView.mPresenter
        // Menu providers prepare their items only while the overflow is not showing.
        if (presenter == null || !presenter.isOverflowShowing()) {
            for (entry in toolbar.mMenuHostHelper.menuProviders) {
                entry.target.prepareMenu()
            }
        }
        toolbar.mMenuBuilderCallback?.onMenuModeChange(menu) }
    override fun onMenuItemSelected(menu: MenuModel, item: MenuItem): Boolean { return false }
    override suspend fun deleteVideo(fileName: String) {
        (delegate as DriveStore).deleteFile(fileName)
    }
    override suspend fun downloadVideo(fileName: String, destFile: ByteArrayOutputStream) {
        val store = delegate as DriveStore
        // first throws NoSuchElementException when no stored file has that name; with duplicate
        // names the first listed one is used.
        val entry = store.listFiles().first { it.name == fileName }
        store.downloadFile(entry.id, destFile)
    }
    override suspend fun listVideos(): List<String> = (delegate as DriveStore).listFiles().map { it.name }
    override suspend fun uploadVideo(file: File, header: ByteArray, nonce: ByteArray, hexId: String) {
        // The hex string is decoded two characters per byte.
        val idBytes = hexId.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        (delegate as DriveStore).uploadFile(idBytes, file, header, nonce)
    }
    override suspend fun downloadToFile(fileName: String, folderId: String, destination: File) { }
    override suspend fun downloadToStream(fileName: String, folderId: String, destination: FileOutputStream) { }
    override fun onItemHoverEnter(menu: MenuModel, item: MenuEntry) {
        val popup = delegate as CascadingPopup
        // Any pending hover action is cancelled before a new one is scheduled, so only the latest
        // hover acts.
        popup.hoverHandler.removeCallbacksAndMessages(null)
        val showing = popup.showingMenus
        val i = showing.indexOfFirst { menu === it.menu }
        // A menu that is not currently showing gets no hover action.
        if (i == -1) { return }
        val next = if (i + 1 < showing.size) showing[i + 1] else null
        // The action is tagged with the menu as token so onItemHoverExit can cancel just this
        // menu's callbacks; it fires after 200 ms.
        popup.hoverHandler.postAtTime(HoverRunnable(this, next, item, menu),
            menu, SystemClock.uptimeMillis() + 200L) }
    override fun onItemHoverExit(menu: MenuModel, item: MenuEntry) { (delegate as CascadingPopup).hoverHandler.removeCallbacksAndMessages(menu) }
}

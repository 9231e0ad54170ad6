/*
 * Builds the account screen from the "auth" and "settings" shared preferences and switches the
 * layout between a premium and a free presentation on one stored boolean. onCreate fills the bound
 * views and attaches numbered listener objects (ClickListener, CheckedChangeListener,
 * AccountResultCallback) that are handed the activity itself, so the public helpers below, such as
 * the password dialog, dialog styling, toasts, the cloud backup refresh, the action row and key
 * sharing, can be reached through that reference. A premium open starts one refresh coroutine in
 * onCreate, and every resume with a stored access token starts another against the billing API.
 * The binding and cloudRepository fields are lateinit and set in onCreate, so no helper that
 * touches them may run before it.
 */
package com.braritia.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.media.AccountRefreshCoroutine
import app.media.AlertToggleListener
import app.media.AccountResultCallback
import app.media.DialogActionRow as ButtonRow
import app.media.CheckedChangeListener
import app.media.ClickListener
import app.core.DelegatingHolder
import androidx.core.view.WindowInsetsCompat
import app.media.PasswordConfirmListener
import app.media.PremiumRefreshCoroutine
import app.media.ThemeModeListener
import app.api.BillingApiClient
import app.cloud.CloudRepository
import com.braritia.AtalaiApplication
import com.braritia.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.braritia.databinding.AccountBinding
import androidx.activity.result.contract.ActivityResultContracts
import java.io.File
import kotlinx.coroutines.launch
import theme.ScopeFactory

/**
 * Account screen — shows Free vs Premium tier info.
 *
 * Reads the account ID and premium status from the "auth" shared preferences
 * and displays them.
 *
 * When Premium is active the screen shows:
 *   - Premium stream quality settings (HD toggle, quality display)
 *   - Cloud Backup section (showing which provider, configure buttons)
 *
 * Free tier sees the upgrade button.
 */
class AccountActivity : AppCompatActivity() {

    /**
     * Set in onCreate right after inflation; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: AccountBinding
    /**
     * Taken from the application object, which must be an AtalaiApplication or the cast in
     * onCreate throws ClassCastException.
     */
    lateinit var cloudRepository: CloudRepository

    /**
     * Activity result launchers are registered as property initializers, so registration happens
     * during construction, before the activity reaches STARTED, which registerForActivityResult
     * requires. All three share one AccountResultCallback type and are told apart by the index
     * passed with the activity.
     */
    @JvmField val saveBackupLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument(), AccountResultCallback(this, 0))

    /**
     * StartActivityForResult takes a ready-made Intent, so whoever launches this builds the picker
     * Intent; results arrive at the callback with index 1.
     */
    @JvmField val pickFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), AccountResultCallback(this, 1))

    /**
     * Same contract as pickFileLauncher, distinguished only by index 2 on its callback.
     */
    @JvmField val importKeyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), AccountResultCallback(this, 2))

    /**
     * Order matters here: theme, edge-to-edge window, inflation, then repository lookup, before
     * any view is filled or any listener that may use cloudRepository is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied after super.onCreate but before inflation, so the inflated views and later
        // resolveThemeColor calls see the chosen theme's attributes.
        ScopeFactory.applyThemeFirst(this)
        // Content now draws behind the system bars, which is why the toolbar below pads itself by
        // the status bar height.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        binding = AccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // refreshCloudBackupUi in the premium branch reads this, so it must be assigned before
        // that branch runs.
        cloudRepository = (application as AtalaiApplication).cloudRepository

        // ── Top bar ──────────────────────────────────────────────────────────
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Sets (not adds) the top padding to the status bar inset, so repeated inset dispatches
        // never stack; returning the insets unconsumed lets other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar) { v, insets -> v.setPadding(v.paddingLeft, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, v.paddingRight, v.paddingBottom); insets }

        // ── Account info ─────────────────────────────────────────────────────
        val prefs    = getSharedPreferences("auth", MODE_PRIVATE)
        // A missing key and a stored null both end up as an empty account ID line.
        val colorId  = prefs.getString("account_id", "")        ?: ""
        // This one flag selects the entire layout below; no expiry date is checked here, and
        // expiryText is hidden in both branches.
        val isPremium = prefs.getBoolean("premium", false)

        // Show account ID
        binding.accountIdText.text = colorId

        if (isPremium) {
            // ── Premium tier display ─────────────────────────────────────────
            binding.tierBadgeText.text = "✦  PREMIUM"
            // The hex fallback is used only when the current theme does not define atalaiPremium.
            val premiumColor = resolveThemeColor(R.attr.atalaiPremium, "#E0A957")
            binding.tierBadgeText.setTextColor(premiumColor)
            binding.tierBadgeText.setBackgroundResource(R.drawable.bg_badge_premium)
            binding.tierCardBackground.setBackgroundResource(R.drawable.card_surface)
            binding.expiryText.visibility = View.GONE

            // Swap benefit icons to premium green checkmarks
            binding.hdBenefitText.text = "HD live stream"
            // Benefit strings are fixed text, not values read from preferences.
            binding.resolutionBenefitText.text = "1280×720"
            binding.viewersBenefitText.text = "3 concurrent viewers"
            binding.secondBenefitIcon.setBackgroundResource(R.drawable.bg_icon_circle_green)
            binding.secondBenefitIcon.setImageResource(R.drawable.ic_checkmark_round_24)
            binding.firstBenefitIcon.setBackgroundResource(R.drawable.bg_icon_circle_green)
            binding.firstBenefitIcon.setImageResource(R.drawable.ic_checkmark_round_24)

            // Hide upsell elements for premium users
            binding.compareLabel.visibility   = View.GONE
            binding.freeTierLabel.visibility   = View.GONE
            binding.upgradeButton.visibility   = View.GONE
            // The premium card stops reacting to taps and focus once the user already holds the
            // tier.
            binding.premiumTierCard.isClickable = false
            binding.premiumTierCard.isFocusable = false

            // ── Stream quality settings ──────────────────────────────────────
            val hdEnabled = prefs.getBoolean("hd_enabled", true)
            binding.hdSwitch.isChecked = hdEnabled
            // Skips the thumb animation that the programmatic isChecked above would otherwise play
            // on screen entry.
            binding.hdSwitch.jumpDrawablesToCurrentState()
            // Quality text is derived once here from hd_enabled, which defaults to true when
            // unset; e.g. false gives "640×360 · 1.5 Mbps".
            binding.streamQualityText.text = if (hdEnabled) "1280×720 · 4 Mbps" else "640×360 · 1.5 Mbps"
            // Attached only after the initial isChecked, so setting the stored state does not fire
            // the listener and rewrite the preference.
            binding.hdSwitch.setOnCheckedChangeListener(AlertToggleListener(prefs, this))

            // ── Motion alerts ────────────────────────────────────────────────
            val motionAlertsEnabled = prefs.getBoolean("motion_alerts_enabled", true)
            binding.motionAlertsSwitch.isChecked = motionAlertsEnabled
            binding.motionAlertsSwitch.jumpDrawablesToCurrentState()
            // Index 0 with the auth prefs; refreshCloudBackupUi builds index 1 with the activity
            // instead.
            binding.motionAlertsSwitch.setOnCheckedChangeListener(CheckedChangeListener(0, prefs))

            // ── Cloud backup ─────────────────────────────────────────────────
            binding.cloudBackupHeader.visibility = View.VISIBLE
            binding.cloudBackupContent.visibility = View.VISIBLE
            // Decides which cloud buttons are visible; the three click listeners below are
            // attached whatever that visibility turns out to be.
            refreshCloudBackupUi()

            // ── Cloud backup actions ─────────────────────────────────────────
            binding.cloudSetupButton.setOnClickListener(ClickListener(this, 5))
            // Indices 5, 6 and 7 are distinct from the 0 to 4 used elsewhere in this method.
            binding.cloudConnectButton.setOnClickListener(ClickListener(this, 6))
            binding.cloudManageButton.setOnClickListener(ClickListener(this, 7))

            // Danger zone: the dev-only revert to the free tier (ClickListener's default branch).
            binding.revertButton.setOnClickListener(ClickListener(this, 8))

            // Runs in lifecycleScope, so it is cancelled when the activity is destroyed; free
            // users never start it.
            lifecycleScope.launch(block = AccountRefreshCoroutine(this, null))
        } else {
            // ── Free tier ────────────────────────────────────────────────────
            binding.tierBadgeText.text = "FREE TIER"
            // A fixed red, unlike the premium badge colour, which is theme-resolved.
            val freeRed = Color.parseColor("#E05757")
            binding.tierBadgeText.setTextColor(freeRed)
            binding.tierBadgeText.setBackgroundResource(R.drawable.bg_badge_free)
            // The free tier uses card_active where premium uses card_surface.
            binding.tierCardBackground.setBackgroundResource(R.drawable.card_active)
            binding.expiryText.visibility = View.GONE
            binding.compareLabel.visibility = View.GONE
            binding.freeTierLabel.visibility = View.GONE

            // ── Upgrade to Premium button ───────────────────────────────────
            binding.upgradeButton.setOnClickListener(ClickListener(this, 0))

            // Hide premium-only sections
            binding.streamQualityLabel.visibility = View.GONE
            // The whole cloud backup card is hidden, whereas the premium branch shows its header
            // and content.
            binding.cloudBackupCard.visibility = View.GONE
            binding.dangerZoneLabel.visibility = View.GONE
            binding.dangerZoneCard.visibility = View.GONE
        }

        // ── Appearance ───────────────────────────────────────────────────────
        val themeLabels = mapOf(
            "system" to "Follows your device setting",
            "light"  to "Always light",
            "dark"   to "Always dark",
            "amoled" to "Pure black — saves battery on OLED",
        )
        // Keys match themeLabels, so one stored value selects both the button and its description.
        val themeMapping = mapOf(
            "system" to binding.themeSystemButton,
            "light"  to binding.themeLightButton,
            "dark"   to binding.themeDarkButton,
            "amoled" to binding.themeAmoledButton,
        )

        // Theme mode lives in the separate "settings" file, not in "auth".
        val savedTheme = getSharedPreferences("settings", MODE_PRIVATE)
            .getString("theme_mode", "system") ?: "system"

        // check() returns Unit, so the elvis branch runs only when the stored value has no mapped
        // button; e.g. "sepia" falls back to the system button.
        themeMapping[savedTheme]?.let { binding.themeToggleGroup.check(it.id) }
            ?: binding.themeToggleGroup.check(binding.themeSystemButton.id)
        // An unknown mode leaves the description empty even though the system button is shown
        // checked.
        binding.themeDescriptionText.text = themeLabels[savedTheme] ?: ""

        // Added after the initial check so restoring the saved mode does not trigger the listener.
        binding.themeToggleGroup.addOnButtonCheckedListener(
            ThemeModeListener(this, themeLabels)
        )

        // Options and security buttons are wired for both tiers.
        binding.optionsButton.setOnClickListener(ClickListener(this, 1))

        binding.securityButton.setOnClickListener(ClickListener(this, 2))

        // ── Data ─────────────────────────────────────────────────────────────
        // Backup actions only for premium users
        if (isPremium) {
            // Free tier backup and restore buttons get no click listener here.
            binding.backupButton.setOnClickListener(ClickListener(this, 3))
            binding.restoreButton.setOnClickListener(ClickListener(this, 4))
        }
    }

    /**
     * Up navigation just closes this activity rather than building a parent task.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    // ── Premium-until fetcher ────────────────────────────────────────────────

    /**
     * Refreshes the premium data by calling `/me` on the billing-api
     * in the background.
     */
    override fun onResume() {
        // Runs after onCreate and on every return to the screen, so the fetch repeats on each
        // resume.
        super.onResume()
        val prefs = getSharedPreferences("auth", MODE_PRIVATE)
        val jwt = prefs.getString("access_token", null)
        // Without a token only a warning is logged and the screen keeps its preference-based
        // state.
        if (jwt == null) {
            android.util.Log.w("AccountAct", "fetchPremiumUntil: no access_token in prefs")
            return
        }

        // A new client is built on each resume, wrapping the same auth prefs.
        val api = BillingApiClient(DelegatingHolder(0, prefs))

        android.util.Log.d("AccountAct", "fetchPremiumUntil: calling /me")
        // Gets the prefs, activity, client and token; like the onCreate coroutine it is cancelled
        // with lifecycleScope.
        lifecycleScope.launch(block = PremiumRefreshCoroutine(prefs, this, api, jwt, null))
    }

    // ── Public helpers ──────────────────────────────────────────────────────

    /** Resolve a theme color by attribute ID with a hex fallback. */
    fun resolveThemeColor(attr: Int, fallback: String): Int {
        // resolveAttribute with resolveRefs true follows references, and tv.data is returned as
        // the colour int; e.g. a failed lookup of "#16161F" gives 0xFF16161F via parseColor, which
        // throws on malformed hex.
        val tv = android.util.TypedValue()
        return if (theme.resolveAttribute(attr, tv, true)) tv.data
        else Color.parseColor(fallback)
    }

    /**
     * Shows a themed password dialog with optional confirmation field.
     *
     * @param title      Dialog title
     * @param showConfirm If true, shows a "Confirm password" field
     * @param callback   Invoked by the confirm button's listener
     */
    fun showPasswordDialog(
        title: String,
        showConfirm: Boolean,
        callback: (CharArray) -> Any?,
    ) {
        val density = resources.displayMetrics.density
        // 20dp in pixels; at density 2.0 this is 40px sides and bottom, and the top uses 0.8 of
        // it, 32px.
        val pad = (20 * density).toInt()

        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, (pad * 0.8f).toInt(), pad, pad)
        }

        // Password field
        val passwordInput = EditText(this).apply {
            hint = "Password"
            textSize = 16f
            // The password variation masks the typed characters.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            setPadding(0, (12 * density).toInt(), 0, (12 * density).toInt())
        }
        container.addView(passwordInput)

        // Confirm password field (if needed)
        var confirmInput: EditText? = null
        // When false, confirmInput stays null and is passed to the listener as such.
        if (showConfirm) {
            confirmInput = EditText(this).apply {
                hint = "Confirm password"
                textSize = 16f
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                setPadding(0, (12 * density).toInt(), 0, (12 * density).toInt())
                // Only the confirm field gets explicit params, giving it an 8dp gap above; the
                // password field uses the container's defaults.
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = (8 * density).toInt()
                }
            }
            container.addView(confirmInput)
        }

        // Spacer
        container.addView(View(this).apply {
            // A 16dp empty view separates the fields from the button row.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (16 * density).toInt()
            )
        })

        // Confirm row
        val row = createActionRow(this, "Confirm")
        // The default teal confirm colour applies because none is passed.
        container.addView(row.container)

        // No builder buttons are set, so the custom row is the dialog's only Cancel and Confirm.
        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_Braritia_Dialog)
            .setTitle(title)
            .setView(container)
            .create()

        // Button listeners
        row.cancel.setOnClickListener { dialog.dismiss() }
        // Reading, checking and handing on the password as a CharArray is left to
        // PasswordConfirmListener, which also gets the dialog.
        row.primary.setOnClickListener(
            PasswordConfirmListener(passwordInput, showConfirm, confirmInput, this, dialog, callback)
        )

        dialog.show()
        // Must follow show(): the window background and the framework title view are only in place
        // once the dialog is shown.
        styleDialogWindow(dialog)
    }

    /** Apply theme colors to a dialog window and its title — call after show(). */
    fun styleDialogWindow(dialog: androidx.appcompat.app.AlertDialog) {
        // Each colour falls back to its hex when the theme lacks the attribute.
        val dialogBg     = resolveThemeColor(R.attr.atalaiDialogBg,     "#16161F")
        val dialogText   = resolveThemeColor(R.attr.atalaiDialogText,   "#E0E0F0")
        val dialogStroke = resolveThemeColor(R.attr.atalaiDialogStroke, "#222233")

        // Replaces the window background with a rounded, outlined rectangle; at density 3.0 the
        // radius is 48px and the stroke 3px.
        dialog.window?.setBackgroundDrawable(
            android.graphics.drawable.GradientDrawable().apply {
                shape        = android.graphics.drawable.GradientDrawable.RECTANGLE
                cornerRadius = 16f * resources.displayMetrics.density
                setColor(dialogBg)
                setStroke((1 * resources.displayMetrics.density).toInt(), dialogStroke)
            }
        )

        // The framework title is found by name; getIdentifier yields 0 when absent, and
        // findViewById may still return null, both leaving the title unstyled.
        val titleId = resources.getIdentifier("alertTitle", "id", "android")
        if (titleId != 0) {
            dialog.findViewById<TextView>(titleId)?.setTextColor(dialogText)
        }
    }

    /** Shows a short toast message. */
    fun showToast(message: String) {
        // Uses the activity as context, so the toast follows the current theme context.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /** The same toast, under the name the key export uses. */
    fun showMessage(message: String) = showToast(message)

    // ── View helpers ────────────────────────────────────────────────────────

    fun refreshCloudBackupUi() {
        // The provider must exist before isConfigured can be read; the second ensureProvider below
        // repeats that before reading its type.
        cloudRepository.ensureProvider()
        val isConfigured = cloudRepository.provider.isConfigured()

        binding.cloudProviderText.text = if (isConfigured) {
            cloudRepository.ensureProvider()
            cloudRepository.provider.getType().displayName
        } else {
            "Not configured"
        }
        // Teal for a configured provider, grey otherwise; both are fixed, not theme-resolved.
        binding.cloudProviderText.setTextColor(
            if (isConfigured) Color.parseColor("#4ECDC4")
            else              Color.parseColor("#555566")
        )

        // Manage and the toggle row show only when configured, setup and connect only when not, so
        // exactly one group is visible.
        binding.cloudManageButton.visibility     = if (isConfigured) View.VISIBLE else View.GONE
        binding.cloudSetupButton.visibility     = if (isConfigured) View.GONE    else View.VISIBLE
        binding.cloudConnectButton.visibility  = if (isConfigured) View.GONE    else View.VISIBLE
        binding.cloudBackupToggleRow.visibility  = if (isConfigured) View.VISIBLE else View.GONE

        if (isConfigured) {
            // Cleared before isChecked is set so the programmatic change does not fire the old
            // listener; needed because this method can run more than once.
            binding.cloudBackupSwitch.setOnCheckedChangeListener(null)
            // Any exception from the repository's prefs counts as enabled, the same as a missing
            // key.
            val enabled = try {
                cloudRepository.prefs()
                    .getBoolean("cloud_backup_enabled", true)
            } catch (_: Exception) { true }
            binding.cloudBackupSwitch.isChecked = enabled
            binding.cloudBackupSwitch.setOnCheckedChangeListener(
                CheckedChangeListener(1, this)
            )
        }
    }

    // ── Static helpers ──────────────────────────────────────────────────────

    companion object {
        /**
         * These constants all hold 0.
         */
        const val DEFAULT_INDEX = 0

        /** No-op markers read by the Java listeners, like DEFAULT_INDEX. */
        const val REQUEST_CODE = 0
        const val MODE_NONE = 0

        @JvmStatic
        fun createTextField(
            activity: AccountActivity,
            density: Float,
            hintText: String,
            isPassword: Boolean,
        ): EditText {
            // Same shape as the password dialog fields but 15sp and with an 8dp top margin built
            // in.
            return EditText(activity).apply {
                hint = hintText
                textSize = 15f
                inputType = if (isPassword) {
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    InputType.TYPE_CLASS_TEXT
                }
                setPadding(0, (12 * density).toInt(), 0, (12 * density).toInt())
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = (8 * density).toInt()
                }
            }
        }

        /**
         * Write the key backup to the cache directory and offer it through a
         * share chooser, using a FileProvider content URI.
         *
         * The temp file is overwritten on each export so it never stacks up.
         */
        @JvmStatic
        fun shareKeyBackup(activity: AccountActivity, keyBytes: ByteArray) {
            // A fixed name in cacheDir, so each export overwrites the last file.
            val tempFile = File(activity.cacheDir, "braritia-key-backup.bin")
            tempFile.writeBytes(keyBytes)
            // The authority must match a FileProvider declared for this package, and getUriForFile
            // throws IllegalArgumentException if cacheDir is not in its configured paths.
            val uri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.fileprovider",
                tempFile
            )

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/octet-stream"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, "Braritia Key Backup")
                // Grants the receiving app read access to the content URI for this Intent.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            Toast.makeText(
                activity,
                "Save this file somewhere safe (Drive, email, USB stick…)",
                Toast.LENGTH_LONG,
            ).show()
            // The long toast is shown first and stays visible over the chooser.
            activity.startActivity(Intent.createChooser(shareIntent, "Save key backup"))
        }

        /**
         * Creates a horizontal row with Cancel + Confirm buttons and returns it together
         * with references to the views for listener setup.
         *
         * @param confirmText   Label for the confirm button
         * @param confirmColor  Background color for the confirm button
         * @return ButtonRow with the row view, cancelButton, and confirmButton references
         */
        @JvmStatic
        @JvmOverloads
        fun createActionRow(
            activity: AccountActivity,
            confirmText: String,
            confirmColor: Int = Color.parseColor("#4ECDC4"),
        ): ButtonRow {
            // Converts the dp sizes below to pixels.
            val density = activity.resources.displayMetrics.density

            val row = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }

            // Cancel button
            val cancelBtn = MaterialButton(activity, null).apply {
                text = "Cancel"
                textSize = 15f
                // Zero width with weight 1 splits the row evenly; the two 6dp margins leave a 12dp
                // gap.
                layoutParams = LinearLayout.LayoutParams(0, (52 * density).toInt(), 1f).apply {
                    marginEnd = (6 * density).toInt()
                }
                // Transparent fill with a 1dp stroke gives an outlined Cancel next to the filled
                // Confirm.
                setBackgroundColor(Color.TRANSPARENT)
                setTextColor(Color.parseColor("#888899"))
                strokeColor = android.content.res.ColorStateList.valueOf(Color.parseColor("#333344"))
                strokeWidth = (1 * density).toInt()
                cornerRadius = (10 * density).toInt()
            }

            // Confirm button
            val confirmBtn = MaterialButton(activity, null).apply {
                text = confirmText
                textSize = 15f
                layoutParams = LinearLayout.LayoutParams(0, (52 * density).toInt(), 1f).apply {
                    marginStart = (6 * density).toInt()
                }
                setBackgroundColor(confirmColor)
                setTextColor(Color.WHITE)
                strokeWidth = 0
                cornerRadius = (10 * density).toInt()
            }

            row.addView(cancelBtn)
            row.addView(confirmBtn)
            // showPasswordDialog reads these back as container, cancel and primary.
            return ButtonRow(row, cancelBtn, confirmBtn)
        }
    }
}

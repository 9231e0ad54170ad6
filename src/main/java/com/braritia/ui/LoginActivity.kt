package com.braritia.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.media.LoginClickHandler
import app.media.LoginEditorActionListener
import app.media.loginAttemptCoroutine
import app.media.registerCoroutine
import com.braritia.databinding.ActivityLoginBinding
import kotlinx.coroutines.launch

/**
 * The launcher: signs in to an account or creates one (a generated ID and a password). A stored
 * token skips the form and opens the hub at once.
 */
class LoginActivity : AppCompatActivity() {

    companion object {
        const val MODE_NONE = 0
        const val DEFAULT_FLAGS = 0

        /** Writes the session into the "auth" preferences, the keys every other screen reads. */
        @JvmStatic
        fun saveSession(context: Context, accountId: String, accessToken: String, refreshToken: String, premium: Boolean) {
            // apply() updates the in-memory preferences at once and writes the file in the
            // background, so the hub opened next already reads the new tokens.
            context.getSharedPreferences("auth", Context.MODE_PRIVATE).edit()
                .putString("account_id", accountId)
                .putString("access_token", accessToken)
                .putString("refresh_token", refreshToken)
                .putBoolean("premium", premium)
                .apply()
        }

        @JvmStatic
        fun clearSession(context: Context) {
            // Also removes premium_until, which saveSession never writes; removing a key that is
            // absent changes nothing.
            context.getSharedPreferences("auth", Context.MODE_PRIVATE).edit()
                .remove("account_id")
                .remove("access_token")
                .remove("refresh_token")
                .remove("premium")
                .remove("premium_until")
                .apply()
        }
    }

    lateinit var binding: ActivityLoginBinding

    /** True while the form creates a new account (register) instead of signing in. */
    var generateMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("auth", MODE_PRIVATE)
        // Either token is enough to skip the form. This path returns before binding is inflated,
        // so nothing after onCreate may touch binding once the hub has opened.
        if (prefs.getString("access_token", null) != null || prefs.getString("refresh_token", null) != null) {
            openMainActivity()
            return
        }

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.generateButton.setOnClickListener(LoginClickHandler(this, 0))
        binding.accountIdLayout.setEndIconOnClickListener(LoginClickHandler(this, 1))
        binding.submitButton.setOnClickListener(LoginClickHandler(this, 2))
        binding.toggleButton.setOnClickListener(LoginClickHandler(this, 3))
        binding.textField.setOnEditorActionListener(LoginEditorActionListener(this))
    }

    fun attemptLogin() {
        // Only the account ID is trimmed; the password is sent exactly as typed, spaces included.
        val accountId = binding.accountIdInput.text?.toString()?.trim().orEmpty()
        val password = binding.textField.text?.toString().orEmpty()
        // Nothing is sent for an empty field.
        if (accountId.isEmpty()) {
            showError(if (generateMode) "Generate an account ID first" else "Enter your account ID")
            return
        }
        if (password.isEmpty()) {
            showError("Enter a password")
            return
        }
        // A previous error is hidden before the request starts. Submit stays disabled until
        // setLoading(false), so repeated taps cannot start a second request.
        binding.errorText.visibility = View.GONE
        setLoading(true)
        // Runs in the activity's lifecycle scope, so the request is cancelled if the screen is
        // destroyed.
        lifecycleScope.launch {
            if (generateMode) registerCoroutine(this@LoginActivity, accountId, password)
            else loginAttemptCoroutine(this@LoginActivity, accountId, password)
        }
    }

    fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish() takes the form off the back stack, so Back from the hub does not return to it.
        finish()
    }

    fun showError(message: String) {
        binding.errorText.text = message
        binding.errorText.visibility = View.VISIBLE
    }

    fun setLoading(loading: Boolean) {
        binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
        binding.submitButton.isEnabled = !loading
        binding.accountIdLayout.isEnabled = !loading
        binding.passwordLayout.isEnabled = !loading
    }

    /** Enters create mode: the user generates an ID first, then sets a password for it. */
    fun resetForm() {
        // Both fields are emptied, and the password field and submit are hidden until an ID has
        // been generated.
        generateMode = true
        with(binding) {
            accountIdInput.setText("")
            textField.setText("")
            errorText.visibility = View.GONE
            passwordLayout.visibility = View.GONE
            generateButton.visibility = View.VISIBLE
            submitButton.visibility = View.GONE
            toggleButton.text = "Already have an account? Sign in"
            infoView.visibility = View.VISIBLE
        }
    }
}

/*
 * Handles clicks on the login screen, with mode choosing the action: 0 generates a random account
 * ID and switches the form to account creation, 1 copies the entered ID to the clipboard, 2 starts
 * a login attempt, and any other value switches forms. All view access goes through
 * activity.binding, and the last branch reads and clears activity.generateMode.
 */
package app.media

import android.view.View
import app.camera.recording.ActionRunnable
import app.camera.recording.SystemServices
import com.braritia.R
import com.braritia.ui.LoginActivity
import java.security.SecureRandom

class LoginClickHandler(
    private val activity: LoginActivity, 
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        with(activity.binding) {
            when (mode) {
                0 -> {
                    // l must be at least 8, since the four groups read hex characters 0 to 16 and
                    // fewer characters make substring throw; any bytes past the eighth are
                    // generated but dropped. With l = 8, each byte becomes two lowercase hex
                    // digits, so the 16 characters are split as xxxx-xxxx-xxxx-xxxx.
                    fun generateAccountId(l: Int): String {
                        val bytes = ByteArray(l)
                        SecureRandom().nextBytes(bytes)
                        val t = bytes.joinToString("") { "%02x".format(it) }
                        return "${t.substring(0, 4)}-${t.substring(4, 8)}-${t.substring(8, 12)}-${t.substring(12, 16)}"
                    }
                    accountIdInput.setText(generateAccountId(8))
                    passwordLayout.visibility = android.view.View.VISIBLE
                    generateButton.visibility = android.view.View.GONE
                    submitButton.visibility = android.view.View.VISIBLE
                    submitButton.text = "Create Account"
                    // Focus moves to textField and the soft keyboard is requested for it, so
                    // typing can start at once.
                    textField.requestFocus()
                    (activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager).showSoftInput(textField, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
                }
                1 -> {
                    val t = accountIdInput.text?.toString()?.trim()
                    // An ID that is blank or only whitespace is not copied.
                    if (!t.isNullOrEmpty()) {
                        val clipboardManager = SystemServices.getClipboardManager(activity) as android.content.ClipboardManager
                        val clip = android.content.ClipData.newPlainText("account_id", t)
                        clipboardManager.setPrimaryClip(clip)
                        // The end icon changes to a check mark, and ActionRunnable(1, activity) is
                        // posted to run 1.5 seconds later.
                        accountIdLayout.setEndIconDrawable(R.drawable.check_circle)
                        accountIdLayout.postDelayed(ActionRunnable(1, activity), 1500)
                    }
                }
                2 -> activity.attemptLogin()
                else -> {
                    // When generateMode is set, this clears it and rebuilds the sign-in form in
                    // place, emptying both fields and restoring the username and password autofill
                    // hints; otherwise resetForm is called.
                    if (activity.generateMode) {
                        activity.generateMode = false
                        with(activity.binding) {
                            accountIdInput.setText("")
                            accountIdLayout.isEnabled = true
                            textField.setText("")
                            passwordLayout.visibility = android.view.View.VISIBLE
                            generateButton.visibility = android.view.View.GONE
                            submitButton.visibility = android.view.View.VISIBLE
                            submitButton.text = "Sign In"
                            toggleButton.text = "No account yet? Create one"
                            infoView.visibility = android.view.View.INVISIBLE
                            accountIdInput.setAutofillHints("username")
                            textField.setAutofillHints("password")
                        }
                    } else activity.resetForm()
                }
            }
        }
    }
}

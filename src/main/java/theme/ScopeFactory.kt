package theme

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.braritia.R

/** Applies the appearance chosen on the Account screen (settings → theme_mode). */
object ScopeFactory {
    /**
     * Called before the layout is inflated: "light" and "dark" fix the night mode, "amoled" is the
     * dark mode on the pure black theme, anything else follows the system.
     */
    @JvmStatic
    fun applyThemeFirst(activity: AppCompatActivity) {
        val mode = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("theme_mode", "system")
        // The night mode is set for the whole app, not just this activity.
        AppCompatDelegate.setDefaultNightMode(
            when (mode) {
                "light" -> AppCompatDelegate.MODE_NIGHT_NO
                "dark", "amoled" -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
        // setTheme only takes effect before views are inflated. Modes other than amoled keep the
        // manifest theme.
        if (mode == "amoled") activity.setTheme(R.style.Theme_Braritia_Amoled)
    }
}

/*
 * A no-argument callable that opens the system input method settings or shows the input method
 * picker, per the mode fixed at construction.
 */
package app.calc

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import com.drabero.fanyun.MainActivity

class InputMethodLauncher(
    val activity: MainActivity,
    val mode: Int,
) : () -> Unit {
    override fun invoke() {
        // Only 0 opens settings; every other value, negatives included, shows the picker.
        when (mode) {
            0 -> {
                val intent = Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)
                activity.startActivity(intent)
            }

            else -> {
                val manager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.showInputMethodPicker()
            }
        }
    }
}

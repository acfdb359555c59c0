package app.util

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

public object SystemUiHelper {
    /**
     * Zero means not yet known; applyStatusBarMargin does nothing until updateStatusBarHeight
     * stores a positive value.
     */
    private var statusBarHeight = 0

    /**
     * Makes the status bar transparent and switches to sticky immersive full-screen mode.
     *
     * @param window The current window instance
     */
    public fun setTransparentStatusBar(window: Window) {
        val api = Build.VERSION.SDK_INT

        window.statusBarColor = Color.TRANSPARENT

        // Full-screen sticky immersive mode with hidden navigation bar
        val flags = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // Replaces any visibility flags already on the decor view. The system clears the hide
        // flags when the user reveals the bars, and the listener below sets these same flags
        // again.
        window.decorView.systemUiVisibility = flags

        val attributes = window.attributes
        // Handle display cutout (notch) on API 28+
        if (api >= Build.VERSION_CODES.P) {
            // This field exists only from API 28.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attributes
        }

        // Maintain immersive mode on visibility changes
        window.decorView.setOnSystemUiVisibilityChangeListener { _ : Int ->
            window.decorView.systemUiVisibility = flags
        }
    }

    /**
     * Applies dynamic status bar height margin to a view
     *
     * @param view The target view to apply margin
     */
    public fun applyStatusBarMargin(view: View) {
        if (statusBarHeight == 0) return

        // Throws ClassCastException if the view's layout params are not margin layout params.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = statusBarHeight
        // Reassigning layoutParams requests a new layout so the margin takes effect.
        view.layoutParams = params
    }

    /**
     * Sets up immersive status bar with adaptive styling
     *
     * @param window Target Window
     * @param statusBarColor Custom status bar color
     * @param lightStatusBar Use dark text/icons when true
     * @param transparentStatusBar Use [setTransparentStatusBar] instead when true
     * @param hideNavigationBar Also hide navigation bar
     */
    public fun setImmersiveMode(
        window: Window,
        statusBarColor: Int = Color.TRANSPARENT,
        lightStatusBar: Boolean = false,
        transparentStatusBar: Boolean = false,
        hideNavigationBar: Boolean = false
    ) {

        // Special case for transparent status bar
        if (transparentStatusBar) {
            setTransparentStatusBar(window)
            // Every other argument, including statusBarColor, is ignored on this path.
            return
        }

        var uiOptions = if (lightStatusBar) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }

        if (hideNavigationBar) {
            uiOptions = uiOptions or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }

        // The listener below sets uiOptions again whenever the system changes visibility, for
        // example when a swipe reveals hidden bars.
        window.decorView.systemUiVisibility = uiOptions
        // With translucent flags set, or without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, statusBarColor
        // would not take effect.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes = window.attributes
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attributes
        }

        window.statusBarColor = statusBarColor

        window.decorView.setOnSystemUiVisibilityChangeListener { _ : Int ->
            window.decorView.systemUiVisibility = uiOptions
        }
    }

    /**
     * Updates cached status bar height
     * @return true if height was updated
     */
    public fun updateStatusBarHeight(height: Int): Boolean {
        // Ignores zero, negative and unchanged heights. For example, 0 gives false, and 72
        // followed by 72 again gives true and then false.
        return if (height > 0 && height != statusBarHeight) {
            statusBarHeight = height
            true
        } else {
            false
        }
    }
}

package app.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

public abstract class DrawableResources {

    /**
     * Once set to false this flag is never reset, so the AppCompat path stays skipped for the rest
     * of the process.
     */
    private static volatile boolean useAppCompatLoader = true;

    /**
     * Safely retrieve a drawable
     * @param context the activity/service or application context
     * @param id the id of the drawable resource
     * @param theme the theme to apply, or null
     * @return a drawable for the given resource (themed)
     */
    public static Drawable getDrawable(Context context, @DrawableRes int id, Resources.Theme theme) {
        // Both contexts are the same here, so an IllegalStateException from AppCompat is always
        // rethrown.
        return loadDrawable(context, context, id, theme);
    }

    private static Drawable loadDrawable(
        Context optionalContext, Context requiredContext, @DrawableRes int id,
        @Nullable Resources.Theme theme
    ) {
        try {
            if (useAppCompatLoader) {
                // Use AppCompat's loader until it turns out to be missing
                return loadFromAppCompat(requiredContext, id, theme);
            }
        } catch (NoClassDefFoundError err) {
            // AppCompat classes are absent at runtime, so stop trying them and use the plain
            // Resources path below.
            useAppCompatLoader = false;
        } catch (IllegalStateException ise) {
            // When the two contexts belong to different packages, load without a theme through
            // ContextCompat; within one package the error propagates.
            if (!optionalContext.getPackageName().equals(requiredContext.getPackageName())) {
                return ContextCompat.getDrawable(requiredContext, id);
            } else {
                throw ise;
            }
        } catch (Resources.NotFoundException nfe) { /*fall through*/ }

        //Fallback
        if (theme == null) {
            // With no theme given, theme attributes resolve against the required context's own
            // theme.
            theme = requiredContext.getTheme();
        }
        return loadFromResources(requiredContext, id, theme);
    }

    public static Drawable getDrawableFor(Context optionalContext, Context requiredContext, @DrawableRes int id) {
        return loadDrawable(optionalContext, requiredContext, id, null);
    }

    private static Drawable loadFromResources(Context context, @DrawableRes int id, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(context.getResources(), id, theme);
    }

    private static Drawable loadFromAppCompat(Context context, @DrawableRes int id, Resources.Theme theme) {
        if (theme != null) {
            // Wrapping makes AppCompat resolve theme attributes against the given theme instead of
            // the context's.
            context = new ContextThemeWrapper(context, theme);
        }
        return AppCompatResources.getDrawable(context, id);
    }
}

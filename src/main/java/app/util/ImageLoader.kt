package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

/**
 * A utility class for loading images.
 * Provides methods for loading regular images and rounded images.
 */
public object ImageLoader {
    /**
     * Loads an image with custom options and a listener.
     *
     * @param context Context
     * @param imagePath File path or URL of image
     * @param imageView Target ImageView
     * @param options Customized RequestOptions
     * @param listener Listener for loading callbacks
     */
    public fun loadWithOptions(context: Context, imagePath: Any, imageView: ImageView, options: RequestOptions, listener: RequestListener<Bitmap>) {
        // Unlike loadInternal, this takes caller-built options and a listener and never sets a
        // placeholder.
        Glide.with(context)
            .asBitmap()
            .apply(options)
            .load(imagePath)
            .listener(listener)
            .into(imageView)
    }

    /**
     * Loads an image with automatic disk caching strategy.
     *
     * @param context Context
     * @param imagePath File path or URL of image
     * @param imageView Target ImageView
     */
    public fun load(context: Context, imagePath: Any, imageView: ImageView) {
        // -1 means no placeholder and 0F means no rounding.
        loadInternal(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC, -1, 0F)
    }

    /**
     * Loads an image with rounded corners.
     *
     * @param context Context
     * @param imagePath File path or URL of image
     * @param imageView Target ImageView
     * @param radius Corner radius in pixels (0 for no rounding)
     * @param listener Listener for loading callbacks
     */
    public fun loadRounded(
        context: Context,
        imagePath: Any,
        imageView: ImageView,
        radius: Float,
        listener: RequestListener<Bitmap>
    ) {
        val options = RequestOptions()
            .apply {
                // Builds the same options as loadInternal, except that the cache strategy here is
                // fixed.

                // The radius is truncated: 0.9F gives 0 and no rounding, and 12.7F rounds with 12.
                if (radius.toInt() > 0) {
                    this.apply(
                        RequestOptions()
                            .transform(
                                RoundedCorners(
                                    radius.toInt()
                                )
                            )
                    )
                }

                // Always AUTOMATIC here; loadInternal takes the strategy as a parameter.
                this.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            }

        loadWithOptions(context,
            imagePath,
            imageView,
            options,
            listener
        )
    }

    /**
     * Loads an image with the specified corner radius.
     *
     * @param context Context
     * @param imagePath File path or URL of image
     * @param imageView Target ImageView
     * @param radius Corner radius in pixels (0 for no rounding)
     */
    public fun loadThumbnail(context: Context, imagePath: Any, imageView: ImageView, radius: Float) {
        // Same as load, but with rounding and still no placeholder.
        loadInternal(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC, -1, radius)
    }

    /**
     * Loads an image with specified placeholder resource.
     *
     * @param context Context
     * @param imagePath File path or URL of image
     * @param imageView Target ImageView
     * @param placeholderRes Resource ID for placeholder image
     * @param radius Corner radius in pixels (0 for no rounding)
     */
    public fun loadWithPlaceholder(context: Context, imagePath: Any, imageView: ImageView, placeholderRes: Int, radius: Float) {
        loadInternal(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC, placeholderRes, radius)
    }


    /**
     * Loads an image with the given disk caching strategy, placeholder and corner radius.
     *
     * @param context Context
     * @param imagePath File path or URL of image
     * @param imageView Target ImageView
     * @param diskCacheStrategy Disk caching strategy
     * @param placeholderRes Resource ID for placeholder (-1 for none)
     * @param radius Corner radius in pixels (0 for no rounding)
     */
    public fun loadInternal(
        context: Context,
        imagePath: Any,
        imageView: ImageView,
        diskCacheStrategy: DiskCacheStrategy,
        placeholderRes: Int,
        radius: Float
    ) {
        val options = RequestOptions()
            .apply {
                // The corner transform and the cache strategy are applied on Glide's defaults.

                // Same truncation as in loadRounded: any radius below 1F skips the transform.
                if (radius.toInt() > 0) {
                    this.apply(
                        RequestOptions()
                            .transform(
                                RoundedCorners(
                                    radius.toInt()
                                )
                            )
                    )
                }

                this.diskCacheStrategy(diskCacheStrategy)
            }

        val request = Glide.with(context)
            .asDrawable()
            .apply(options)
            .load(imagePath)

        // Only -1 means none; any other value, 0 included, is passed on as the view animation
        // (callers pass R.anim.alpha_img_anim) played when the image arrives.
        if (placeholderRes != -1) {
            request.transition(GenericTransitionOptions.with(placeholderRes))
        }

        // No listener is attached on this path.
        request.into(imageView)
    }
}

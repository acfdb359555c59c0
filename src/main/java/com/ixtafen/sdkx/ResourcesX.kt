/*
 * Presents a Resources object whose overrides all call the context's current Resources, re-read
 * through the resources getter on every call. The superclass is built from that object's assets,
 * display metrics and configuration, but none of the overrides read that superclass state. Only
 * getIdentifier adds behaviour: after a failed lookup it retries once in a fallback package
 * computed at construction. Loader, configuration and bundle-parsing calls are forwarded too, so
 * their effects land on the same delegate that later lookups read.
 */
package com.ixtafen.sdkx

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.content.res.loader.ResourcesLoader
import android.graphics.Movie
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParserException

/**
 * NewApi is suppressed for the whole class, so lint accepts overrides of newer platform members
 * such as addLoaders, getFloat and getFont; this only silences the check and changes nothing at
 * run time.
 */
@SuppressLint("NewApi")
class ResourcesX(private val context: Context) : Resources(context.resources.assets, context.resources.displayMetrics, context.resources.configuration) {

    /**
     * A getter, not a stored field: context.resources is read again on each access, so if the
     * context starts returning a different Resources object, later calls follow it.
     */
    private val resources: Resources
        get() = context.resources

    // Fallback package used when an identifier is not found in the app's own package
    private val resPackageName = resources.getResourcePackageName(R.string.dummy_string) + ".deps"

    /**
     * Loaders are attached to the delegate, the object every lookup here reads, so they take
     * effect for this wrapper as well; removeLoaders undoes this on the same object.
     */
    override fun addLoaders(vararg loaders: ResourcesLoader?) {
        resources.addLoaders(*loaders)
    }

    /**
     * Each plain override calls the delegate's member of the same name with unchanged arguments
     * and returns its result; exceptions such as NotFoundException propagate as thrown.
     */
    override fun getAnimation(id: Int): XmlResourceParser = resources.getAnimation(id)

    override fun getBoolean(id: Int) = resources.getBoolean(id)

    override fun getColor(id: Int) = resources.getColor(id)

    override fun getColorStateList(id: Int): ColorStateList = resources.getColorStateList(id)

    /**
     * Returns the delegate's live configuration rather than the one passed to the superclass
     * constructor, so updateConfiguration calls made through this class show up here.
     */
    override fun getConfiguration(): Configuration = resources.configuration

    override fun getDimension(id: Int) = resources.getDimension(id)

    override fun getDimensionPixelOffset(id: Int) = resources.getDimensionPixelOffset(id)

    override fun getDimensionPixelSize(id: Int) = resources.getDimensionPixelSize(id)

    override fun getDisplayMetrics(): DisplayMetrics = resources.displayMetrics

    override fun getDrawable(id: Int): Drawable = resources.getDrawable(id)

    override fun getDrawableForDensity(id: Int, density: Int): Drawable? = resources.getDrawableForDensity(id, density)

    override fun getFloat(id: Int) = resources.getFloat(id)

    override fun getFont(id: Int): Typeface = resources.getFont(id)

    override fun getFraction(id: Int, base: Int, pbase: Int) = resources.getFraction(id, base, pbase)

    /**
     * Looks in the requested package first. A result of 0 or below counts as not found and
     * triggers one retry in resPackageName with the same name and type, and that result is
     * returned even if it is also 0. Example: if getIdentifier("icon", "drawable",
     * "com.example.app") returns 0, it is retried as getIdentifier("icon", "drawable", P +
     * ".deps"), where P is the package that owns R.string.dummy_string.
     */
    override fun getIdentifier(name: String?, defType: String?, defPackage: String?): Int {
        val identifier = resources.getIdentifier(name, defType, defPackage)
        // Lookups whose defPackage is exactly "android" are never retried; a null defPackage is
        // not equal to "android", so it does fall back.
        return if (identifier <= 0 && defPackage != "android") resources.getIdentifier(name, defType, resPackageName) else identifier
    }

    override fun getIntArray(id: Int): IntArray = resources.getIntArray(id)

    override fun getInteger(id: Int) = resources.getInteger(id)

    override fun getLayout(id: Int): XmlResourceParser = resources.getLayout(id)

    override fun getMovie(id: Int): Movie = resources.getMovie(id)

    /**
     * The spread operator passes each format argument separately; without it, the whole array
     * would arrive as one argument.
     */
    override fun getQuantityString(id: Int, quantity: Int, vararg formatArgs: Any?): String = resources.getQuantityString(id, quantity, *formatArgs)

    override fun getQuantityText(id: Int, quantity: Int): CharSequence = resources.getQuantityText(id, quantity)

    override fun getResourceEntryName(resid: Int): String = resources.getResourceEntryName(resid)

    override fun getResourceName(resid: Int): String = resources.getResourceName(resid)

    override fun getResourcePackageName(resid: Int): String = resources.getResourcePackageName(resid)

    override fun getResourceTypeName(resid: Int): String = resources.getResourceTypeName(resid)

    override fun getString(id: Int): String = resources.getString(id)

    override fun getStringArray(id: Int): Array<String> = resources.getStringArray(id)

    override fun getText(id: Int): CharSequence = resources.getText(id)

    override fun getTextArray(id: Int): Array<CharSequence> = resources.getTextArray(id)

    override fun getValue(id: Int, outValue: TypedValue?, resolveRefs: Boolean) =
            resources.getValue(id, outValue, resolveRefs)

    override fun getValueForDensity(id: Int, density: Int, outValue: TypedValue?, resolveRefs: Boolean) =
            resources.getValueForDensity(id, density, outValue, resolveRefs)

    override fun getXml(id: Int): XmlResourceParser = resources.getXml(id)

    override fun obtainAttributes(set: AttributeSet?, attrs: IntArray?): TypedArray = resources.obtainAttributes(set, attrs)

    override fun obtainTypedArray(id: Int): TypedArray = resources.obtainTypedArray(id)

    override fun openRawResource(id: Int): InputStream = resources.openRawResource(id)

    override fun openRawResourceFd(id: Int): AssetFileDescriptor = resources.openRawResourceFd(id)

    @Throws(XmlPullParserException::class)
    override fun parseBundleExtra(tagName: String?, attrs: AttributeSet?, outBundle: Bundle?) {
        resources.parseBundleExtra(tagName, attrs, outBundle)
    }

    @Throws(IOException::class, XmlPullParserException::class)
    override fun parseBundleExtras(parser: XmlResourceParser?, outBundle: Bundle?) {
        resources.parseBundleExtras(parser, outBundle)
    }

    override fun removeLoaders(vararg loaders: ResourcesLoader?) {
        resources.removeLoaders(*loaders)
    }

    /**
     * The update is applied to the delegate, so getConfiguration and getDisplayMetrics here return
     * the new values afterwards.
     */
    override fun updateConfiguration(configuration: Configuration?, metrics: DisplayMetrics?) {
        resources.updateConfiguration(configuration, metrics)
    }

    /**
     * Theme overloads pass the theme, including null, straight to the delegate.
     */
    override fun getColor(id: Int, theme: Theme?) = resources.getColor(id, theme)

    override fun getColorStateList(id: Int, theme: Theme?): ColorStateList = resources.getColorStateList(id, theme)

    override fun getDrawable(id: Int, theme: Theme?): Drawable = resources.getDrawable(id, theme)

    override fun getDrawableForDensity(id: Int, density: Int, theme: Theme?): Drawable? = resources.getDrawableForDensity(id, density, theme)

    override fun getQuantityString(id: Int, quantity: Int): String = resources.getQuantityString(id, quantity)

    override fun getString(id: Int, vararg formatArgs: Any?): String = resources.getString(id, *formatArgs)

    override fun getText(id: Int, def: CharSequence?): CharSequence = resources.getText(id, def)

    override fun getValue(name: String?, outValue: TypedValue?, resolveRefs: Boolean) =
            resources.getValue(name, outValue, resolveRefs)

    override fun openRawResource(id: Int, value: TypedValue?): InputStream = resources.openRawResource(id, value)
}

package location

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/**
 * The device's country, as the ad SDK picks its ad units by it: the network country, else the SIM
 * country, else the locale's.
 */
object IgniteServiceManager {
    @JvmStatic
    fun getPredictionLocationCountryCode(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return tm?.networkCountryIso?.takeIf { it.isNotEmpty() }
            ?: tm?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country
    }
}

/*
 * Keeps the app's settings in the "like" SharedPreferences and gathers facts about the app and the
 * device for callers. The preferences are looked up through LikeApplication.getApp() on each use,
 * so the singleton holds no Context and needs only that the application exists. Android hands back
 * the same cached SharedPreferences for a name, so anyone reading "like", as the tests do, sees
 * what is written here.
 */
package com.like.kotlin

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.os.Build
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Process-wide singleton over the app's SharedPreferences, obtained via getInstance().
 */
class LikeRepository private constructor() {

    private val preferences: SharedPreferences
        get() = LikeApplication.getApp().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * The saved config text, or null when none is saved.
     */
    fun getSavedConfig(): String? = preferences.getString(KEY_CONFIG, null)

    fun saveAttribution(attribution: String) {
        // apply() updates the in-memory copy at once and writes to disk later, so a read right
        // after sees the new value.
        preferences.edit().putString(KEY_ATTRIBUTION, attribution).apply()
    }

    fun loadAppInfo(): AppInfo {
        val flags = LikeApplication.getApp().applicationInfo.flags
        // Infix and binds tighter than !=, so the masked value is compared. For example, flags 0x3
        // masked with FLAG_DEBUGGABLE (0x2) give 2, so logging is on; a build without the flag
        // gives 0.
        return AppInfo(flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
    }

    /**
     * Read off the main thread: the advertising id must not be asked for on it.
     */
    suspend fun getDeviceInfo(): DeviceInfo = withContext(Dispatchers.IO) {
        val context = LikeApplication.getApp()
        val locale = Locale.getDefault()
        val metrics = context.resources.displayMetrics
        // iosVersion and systemVersion both carry the Android release, and platform is fixed. A
        // missing ANDROID_ID or versionName becomes "". The resolution is width then height in
        // pixels, so 1080 by 1920 gives "1080x1920".
        DeviceInfo(
            deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "",
            adid = getAdvertisingId(context),
            acceptLanguage = locale.toLanguageTag(),
            bundleId = context.packageName,
            appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "",
            iosVersion = Build.VERSION.RELEASE,
            displayName = context.applicationInfo.loadLabel(context.packageManager).toString(),
            platform = "android",
            systemVersion = Build.VERSION.RELEASE,
            localeId = locale.toString(),
            currentLanguage = locale.language,
            scale = metrics.density,
            resolution = "${metrics.widthPixels}x${metrics.heightPixels}"
        )
    }

    // Empty where Google Play services are absent or unavailable.
    private fun getAdvertisingId(context: Context): String =
        try {
            // A null id also gives "", and any failure is logged before the empty fallback.
            AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
        } catch (e: Exception) {
            log("no advertising id: $e")
            ""
        }

    class AppInfo(private val loggingEnabled: Boolean) {
        fun isLoggingEnabled() = loggingEnabled
    }

    data class DeviceInfo(
        val deviceId: String,
        val adid: String,
        val acceptLanguage: String,
        val bundleId: String,
        val appVersion: String,
        val iosVersion: String,
        val displayName: String,
        val platform: String,
        val systemVersion: String,
        val localeId: String,
        val currentLanguage: String,
        val scale: Float,
        val resolution: String
    )

    companion object {
        private const val PREFERENCES = "like"
        private const val KEY_CONFIG = "config"
        private const val KEY_ATTRIBUTION = "attribution"

        /**
         * Volatile so that the unlocked first check sees a fully built instance. The second check,
         * made under the lock, stops two racing threads from each making one. Tests reset this
         * field by reflection under the name sInstance.
         */
        @Volatile
        private var sInstance: LikeRepository? = null

        fun getInstance(): LikeRepository =
            sInstance ?: synchronized(this) {
                sInstance ?: LikeRepository().also { sInstance = it }
            }
    }

}

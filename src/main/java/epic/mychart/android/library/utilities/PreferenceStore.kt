package epic.mychart.android.library.utilities

/**
 * Values the library keeps on the device between runs, by key.
 */
object PreferenceStore {
    @JvmStatic
    @JvmOverloads
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = CookieStore.getBoolean(key, defaultValue)

    /**
     * @return Whether a value was ever written under the key.
     */
    @JvmStatic
    fun isKeySet(key: String): Boolean = CookieStore.contains(key)

    @JvmStatic
    fun getBooleanOrDefault(key: String, defaultValue: Boolean): Boolean = CookieStore.getBoolean(key, defaultValue)

    @JvmStatic
    fun setBoolean(key: String, value: Boolean) = CookieStore.putBoolean(key, value)

    @JvmStatic
    fun getString(key: String, defaultValue: String?): String? = CookieStore.getString(key, defaultValue)

    @JvmStatic
    fun setString(key: String, value: String?) = CookieStore.putString(key, value)

    /**
     * Keeps the value for a caller that must write it at once.
     */
    @JvmStatic
    fun commitString(key: String, value: String?) = CookieStore.putString(key, value)
}

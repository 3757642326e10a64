package com.brivitra.patientengagement.core.component

import java.util.concurrent.ConcurrentHashMap

/**
 * Registry of the component implementations. The library registers each implementation under its
 * key when it starts, and callers look them up by key and the contract they expect.
 */
object ComponentAPIProvider {

    private val mComponents = ConcurrentHashMap<ComponentAPIKey, IComponentAPI>()

    @JvmStatic
    fun getComponentAPIProvider(): ComponentAPIProvider = this

    val componentAPIProvider: ComponentAPIProvider
        @JvmName("componentAPIProviderInstance") get() = this

    /**
     * Registers an implementation under a key, replacing any earlier one.
     */
    fun register(key: ComponentAPIKey, api: IComponentAPI) {
        mComponents[key] = api
    }

    fun unregister(key: ComponentAPIKey) {
        mComponents.remove(key)
    }

    fun isRegistered(key: ComponentAPIKey): Boolean = mComponents.containsKey(key)

    /**
     * Returns the implementation registered under the key when it implements the requested
     * contract, or null.
     */
    operator fun <T> get(key: ComponentAPIKey, apiClass: Class<T>): T? {
        val api = mComponents[key] ?: return null
        return if (apiClass.isInstance(api)) apiClass.cast(api) else null
    }
}

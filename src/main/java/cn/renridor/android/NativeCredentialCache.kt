/*
 * Caches one decrypted session together with the raw string it came from, under synchronized
 * access, to skip repeat decryption.
 */
package cn.renridor.android

class NativeCredentialCache {
    private var encrypted: String? = null
    private var credential: NativeSession? = null

    @Synchronized
    fun clear() {
        encrypted = null
        credential = null
    }

    @Synchronized
    fun load(raw: String?, decrypt: (String) -> NativeSession?): NativeSession? {
        if (raw == null) {
            clear()
            return null
        }
        credential?.takeIf { raw == encrypted }?.let { return it }
        clear()
        // A failed decrypt leaves the cache empty, because clear ran first.
        return decrypt(raw)?.also { encrypted = raw; credential = it }
    }
}

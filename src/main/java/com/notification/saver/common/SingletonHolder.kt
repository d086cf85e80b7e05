/*
 * Lazily builds a single instance from a one-argument factory and caches it, so a companion object
 * can extend this class to give its type a getInstance(arg) accessor.
 */
package com.notification.saver.common

open class SingletonHolder<out T, in A>(
    creator: (A) -> T,
) {
    /**
     * Kept nullable so it can be released once the instance exists, after which only the cached
     * value is used.
     */
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    // Double-checked locking; the creator is dropped once the instance exists.
    fun getInstance(arg: A): T {
        // The volatile field is read once into a local, so the null check and the return see the
        // same value.
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                // Only the first successful call's arg is ever used, and arguments passed to later
                // calls are ignored.
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}

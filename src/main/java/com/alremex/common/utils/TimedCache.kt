/*
 * Remembers up to maxSize keys for durationSeconds each. A bounded FIFO queue chooses which key to
 * drop when full, and timeMap holds each key's latest insertion time for contains to check.
 */
package com.alremex.common.utils

import com.google.common.collect.EvictingQueue
import java.util.concurrent.ConcurrentHashMap

class TimedCache<K>(
        maxSize: Int,
        durationSeconds: Long
) {

    private val lifetime: Long = durationSeconds * 1_000
    private val cache: EvictingQueue<K> = EvictingQueue.create(maxSize)
    private val timeMap: MutableMap<K, Long> = ConcurrentHashMap()

    @Synchronized
    fun put(key: K) {
        if (key != null) {
            // Re-putting a key refreshes its time but queues another copy, so the evicted head's
            // time is dropped only if no copy remains.
            val evicted = if (cache.remainingCapacity() == 0) cache.peek() else null
            cache.add(key)
            timeMap[key] = System.currentTimeMillis()
            if (evicted != null && !cache.contains(evicted)) {
                timeMap.remove(evicted)
            }
        }
    }

    @Synchronized
    fun remove(key: K) {
        if (key != null) {
            cache.remove(key)
            timeMap.remove(key)
        }
    }

    @Synchronized
    fun clear() {
        cache.clear()
        timeMap.clear()
    }

    operator fun contains(key: K): Boolean {
        val t = timeMap[key] ?: return false

        // Lifetime is in milliseconds, so durationSeconds 30 gives 30000.
        if (System.currentTimeMillis() - t > lifetime) {
            remove(key)
            return false
        }

        return true
    }
}

package com.dev.common

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.dev.common.utils.custom.Resource
import com.dev.common.utils.custom.Status
import org.robolectric.Shadows.shadowOf

/**
 * Observes this LiveData and runs the paused main looper (where the repositories' coroutines and
 * Retrofit's callbacks run) until it holds a SUCCESS or ERROR value; fails after 10 s.
 */
fun <T> LiveData<Resource<T>>.awaitAnswer(): Resource<T> {
    var last: Resource<T>? = null
    val observer = Observer<Resource<T>> { last = it }
    observeForever(observer)
    try {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            last?.takeIf { it.status != Status.LOADING }?.let { return it }
            check(System.currentTimeMillis() < end) { "no answer from the backend stand-in within 10 s" }
            Thread.sleep(20)
        }
    } finally {
        removeObserver(observer)
    }
}

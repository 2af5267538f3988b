// Stand-in for the host's utilities (fleet.util): the UI thread's dispatcher, spaces, Either, takeWhileInclusive.
package fleet.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

private val edt: CoroutineDispatcher by lazy {
  Executors.newSingleThreadExecutor { Thread(it, "EDT").apply { isDaemon = true } }.asCoroutineDispatcher()
}

val Dispatchers.EDT: CoroutineDispatcher get() = edt

val Int.spaces: String get() = " ".repeat(this)

fun <T> Sequence<T>.takeWhileInclusive(predicate: (T) -> Boolean): Sequence<T> = sequence {
  for (item in this@takeWhileInclusive) {
    yield(item)
    if (!predicate(item)) break
  }
}

sealed class Either<out E, out V> {
  data class Error<E>(val error: E) : Either<E, Nothing>()
  data class Value<V>(val value: V) : Either<Nothing, V>()

  companion object {
    fun <V> value(value: V): Either<Nothing, V> = Value(value)
  }
}

package target.annotation_processor.core.domain

import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some

/** Implemented by every generated builder: [build] is Some only when every field is set. */
interface Buildable<T> {
    fun build(): Option<T>
}

/**
 * Implemented by a value object's companion, so the generated `of` functions can check a raw
 * value [T] into the value object [V] or a failure [F], also when the raw value is optional.
 */
interface ValueObjectCompanion<T, F, V> {
    fun of(value: T): Either<F, V>

    fun of(value: Option<T>): Either<F, Option<V>> = value.fold({ Either.Right(None) }) { of(it).map(::Some) }
}

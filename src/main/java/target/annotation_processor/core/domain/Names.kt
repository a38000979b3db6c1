/*
 * KotlinPoet names for the Arrow types, Buildable and two Arrow functions that generated code
 * refers to. The helpers apply type arguments to Either, NonEmptyList and Buildable, so the
 * generators can fill `%T` and `%M` placeholders instead of writing type names as strings.
 */
package target.annotation_processor.core.domain

import arrow.core.Either
import arrow.core.NonEmptyList
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.squareup.kotlinpoet.MemberName
import com.squareup.kotlinpoet.ParameterizedTypeName.Companion.parameterizedBy
import com.squareup.kotlinpoet.TypeName
import com.squareup.kotlinpoet.asClassName

/** Arrow's and this library's classes as the generated code names them. */
object ClassNames {
    val option = Option::class.asClassName()
    val some = Some::class.asClassName()
    val none = None::class.asClassName()
    val either = Either::class.asClassName()
    val right = Either.Right::class.asClassName()
    val left = Either.Left::class.asClassName()
    val nonEmptyList = NonEmptyList::class.asClassName()
    val buildable = Buildable::class.asClassName()
}

object MemberNames {
    val toNonEmptyListOrNull = MemberName("arrow.core", "toNonEmptyListOrNull")
    /**
     * The `option { … }` builder of arrow.core.raise, inside which `bind()` on a None ends the
     * whole block with None.
     */
    val option = MemberName("arrow.core.raise", "option")
}

fun buildableOf(type: TypeName) = ClassNames.buildable.parameterizedBy(type)

fun eitherOf(left: TypeName, right: TypeName) = ClassNames.either.parameterizedBy(left, right)

fun nelOf(type: TypeName) = ClassNames.nonEmptyList.parameterizedBy(type)

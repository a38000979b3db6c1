/*
 * String and TypeName helpers that name generated classes: Params and Builder suffixes, Option
 * wrapping and nullability copies.
 */
package target.annotation_processor.core.extension

import com.squareup.kotlinpoet.ClassName
import com.squareup.kotlinpoet.ParameterizedTypeName.Companion.parameterizedBy
import com.squareup.kotlinpoet.TypeName
import target.annotation_processor.core.domain.ClassNames

fun String.appendParams() = this + "Params"

fun String.appendBuilder() = this + "Builder"

fun TypeName.asOption() = ClassNames.option.parameterizedBy(this)

/**
 * KotlinPoet type names are immutable, so this returns a copy and leaves the receiver's
 * nullability unchanged.
 */
fun TypeName.withNullability(nullable: Boolean) = copy(nullable = nullable)

/** Unlike `parameterizedBy`, keeps this name's nullability, and adds no `<>` for no [types]. */
fun ClassName.withTypeArguments(types: List<TypeName>): TypeName =
    if (types.isEmpty()) this
    else ClassName(packageName, simpleNames).parameterizedBy(types).withNullability(isNullable)

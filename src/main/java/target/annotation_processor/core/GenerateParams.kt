/*
 * Generates, with KotlinPoet, a data class whose properties use each model property's field type.
 * It also generates a companion `of` factory that takes raw or already-validated inputs and
 * returns an Either of a non-empty failure list or the model. Properties are first tagged as
 * standard, value object or model template. The two validate extensions then add their code to the
 * same block, ahead of the checks that read each validated name. The generated body returns Right
 * of the model when every validated name is Right; otherwise it returns Left with one failure for
 * each Left.
 */
package target.annotation_processor.core

import com.squareup.kotlinpoet.ClassName
import com.squareup.kotlinpoet.CodeBlock
import com.squareup.kotlinpoet.FunSpec
import com.squareup.kotlinpoet.KModifier
import com.squareup.kotlinpoet.ParameterSpec
import com.squareup.kotlinpoet.PropertySpec
import com.squareup.kotlinpoet.TypeName
import com.squareup.kotlinpoet.STAR
import com.squareup.kotlinpoet.TypeSpec

import target.annotation_processor.core.domain.ClassNames
import target.annotation_processor.core.domain.MemberNames
import target.annotation_processor.core.domain.ModelProperty
import target.annotation_processor.core.domain.ModelPropertyType
import target.annotation_processor.core.domain.ModelPropertyTypeArgument
import target.annotation_processor.core.domain.TypedModelProperty
import target.annotation_processor.core.domain.eitherOf
import target.annotation_processor.core.domain.nelOf
import target.annotation_processor.core.extension.appendParams
import target.annotation_processor.core.extension.rightConstructorCall
import target.annotation_processor.core.extension.validateModelTemplates
import target.annotation_processor.core.extension.validateValueObjects
import target.annotation_processor.core.extension.withNullability
import target.annotation_processor.core.extension.withTypeArguments

fun generateParamsSpec(
    failureClassName: ClassName,
    modelClassName: ClassName,
    properties: List<ModelProperty>,
): TypeSpec {
    // Each constructor parameter is matched by a property of the same name initialized from it, so
    // it becomes a data class val that takes part in equals and copy.
    val typeBuilder = TypeSpec
        .classBuilder(modelClassName)
        .addModifiers(KModifier.DATA)
        .primaryConstructor(
            FunSpec
                .constructorBuilder()
                .addParameters(properties.map { property ->
                    ParameterSpec.builder(
                        name = property.name,
                        type = property.type.toTypeName(),
                    ).build()
                })
                .build())
        .addProperties(properties.map { property ->
            PropertySpec
                .builder(
                    name = property.name,
                    type = property.type.toTypeName(),
                )
                .initializer(property.name)
                .build()
        })
    val companionBuilder = TypeSpec
        .companionObjectBuilder()
    // Parameters use toValueObjectTypeName rather than the field types. A caller therefore passes
    // value object inputs for value objects and Either results for model templates.
    val ofBuilder = FunSpec
        .builder("of")
        .addParameters(properties.map { property ->
            ParameterSpec.builder(
                name = property.name,
                type = property.type.toValueObjectTypeName(),
            ).build()
        })
        .returns(
            eitherOf(
                nelOf(failureClassName),
                modelClassName
            )
        )
    val codeBlock = CodeBlock
        .builder()
    // A nullable model template is validated under its vName. A non-nullable one is checked under
    // its own parameter name, since that parameter is already an Either.
    val typedProperties = properties.map { property ->
        when (val type = property.type) {
            is ModelPropertyType.Standard -> TypedModelProperty.Standard(
                property,
            )

            is ModelPropertyType.ValueObject -> TypedModelProperty.ValueObject(
                property,
                type,
                property.vName,
            )

            is ModelPropertyType.ModelTemplate -> TypedModelProperty.ModelTemplate(
                property,
                type,
                if (property.type.type.isNullable) property.vName
                else property.name,
            )
        }
    }

    // These must run before the return statements below, because they add statements to the same
    // codeBlock in emission order.
    codeBlock.validateValueObjects(typedProperties)
    codeBlock.validateModelTemplates(typedProperties)

    // With nothing to validate, for example two standard properties a and b, this emits `return
    // Right(Model(a, b))` directly.
    if (typedProperties.all { it.validatedName == null }) {
        codeBlock.addStatement(
            /* format = */
            "return %T(%T(${typedProperties.joinToString(separator = ", ") { it.property.name }}))",
            /* args = */
            ClassNames.right, modelClassName,
        )
    } else {
        // Pairs each validated name with the failure class that wraps its Left value; standard
        // properties are dropped.
        val vNamesAndFailures = typedProperties.mapNotNull { property ->
            when (property) {
                is TypedModelProperty.Standard -> null
                is TypedModelProperty.ValueObject -> property.validatedName to property.type.fieldFailureClassName
                is TypedModelProperty.ModelTemplate -> property.validatedName to property.type.requiredFieldFailureClassName
            }
        }

        // One "is Right" check per validated value, each taking ClassNames.right as its %T argument
        codeBlock.beginControlFlow(
            "return if (${vNamesAndFailures.joinToString(separator = " && ") { (name, _) -> "$name is %T" }})",
            *vNamesAndFailures.map { ClassNames.right }.toTypedArray()
        )

        // This is the branch taken when every check passed; it builds the model from the validated
        // values.
        codeBlock.rightConstructorCall(
            modelClassName,
            typedProperties
        )

        codeBlock.nextControlFlow("else")
        codeBlock.addStatement("%T(", ClassNames.left)
        codeBlock.indent()
        // For validated names x and y, this branch emits `Left(buildList { if (x is Left)
        // add(XFailure(x.value)); if (y is Left) add(YFailure(y.value))
        // }.toNonEmptyListOrNull()!!)`.
        codeBlock.beginControlFlow("buildList")

        for ((name, failure) in vNamesAndFailures) {
            codeBlock.addStatement(
                /* format = */
                "if ($name is %T) add(%T($name.value))",
                /* args = */
                ClassNames.left, failure
            )
        }

        codeBlock.endControlFlow()
        // The `!!` holds only if each checked value is either Right or Left: reaching else means
        // some check was not Right, so at least one add ran.
        codeBlock.addStatement(".%M()!!", MemberNames.toNonEmptyListOrNull)
        codeBlock.unindent()
        codeBlock.addStatement(")")

        codeBlock.endControlFlow()
    }

    return typeBuilder
        .addType(
            companionBuilder
                .addFunction(
                    ofBuilder
                        .addCode(codeBlock.build())
                        .build()
                )
                .build()
        )
        .build()
}

/**
 * Gives the field type. Standard types rebuild their type arguments recursively, keeping star
 * projections as STAR. Value objects keep their type, and model templates point to the
 * appendParams-named class in the same package, keeping nullability.
 */
private fun ModelPropertyType.toTypeName(): TypeName {
    return when (this) {
        is ModelPropertyType.Standard -> type.withTypeArguments(
            typeArguments.map { typeArgument ->
                when (typeArgument) {
                    ModelPropertyTypeArgument.Star -> STAR
                    is ModelPropertyTypeArgument.Type -> typeArgument.parent.toTypeName()
                }
            }
        )

        is ModelPropertyType.ValueObject -> type

        is ModelPropertyType.ModelTemplate -> {
            ClassName(
                type.packageName,
                type.simpleName.appendParams(),
            ).withNullability(type.isNullable)
        }
    }
}

/**
 * Gives the `of` parameter type with the same recursion. Value objects become valueObjectType, and
 * model templates become an Either of a failure list or the appendParams-named class, nullable
 * when the template is.
 */
private fun ModelPropertyType.toValueObjectTypeName(): TypeName {
    return when (this) {
        is ModelPropertyType.Standard -> type.withTypeArguments(
            typeArguments.map { typeArgument ->
                when (typeArgument) {
                    ModelPropertyTypeArgument.Star -> STAR
                    is ModelPropertyTypeArgument.Type -> typeArgument.parent.toValueObjectTypeName()
                }
            }
        )

        is ModelPropertyType.ValueObject -> valueObjectType

        is ModelPropertyType.ModelTemplate -> eitherOf(
            nelOf(requiredFieldFailureType),
            ClassName(
                type.packageName,
                type.simpleName.appendParams(),
            )
        ).withNullability(
            type.isNullable,
        )
    }
}

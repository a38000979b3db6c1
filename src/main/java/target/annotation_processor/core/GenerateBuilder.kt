/*
 * Generates, with KotlinPoet, a data class builder for a params class. Each params property
 * becomes an Option-typed constructor parameter and property of the builder. The builder's build()
 * zips those Options into a params constructor call. A companion object offers "of", which emits
 * validation code and returns an Either of a non-empty failure list or the builder, and "only",
 * which fills unset fields with none. The two private extensions map each property type to the
 * type used by the builder and to the type used by "of".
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
import target.annotation_processor.core.domain.ModelProperty
import target.annotation_processor.core.domain.ModelPropertyType
import target.annotation_processor.core.domain.ModelPropertyTypeArgument
import target.annotation_processor.core.domain.TypedModelProperty
import target.annotation_processor.core.domain.buildableOf
import target.annotation_processor.core.domain.eitherOf
import target.annotation_processor.core.domain.nelOf
import target.annotation_processor.core.extension.appendBuilder
import target.annotation_processor.core.extension.asOption
import target.annotation_processor.core.extension.constructorCall
import target.annotation_processor.core.extension.returnValidatedModel
import target.annotation_processor.core.extension.rtrn
import target.annotation_processor.core.extension.validateModelTemplatesOption
import target.annotation_processor.core.extension.validateValueObjects
import target.annotation_processor.core.extension.vNameConstructorCall
import target.annotation_processor.core.extension.withNullability
import target.annotation_processor.core.extension.withTypeArguments
import target.annotation_processor.core.extension.zipOptionParams

fun generateBuilderSpec(failureClassName: ClassName, builderClassName: ClassName, paramsClassName: ClassName,paramsProperties: List<ModelProperty>): TypeSpec {
    // Each property is rewrapped as a Standard Option type with the original type as its one
    // argument, so a String property becomes Option<String>; paramsProperties stays unwrapped for
    // the validation and "only" code.
    val optionProperties = paramsProperties.map { it.copy(type = ModelPropertyType.Standard(type = ClassNames.option, typeArguments = listOf(ModelPropertyTypeArgument.Type(it.type)))) }

    val builder = TypeSpec.classBuilder(builderClassName)
        .addModifiers(KModifier.DATA)
        .addSuperinterface(buildableOf(paramsClassName))
        .primaryConstructor(
            FunSpec.constructorBuilder().addParameters(
                optionProperties.map {
                    // The Option goes through the Standard branch of toTypeName, so a nested model
                    // template argument becomes its builder class name.
                    ParameterSpec.builder(name = it.name, type = it.type.toTypeName()).build()
                }

            ).build()

        )
        .addProperties(
            optionProperties.map {
                PropertySpec.builder(name = it.name, type = it.type.toTypeName())
                    .initializer(it.name)
                    .build()
            }
        )
        .addFunction(
            FunSpec.builder("build")
                .addModifiers(KModifier.OVERRIDE)
                .returns(paramsClassName.asOption())
                .addCode(
                    CodeBlock.builder().rtrn().zipOptionParams(optionProperties) {
                        // The lambda given to zipOptionParams emits the params constructor call
                        // through vNameConstructorCall, and that call is what build() returns as
                        // an Option of the params class.
                        it.vNameConstructorCall(paramsClassName, optionProperties)
                    }.build()

                ).build()
        )

    val companion =  TypeSpec.companionObjectBuilder()


    // "of" parameters use toValueObjectTypeName, so a value object field takes its
    // valueObjectType, and a model template field takes an Either of failures or the builder, each
    // still inside Option.
    val of = FunSpec.builder("of").addParameters(
        optionProperties.map { v ->
            ParameterSpec.builder(name= v.name, type = v.type.toValueObjectTypeName()).build()
        }
    ).returns(eitherOf(nelOf(failureClassName), builderClassName))

    val block = CodeBlock.builder()

    // Tags each property by its type kind; model templates and value objects also carry v.vName as
    // the validated name that the generated validation code refers to.
    val typedProperties : List<TypedModelProperty> =  paramsProperties.map { v ->
        when(val type = v.type) {
            is ModelPropertyType.ModelTemplate -> TypedModelProperty.ModelTemplate(property = v, type = type,  validatedName = v.vName)
            is ModelPropertyType.Standard -> TypedModelProperty.Standard(property = v)
            is ModelPropertyType.ValueObject -> TypedModelProperty.ValueObject(property = v, type = type, validatedName = v.vName)
        }

    }

    // A CodeBlock emits statements in the order they are appended, so both validations must come
    // before returnValidatedModel writes the return statement.
    block.validateValueObjects(typedProperties)
    block.validateModelTemplatesOption(typedProperties)

    // Model templates report a missing builder through their required-field failure
    block.returnValidatedModel(builderClassName, typedProperties) { requiredFieldFailureClassName }


    companion.addFunction(of.addCode(block.build()).build())

    // "only" defaults every Option parameter to none, so callers name just the fields they set; it
    // builds the builder directly and runs no validation.
    companion.addFunction(
        FunSpec.builder("only")
            .addParameters(
                optionProperties.map { v ->
                    ParameterSpec.builder(name = v.name, type = v.type.toTypeName())
                        .defaultValue("%T", ClassNames.none)
                        .build()
                }

            )
            .returns(builderClassName)
            .addCode(
                CodeBlock.builder().rtrn()
                    .constructorCall(builderClassName, paramsProperties, false)
                    .build()
            )
            .build()
    )

            // The companion must be attached before builder.build(), since the built TypeSpec
            // takes no later additions.
            builder.addType(companion.build())
    return builder.build()
}

/**
 * Example: a model template type in package p maps to the class in p whose simple name comes from
 * appendBuilder, keeping the template's nullability; Standard types recurse into their type
 * arguments with star kept as STAR; value objects keep their own type.
 */
private fun ModelPropertyType.toTypeName(): TypeName {
    return when (this) {
        is ModelPropertyType.ModelTemplate -> {
            ClassName(this.type.packageName,  this.type.simpleName.appendBuilder())
                .withNullability(this.type.isNullable)
        }

        is ModelPropertyType.Standard -> {
            this.type.withTypeArguments(
                types = this.typeArguments.map { typeArgument ->
                    when (typeArgument) {
                        ModelPropertyTypeArgument.Star -> STAR
                        is ModelPropertyTypeArgument.Type -> typeArgument.parent.toTypeName()
                    }
                }
            )
        }

        is ModelPropertyType.ValueObject -> {
            this.type
        }
    }
}

/**
 * The same recursion as toTypeName, but a model template maps to Either of a non-empty list of its
 * requiredFieldFailureType or its builder class, nullable when the template is, and a value object
 * maps to its valueObjectType.
 */
private fun ModelPropertyType.toValueObjectTypeName(): TypeName {
    return when(this) {
        is ModelPropertyType.ModelTemplate -> {
            eitherOf(nelOf(this.requiredFieldFailureType), ClassName(this.type.packageName, this.type.simpleName.appendBuilder())).withNullability(type.isNullable)
        }
        is ModelPropertyType.Standard -> {
            type.withTypeArguments(
                types = typeArguments.map { typeArgument ->
                    when (typeArgument) {
                        ModelPropertyTypeArgument.Star -> STAR
                        is ModelPropertyTypeArgument.Type -> typeArgument.parent.toValueObjectTypeName()
                    }
                }
            )
        }
        is ModelPropertyType.ValueObject -> {
            this.valueObjectType
        }
    }
}

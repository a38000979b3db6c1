package target.annotation_processor.core.extension

import com.squareup.kotlinpoet.ClassName
import com.squareup.kotlinpoet.CodeBlock
import target.annotation_processor.core.domain.ClassNames
import target.annotation_processor.core.domain.MemberNames
import target.annotation_processor.core.domain.ModelProperty
import target.annotation_processor.core.domain.ModelPropertyType
import target.annotation_processor.core.domain.ModelPropertyTypeArgument
import target.annotation_processor.core.domain.TypedModelProperty

fun CodeBlock.Builder.rtrn(): CodeBlock.Builder = add("return ")

/** `Model(name = name, …)`, or with [vNames] `Model(name = vName, …)`; no statement is opened. */
fun CodeBlock.Builder.constructorCall(
    className: ClassName,
    properties: List<ModelProperty>,
    vNames: Boolean,
): CodeBlock.Builder = add(
    "%T(${properties.joinToString(", ") { "${it.name} = ${if (vNames) it.vName else it.name}" }})",
    className,
)

fun CodeBlock.Builder.vNameConstructorCall(className: ClassName, properties: List<ModelProperty>) =
    constructorCall(className, properties, true)

/**
 * An `option { … }` that binds each Option field to its vName, building nested builders, then
 * ends with what [body] adds; it is None as soon as one of them is.
 */
fun CodeBlock.Builder.zipOptionParams(
    properties: List<ModelProperty>,
    body: (CodeBlock.Builder) -> Unit,
): CodeBlock.Builder {
    add("%M {\n", MemberNames.option).indent()
    for (property in properties) {
        val optionOf = (property.type as? ModelPropertyType.Standard)?.typeArguments?.singleOrNull()
        val template = ((optionOf as? ModelPropertyTypeArgument.Type)?.parent as? ModelPropertyType.ModelTemplate)?.type
        val build = when {
            template == null -> ""
            template.isNullable -> "?.build()?.bind()"
            else -> ".build().bind()"
        }
        add("val %N = %N.bind()$build\n", property.vName, property.name)
    }
    body(this)
    return add("\n").unindent().add("}\n")
}

fun CodeBlock.Builder.validateValueObjects(properties: List<TypedModelProperty>): CodeBlock.Builder = apply {
    properties.filterIsInstance<TypedModelProperty.ValueObject>().forEach {
        addStatement("val %N = %T.of(%N)", it.validatedName, it.type.type, it.property.name)
    }
}

/** A nullable template given as null counts as valid; a non-null one is checked as it is. */
fun CodeBlock.Builder.validateModelTemplates(properties: List<TypedModelProperty>): CodeBlock.Builder = apply {
    properties.filterIsInstance<TypedModelProperty.ModelTemplate>().filter { it.type.type.isNullable }.forEach {
        addStatement("val %N = %N ?: %T(null)", it.validatedName, it.property.name, ClassNames.right)
    }
}

/** Each template's `Option<Either<…, Builder>>` as `Either<…, Option<Builder>>`; None is valid. */
fun CodeBlock.Builder.validateModelTemplatesOption(properties: List<TypedModelProperty>): CodeBlock.Builder = apply {
    properties.filterIsInstance<TypedModelProperty.ModelTemplate>().forEach {
        val some = if (it.type.type.isNullable) {
            CodeBlock.of("it?.map(::%T) ?: %T(%T(null))", ClassNames.some, ClassNames.right, ClassNames.some)
        } else {
            CodeBlock.of("it.map(::%T)", ClassNames.some)
        }
        addStatement(
            "val %N = %N.fold({ %T(%T) }) { %L }",
            it.validatedName, it.property.name, ClassNames.right, ClassNames.none, some,
        )
    }
}

/** `Right(Model(name = name, email = vEmail.value, …))` as one statement. */
fun CodeBlock.Builder.rightConstructorCall(className: ClassName, properties: List<TypedModelProperty>): CodeBlock.Builder =
    addStatement("%L", rightOf(className, properties))

private fun rightOf(className: ClassName, properties: List<TypedModelProperty>) = CodeBlock.of(
    "%T(%T(${properties.joinToString(", ") { p -> p.property.name + " = " + (p.validatedName?.let { "$it.value" } ?: p.property.name) }}))",
    ClassNames.right, className,
)

/**
 * Returns Right of the model when every checked value is Right, else Left of each failure in
 * property order: a value object's in its field failure, a template's in the class that
 * [templateFailure] gives.
 */
fun CodeBlock.Builder.returnValidatedModel(
    className: ClassName,
    properties: List<TypedModelProperty>,
    templateFailure: ModelPropertyType.ModelTemplate.() -> ClassName,
): CodeBlock.Builder = apply {
    val vNamesAndFailures = properties.mapNotNull { property ->
        when (property) {
            is TypedModelProperty.Standard -> null
            is TypedModelProperty.ValueObject -> property.validatedName to property.type.fieldFailureClassName
            is TypedModelProperty.ModelTemplate -> property.validatedName to property.type.templateFailure()
        }
    }
    if (vNamesAndFailures.isEmpty()) {
        addStatement("return %L", rightOf(className, properties))
        return@apply
    }
    beginControlFlow(
        "return if (${vNamesAndFailures.joinToString(" && ") { "${it.first} is %T" }})",
        *vNamesAndFailures.map { ClassNames.right }.toTypedArray(),
    )
    rightConstructorCall(className, properties)
    nextControlFlow("else")
    addStatement("%T(", ClassNames.left)
    indent()
    beginControlFlow("buildList")
    for ((name, failure) in vNamesAndFailures) {
        addStatement("if ($name is %T) add(%T($name.value))", ClassNames.left, failure)
    }
    endControlFlow()
    addStatement(".%M()!!", MemberNames.toNonEmptyListOrNull)
    unindent()
    addStatement(")")
    endControlFlow()
}

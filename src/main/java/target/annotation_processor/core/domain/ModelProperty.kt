package target.annotation_processor.core.domain

import com.squareup.kotlinpoet.ClassName
import com.squareup.kotlinpoet.TypeName

/**
 * One property of a model; the generated code declares its checked value under [vName].
 */
data class ModelProperty(
    val name: String,
    val type: ModelPropertyType,
) {
    val vName: String
        get() = "v" + name.replaceFirstChar { it.uppercase() }
}

sealed interface ModelPropertyType {
    val type: ClassName

    data class Standard(
        override val type: ClassName,
        val typeArguments: List<ModelPropertyTypeArgument> = emptyList(),
    ) : ModelPropertyType

    /**
     * [type] is the value object class, [valueObjectType] the raw type its `of` takes, and
     * [fieldFailureClassName] the model's failure that wraps its Left value.
     */
    data class ValueObject(
        override val type: ClassName,
        val valueObjectType: TypeName,
        val fieldFailureClassName: ClassName,
    ) : ModelPropertyType

    /**
     * [type] is the template, with its nullability; [requiredFieldFailureType] is the template's own
     * failure interface, and [requiredFieldFailureClassName] the model's failure that wraps a
     * non-empty list of those.
     */
    data class ModelTemplate(
        override val type: ClassName,
        val requiredFieldFailureType: ClassName,
        val requiredFieldFailureClassName: ClassName,
    ) : ModelPropertyType
}

sealed interface ModelPropertyTypeArgument {
    data object Star : ModelPropertyTypeArgument

    data class Type(val parent: ModelPropertyType) : ModelPropertyTypeArgument
}

/**
 * A property paired with the name its checked value is declared under; Standard properties are
 * not checked.
 */
sealed interface TypedModelProperty {
    val property: ModelProperty
    val validatedName: String?

    data class Standard(override val property: ModelProperty) : TypedModelProperty {
        override val validatedName: String? = null
    }

    data class ValueObject(
        override val property: ModelProperty,
        val type: ModelPropertyType.ValueObject,
        override val validatedName: String,
    ) : TypedModelProperty

    data class ModelTemplate(
        override val property: ModelProperty,
        val type: ModelPropertyType.ModelTemplate,
        override val validatedName: String,
    ) : TypedModelProperty
}

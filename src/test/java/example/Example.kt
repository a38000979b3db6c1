/*
 * Describes two sample models as ModelProperty lists and turns each into three KotlinPoet files
 * through the core generators. The lists cover each ModelPropertyType case: a plain type, a
 * nullable type with a type argument, a value object, and templates both nullable and not. The
 * tests reuse sampleFiles and compile its output.
 */
package example

import com.squareup.kotlinpoet.ClassName
import com.squareup.kotlinpoet.FileSpec
import com.squareup.kotlinpoet.LIST
import com.squareup.kotlinpoet.STRING
import target.annotation_processor.core.domain.ModelProperty
import target.annotation_processor.core.domain.ModelPropertyType.ModelTemplate
import target.annotation_processor.core.domain.ModelPropertyType.Standard
import target.annotation_processor.core.domain.ModelPropertyType.ValueObject
import target.annotation_processor.core.domain.ModelPropertyTypeArgument
import target.annotation_processor.core.extension.appendBuilder
import target.annotation_processor.core.extension.appendParams
import target.annotation_processor.core.generateBuilderSpec
import target.annotation_processor.core.generateParamsSpec
import target.annotation_processor.core.generateRequiredFieldFailureSpec

/*
 * Prints the Kotlin files generated for two models: a Contact, and a User that holds Contacts as
 * nested templates. Both check an Email value object. Run with `mvn -q test-compile exec:java`.
 */

const val PACKAGE = "sample"

/**
 * Both models use the same Email value object, but each wraps its failure in its own field failure
 * class.
 */
private val email = ClassName(PACKAGE, "Email")

private fun failureOf(model: String) = ClassName(PACKAGE, "${model}RequiredFieldFailure")

/**
 * copy returns a TypeName, hence the cast back to the ClassName that ModelTemplate needs. The
 * template's own failure is Contact's, wrapped in the user's UserContactFailure.
 */
private fun contact(nullable: Boolean) = ModelTemplate(
    ClassName(PACKAGE, "Contact").copy(nullable = nullable) as ClassName,
    failureOf("Contact"),
    ClassName(PACKAGE, "UserContactFailure"),
)

val contactProperties = listOf(
    ModelProperty("name", Standard(STRING)),
    ModelProperty("email", ValueObject(email, STRING, ClassName(PACKAGE, "ContactEmailFailure"))),
)

val userProperties = listOf(
    ModelProperty("name", Standard(STRING)),
    ModelProperty("tags", Standard(LIST.copy(nullable = true) as ClassName, listOf(ModelPropertyTypeArgument.Type(Standard(STRING))))),
    ModelProperty("email", ValueObject(email, STRING, ClassName(PACKAGE, "UserEmailFailure"))),
    ModelProperty("referrer", contact(nullable = true)),
    ModelProperty("emergency", contact(nullable = false)),
)

/** The failure interface, Params and Builder of one model, each in its own file. */
fun modelFiles(model: String, properties: List<ModelProperty>): List<FileSpec> {
    // Derived the same way as in contact, so the Contact model's failure interface has the name
    // that the User template refers to.
    val failure = failureOf(model)
    val params = ClassName(PACKAGE, model.appendParams())
    return listOf(
        generateRequiredFieldFailureSpec(failure.simpleName),
        generateParamsSpec(failure, params, properties),
        generateBuilderSpec(failure, ClassName(PACKAGE, model.appendBuilder()), params, properties),
    ).map { FileSpec.get(PACKAGE, it) }
}

fun sampleFiles() = modelFiles("Contact", contactProperties) + modelFiles("User", userProperties)

fun main() = sampleFiles().forEach { it.writeTo(System.out) }

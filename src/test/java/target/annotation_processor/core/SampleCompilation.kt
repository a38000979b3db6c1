package target.annotation_processor.core

import com.squareup.kotlinpoet.STRING
import example.PACKAGE
import example.modelFiles
import example.sampleFiles
import org.jetbrains.kotlin.cli.common.ExitCode
import org.jetbrains.kotlin.cli.jvm.K2JVMCompiler
import org.junit.jupiter.api.Assertions.assertEquals
import target.annotation_processor.core.domain.Buildable
import target.annotation_processor.core.domain.ModelProperty
import target.annotation_processor.core.domain.ModelPropertyType
import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files
import kotlin.reflect.full.companionObject
import kotlin.reflect.full.functions
import kotlin.reflect.full.instanceParameter

/** The caller's side of the example's models: the Email value object and the field failures. */
private val callerSource = """
    package $PACKAGE

    import arrow.core.Either
    import arrow.core.NonEmptyList
    import target.annotation_processor.core.domain.ValueObjectCompanion

    data class Email(val value: String) {
        companion object : ValueObjectCompanion<String, String, Email> {
            override fun of(value: String): Either<String, Email> =
                if ("@" in value) Either.Right(Email(value)) else Either.Left("no @ in " + value)
        }
    }

    data class ContactEmailFailure(val reason: String) : ContactRequiredFieldFailure
    data class UserEmailFailure(val reason: String) : UserRequiredFieldFailure
    data class UserContactFailure(val failures: NonEmptyList<ContactRequiredFieldFailure>) : UserRequiredFieldFailure
""".trimIndent()

/**
 * The example's models, and a Plain model with nothing to validate, written as files, compiled in
 * process with the caller's source against the test class path, and loaded.
 */
val sample: ClassLoader by lazy {
    val dir = Files.createTempDirectory("generated").toFile()
    val sources = File(dir, "src")
    val plain = modelFiles("Plain", listOf(ModelProperty("name", ModelPropertyType.Standard(STRING))))
    (sampleFiles() + plain).forEach { it.writeTo(sources) }
    File(sources, "Caller.kt").writeText(callerSource)
    val classes = File(dir, "classes").path
    val classPath = System.getProperty("java.class.path")
    val exit = K2JVMCompiler().exec(System.err, "-d", classes, "-cp", classPath, "-no-stdlib", "-no-reflect", "-jvm-target", "17", sources.path)
    assertEquals(ExitCode.OK, exit)
    URLClassLoader(arrayOf(File(classes).toURI().toURL()), Buildable::class.java.classLoader)
}

/** Calls the companion function [function] of the generated class [className] with named [args]. */
fun call(className: String, function: String, vararg args: Pair<String, Any?>): Any? {
    val companion = sample.loadClass("$PACKAGE.$className").kotlin.companionObject!!
    val f = companion.functions.single { it.name == function }
    val named = args.associate { (name, value) -> f.parameters.single { it.name == name } to value }
    return f.callBy(named + (f.instanceParameter!! to companion.objectInstance))
}

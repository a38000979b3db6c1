/*
 * Calls `of` on the compiled ContactParams, UserParams and PlainParams companions through call.
 * Checks the sealed failure interface, Right results for valid input and the order of Left
 * failures.
 */
package target.annotation_processor.core

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.reflect.full.isSubclassOf

class GenerateParamsTest {
    private fun contact(email: String) = call("ContactParams", "of", "name" to "Bo", "email" to email)

    /**
     * tags is fixed to a one-element list. referrer and emergency take the Either that contact
     * returns, unwrapped.
     */
    private fun user(email: String, referrer: Any?, emergency: Any?) = call(
        "UserParams", "of",
        "name" to "Ann", "tags" to listOf("a"), "email" to email, "referrer" to referrer, "emergency" to emergency,
    )

    @Test
    fun `failure interface is sealed and takes the caller's subtypes`() {
        // Loaded through the class loader that compiled the example together with Caller.kt, where
        // UserEmailFailure implements the generated interface.
        val failure = sample.loadClass("sample.UserRequiredFieldFailure").kotlin
        val email = sample.loadClass("sample.UserEmailFailure").kotlin
        assertTrue(failure.isSealed)
        assertTrue(email.isSubclassOf(failure))
    }

    @Test
    fun `valid values give Right of the params, a null nullable template included`() {
        val bo = "ContactParams(name=Bo, email=Email(value=bo@x))"
        assertEquals(
            "Either.Right(UserParams(name=Ann, tags=[a], email=Email(value=ann@x), referrer=$bo, emergency=$bo))",
            user("ann@x", contact("bo@x"), contact("bo@x")).toString(),
        )
        assertEquals(
            "Either.Right(UserParams(name=Ann, tags=[a], email=Email(value=ann@x), referrer=null, emergency=$bo))",
            user("ann@x", null, contact("bo@x")).toString(),
        )
    }

    @Test
    fun `invalid values give Left of their field failures in property order`() {
        // Both the email and the email nested in emergency fail, while the null referrer counts as
        // valid. The list therefore holds two failures, in property order.
        assertEquals(
            "Either.Left(NonEmptyList(UserEmailFailure(reason=no @ in ann), " +
                "UserContactFailure(failures=NonEmptyList(ContactEmailFailure(reason=no @ in bo)))))",
            user("ann", null, contact("bo")).toString(),
        )
    }

    @Test
    fun `a model with nothing to validate gives Right`() {
        assertEquals("Either.Right(PlainParams(name=x))", call("PlainParams", "of", "name" to "x").toString())
    }
}

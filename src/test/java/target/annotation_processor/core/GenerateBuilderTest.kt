/*
 * Calls the companion functions of the compiled UserBuilder, ContactBuilder and PlainBuilder
 * through call and compares their toString output. of checks each Some value and collects the
 * failures, build turns a fully set builder into params, and only leaves the fields it is not
 * given as None.
 */
package target.annotation_processor.core

import arrow.core.Either
import arrow.core.None
import arrow.core.Some
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import target.annotation_processor.core.domain.Buildable

class GenerateBuilderTest {
    /**
     * A null email becomes None, so the builder is left unset and its build gives None.
     */
    private fun contact(email: String?) =
        call("ContactBuilder", "of", "name" to Some("Bo"), "email" to if (email == null) None else Some(email))

    /**
     * referrer is always Some(null), a nullable template given as null. tags and emergency are
     * passed through as given, so a test can leave them None.
     */
    private fun user(email: String, tags: Any, emergency: Any?) = call(
        "UserBuilder", "of",
        "name" to Some("Ann"), "tags" to tags, "email" to Some(email), "referrer" to Some(null), "emergency" to Some(emergency),
    )

    /**
     * Throws a cast error unless the builder came back as Right.
     */
    private fun build(builder: Any?) = ((builder as Either.Right<*>).value as Buildable<*>).build().toString()

    @Test
    fun `of checks the Some values and leaves None unchecked`() {
        assertEquals(
            "Either.Right(UserBuilder(name=Option.Some(Ann), tags=Option.None, email=Option.Some(Email(value=ann@x)), " +
                "referrer=Option.Some(null), emergency=Option.Some(ContactBuilder(name=Option.Some(Bo), email=Option.None))))",
            user("ann@x", None, contact(null)).toString(),
        )
        assertEquals(
            "Either.Left(NonEmptyList(UserEmailFailure(reason=no @ in ann), " +
                "UserContactFailure(failures=NonEmptyList(ContactEmailFailure(reason=no @ in bo)))))",
            user("ann", None, contact("bo")).toString(),
        )
        assertEquals("Either.Right(PlainBuilder(name=Option.Some(x)))", call("PlainBuilder", "of", "name" to Some("x")).toString())
    }

    @Test
    fun `build gives Some only when every field and nested builder is set`() {
        assertEquals(
            "Option.Some(UserParams(name=Ann, tags=null, email=Email(value=ann@x), referrer=null, " +
                "emergency=ContactParams(name=Bo, email=Email(value=bo@x))))",
            build(user("ann@x", Some(null), contact("bo@x"))),
        )
        assertEquals("Option.None", build(user("ann@x", None, contact("bo@x"))))
        // tags is set, but the nested emergency builder lacks its email, so the whole build is
        // None.
        assertEquals("Option.None", build(user("ann@x", Some(null), contact(null))))
    }

    @Test
    fun `only sets the given fields and leaves the others None`() {
        assertEquals(
            "UserBuilder(name=Option.Some(Ann), tags=Option.None, email=Option.None, referrer=Option.None, emergency=Option.None)",
            call("UserBuilder", "only", "name" to Some("Ann")).toString(),
        )
    }
}

/*
 * Serializable pair of an error string and its description, handled by kotlinx.serialization.
 */
package net.seldavo.pacmc.repoapi.modrinth.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthError(
    val error: String,
    val description: String,
)

package net.seldavo.pacmc.repoapi.modrinth.model

import kotlinx.serialization.Serializable

/**
 * Represents the data of a not found error in the modrinth api
 */
@Serializable
data class NotFoundError(
    val error: String,
    val description: String,
)

/*
 * Serializable wrapper around a single required, non-null game version string.
 */
package net.seldavo.pacmc.repoapi.curseforge.model

import kotlinx.serialization.Serializable

@Serializable
data class SortableGameVersion(
    val gameVersion: String,
)

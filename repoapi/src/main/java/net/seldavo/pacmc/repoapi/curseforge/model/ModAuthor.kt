/*
 * Serializable record holding one author's name, which must be present and non-null.
 */
package net.seldavo.pacmc.repoapi.curseforge.model

import kotlinx.serialization.Serializable

@Serializable
data class ModAuthor(
    val name: String,
)

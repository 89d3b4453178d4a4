/*
 * Checks that the repository API models decode with the same lenient Json setup as DecodeExample.
 * Extra fields are ignored, a missing needed field fails, and the sort-field enum keeps its
 * constant order.
 */
package net.seldavo.pacmc.repoapi

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import net.seldavo.pacmc.repoapi.curseforge.model.ModAuthor
import net.seldavo.pacmc.repoapi.curseforge.model.ModsSearchSortField
import net.seldavo.pacmc.repoapi.curseforge.model.SortableGameVersion
import net.seldavo.pacmc.repoapi.modrinth.model.AuthError
import net.seldavo.pacmc.repoapi.modrinth.model.NotFoundError
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class ModelsTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun `models decode bodies with extra fields`() {
        // The expected object is built from the name alone, so the other field in the body has to
        // be ignored.
        assertEquals(ModAuthor("Ada"), json.decodeFromString("""{"name":"Ada","id":7}"""))
        assertEquals(SortableGameVersion("1.20.1"), json.decodeFromString("""{"gameVersion":"1.20.1","gameVersionName":"1.20.1"}"""))
        assertEquals(AuthError("unauthorized", "no token"), json.decodeFromString("""{"error":"unauthorized","description":"no token","code":401}"""))
        assertEquals(NotFoundError("not_found", "no mod"), json.decodeFromString("""{"error":"not_found","description":"no mod","code":404}"""))
        // An enum constant decodes from a JSON string holding its name.
        assertEquals(ModsSearchSortField.NAME, json.decodeFromString("\"NAME\""))
    }

    @Test
    fun `a body missing a required field fails to decode`() {
        // Without the second field that the model needs, decoding throws instead of filling in a
        // default.
        assertFailsWith<SerializationException> { json.decodeFromString<AuthError>("""{"error":"unauthorized"}""") }
    }

    @Test
    fun `sort fields keep their declaration order`() {
        // Any reordered, renamed, added or removed constant changes this list and fails the test.
        assertEquals(
            listOf("FEATURED", "POPULARITY", "LAST_UPDATED", "NAME", "AUTHOR", "TOTAL_DOWNLOADS", "CATEGORY", "GAME_VERSION"),
            ModsSearchSortField.entries.map { it.name },
        )
    }
}

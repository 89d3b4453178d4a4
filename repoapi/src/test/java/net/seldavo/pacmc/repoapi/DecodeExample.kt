/*
 * Reads a whole JSON body from standard input and decodes it with the serializer chosen by the
 * first argument, then prints the decoded object. Exit code 2 means a missing or unknown model
 * name, and 1 means a body that failed to decode.
 */
package net.seldavo.pacmc.repoapi

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import net.seldavo.pacmc.repoapi.curseforge.model.ModAuthor
import net.seldavo.pacmc.repoapi.curseforge.model.ModsSearchSortField
import net.seldavo.pacmc.repoapi.curseforge.model.SortableGameVersion
import net.seldavo.pacmc.repoapi.modrinth.model.AuthError
import net.seldavo.pacmc.repoapi.modrinth.model.NotFoundError
import kotlin.system.exitProcess

/**
 * Fields that the model does not declare are skipped instead of failing the decode.
 */
private val json = Json { ignoreUnknownKeys = true }

/**
 * Example caller: decodes the API response body on standard input into the model named by the
 * first argument and prints it.
 */
fun main(args: Array<String>) {
    // Names must match exactly; running with no argument gives null and so prints the usage
    // message.
    val serializer = when (args.firstOrNull()) {
        "ModAuthor" -> serializer<ModAuthor>()
        "SortableGameVersion" -> serializer<SortableGameVersion>()
        "AuthError" -> serializer<AuthError>()
        "NotFoundError" -> serializer<NotFoundError>()
        "ModsSearchSortField" -> serializer<ModsSearchSortField>()
        else -> {
            System.err.println("usage: <model name> < body.json")
            exitProcess(2)
        }
    }
    try {
        println(json.decodeFromString(serializer, System.`in`.bufferedReader().readText()))
    } catch (exc: SerializationException) {
        System.err.println(exc.message)
        exitProcess(1)
    }
}

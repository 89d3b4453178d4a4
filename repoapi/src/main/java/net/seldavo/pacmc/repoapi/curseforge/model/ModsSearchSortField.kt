/*
 * Eight sort-key constants, whose declaration order fixes each constant's ordinal value.
 */
package net.seldavo.pacmc.repoapi.curseforge.model

enum class ModsSearchSortField {
    FEATURED,
    POPULARITY,
    LAST_UPDATED,
    NAME,
    AUTHOR,
    TOTAL_DOWNLOADS,
    CATEGORY,
    GAME_VERSION,
}

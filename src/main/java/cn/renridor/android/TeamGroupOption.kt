/*
 * Team group option whose label treats only an exact "team" scope as team-wide.
 */
package cn.renridor.android

data class TeamGroupOption(
    val id: Int,
    val name: String,
    val description: String?,
    val permissionScope: String?
) {
    val displayScope: String
        get() = if (permissionScope == "team") "团队可见" else "组内可见"
}

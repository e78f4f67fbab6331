/*
 * References a parrot by optional id, name and image URLs; displayAvatarUrl returns
 * parrotDisplayImageUrl applied to photo, photo thumbnail, avatar and avatar thumbnail, in that
 * order.
 */
package cn.renridor.android

data class RecordParrotRef(
  val id: Int?,
  val name: String?,
  val avatarUrl: String?,
  val photoUrl: String?,
  val avatarThumbUrl: String?,
  val photoThumbUrl: String?,
) {
  val displayAvatarUrl: String?
    get() = parrotDisplayImageUrl(
      photoUrl,
      photoThumbUrl,
      avatarUrl,
      avatarThumbUrl
    )
}

package cn.renridor.android

/**
 * The two tiles of the add form's photo picker.
 */
internal enum class AddParrotPhotoIconKind {
    Plus,
    Camera
}

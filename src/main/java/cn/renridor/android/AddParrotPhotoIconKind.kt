package cn.renridor.android

/**
 * Private to this file, so no other file can use these kinds.
 */
private enum class AddParrotPhotoIconKind {
    Plus,
    Camera
}

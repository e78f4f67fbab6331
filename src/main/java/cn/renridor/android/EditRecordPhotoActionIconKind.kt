/*
 * Names the gallery and camera photo action icons; being private, it is usable only in this file.
 */
package cn.renridor.android

private enum class EditRecordPhotoActionIconKind {
    Gallery,
    Camera,
}

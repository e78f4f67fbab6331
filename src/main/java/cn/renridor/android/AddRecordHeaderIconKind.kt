/*
 * Five header icon kinds for adding records, visible only inside this file.
 */
package cn.renridor.android

private enum class AddRecordHeaderIconKind {
    Feeding,
    Health,
    Cleaning,
    Breeding,
    Camera
}

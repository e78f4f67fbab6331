/*
 * Five icon kinds, visible only within this file.
 */
package cn.renridor.android

private enum class ContactIconKind {
    Phone,
    Mail,
    Globe,
    Chat,
    Megaphone,
}

/*
 * Lists the icon kinds that a profile menu item selects through its iconKind field.
 */
package cn.renridor.android

internal enum class ProfileSettingsIconKind { Person, PersonX, Gear, Chart, Lock, Link, Phone, Message, House, Bell, Dollar, ForkKnife, Trash, Heart, Book, DocDownload, Star, Function, Share, Megaphone, Bird, Bag, People, Trophy, Incubation, Info }

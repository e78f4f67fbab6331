/*
 * Enumerates twelve fixed icon kinds used for notification icons.
 */
package cn.renridor.android

internal enum class NotificationIconKind { Bell, ForkKnife, ShieldCheck, Gear, Heart, HeartCircle, House, Book, BookClosed, ArrowDown, Scale, Clock }

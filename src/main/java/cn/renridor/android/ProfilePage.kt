package cn.renridor.android

/** The pages the Profile tab opens over itself. */
internal enum class ProfilePage { Settings, Account, Notifications, Categories, Feedback, Announcements, About, Contact, Membership, Team, SmartHome, FeedTypes }

/*
 * Four tabs, each pairing a title with drawable ids for its unselected and selected icon.
 */
package cn.renridor.android

enum class MainTab(val title: String, val icon: Int, val selectedIcon: Int) {
    Home("首页", R.drawable.tab_home, R.drawable.tab_home_active),
    Parrots("鹦鹉", R.drawable.tab_parrot, R.drawable.tab_parrot_active),
    Devices("设备", R.drawable.tab_devices, R.drawable.tab_devices_active),
    Profile("我的", R.drawable.tab_profile, R.drawable.tab_profile_active)
}

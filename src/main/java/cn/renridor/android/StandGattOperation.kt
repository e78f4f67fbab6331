package cn.renridor.android

// Kind of GATT callback; replies are matched by operation and characteristic, not by value.
internal enum class StandGattOperation { READ, WRITE, SUBSCRIBE }

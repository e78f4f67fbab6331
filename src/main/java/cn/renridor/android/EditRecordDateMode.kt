package cn.renridor.android

/**
 * Only two choices: a date alone, or a date with a time.
 */
private enum class EditRecordDateMode {
    Date,
    DateTime,
}

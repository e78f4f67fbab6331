/*
 * Chooses whether a record's date is edited as a date alone or together with a time.
 */
package cn.renridor.android

internal enum class EditRecordDateMode {
    Date,
    DateTime,
}

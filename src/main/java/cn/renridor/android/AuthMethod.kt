package cn.renridor.android

/**
 * The login form's sign-in choices.
 */
internal enum class AuthMethod {
    PhoneCode,
    Password,
}

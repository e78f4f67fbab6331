package cn.renridor.android

/**
 * Private to this file, so code elsewhere cannot refer to these sign-in choices.
 */
internal enum class AuthMethod {
    PhoneCode,
    Password,
}

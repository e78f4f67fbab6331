package cn.renridor.android

/**
 * Private to this file, so code elsewhere cannot refer to these sign-in choices.
 */
private enum class AuthMethod {
    PhoneCode,
    Password,
}

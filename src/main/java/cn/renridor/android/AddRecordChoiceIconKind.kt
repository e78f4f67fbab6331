/*
 * Seventeen icon kinds for add-record choices; being private, they are usable only within this
 * file.
 */
package cn.renridor.android

private enum class AddRecordChoiceIconKind {
    Heart,
    CrossCase,
    RecoveryHeart,
    Eye,
    House,
    Gift,
    Tree,
    ForkKnife,
    Sparkles,
    Drop,
    Cup,
    Shower,
    Leaf,
    Grid,
    Apple,
    Carrot,
    HexGrid
}

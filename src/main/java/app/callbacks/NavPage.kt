package app.callbacks

/**
 * The footer page a screen belongs to; updateNavHighlight disables its own footer item.
 */
enum class NavPage {
    HOME,
    RIWAYAT,
    PROFILE
}

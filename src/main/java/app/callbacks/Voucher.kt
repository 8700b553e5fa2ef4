package app.callbacks

/**
 * One unprinted voucher as the server sends it: id, kode_voucher, harga and periode.
 */
data class Voucher(
    val id: String,
    val code: String,
    val price: String,
    val duration: String,
)

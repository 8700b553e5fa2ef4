package app.callbacks

/**
 * Printer connection results, handed to SessionActivity.handlePrinterState.
 */
sealed class PrinterState

class PrinterError(val message: String) : PrinterState()

object PrinterConnected : PrinterState()

object PrinterDisconnected : PrinterState()

package ui

import android.text.Editable
import android.text.TextWatcher

/**
 * Hands every changed text of the search bar on, as a plain string.
 */
class SearchTextWatcher(
    private val onChanged: (String) -> Unit,
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        onChanged(s?.toString() ?: "")
    }
}

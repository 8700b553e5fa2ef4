/*
 * Binds the unprinted vouchers into item_voucher cards, formatting price and duration with
 * PrintVoucherActivity's static helpers. The items list can be replaced through its var, but
 * nothing here calls a notify method, so the caller must refresh the adapter. The long-press
 * dialog casts the view's context to PrintVoucherActivity, so the adapter is only usable inside
 * that activity.
 */
package app.callbacks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.waspointwifi.PrintVoucherActivity
import com.example.waspointwifi.R

/**
 * One card per voucher. A tap hands the voucher to onClick; a long press opens the action list
 * (PDF or printer) that VoucherOptionClickListener handles.
 */
class VoucherAdapter(
    var items: List<Voucher>,
    private val onClick: (Voucher) -> Unit,
) : RecyclerView.Adapter<VoucherAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val code: TextView = view.findViewById(R.id.tvKode)
        val price: TextView = view.findViewById(R.id.tvHarga)
        val duration: TextView = view.findViewById(R.id.tvDurasi)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_voucher, parent, false))
    }

    /**
     * Listeners are set again on every bind because holders are recycled. Each bind captures the
     * voucher at the current position, so a reused card acts on its new voucher and not the
     * previous one.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val voucher = items[position]
        holder.code.text = voucher.code
        holder.price.text = PrintVoucherActivity.formatRupiah(voucher.price)
        holder.duration.text = PrintVoucherActivity.formatDuration(voucher.duration)
        holder.itemView.setOnClickListener { onClick(voucher) }
        holder.itemView.setOnLongClickListener {
            // Index 0 opens the PDF design list, 1 prints on the printer.
            AlertDialog.Builder(it.context)
                .setTitle(voucher.code)
                .setItems(
                    arrayOf("Cetak PDF", "Cetak Printer"),
                    VoucherOptionClickListener(it.context as PrintVoucherActivity, voucher, 1)
                )
                .show()
            // Returning true consumes the long press, so the card's plain click does not also
            // fire.
            true
        }
    }
}

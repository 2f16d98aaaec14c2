/*
 * Shows the report reasons as a list of text rows. Each bind sets a row's title and a click
 * handler that passes that row's reason to the Listener.
 */
package reporting

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import viewbinding.TextViewBinding

/** Lists every [ReportAbuseReason] by its title; a tap hands the reason to the listener. */
class ReportAbuseReasonAdapter(private val listener: Listener) :
    RecyclerView.Adapter<ReportAbuseReasonAdapter.ReasonHolder>() {

    interface Listener {
        fun onReasonSelected(abuseReasonType: ReportAbuseReason)
    }

    class ReasonHolder(val binding: TextViewBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Taken in declaration order, so positions follow the enum's order.
     */
    private val reasons = ReportAbuseReason.values()

    /**
     * Not attached to the parent here; RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ReasonHolder(TextViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ReasonHolder, position: Int) {
        val reason = reasons[position]
        holder.binding.text.setText(reason.titleRes)
        /**
         * Rebound on each bind, so a recycled row reports the reason of its current position.
         */
        holder.binding.root.setOnClickListener { listener.onReasonSelected(reason) }
    }

    override fun getItemCount() = reasons.size
}

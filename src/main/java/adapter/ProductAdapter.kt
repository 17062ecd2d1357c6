/*
 * Binds a fixed list of ProductItem values to rows inflated through PayItemRowBinding.
 * RecyclerView sizes the list with getItemCount, inflates rows with onCreateViewHolder and fills
 * them with onBindViewHolder. The click lambda reads the holder's position when the row is tapped,
 * not when it was bound.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PayItemRowBinding

/**
 * Shows the pay screen's products, one list_row_pay_item row each. A tap on a row passes its
 * position to [onClick].
 */
class ProductAdapter(
    private val items: List<ProductItem>,
    private val onClick: (Int) -> Unit,
) : RecyclerView.Adapter<ProductAdapter.ViewHolder>() {

    class ViewHolder(val binding: PayItemRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(PayItemRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.image.setImageResource(item.image)
        holder.binding.name.text = item.name
        holder.binding.description.text = item.description
        /**
         * A null price is written as empty text, so a recycled row never keeps the price of the
         * row it showed before.
         */
        holder.binding.price.text = item.price ?: ""
        holder.binding.root.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = items.size
}

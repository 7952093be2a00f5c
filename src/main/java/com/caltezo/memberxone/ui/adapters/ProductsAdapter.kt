/*
 * Lists coin packs in a RecyclerView using the platform's one-line list row, and hands a tapped
 * pack to the listener. Binding writes the title and price into text1 with two spaces between
 * them, e.g. "100 diamonds  1 USD".
 */
package com.caltezo.memberxone.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.caltezo.memberxone.data.model.CoinShop

/**
 * A row per coin pack, showing its title and price; a tap hands the pack to the listener.
 */
class ProductsAdapter(private val context: Context, private val coins: ArrayList<CoinShop>, private val listener: ProductsAdapterListener) :
        RecyclerView.Adapter<ProductsAdapter.ViewHolder>() {

    interface ProductsAdapterListener {
        fun onProductClicked(coin: CoinShop)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false))
    }

    override fun getItemCount() = coins.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val coin = coins[position]
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = "${coin.title}  ${coin.price}"
        // The click listener is set again on each bind, so a recycled row reports the pack it now
        // shows.
        holder.itemView.setOnClickListener { listener.onProductClicked(coin) }
    }
}

/*
 * Binds a fixed list of StoreMenu entries, given at construction, to rows showing each title and a
 * Coil-loaded image. The default drawable serves as placeholder and on error, and no click
 * handling is set.
 */
package com.norlaria.nanamarket.store.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.store.model.StoreMenu
import r8.MenuItemStoreLiteLayoutBinding

/** The lite store's menu pages, each its picture and title. */
class StoreMenuAdapter(private val context: Context, private val menus: List<StoreMenu>) :
    RecyclerView.Adapter<StoreMenuAdapter.ViewHolder>() {

    class ViewHolder(val binding: MenuItemStoreLiteLayoutBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Inflates with the adapter's own context rather than the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(MenuItemStoreLiteLayoutBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = menus.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.menuTitle.text = menus[position].menu_title
        holder.binding.menuImage.load(menus[position].menu_image) {
            placeholder(R.drawable.itemdef)
            error(R.drawable.itemdef)
        }
    }
}

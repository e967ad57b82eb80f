/*
 * Binds a fixed list of HomeSite entries into RecyclerView rows, using the same item layout as
 * HomeGridAdapter plus a number badge. onCreateViewHolder inflates a row and caches its icon and
 * name views once. onBindViewHolder fills them per position and must reset every property, because
 * holders are reused for other sites. The list is never changed here, so no change notifications
 * are sent.
 */
package com.obdaren.ui.home

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obdaren.R

class HomeSiteAdapter(
    private val sites: List<HomeSite>,
    private val onClick: (HomeSite) -> Unit
) : RecyclerView.Adapter<HomeSiteAdapter.ViewHolder>() {

    /**
     * Caches the icon and name lookups so binding skips findViewById for them; the badge is still
     * looked up on every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.siteIcon)
        val nameView: TextView = view.findViewById(R.id.siteName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_grid, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val site = sites[position]
        
        holder.iconView.setImageResource(site.iconRes)
        holder.nameView.text = site.name
        
        // Numbers follow adapter position, so position 0 shows 1. If the layout has no siteBadge
        // view, the lookup returns null and numbering is skipped.
        val badgeView = holder.itemView.findViewById<TextView>(R.id.siteBadge)
        if (badgeView != null) {
            badgeView.text = (position + 1).toString()
            badgeView.visibility = View.VISIBLE
        }
        
        // Theme-aware color: use colorOnSurface from current theme
        val context = holder.itemView.context
        val typedValue = TypedValue()
        val textColor = if (context.theme.resolveAttribute(
                com.google.android.material.R.attr.colorOnSurface, typedValue, true)) {
            typedValue.data
        } else {
            0xFFE0E0E0.toInt() // Fallback light color
        }
        
        // Sponsored items get a highlighted text color
        if (site.isSponsored) {
            holder.nameView.setTextColor(0xFFFFB300.toInt()) 
        } else {
            holder.nameView.setTextColor(textColor)
        }
        
        holder.itemView.setOnClickListener { onClick(site) }
    }

    override fun getItemCount() = sites.size
}

/*
 * Supplies views for an AdapterView from a fixed list of HomeSite entries, showing icon and name
 * without a badge. getView reuses convertView when given, so each call overwrites everything a
 * previous site set. Taps are reported through onClick with that site.
 */
package com.obdaren.ui.home

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.obdaren.R

class HomeGridAdapter(
    private val context: Context,
    private val sites: List<HomeSite>,
    private val onClick: (HomeSite) -> Unit
) : BaseAdapter() {
    
    override fun getCount(): Int = sites.size
    override fun getItem(position: Int): HomeSite = sites[position]
    override fun getItemId(position: Int): Long = position.toLong()
    
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_home_grid, parent, false)
        val site = sites[position]
        
        view.findViewById<ImageView>(R.id.siteIcon).setImageResource(site.iconRes)
        val nameView = view.findViewById<TextView>(R.id.siteName)
        nameView.text = site.name
        
        val badgeView = view.findViewById<TextView>(R.id.siteBadge)
        // The ?. tolerates a layout without siteBadge; HomeSiteAdapter shows a number in the same
        // view.
        badgeView?.visibility = View.GONE  // No numbers for grid
        
        // Theme-aware color: use colorOnSurface from current theme
        val typedValue = TypedValue()
        // Resolved against the context's theme on every call; if the attribute is missing, the
        // literal fallback is used.
        val textColor = if (context.theme.resolveAttribute(
                com.google.android.material.R.attr.colorOnSurface, typedValue, true)) {
            typedValue.data
        } else {
            0xFFE0E0E0.toInt() // Fallback light color
        }
        
        // Sponsored items get a highlighted text color
        if (site.isSponsored) {
            nameView.setTextColor(0xFFFFB300.toInt()) 
        } else {
            nameView.setTextColor(textColor)
        }
        
        view.setOnClickListener { onClick(site) }
        return view
    }
}

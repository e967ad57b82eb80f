/*
 * Holds one home entry: name, target URL, icon resource and display flags.
 */
package com.obdaren.ui.home

data class HomeSite(
    val name: String, 
    val url: String, 
    val iconRes: Int,
    val isAdultSite: Boolean = false,
    val isSponsored: Boolean = false,
    val isAddButton: Boolean = false
)

package com.obdaren.ui.home

data class HomeSite(
    val name: String, 
    val url: String, 
    val iconRes: Int,
    val isAdult: Boolean = false,
    val isSponsored: Boolean = false,
    val isAddButton: Boolean = false
)

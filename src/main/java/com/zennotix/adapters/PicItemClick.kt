/*
 * Callback for a tapped row, given that row's position in the list.
 */
package com.zennotix.adapters

interface PicItemClick {
    fun onItemClick(position: Int)
}

/*
 * Callback that receives the position of a tapped category item.
 */
package com.zennotix.adapters

interface CategoryItemClick {
    fun onItemClick(position: Int)
}

/*
 * Callback MainAdapter uses to report the tapped row's position.
 */
package com.zennotix.adapters

interface ItemClick {
    fun onItemClick(position: Int)
}

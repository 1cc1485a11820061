/*
 * Callback for taps and long presses on a chat row, given by position.
 */
package com.zennotix.adapters

interface ChatItemClick {
    fun onItemClick(position: Int)
    fun onLongClick(position: Int)
}

/*
 * Callback for EmojiAdapter taps, given the tapped emoji's position.
 */
package com.zennotix.adapters

interface EmojiItemClick {
    fun onItemClick(position: Int)
}

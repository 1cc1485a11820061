/*
 * Callbacks from ChatListAdapter rows, each given the clicked row's position.
 */
package com.zennotix.adapters

interface ChatListItemClick {
    fun onChatClick(position: Int)
    fun onItemClick(position: Int)

}

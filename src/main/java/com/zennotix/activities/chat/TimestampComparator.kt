/*
 * Orders ChatObj values by ascending TIMESTAMP; the non-null assertions reject null elements.
 */
package com.zennotix.activities.chat

import com.zennotix.utils.model.ChatObj

//依 timestamp 排序的比較器
internal class TimestampComparator <T : ChatObj?> : java.util.Comparator<T> {
        override fun compare(a: T, b: T) = compareValues(a!!.TIMESTAMP, b!!.TIMESTAMP)
}

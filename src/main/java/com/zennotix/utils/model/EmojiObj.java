/*
 * The emoji set: emoji[i] is the code written into the message text, mIntEmoji[i] the drawable
 * (emoji_0NN with NN = i + 1) that ChatAdapter draws over each occurrence of that code.
 */
package com.zennotix.utils.model;

import com.zennotix.R;

public class EmojiObj {
    private final String[] emoji = {
        "[e01]", "[e02]", "[e03]", "[e04]", "[e05]", "[e06]", "[e07]", "[e08]", "[e09]", "[e10]",
        "[e11]", "[e12]", "[e13]", "[e14]", "[e15]", "[e16]", "[e17]", "[e18]", "[e19]", "[e20]"
    };

    private final int[] mIntEmoji = {
        R.drawable.emoji_001, R.drawable.emoji_002, R.drawable.emoji_003, R.drawable.emoji_004,
        R.drawable.emoji_005, R.drawable.emoji_006, R.drawable.emoji_007, R.drawable.emoji_008,
        R.drawable.emoji_009, R.drawable.emoji_010, R.drawable.emoji_011, R.drawable.emoji_012,
        R.drawable.emoji_013, R.drawable.emoji_014, R.drawable.emoji_015, R.drawable.emoji_016,
        R.drawable.emoji_017, R.drawable.emoji_018, R.drawable.emoji_019, R.drawable.emoji_020
    };

    public String[] getEmoji() {
        return emoji;
    }

    public int[] getMIntEmoji() {
        return mIntEmoji;
    }
}

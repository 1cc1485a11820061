/*
 * Shared result handling for register screens. When a child opened under CODE_REGISTER returns
 * RESULT_OK, the screen forwards any "retry" flag to its own caller and finishes, so a
 * confirmation unwinds the whole chain.
 */
package com.zennotix.activities.register

import android.content.Intent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

open class RegisterBaseActivity : RxAppCompatActivity() {
    var CODE_REGISTER_1 = 0
        private set
    val CODE_REGISTER = 1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or other result codes fall through untouched, so the screen stays open.
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    CODE_REGISTER -> {
                        if (data != null && data.hasExtra("retry")) {
                            setResult(RESULT_OK, Intent().putExtra("retry", true))
                        } else {
                            setResult(RESULT_OK)
                        }
                        finish()
                    }

                    // CODE_REGISTER_1 is 0 with no public setter; with a retry extra the screen
                    // stays, otherwise it finishes.
                    CODE_REGISTER_1 -> {
                        if (data != null && data.hasExtra("retry")) {
                        } else {
                            finish()
                        }
                    }
                }

            }
        }
    }
}

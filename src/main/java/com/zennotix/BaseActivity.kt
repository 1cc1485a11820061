/*
 * Base activity whose helpers start other activities with the no-animation flag, either from a
 * class or from an existing intent, with or without a result.
 */
package com.zennotix

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

open class BaseActivity : RxAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    /**
     * Builds an explicit intent for cla; the added flag suppresses the transition animation.
     */
    fun startActivity(cla: Class<*>) {
        startActivity(Intent(this, cla).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION))
    }

    fun startActivityNoAnimation(intent: Intent) = startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION))

    fun startActivityForResult(cla: Class<*>, code: Int) {
        startActivityForResult(Intent(this, cla).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), code)
    }
}

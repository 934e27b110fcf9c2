/*
 * Shared base for the payment activities. onCreate registers the activity in ActivityStack,
 * inflates the subclass's layoutId, then runs initViews and handleIntent in that order, so
 * subclasses find their views before reading the intent. initViews lays content out under a
 * transparent status bar, records the orientation and caches contentRoot for status bar styling.
 * Both finish and onDestroy remove the activity from ActivityStack.
 */
package com.ss.android.dypay.activity

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.ss.android.dypay.base.ActivityStack
import com.ss.android.dypay.miniapplog.util.CommonUtils

abstract class BaseDyPayActivity : Activity() {

  protected var contentRoot: ViewGroup? = null
  protected var isLandscape: Boolean = false

  override fun finish() {
    super.finish()

    ActivityStack.getStack().remove(this)
  }

  open fun initViews() {
    val sdk = Build.VERSION.SDK_INT

    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = Color.TRANSPARENT

    val decorView = window.decorView

    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

    val dm = resources.displayMetrics

    // Judged from pixel size alone: 1080x2340 gives false and 2340x1080 gives true, while a square
    // screen counts as portrait.
    isLandscape = dm.widthPixels > dm.heightPixels

    // Null when the content frame has no children or its first child is not a ViewGroup, so every
    // later use must allow for null.
    contentRoot = window.decorView.findViewById<ViewGroup>(android.R.id.content)?.takeIf {
        it.childCount > 0
    }?.let {
        it.getChildAt(0) as? ViewGroup
    }

    if (isLandscape && sdk >= Build.VERSION_CODES.P) {
        val attrs = window.attributes
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.attributes = attrs
    }

    CommonUtils.applyStatusBarStyle(this, contentRoot, true, !isLandscape)

  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    ActivityStack.getStack().add(this)

    setContentView(layoutId)
    initViews()
    handleIntent(savedInstanceState)
  }

  abstract val layoutId: Int

  abstract fun handleIntent(savedInstanceState: Bundle?)


  override fun onDestroy() {
    super.onDestroy()

    ActivityStack.getStack().remove(this)
  }


}

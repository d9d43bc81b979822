/*
 * A startup state that does nothing and reports type 2.
 */
package com.sollenex.android.base

import com.rensara.framework.state.StateBase

class SplashState : StateBase() {
  override fun onCreateState() {

  }

  override fun getStateType(): Int {
    return 2
  }
}

/*
 * A Handler that keeps a ValidAgainActivity reference and overrides nothing.
 */
package com.sina.mail;

import android.os.Handler;

final class ValidAgainHandler extends Handler {
  final ValidAgainActivity self;

  ValidAgainHandler(final ValidAgainActivity self) {
    this.self = self;
  }
}

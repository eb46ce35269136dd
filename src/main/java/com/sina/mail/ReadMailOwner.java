/*
 * Holds only a ReadMailActivity reference and defines no behaviour.
 */
package com.sina.mail;

final class ReadMailOwner {
  final ReadMailActivity activity;

  ReadMailOwner(ReadMailActivity activity) {
    this.activity = activity;
  }
}

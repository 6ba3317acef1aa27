/*
 * Describes why two compared values are not equal; TestEquals returns one for a mismatch and null
 * for a match.
 */
package com.e1c.core.tests;

public class NotEqualsInfo {

  public String msg;

  public NotEqualsInfo() { }

  public NotEqualsInfo(String msg) {
    this.msg = msg;
  }

  @Override
  public String toString() {
    return msg;
  }
}

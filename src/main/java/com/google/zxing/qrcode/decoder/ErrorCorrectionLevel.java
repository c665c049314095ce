/*
 * The four QR error-correction levels, each storing the two-bit value that getBits returns.
 */
package com.google.zxing.qrcode.decoder;

public enum ErrorCorrectionLevel {

  L(1),
  M(0),
  Q(3),
  H(2);

  private final int bits;

  static {
    ErrorCorrectionLevel[] levelsByBits = new ErrorCorrectionLevel[]{M, L, H, Q};
  }

  private ErrorCorrectionLevel(int bits) {
    this.bits = bits;
  }

  public int getBits() {
    return this.bits;
  }
}

/*
 * Turns a string into a QR code bitmap. It first checks the arguments, then reads the
 * error-correction and margin hints, which default to level L and a 4-module quiet zone. Encoder
 * builds the module matrix, and renderResult scales it into a BitMatrix at least as large as
 * requested. Each dark module becomes a square block of pixels, and the code is centered.
 */
package com.google.zxing.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QRCodeWriter implements Writer {

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int requestedWidth, int requestedHeight, Map<EncodeHintType, ?> hints) throws WriterException {

    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.QR_CODE) {
      throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
    }

    // Zero is accepted; the output then takes the size of the padded code itself.
    if (requestedWidth < 0 || requestedHeight < 0) {
      throw new IllegalArgumentException("Requested dimensions are too small: " +
          requestedWidth + 'x' + requestedHeight);
    }

    ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
    int quietZone = 4;
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        // The hint is read through toString, so either an ErrorCorrectionLevel or its name works.
        // An unknown name makes valueOf throw IllegalArgumentException.
        errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        // The margin is parsed from toString; a non-numeric value throws NumberFormatException.
        quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
    }

    QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);

    return renderResult(code, requestedWidth, requestedHeight, quietZone);
  }

  private static BitMatrix renderResult(QRCode code, int requestedWidth, int requestedHeight, int quietZone) {

    ByteMatrix input = code.getMatrix();
    if (input == null) {
      throw new IllegalStateException();
    }

    int width = input.getWidth();
    int height = input.getHeight();
    // The quiet zone sits on both sides, so it is doubled.
    int quietZoneTotal = quietZone << 1;
    int paddedWidth = width + quietZoneTotal;
    int paddedHeight = height + quietZoneTotal;

    // The output is never smaller than the code plus its margins. For example, a 21-module code
    // with quietZone 4 is padded to 29, and a request of 200 gives 200 / 29 = 6 pixels per module.
    int outputWidth = Math.max(requestedWidth, paddedWidth);
    int outputHeight = Math.max(requestedHeight, paddedHeight);

    // size in output pixels of one module
    int multiple = Math.min(outputWidth / paddedWidth, outputHeight / paddedHeight);
    // The padding is worked out from the unpadded size, so the margin and any leftover pixels are
    // split evenly. In the example, (200 - 21 * 6) / 2 = 37.
    int leftPadding = (outputWidth - width * multiple) / 2;
    int topPadding = (outputHeight - height * multiple) / 2;

    BitMatrix output = new BitMatrix(outputWidth, outputHeight);
    int row = 0;
    int outputY = topPadding;
    while (row < height) {
      int col = 0;
      int outputX = leftPadding;
      while (col < width) {
        // Only a value of 1 marks a dark module; any other value leaves that block clear.
        if (input.get(col, row) == 1) {
          output.setRegion(outputX, outputY, multiple, multiple);
        }
        col++;
        outputX += multiple;
      }
      row++;
      outputY += multiple;
    }

    return output;
  }
}

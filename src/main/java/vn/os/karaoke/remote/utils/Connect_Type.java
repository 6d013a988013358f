package vn.os.karaoke.remote.utils;

/**
 * Connection mode; reordering constants changes their ordinal() values and any switch on them.
 */
public enum Connect_Type {
    /**
     * Scan mã QR code
     */
    QRCode,

    ScanRoom,

    /**
     * Connect default
     */
    Default
}

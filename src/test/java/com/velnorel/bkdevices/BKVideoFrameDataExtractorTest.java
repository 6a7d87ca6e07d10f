/*
 * Feeds datagrams to the video extractor and checks which JPEG frames its callback reports, logged
 * as index, size and last byte: frames split across datagrams, oversize ones, and XOR-encrypted
 * ones.
 */
package com.velnorel.bkdevices;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BKVideoFrameDataExtractorTest {
    private final List<String> frames = new ArrayList<>();
    private final BKVideoFrameDataExtractor extractor = new BKVideoFrameDataExtractor();

    private void feed(byte[] data) {
        extractor.onVideoData(data, data.length);
    }

    /**
     * The smallest frame the extractor can find: an FF D8 start marker, zeros, then an FF D9 end
     * marker.
     */
    private static byte[] frame(int size) {
        byte[] frame = new byte[size];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xD8;
        frame[size - 2] = (byte) 0xFF;
        frame[size - 1] = (byte) 0xD9;
        return frame;
    }

    @Test
    public void framesSpanDatagramsOversizeOnesAreDroppedAndKeysDecrypt() {
        extractor.setOnFrameDataCallback((data, index, size) -> frames.add(index + ":" + size + ":" + (data[size - 1] & 0xFF)));
        // Both markers are split across datagrams, and bytes 1, 2 and 7 lie outside them, so the
        // frame is FF D8 5 6 FF D9, size 6.
        feed(new byte[]{1, 2, (byte) 0xFF});
        feed(new byte[]{(byte) 0xD8, 5, 6, (byte) 0xFF});
        feed(new byte[]{(byte) 0xD9, 7});
        // The 300001-byte frame is dropped without using up an index, so the 300000-byte frame is
        // reported as frame 1.
        feed(frame(300001));
        feed(frame(300000));

        extractor.setDecryptKey("00:00:00:00:00:21");
        byte[] encrypted = frame(10);
        for (int i = 0; i < encrypted.length; i++) {
            encrypted[i] ^= 0x21;
        }
        feed(encrypted);
        // XORing with this MAC's byte sum, 0x02, would hide the markers, so the expected 3:12
        // entry needs this MAC to leave the data as it is.
        extractor.setDecryptKey("02:00:00:00:00:00");
        feed(frame(12));
        assertEquals(List.of("0:6:217", "1:300000:217", "2:10:217", "3:12:217"), frames);
    }
}

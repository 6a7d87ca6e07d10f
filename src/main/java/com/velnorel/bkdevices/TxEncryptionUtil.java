/*
 * Derives a one-byte key from a colon-separated hex MAC string and XORs data with it in place.
 * updateKey must run first for a useful key; key starts at 0, which leaves data unchanged.
 */
package com.velnorel.bkdevices;

public class TxEncryptionUtil {
    public int key;

    public void updateKey(String mac) {
        // Null or this fixed address gives -1, and XOR with -1 inverts every bit of each byte.
        if(mac == null || mac.equals("02:00:00:00:00:00")) {
            key = -1;
        } else {
            String[] hexValue = mac.split(":");
            int[] byteValue = new int[hexValue.length];
            int total = 0;
            for (int i = 0; i < byteValue.length; i++)
            {
                // Example: "0A:0B:FF" sums 10 + 11 + 255 = 276, and 276 & 0xFF gives key 20; a
                // part that is not hex throws NumberFormatException.
                int val = Integer.parseInt(hexValue[i], 16);
                total += val;
            }
            key = total & 0xFF;
        }
    }

    /**
     * 用key对数据逐字节异或（原地修改）
     * @param data 待处理的数据
     * @return
     */
    public byte[] encrypt(byte[] data) {
        // XOR is its own inverse, so running encrypt twice with the same key restores the original
        // bytes.
        for(int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ key);
        }
        return data;
    }
}

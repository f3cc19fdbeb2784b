/*
 * Keeps a running reflected CRC-16 in crc: each byte is XORed into the low bits, then each of
 * eight right shifts XORs in 0xA001 when a 1 bit drops out.
 */
package com.quavinex.no1system;

import java.util.zip.Checksum;

/**
 * CRC-16 (polynomial 0x8005, reflected, initial value 0): a 16-bit value, 0..65535.
 */
public class CRC16 implements Checksum {
	private int crc = 0;

	@Override
	public void update(int b) {
		crc ^= b & 0xff;
		for (int i = 0; i < 8; i++)
			crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
	}

	@Override
	public void update(byte[] b, int off, int len) {
		// Each signed byte widens to int here, and update(int) masks it back to 0..255.
		for (int i = off; i < off + len; i++)
			update(b[i]);
	}

	public void update(byte[] b) {
		update(b, 0, b.length);
	}

	@Override
	public long getValue() {
		return crc;
	}

	public int getIntValue() {
		return crc;
	}

	@Override
	public void reset() {
		crc = 0;
	}
}

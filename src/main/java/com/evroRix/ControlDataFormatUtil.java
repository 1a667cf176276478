/*
 * Packs gx_Rudder stick values and a flag byte into a fixed-length control packet, chosen by a
 * format constant. Each layout has a header, the aileron, elevator, throttle and rudder bytes, the
 * flag, an XOR check byte and a trailer. A non-gx_Rudder object or an unknown format gives null.
 */
package com.evroRix;

public class ControlDataFormatUtil {
	public final static int FORMAT_CC33 = 0;
	public final static int FORMAT_AA5561 = 1;
	public final static int FORMAT_6699 = 2;
	
	public static byte[] packageControlData(Object object, int flagvalue, int controlDataFormat) {
		byte[] data = null;
		
		if (object instanceof gx_Rudder) {
			switch (controlDataFormat) {
			case FORMAT_CC33:
				data = formatCC33(object, flagvalue);
				break;
			case FORMAT_AA5561:
				data = formatAA5561(object,flagvalue);
				break;
			case FORMAT_6699:
				data = format6699(object, flagvalue);
				break;
			default:
				break;
			}
		}
		
		return data;
	}
	
	/**
	 * 控制数据的格式1
	 */
	private static byte[] formatCC33(Object object, int flagvalue) {
		gx_Rudder rudder = (gx_Rudder) object;
		byte[] SBuf = new byte[8];
		SBuf[0] = (byte) 0xCC;
		SBuf[1] = (byte) rudder.ailevalue;
		SBuf[2] = (byte) rudder.elevvalue;
		// Every axis keeps only its low 8 bits, so a value of 300 goes out as 0x2C.
		SBuf[3] = (byte) (rudder.throvalue & 0x00ff);
		SBuf[4] = (byte) rudder.rudovalue;
		SBuf[5] = (byte) flagvalue;
		// XOR of bytes 1–5. For example, with aileron, elevator and rudder at 128, throttle 0 and
		// flag 0: 0x80^0x80^0x00^0x80^0x00 = 0x80.
		SBuf[6] = (byte) ((SBuf[1] ^ SBuf[2] ^ SBuf[3] ^ SBuf[4] ^ SBuf[5]) & 0x00ff);
		SBuf[7] = 0x33;
		
		return SBuf;
	}
	
	/**
	 * 控制数据的格式2
	 */
	private static byte[] formatAA5561(Object object, int flagvalue) {
		gx_Rudder rudder = (gx_Rudder) object;

		byte[] SBuf = new byte[12];
		SBuf[0] = (byte) 0xAA;
		SBuf[1] = 0x55;
		SBuf[2] = 0x61;
		SBuf[3] = (byte) rudder.ailevalue;
		SBuf[4] = (byte) rudder.elevvalue;
		SBuf[5] = (byte) (rudder.throvalue & 0x00ff);
		SBuf[6] = (byte) rudder.rudovalue;
		SBuf[7] = (byte) flagvalue;
		SBuf[8] = (byte) ((SBuf[3] ^ SBuf[4] ^ SBuf[5] ^ SBuf[6] ^ SBuf[7]) & 0x00ff);
		SBuf[9] = 0x00;
		SBuf[10] = 0x33;
		// Signed byte addition still gives the same low 8 bits as unsigned addition once the sum
		// is masked with 0xff.
		SBuf[11] = (byte) ((SBuf[0] + SBuf[1] + SBuf[2] + SBuf[3] + SBuf[4]
				+ SBuf[5] + SBuf[6] + SBuf[7] + SBuf[8] + SBuf[9] + SBuf[10]) & 0x00ff);
		
		return SBuf;
	}
	
	/**
	 * 控制数据的格式3
	 */
	private static byte[] format6699(Object object, int flagvalue) {
		gx_Rudder rudder = (gx_Rudder) object;
		byte[] SBuf = new byte[8];
		SBuf[0] = 0x66;
		SBuf[1] = (byte) rudder.ailevalue;
		SBuf[2] = (byte) rudder.elevvalue;
		SBuf[3] = (byte) (rudder.throvalue & 0x00ff);
		SBuf[4] = (byte) rudder.rudovalue;
		SBuf[5] = (byte) flagvalue;
		SBuf[6] = (byte) ((SBuf[2] ^ SBuf[3] ^ SBuf[4] ^ SBuf[5] ^ SBuf[6]) & 0x00ff);
		SBuf[7] = (byte) 0x99;
		
		return SBuf;
	}
}

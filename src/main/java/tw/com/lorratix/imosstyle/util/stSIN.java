/*
 * Reads little-endian values out of a byte array at a cursor kept in offset[0]. The one-element
 * array lets each call move the caller's position past what it read, so consecutive calls walk
 * consecutive fields.
 */
package tw.com.lorratix.imosstyle.util;

public class stSIN {

	// Get Serial Data
	static public char s8(int[] offset, byte[] dat)
	{
		int offs = offset[0];
		// The byte is sign-extended before the cast, so 0x80 comes back as char 0xFF80, not
		// 0x0080.
		char value = (char)dat[offs+0];
		offset[0] += 1;
		return value;
	}

	// Get Serial Data
	static public byte u8(int[] offset, byte[] dat)
	{
		int offs = offset[0];
		byte value = (byte)(dat[offs+0] & 0x000000FF);
		offset[0] += 1;
		return value;
	}

	//-------------------------------------------------
	// offset 由 0 開始計算
	//-------------------------------------------------
	static public int u16(int[] offset, byte[] dat)
	{
		int offs = offset[0];
		int v32 = dat[offs+0] & 0x000000FF;
		// Low byte first: {0x34, 0x12} at the cursor gives 0x1234 and advances the cursor by 2.
		v32 += (dat[offs+1] & 0x000000FF)<<8;
		offset[0] += 2;
		return v32;
	}

	//-------------------------------------------------
	//--- offset 由 0 開始計算
	//-------------------------------------------------
	static public int u32(int[] offset, byte[] dat)
	{
		int offs = offset[0];
		int v32 = dat[offs+0] & 0x000000FF;
		v32 += (dat[offs+1] & 0x000000FF)<<8;
		v32 += (dat[offs+2] & 0x000000FF)<<16;
		// A top byte of 0x80 or more makes the result negative.
		v32 += (dat[offs+3] & 0x000000FF)<<24;
		offset[0] += 4;
		return v32;
	}

	//-------------------------------------------------
	//--- 取得位址中的字串指令, offset 以 byte 為單位 
	//-------------------------------------------------
	static public int bytes(byte[] out, int len, int[] offset, byte[] dat)
	{
		int offs = offset[0];
		int m;
		for(m=0;m<len;m++) 
			out[m] = dat[offs+m];
		offset[0] += len;
		return len;
	}

	static public int bytes(byte[] out, int[] offset, byte[] dat)
	{
		int offs = offset[0];
		int m;
		for(m=0;m<out.length;m++) {
			out[m] = dat[offs+m];
		}
		offset[0] += out.length;
		return out.length;
	}

}

/*
 * Writes values into a byte array at a plain offset, low byte first, and returns the number of
 * bytes written. The caller must add that count to its own position, unlike stSIN, whose cursor
 * moves itself.
 */
package tw.com.lorratix.imosstyle.util;

public class stSOUT {

	// Put Serial Data
	static public int s8(char value, int offset, byte[] dat)
	{
		dat[offset+0] = (byte)(value & 0x000000FF);
		return 1;
	}


	// Put Serial Data
	static public int u8(byte value, int offset, byte[] dat)
	{
		dat[offset+0] = (byte)(value & 0x000000FF);
		return 1;
	}


	//-------------------------------------------------
	//--- offset 由 0 開始計算
	//-------------------------------------------------
	static public int u16(int value32, int offset, byte[] dat)
	{
		dat[offset+0] = (byte)(value32 & 0x000000FF);
		// Only the low 16 bits are kept: 0x12345 writes 0x45, then 0x23.
		dat[offset+1] = (byte)(value32 >> 8);
		return 2;
	}

	//-------------------------------------------------
	//--- offset 由 0 開始計算
	//-------------------------------------------------
	static public int u32(int value32, int offset, byte[] dat)
	{
		dat[offset+0] = (byte)(value32 & 0x000000FF);
		dat[offset+1] = (byte)(value32 >> 8);
		dat[offset+2] = (byte)(value32 >> 16);
		dat[offset+3] = (byte)(value32 >> 24);
		return 4;
	}

	//-------------------------------------------------
    //--- 增加命令位址中的字串指令資料, offset 以 byte 為單位 
	//-------------------------------------------------
	static public int bytes(byte[] in, int len, int offset, byte[] dat)
	{
		int m;
		// Copies len bytes from in into dat starting at offset; both arrays must be large enough.
		for(m=0;m<len;m++) dat[offset+m] = in[m];
		return len;
	}
	
	static public int bytes(byte[] in, int offset, byte[] dat)
	{
		int m;
		for(m=0;m<in.length;m++) dat[offset+m] = in[m];
		return in.length;
	}

}

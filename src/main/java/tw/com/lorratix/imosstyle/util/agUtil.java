/*
 * Converts between byte arrays and text or little-endian integers, and formats bytes as a hex
 * dump. The string readers stop at the first zero or non-printable byte, and the writers pad or
 * zero-terminate. The integer converters call stSIN and stSOUT at offset 0. hexdump fills a fresh
 * copy of a fixed row template for every 16 bytes.
 */
package tw.com.lorratix.imosstyle.util;

import java.util.Arrays;
import java.util.Locale;

public class agUtil {

	/**
	 * Row template for hexdump: sixteen hex cells with a dash between the two halves, then a bar
	 * before the character column.
	 */
	private static final String hexdump_line = 
		      "                          -                          |                   ";
		      //     0  1  2  3  4  5  6  7  8  9 10 11 12 13 14 15
		      //    ..........................................
		      //  0|00 01 02 03 04 05 06 07 08 09 0a 0b 0c 0d 0e 0f
		      //
		
	private static final int DAS0=2; // Data Ascii Start Position
	private static final int DAS1=28;
	private static final int CHS0=56;
	private static final int CHS1=64;
	/**
	 * Hex columns step by three, except that byte 8 starts five columns after byte 7 to leave room
	 * for the dash.
	 */
	private static final int[] hpos_data={DAS0, DAS0+3, DAS0+6, DAS0+9, DAS0+12, DAS0+15, DAS0+18, DAS0+21, 
		                                  DAS0+26, DAS0+29, DAS0+32, DAS0+35, DAS0+38, DAS0+41, DAS0+44, DAS0+47};
	private static final int[] hpos_char= {
		  CHS0+0, CHS0+1, CHS0+2, CHS0+3, CHS0+4, CHS0+5, CHS0+6, CHS0+7,
		  CHS0+8, CHS0+9, CHS0+10, CHS0+11, CHS0+12, CHS0+13, CHS0+14, CHS0+15,
	};

	private String[] country_str={
		"en", "eng", "US", "USA", " United States", "English (United States)", "en_US", "English",
	};

	/**
	 * Keeps the low 8 bits of each char, so 'A' gives 0x41 and a char 0x4E2D gives 0x2D; no
	 * terminator is written.
	 */
	static public void copy(String str, byte[] dat) {
		for(int m=0; m<str.length();m++) {
			dat[m] = (byte)(str.charAt(m) & 0x000000FF);
		}
	}

	static  public void copy(byte[] dat_src, byte[] dat_dst) {
		for(int m=0; m<dat_src.length;m++) dat_dst[m]=dat_src[m];
	}

	static  public void copy(byte[] dat_src, int len16, byte[] dat_dst) {
		for(int m=0; m<len16;m++) dat_dst[m]=dat_src[m];
	}

	static public void clear_bytes(byte[] dat_src) {
		for(int m=0; m<dat_src.length;m++) dat_src[m]=0;
	}

	static  public boolean equal(byte[] dat_src, int len16, byte[] dat_dst) {
		for(int m=0; m<len16;m++) 
		    if(dat_dst[m]!=dat_src[m]) return false;
		return true;
	}

	/**
	 * Compares the low 8 bits of each char, so str needs at least len16 chars.
	 */
	static  public boolean equal(byte[] dat_src, int len16, String str) {
		for(int m=0; m<len16;m++) {
		    if(dat_src[m]!=(byte)(str.charAt(m) & 0x000000FF)) return false;
		}
		return true;
	}
	

	// c version
	static public String bytes_to_stringC(byte[] dat_in) {
		String str = "";
		Locale loc=Locale.getDefault();
	    String cntry = loc.getCountry();
	    
	    boolean chk=true;
	    int m, len;

		// The text length is the count of bytes before the first zero, scanning at most 16, so
		// dat_in needs 16 bytes unless a zero comes earlier.
		for(m=0;m<16 && dat_in[m]!=0;m++) ;
		len = m;

		int su = -1;
		for(m=0;m<len;m++) {
			if(dat_in[m]==0) {
				if(chk) { su = m; chk=false; }
			}
		}
		if(su<0) su=len;
		// "ABCDEFGHIJ" followed by a zero gives len 10, which is capped to 8, so "ABCDEFGH" is
		// decoded.
		if(su>8) su = 8;
		
		//---
		byte[] temp = new byte[su];
		for(m=0;m<su;m++) temp[m]=dat_in[m];
		
		// The charset follows the default locale: Big5 for zh-TW, GBK for zh-CN, otherwise UTF-8;
		// a decoding error leaves "".
		try {
			 //--- for Taiwan
		     if(loc.getLanguage().equals(new Locale("zh").getLanguage()) && cntry.equals("TW")) {
			    str = new String(temp,"BIG5");
		     }
		     else if(loc.getLanguage().equals(new Locale("zh").getLanguage()) && cntry.equals("CN")) {
			    str = new String(temp,"GBK");
		     }
		     else {
		    	str = new String(temp,"UTF-8");
		     }
		}catch (Exception e){} 
		return str;
	}

	
	
	/**
	 * Java bytes are signed, so any value 0x80 or above is negative and ends the text, just as a
	 * zero or a control byte does.
	 */
	static public String bytes_to_string(byte[] dat_in) {
		String str = "";
		for(int m=0;m<dat_in.length;m++) {
			if(0x20<=dat_in[m] && dat_in[m]<=0x7f) { 
				str += (char)(dat_in[m]);
			}
			else break;
		}
		return str;
	}

	static public String char_bytes_to_str(byte[] dat_in, int max_len) {
		String str = "";
		for(int m=0;m<dat_in.length;m++) {
			if(dat_in[m]==0) break;
			else if(m<max_len && 0x20<=dat_in[m] && dat_in[m]<=0x7f) str += (char)(dat_in[m]);
			else break;
		}
		return str;
	}
			

	//--- len : byte 單位
	static public byte[] s2b(int len, String str) {
		// "ab" with len 4 gives 61 62 00 00; longer text is cut at len.
		byte[] dat = new byte[len];
		Arrays.fill(dat, (byte)0x00);
		byte[] dats = str.getBytes();
		for(int m=0;m<dats.length && m<len;m++) dat[m] = dats[m]; // current default: UTF-8
		return dat;
	}

	
	static public int s2b(String str, byte[] dat) {
		byte[] dats = str.getBytes();
		int len = dats.length;
		int m=0;
		for(m=0;m<dats.length;m++) dat[m] = dats[m]; // current default: UTF-8
		// Writes a zero terminator after the text, so dat needs its byte count+1 bytes.
		dat[m]=0;
		return len;
	}
	
	
	/**
	 * (byte)0xC8, which is -56, gives 200.
	 */
	static public int u8_to_int(byte dat_u8)
	{
		return dat_u8 & 0x000000FF;
	}


	/**
	 * Reads little-endian, so {0x34, 0x12} gives 0x1234; the result is always in 0..65535.
	 */
	static public int bytes_to_u16(byte[] dat_in)
	{
		int[] offset={0};
		return stSIN.u16(offset, dat_in);
	}


	static public int u16_to_bytes(int value32, byte[] dat_out)
	{
		return stSOUT.u16(value32, 0, dat_out);
	}


	static public int hexbytes_to_u16(byte[] dat_in)
	{
	    return bytes_to_u16(dat_in);
	}


	/**
	 * Reads little-endian from index 0; a top byte of 0x80 or more gives a negative int.
	 */
	static public int bytes_to_u32(byte[] dat_in)
	{
		int[] offset={0};
		return stSIN.u32(offset, dat_in);
	}


	static public int u32_to_bytes(int value32, byte[] dat_out)
	{
	    return stSOUT.u32(value32, 0, dat_out);
	}

	static public String hexdump(String title, char[] data, int len)
	{
		byte[] buf = new byte[len];
		for(int i=0;i<len;i++) {
			buf[i] = (byte)data[i];
		}
		return hexdump(title, buf, len);
	}

	static public String hexdump(String title, byte[] data, int len)
	{
		String str= title.equals("") ? "" : (title+" :");
		
		int idx = 0;
		int v;
		char [] buff = hexdump_line.toCharArray();
		
		for(int i=0; i<len; i++) {
			idx = i % 16;
			// At each 16-byte boundary the filled row is flushed and a fresh template taken. A new
			// line then opens with the offset, e.g. 0010 for i=16.
			if(idx==0) {
				if(i!=0) {
					str += new String(buff);
					buff = hexdump_line.toCharArray();
				}
				str += String.format("\n%04X", i);
			}
			
			v = data[i] & 0xff;
			String temp = String.format("%02X", v);
			buff[hpos_data[idx]+0] = (char)temp.getBytes()[0];
			buff[hpos_data[idx]+1] = (char)temp.getBytes()[1];
			//---
			if(data[i]>=0x20 && data[i]<=0x7f) buff[hpos_char[idx]] = (char)data[i];
			else buff[hpos_char[idx]] = '.';
		}
		
		// The last row is appended with blank cells for any missing bytes; with len 0 only a blank
		// row with no offset appears.
		str += new String(buff);
		return str+"\n";
	}
			
	
}

/*
 * Saves program (action rows) and device settings to text files under external storage and loads
 * them back. The save methods write [DEVICE] and [PROGRAM] sections of comma-terminated fields
 * with ';' comments, ending in [END]. The load methods open the file, hand onStrParserInput to a
 * StrParser, and read the fields back with getStr and getInt in exactly the order they were
 * written, so both sides must change together. The open reader or writer is held in fields shared
 * by the open, close and listener methods, so OpenRdFile or OpenWrFile must run before any read or
 * write.
 */
package tw.com.lorratix.imosstyle.config;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import tw.com.lorratix.imosstyle.style.cIM;
import tw.com.lorratix.imosstyle.style.stIM_DEV;
import tw.com.lorratix.imosstyle.style.stIM_PROGRAM;
import tw.com.lorratix.imosstyle.util.agUtil;

public class cImCfgFile
{
  private static final String TAG = cImCfgFile.class.getSimpleName();
  private BufferedWriter bufWriter;
  private BufferedReader bufReader;
  private FileInputStream inStream;
  private FileOutputStream outStream;
  private InputStreamReader inpReader;
  private OutputStreamWriter outWriter;

  /**
   * Copies src's default-charset bytes into a zero-filled array of exactly len bytes, truncating
   * longer text.
   */
  public static byte[] s2b(int len, String src)
  {
    byte[] dat=new byte[len];
    Arrays.fill(dat, (byte)0x00);
    
    byte[] dats=src.getBytes();
    
    int n = Math.min(dats.length, len);
    for (int i=0; i<n; i++) {
      dat[i] = dats[i]; 
    }
    return dat;
  }
  
  public static byte[] dumyb(int len)
  {
    byte[] dat=new byte[len];
    Arrays.fill(dat, (byte)0x00);
    return dat;
  }
  
  
  /**
   * path is appended straight to the external storage directory, so it needs a leading separator
   * such as "/a.cfg". An existing file is truncated, and any exception gives false.
   */
  public boolean OpenWrFile(String path)
  {
    try {
      bufWriter = new BufferedWriter( new FileWriter(Environment.getExternalStorageDirectory() + path, false) );
      if (bufWriter==null) return false; 
      return true;
      } catch (Exception e) { }
    return false;
  }

  public void CloseWrFile()
  {
    try {
      if (bufWriter!=null) { bufWriter.close(); bufWriter=null; } 
    } catch(Exception e1) { }
  }
  
  /**
   * Same path rule as OpenWrFile; bytes are decoded with the platform default charset.
   */
  public boolean OpenRdFile(String path)
  {
    try {
      inStream=new FileInputStream(Environment.getExternalStorageDirectory() + path);
      if (inStream!=null) {
          inpReader = new InputStreamReader(inStream);
          bufReader = new BufferedReader(inpReader);
          return true;
        }
      } catch (Exception e) {  }
    return false;
  }


  public void CloseRdFile()
  {
    try {
      if (inStream!=null) { inStream.close(); inStream=null; }
    } catch(Exception e1) { }
  }


  /**
   * Writes one program as a [PROGRAM] section whose five header fields load_from_pid_file checks
   * before reading ACTION_NUM rows of eight fields.
   */
  public boolean save_to_pid_file(String path_file, stIM_PROGRAM prog)
  {
    if (!OpenWrFile( path_file)) return false;
    
    try {
      bufWriter.write("[PROGRAM]\n");
      bufWriter.write("    v1.0,\n");
      bufWriter.write("    lorratix,\n");
      bufWriter.write("    imOsStyle,\n");
      // Two fields on one line; getStr returns them one per call.
      bufWriter.write("    style, fv1.0,\n");
      bufWriter.write("\n");

      bufWriter.write("    ;------------------------------------------------------\n");
      bufWriter.write("    ;     r    g    b  slope       sec min  hr   x\n");
      bufWriter.write("    ;----------------------------------------------ACTION--\n");
      // Each byte is masked to 0..255, so (byte)-56 prints as 200. The slope name plus its comma
      // is padded to 12 chars to keep the columns aligned, and the trailing "; aid" is a comment
      // the parser skips.
      for (int aid=0; aid<stIM_PROGRAM.ACTION_NUM; aid++) {
        bufWriter.write(String.format("        %3d, %3d, %3d, %-12s %2d, %2d, %2d, %2d, ; %2d\n",
                          prog.action[aid].cha & 0xff, 
                          prog.action[aid].chb & 0xff, 
                          prog.action[aid].chc & 0xff,
                          cIM.name_SLOPE(prog.action[aid].variation) + ",",
                          prog.action[aid].time.sec & 0xff, 
                          prog.action[aid].time.min & 0xff, 
                          prog.action[aid].time.hour& 0xff,
                          prog.action[aid].time.xx  & 0xff,
                          aid)); 
      }
      
      bufWriter.write("[END]\n\n");

      bufWriter.flush();
    } catch (Exception e) {
      // Any write error closes the file and reports false, leaving the partly written file in
      // place.
      CloseWrFile();
      return false;
    }

    
    CloseWrFile();
    return true;
  } 


  /**
   * Accepts a file only when it starts with [PROGRAM] and the exact header v1.0, lorratix,
   * imOsStyle, style, fv1.0. Values are cast to byte, so 200 reads back as (byte)-56.
   */
  public boolean load_from_pid_file(String path_file, stIM_PROGRAM prog)
  {
    if (!OpenRdFile( path_file)) return false;
    StrParser parser = new StrParser();
    parser.setInputListener(onStrParserInput);

    String keywd = parser.getTokenSE("[]");

    // mEof is true when no [tag] was found. Each getStr consumes one header field, in the order
    // save_to_pid_file writes them.
    if (parser.mEof || !keywd.equals("PROGRAM") || 
        !parser.getStr().equals("v1.0") ||
        !parser.getStr().equals("lorratix") ||    
        !parser.getStr().equals("imOsStyle") ||    
        !parser.getStr().equals("style") ||    
        !parser.getStr().equals("fv1.0") ) 
    {
      CloseRdFile();
      return false;
    }

    int aid;
    // Reads row by row in write order. Comment lines and the "; aid" tail of each row are skipped
    // because getStr stops a line at ';'.
    for (aid=0; aid<stIM_PROGRAM.ACTION_NUM; aid++) {
      prog.action[aid].cha = (byte)parser.getInt();
      prog.action[aid].chb = (byte)parser.getInt();
      prog.action[aid].chc = (byte)parser.getInt();
      prog.action[aid].variation = (byte)cIM.id_SLOPE(parser.getStr());
      prog.action[aid].time.sec = (byte)parser.getInt();
      prog.action[aid].time.min = (byte)parser.getInt();
      prog.action[aid].time.hour= (byte)parser.getInt();
      prog.action[aid].time.xx  = (byte)parser.getInt();
    }

    CloseRdFile();
    return true;
  }


  /**
   * Widens a byte to 0..255; for example, (byte)-1 gives 255.
   */
  public int b2u8(byte b) { return  b&0xff; } 

  /**
   * The field counts written here are fixed at 7, 4, 6 and 10 values for dummy0, info, led_program
   * and led_dummy. load_from_dev_file reads those arrays by their lengths, so a change must be
   * made on both sides or every later field shifts.
   */
  public boolean save_to_dev_file(String path_file, stIM_DEV dev)
  {
    if (!OpenWrFile( path_file)) return false;
    
    try {
      
      bufWriter.write(String.format("[DEVICE]\n"));
      bufWriter.write(String.format("    v1.0,\n"));
      bufWriter.write(String.format("    lorratix,\n"));
      bufWriter.write(String.format("    imOsStyle,\n"));
      bufWriter.write(String.format("    style, fv1.0,\n"));
      // %2d only pads to width two; the ';' comment after the comma is ignored on load.
      bufWriter.write(String.format("    %2d,                     ; addr\n", b2u8(dev.addr)));

      bufWriter.write(String.format("    %d,%d,%d,%d,%d,%d,%d,          ; dummy0[7]\n",
          b2u8(dev.dummy0[0]), b2u8(dev.dummy0[1]), b2u8(dev.dummy0[2]), b2u8(dev.dummy0[3]), 
          b2u8(dev.dummy0[4]), b2u8(dev.dummy0[5]), b2u8(dev.dummy0[6])
         ));
      
      // The name is a single field, so a ',' or ';' inside it would split or cut it on load.
      bufWriter.write(String.format("    %s,\n", agUtil.bytes_to_stringC(dev.name)));


      bufWriter.write(String.format("    %d,                      ; mode\n",  dev.run.mode));
      bufWriter.write(String.format("    %d,%d,%d,%d,                ; info[4]\n",
          b2u8(dev.run.info[0]), b2u8(dev.run.info[1]), b2u8(dev.run.info[2]), b2u8(dev.run.info[3]) 
         ));
      bufWriter.write(String.format("    %d,%d,%d,%d,%d,%d,\n",
          b2u8(dev.led_program[0]), b2u8(dev.led_program[1]), b2u8(dev.led_program[2]),
          b2u8(dev.led_program[3]), b2u8(dev.led_program[4]), b2u8(dev.led_program[5])));
      bufWriter.write(String.format("    %d,%d,%d,%d,%d,%d,%d,%d,%d,%d,\n",
          b2u8(dev.led_dummy[0]), b2u8(dev.led_dummy[1]), b2u8(dev.led_dummy[2]),
          b2u8(dev.led_dummy[3]), b2u8(dev.led_dummy[4]), b2u8(dev.led_dummy[5]),
          b2u8(dev.led_dummy[6]), b2u8(dev.led_dummy[7]), b2u8(dev.led_dummy[8]), b2u8(dev.led_dummy[9])));

      bufWriter.write(String.format("    %d,                      ; cloud_seq\n", b2u8(dev.cloud_seq)));
      bufWriter.write(String.format("    %s,               ; cloud_dir\n", cIM.name_IM_CLOUD_DIR(dev.cloud_dir)));
      bufWriter.write(String.format("    %d,                    ; lighten_freq\n", dev.lighten_freq));
      bufWriter.write(String.format("    %d,                    ; cloud_group\n", dev.cloud_group));
      // Eight reserved zero fields, read back into tempb and discarded.
      bufWriter.write(String.format("    0,0,0,0,  0,0,0,0,\n"));
      bufWriter.write(String.format("\n"));

      bufWriter.write(String.format("[PROGRAM]\n"));
      // PROGRAM_NUM blocks of ACTION_NUM rows. The loader reads them as one run of fields, so the
      // P%d comment lines, numbered from 1, only aid reading.
      for (int pid=0; pid<stIM_DEV.PROGRAM_NUM; pid++) {
        bufWriter.write(String.format("    ;------------------------------------------------------ P%d\n", pid+1));
        bufWriter.write(String.format("    ;     r    g    b  slope       sec min  hr   x\n"));
        bufWriter.write(String.format("    ;----------------------------------------------ACTION--\n"));
        for (int aid=0; aid<stIM_PROGRAM.ACTION_NUM; aid++) {
         bufWriter.write(String.format("        %3d, %3d, %3d, %-12s %2d, %2d, %2d, %2d, ; %2d\n",
             dev.program[pid].action[aid].cha&0xff, dev.program[pid].action[aid].chb&0xff, dev.program[pid].action[aid].chc&0xff,
             cIM.name_SLOPE(dev.program[pid].action[aid].variation)+",", 
             dev.program[pid].action[aid].time.sec&0xff, dev.program[pid].action[aid].time.min&0xff, dev.program[pid].action[aid].time.hour&0xff, dev.program[pid].action[aid].time.xx&0xff,
             aid));
       }}

      bufWriter.write("[END]\n\n");
      bufWriter.flush();
      
    } catch (Exception e) {
      CloseWrFile();
      return false;
    }

    
    CloseWrFile();
    
    return true;
  }

  /**
   * Copies the next file line into buf and returns its length, or 0 for a blank line, which
   * fetch_line skips. At end of file readLine returns null and line.length() throws, so the catch
   * returns -1 and StrParser sets mEof. A line longer than buf also returns -1 and ends parsing
   * early. Needs bufReader from OpenRdFile.
   */
  StrParserInputListener onStrParserInput = new  StrParserInputListener() {
    @Override
    public int OnFetchLine(char[] buf) {
      int    len;
      try {
        String line = bufReader.readLine();
        len = line.length();
        if (len > buf.length) return -1;
        for (int i=0; i<len; i++) {
          buf[i] = line.charAt(i);
        }
      } catch (Exception e) {
        return -1;
      }
      return len;
    } 
  };


  /**
   * Scans section tags until end of input. [DEVICE] fills the device fields, [PROGRAM] fills every
   * program, and any other tag such as [END] is passed over. Returns true only when a [PROGRAM]
   * section was read. A bad [DEVICE] header stops the scan with whatever has been read so far.
   */
  public boolean load_from_dev_file(String path_file, stIM_DEV dev)
  {
    if (!OpenRdFile( path_file)) return false;
    StrParser parser = new StrParser();
    parser.setInputListener(onStrParserInput);
    boolean ret=false;

    byte[] tempb = new byte[1024];
    int aid, pid, dl; 
    
    while (true) {

      String keywd = parser.getTokenSE("[]");
      // getTokenSE returns "" with mEof set once no further tag exists, which is the normal way
      // out after [END].
      if (parser.mEof) break;

      if (keywd.equals("DEVICE")) {

        if (!parser.getStr().equals("v1.0") ||
            !parser.getStr().equals("lorratix") ||    
            !parser.getStr().equals("imOsStyle") ||    
            !parser.getStr().equals("style") ||    
            !parser.getStr().equals("fv1.0") )
        {
          break; 
        }

        dev.addr = (byte)parser.getInt();
        dl = dev.dummy0.length;
        for (aid=0; aid<dl; aid++) { 
          dev.dummy0[aid]=(byte)parser.getInt();
        }
        
        String devname = parser.getStr();
        // Stored as exactly 32 bytes: longer names are truncated and shorter ones zero-padded.
        byte[] devnameb = s2b(32, devname);
        dev.name = devnameb;
        
        dev.run.mode = parser.getInt();

        dl = dev.run.info.length;
        for (aid=0; aid<dl; aid++) {
          dev.run.info[aid]=(byte)parser.getInt(); 
        } 

        dl = dev.led_program.length;
        for (aid=0; aid<dl; aid++) { 
          dev.led_program[aid]=(byte)parser.getInt(); 
        } 

        dl = dev.led_dummy.length;
        for (aid=0; aid<dl; aid++) { 
          dev.led_dummy[aid]=(byte)parser.getInt();
        } 

        dev.cloud_seq = (byte)parser.getInt();      
        dev.cloud_dir = (byte)cIM.id_IM_CLOUD_DIR(parser.getStr());
        dev.lighten_freq = parser.getInt();
        dev.cloud_group = (byte)parser.getInt();

        // Consumes the eight reserved fields so the parser stays aligned; the values are not used.
        for (aid=0; aid<8; aid++) { tempb[aid] = (byte)parser.getInt(); }
        
      }

      
      if (keywd.equals("PROGRAM")) {

        for (pid=0; pid<stIM_DEV.PROGRAM_NUM; pid++) { 
          for (aid=0; aid<stIM_PROGRAM.ACTION_NUM; aid++) {
            dev.program[pid].action[aid].cha = (byte)parser.getInt();
            dev.program[pid].action[aid].chb = (byte)parser.getInt();
            dev.program[pid].action[aid].chc = (byte)parser.getInt();
            dev.program[pid].action[aid].variation = (byte)cIM.id_SLOPE(parser.getStr());
            dev.program[pid].action[aid].time.sec = (byte)parser.getInt();
            dev.program[pid].action[aid].time.min = (byte)parser.getInt();
            dev.program[pid].action[aid].time.hour= (byte)parser.getInt();
            dev.program[pid].action[aid].time.xx  = (byte)parser.getInt();
        }}

        // Set after all rows are read. A truncated file makes getStr return null, which getInt
        // turns into 0 for the remaining numeric fields.
        ret=true;
      }
    }

    CloseRdFile();
    return ret;
  }
  
}

/*
 * Reads comma-separated fields from text lines pulled through a StrParserInputListener into a
 * 4096-char buffer. mPos and mLen mark the unread part of the current line. getTokenSE and getStr
 * scan from mPos, refill through fetch_line when the line runs out, and stop a line at ';'.
 */
package tw.com.lorratix.imosstyle.config;

public class StrParser {
  private static final String TAG = StrParser.class.getSimpleName();

  private StrParserInputListener mInput;
  public void setInputListener(StrParserInputListener input) { mInput = input; }

  private char[] mChar = new char[4096];
  private int    mPos = 0;
  private int    mLen = 0;
  public boolean mEof = false;

  /**
   * Lines of length 0 are skipped. A negative length sets mEof and returns -1.
   */
  public int fetch_line() {  
    int  ret_len;
    // skip empty lines
    while ( (ret_len = mInput.OnFetchLine(mChar)) == 0 );

    if (ret_len>0) {
      mLen = ret_len;
      mPos = 0;
      return  mLen;
    }
    mLen = 0;
    mPos = 0;
    mEof = true;
    return -1;
  }

  public  String trim(int ps, int pe)
  {
    for (int ix=ps; ix<=pe; ix++) {
      if (mChar[ix] != ' ') { ps=ix; break; }
    }      

    for (int ix=pe; ix>=ps; ix--) {
      if (mChar[ix] != ' ') { pe=ix; break; }
    }
    
    // For "[]" getTokenSE passes ps=1 and pe=0, so this gives an empty string.
    if (ps>pe) return new String("");
    return new String(mChar, ps, pe-ps+1);
  }
  
  /** tag start end **/
  public String getTokenSE(String se)
  {
    char char_s=se.charAt(0);
    char char_e=se.charAt(1);
    int eof = -1;
    int ps=0;
    int pe=0;

    // With eof at -1, fetch_line()>eof holds while lines come in; at the end of input it fails,
    // and the final return of "" ends the loop.
    while (mPos<mLen || fetch_line()>eof) {
    // Reset for each line, so a start char whose end char is not on the same line is dropped.
    int se_ac = 0;
    int ix;

      for (ix=mPos; ix<mLen; ix++) {

        if (mChar[ix]==';') { ix=mLen; break; }
          switch (se_ac) {
          case 0: {
            if (mChar[ix] == char_s) { se_ac=1; ps=ix; }
            break;
            }
          case 1: {
            if (mChar[ix] == char_e) { se_ac=2; pe=ix; }
            break;
            }
          }

        if (se_ac==2) {
          mPos=ix+1;
          return trim(ps+1, pe-1);
        }
      }

      mPos = ix;
    }

    return ("");  
  }  


  public String  getStr()
  {
    int eof = -1;
    int str_e=0;

    while (mPos<mLen || fetch_line()>eof)
    {
      int str_s=-1;
      int ix;
      // For "    v1.0," str_s becomes 4, the comma at 8 sets mPos=9, and trim(4,7) returns "v1.0".
      // Text after the last comma of a line is never returned.
      for (ix=mPos; ix<mLen; ix++) {
        switch(mChar[ix])
        {
        case ',': {
           str_e=ix;
           ix=mPos=ix+1; 
           return ( str_s==str_e || str_s==-1 )?"":trim(str_s, str_e-1);
           }
        case ';': {
           ix=mLen; 
           break; 
           }
        default: {
          if (str_s<0) {
            if ( !(mChar[ix] == ' ' || mChar[ix] < ' ' || mChar[ix] > '~') ) {  // valid str
              str_s = ix;
            } else {
              if (mChar[ix] == ',') { mPos=ix+1; return ""; }                    // empty str
            }
          }
          }
        }
      }
    
      mPos = ix;
    }
    
    return null;
  }

  public int getInt ()
  {
    String val = getStr();
    // An empty or non-numeric field makes Integer.valueOf throw NumberFormatException.
    return val==null ? 0 : Integer.valueOf(val);
  }

}

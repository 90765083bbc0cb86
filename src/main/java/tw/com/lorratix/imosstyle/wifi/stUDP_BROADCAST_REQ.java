/*
 * Keeps a table of up to 16 bracketed request strings for the UDP exchange, looked up by position
 * or by prefix match. It also parses device replies that carry a root IP.
 */
package tw.com.lorratix.imosstyle.wifi;

public class stUDP_BROADCAST_REQ {

    public  static final int ID_TIMESYNC        = 0 ;
    public  static final int ID_SSID            = 1 ;
    public  static final int ID_ROOT            = 2 ;
    public  static final int ID_NODE            = 3 ;
    public  static final int ID_LED_ALL_ON      = 4 ;
    public  static final int ID_LED_ALL_OFF     = 5 ;
    public  static final int ID_HELLO           = 6 ;
    public  static final int MAX                = 16 ;

    private int[] id = new int[MAX] ;
    private String[] str = new String[MAX] ;
    private int total = 0 ;
    /**
     * Compares the first length characters. If either string is shorter than length, it falls back
     * to full equality, so strncmp("[hello]x", "[hello]", 7) is true.
     */
    public boolean strncmp(String str_a1, String str_a2, int length)
    {
        if( str_a1.length() < length || str_a2.length() < length ) return str_a1.equals(str_a2) ;
        String str1 = str_a1.substring( 0, length ) ;
        String str2 = str_a2.substring( 0, length ) ;
        return str1.equals(str2) ;
    }
    /**
     * Entries beyond MAX are dropped without notice.
     */
    public void add(int id_in, String str_in)
    {
        if( total < MAX ) {
            id[total] = id_in ;
            str[total] = str_in ;
            total++ ;
        }
    }
    /**
     * Indexes by insertion position, not by the stored id. It gives an empty string for a position
     * not yet filled.
     */
    public String get_str_from_id( int id_in )
    {
        return (id_in >= total) ? "" : str[id_in] ;
    }
    public int get_id_from_request_str( String req_str )
    {
        int m ;
        for( m =  0 ; m < total ; m++) {
            if (strncmp( req_str, str[m], str[m].length() ) ) {
                return m;
            }
        }
        return -1 ;
    }
    public static boolean get_root_ip( String str, int[] addr )
    {
        boolean retb = false;
        int m,k ;
        int s = str.indexOf('[') ;
        int e = str.indexOf(']') ;
        // Rejects a pair with nothing between the brackets, as in "[]", or no brackets at all,
        // where both indices are -1.
        if( s+1 > e-1 ) return retb ;
        String root_str = str.substring( s+1, e ) ;
        if( root_str.equals("root") ) {
            s = str.indexOf('[',e+1) ;
            e = str.indexOf(']',e+1) ;
            if( s+1 > e-1 ) return retb ;
            String ip_str = str.substring( s+1, e ) ;

            for( m =0,k=0 ; m < 4 ; m++) {
                s = k ;
                k = ip_str.indexOf('.',s) ;
                // The last part has no dot after it, so it runs to the end of the string.
                if( k == -1 ) k = ip_str.length() ;
                if( s > k-1 ) break ;
                String sub_str = ip_str.substring(s,k) ;
                // A part that is not a number ends the parse with false at once.
                try { addr[m] = Integer.valueOf(sub_str) ; } catch (NumberFormatException x) { return false ; }
                k++ ;
            }
            if( m == 4 ) {
                retb = true ;
            }
        }
        return retb ;
    }

}

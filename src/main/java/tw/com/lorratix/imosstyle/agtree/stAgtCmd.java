/*
 * Command codes for the tree protocol, built from a base of 0x5000 in groups spaced 0x100 apart:
 * system 0x51xx, test 0x52xx, upgrade 0x53xx, data 0x54xx, style 0x55xx and tool 0x56xx. Extending
 * stImUartCmd makes the lower IMCMD_ codes reachable through this class name too. Most _RET codes
 * sit one above their request, as AGTCMD_TOOL_PING 0x5603 and AGTCMD_TOOL_PING_RET 0x5604.
 * AGTCMD_DATA_SETTING_WR_RET (0x5419) and AGTCMD_SYS_GET_INFO_RET2 (0x510c) are the exceptions.
 */
package tw.com.lorratix.imosstyle.agtree;

public class stAgtCmd extends stImUartCmd {
    /**
     * 0 and 1 equal the inherited IMCMD_SYS and IMCMD_SYS_NULL, so a switch using both sets as
     * case labels would not compile because of duplicate labels.
     */
    public static final int FW_USER_BIN1 = 0;
    public static final int FW_USER_BIN2 = 1;
    
    /**
     * Seven consecutive codes, 0x81 to 0x87, far below every AGTCMD_ group base.
     */
    public static final int FLASH_TO_STYLE             = 0x081;
    public static final int FLASH_TO_MCU_CODE          = 0x082;
    public static final int FLASH_TO_FACTORY           = 0x083;
    public static final int FLASH_TO_USER_PARAM        = 0x084;
    public static final int FLASH_TO_BIN1_CODE         = 0x085;
    public static final int FLASH_TO_BIN2_CODE         = 0x086;
    public static final int FLASH_TO_BINx_CODE         = 0x087;
    
    public static final int ROOT_ADDR32 = 0x0000001;
    
    public static final int AGTCMD_START = (0x05000); // 20480
    
    /**
     * Each member adds a small offset to its group base; for example AGTCMD_SYS_QUICK_PLAY =
     * 0x5000 + 0x100 + 10 = 0x510a.
     */
    public static final int AGTCMD_SYS  = (AGTCMD_START + 0x00100);
    
    public static final int AGTCMD_SYS_RESET = (AGTCMD_SYS + 1);  // 0x5101
    public static final int AGTCMD_SYS_GET_INFO = (AGTCMD_SYS + 2);  // 0x5102
    public static final int AGTCMD_SYS_GET_INFO_RET = (AGTCMD_SYS + 3);  // 0x5103
    public static final int AGTCMD_SYS_ECHO = (AGTCMD_SYS + 4);  // 0x5104
    /**
     * Continues after ECHO, so the next seven codes take 0x5105 through 0x510b.
     */
    public static final int AGTCMD_SYS_INSTANT_SHOW = (AGTCMD_SYS + 5);
    public static final int AGTCMD_SYS_REGISTER_LOGOUT_ADDR32 = (AGTCMD_SYS + 6);
    public static final int AGTCMD_SYS_SET_DATE_TIME = (AGTCMD_SYS + 7);
    public static final int AGTCMD_SYS_DT_SYNC = (AGTCMD_SYS + 8);
    public static final int AGTCMD_SYS_INSTANT_SHOW_DIS_ARM = (AGTCMD_SYS + 9);
    public static final int AGTCMD_SYS_QUICK_PLAY = (AGTCMD_SYS + 10);
    public static final int AGTCMD_SYS_CLOUD_LIGHTENING = (AGTCMD_SYS + 11);
    public static final int AGTCMD_SYS_GET_INFO_RET2 = (AGTCMD_SYS + 12); // 0x510c
    
    public static final int AGTCMD_TEST  = (AGTCMD_START + 0x00200);
    public static final int AGTCMD_TEST_1 = (AGTCMD_TEST + 1);
    public static final int AGTCMD_TEST_2 = (AGTCMD_TEST + 2);
    public static final int AGTCMD_TEST_3 = (AGTCMD_TEST + 3);
    public static final int AGTCMD_TEST_4 = (AGTCMD_TEST + 4);
    
    /**
     * This group is declared out of numeric order (INSTANT 0x5503, UPGRADE 0x5504, LED_PULSE
     * 0x5505), and offset 0x006 is not used. Check the whole list for clashes before adding a
     * code.
     */
    public static final int AGTCMD_STYLE  = (AGTCMD_START + 0x00500);
    public static final int AGTCMD_STYLE_SETTING_WR = (AGTCMD_STYLE + 0x001);
    public static final int AGTCMD_STYLE_SETTING_RD = (AGTCMD_STYLE + 0x002);
    public static final int AGTCMD_STYLE_LED_PULSE = (AGTCMD_STYLE + 0x005);
    public static final int AGTCMD_STYLE_UPGRADE = (AGTCMD_STYLE + 0x004);
    public static final int AGTCMD_STYLE_INSTANT= (AGTCMD_STYLE + 0x003);
    public static final int AGTCMD_STYLE_BEEP= (AGTCMD_STYLE + 0x007);
    public static final int AGTCMD_STYLE_IR = (AGTCMD_STYLE + 0x008);
    public static final int AGTCMD_STYLE_REBOOT_TO_LDROM = (AGTCMD_STYLE + 0x009);
    public static final int AGTCMD_STYLE_REBOOT_TO_APROM = (AGTCMD_STYLE + 0x00a);
    public static final int AGTCMD_STYLE_SET_DATE_TIME = (AGTCMD_STYLE + 0x00b);
    public static final int AGTCMD_STYLE_GET_DATE_TIME = (AGTCMD_STYLE + 0x00c);
    public static final int AGTCMD_STYLE_GET_DATE_TIME_RET = (AGTCMD_STYLE + 0x00d);
    
    /**
     * Declared before the upgrade group although its base, 0x5400, is higher. GET_VERSION and its
     * _RET take 0x541e and 0x541f, just past the last transfer code.
     */
    public static final int AGTCMD_DATA  = (AGTCMD_START + 0x00400);
    public static final int AGTCMD_DATA_GET_VERSION       = (AGTCMD_DATA + 0x001e);
    public static final int AGTCMD_DATA_GET_VERSION_RET   = (AGTCMD_DATA + 0x001f);
    

    /**
     * Transfer codes fill 0x5401 to 0x541d with no gaps; AGTCMD_DATA_RD (0x5406) is declared after
     * RD_END (0x5407).
     */
    public static final int AGTCMD_DATA_WR_START = (AGTCMD_DATA + 0x001);
    public static final int AGTCMD_DATA_WR = (AGTCMD_DATA + 0x002);
    public static final int AGTCMD_DATA_WR_END = (AGTCMD_DATA + 0x003);
    public static final int AGTCMD_DATA_WR_END_RET = (AGTCMD_DATA + 0x004);
    public static final int AGTCMD_DATA_RD_START = (AGTCMD_DATA + 0x005);
    public static final int AGTCMD_DATA_RD_END = (AGTCMD_DATA + 0x007);
    public static final int AGTCMD_DATA_RD_END_RET = (AGTCMD_DATA + 0x008);
    public static final int AGTCMD_DATA_RD = (AGTCMD_DATA + 0x006);
    public static final int AGTCMD_DATA_ACK = (AGTCMD_DATA + 0x009);
    public static final int AGTCMD_DATA_NACK = (AGTCMD_DATA + 0x00a);
    public static final int AGTCMD_DATA_SETTING_WR = (AGTCMD_DATA + 0x00b);
    public static final int AGTCMD_DATA_SETTING_RD = (AGTCMD_DATA + 0x00c);
    public static final int AGTCMD_DATA_SETTING_RD_RET = (AGTCMD_DATA + 0x00d);
    public static final int AGTCMD_DATA_NAME_RD = (AGTCMD_DATA + 0x00e);
    public static final int AGTCMD_DATA_NAME_RD_RET = (AGTCMD_DATA + 0x00f);
    public static final int AGTCMD_DATA_ALIAS_WR = (AGTCMD_DATA + 0x010);
    public static final int AGTCMD_DATA_ALIAS_RD = (AGTCMD_DATA + 0x011);
    public static final int AGTCMD_DATA_ALIAS_RD_RET = (AGTCMD_DATA + 0x012);
    public static final int AGTCMD_DATA_TREE_INFO_RD = (AGTCMD_DATA + 0x013);
    public static final int AGTCMD_DATA_TREE_INFO_RD_RET = (AGTCMD_DATA + 0x014);
    public static final int AGTCMD_DATA_TREE_REPORT = (AGTCMD_DATA + 0x015);
    public static final int AGTCMD_DATA_TREE_REPORT_RET = (AGTCMD_DATA + 0x016);
    public static final int AGTCMD_DATA_LOG_OUT = (AGTCMD_DATA + 0x017);
    public static final int AGTCMD_DATA_DT_SYNC = (AGTCMD_DATA + 0x018);
    public static final int AGTCMD_DATA_SETTING_WR_RET = (AGTCMD_DATA + 0x019);
    public static final int AGTCMD_DATA_SETTING_WR_START = (AGTCMD_DATA + 0x01a);
    public static final int AGTCMD_DATA_SETTING_WR_END = (AGTCMD_DATA + 0x01b);
    public static final int AGTCMD_DATA_SETTING_WR_END_RET = (AGTCMD_DATA + 0x01c);
    public static final int AGTCMD_DATA_SETTING_WR_NACK = (AGTCMD_DATA + 0x01d);
    
    /**
     * The upgrade group has two codes, 0x5301 and 0x5302.
     */
    public static final int AGTCMD_UPG = (AGTCMD_START + 0x00300);  
    public static final int AGTCMD_UPG_HTTP = (AGTCMD_UPG + 0x01);
    public static final int AGTCMD_UPG_GET_BIN_NUM = (AGTCMD_UPG + 0x02);
    
    /**
     * Tool codes 0x5601 to 0x5604 form two request and _RET pairs, the highest AGTCMD_ values.
     */
    public static final int AGTCMD_TOOL  = (AGTCMD_START + 0x00600);
    public static final int AGTCMD_TOOL_WHOIS = AGTCMD_TOOL + 0x01;
    public static final int AGTCMD_TOOL_WHOIS_RET = AGTCMD_TOOL + 0x02;
    public static final int AGTCMD_TOOL_PING = AGTCMD_TOOL + 0x03;
    public static final int AGTCMD_TOOL_PING_RET = AGTCMD_TOOL + 0x04;
    
}

/*
 * Base command codes grouped by multiples of 0x100, each command adding a small offset, so a
 * code's high byte matches its group: system 0x00xx, upgrade 0x01xx, style 0x02xx, link 0x03xx,
 * report 0x04xx, test 0x05xx, start 0x06xx, notify 0x07xx and AGT 0x08xx. stAgtCmd extends this
 * class and adds codes from 0x5000 up.
 */
package tw.com.lorratix.imosstyle.agtree;

public class stImUartCmd {
    /**
     * 0xff00 lies above every group defined here, so it matches no command code in this class.
     */
    public static final int IMCMD_UNKOWN = 0xff00;
    
    public static final int IMCMD_START = (0x00600); // 1536
    
    /**
     * The start group has this one member, 0x601, and lies between test (0x500) and notify (0x700)
     * in value although it is declared first.
     */
    public static final int IMCMD_START_RUN = (IMCMD_START + 0x001); // 0x601

    /**
     * With a base of zero, system codes are just 0x001 to 0x008, and IMCMD_SYS itself equals 0.
     */
    public static final int IMCMD_SYS = 0x0000;
    public static final int IMCMD_SYS_NULL = (IMCMD_SYS + 0x001); // 0x01
    public static final int IMCMD_SYS_ACK = (IMCMD_SYS + 0x002);
    public static final int IMCMD_SYS_NACK = (IMCMD_SYS + 0x003);
    public static final int IMCMD_SYS_RESET = (IMCMD_SYS + 0x004);
    public static final int IMCMD_SYS_UPG_FROM_HTTP = (IMCMD_SYS + 0x005);
    public static final int IMCMD_SYS_JUMP_TO_ROOT = (IMCMD_SYS + 0x006);
    public static final int IMCMD_SYS_TREE_REPORT = (IMCMD_SYS + 0x007);
    public static final int IMCMD_SYS_LOG_OUT = (IMCMD_SYS + 0x008);
    // 0x0008

    public static final int IMCMD_LINK = (0x00300); // 768
    /**
     * Link codes run 0x301 to 0x306 without gaps.
     */
    public static final int IMCMD_LINK_ROOT = (IMCMD_LINK + 0x001);
    public static final int IMCMD_LINK_NODE = (IMCMD_LINK + 0x002);
    public static final int IMCMD_LINK_LEAF = (IMCMD_LINK + 0x003);
    public static final int IMCMD_LINK_LEAF_LOCK_TO_NODE = (IMCMD_LINK + 0x004);

    public static final int IMCMD_LINK_NODE_GET_COMFIRM_FROM_LEAF = (IMCMD_LINK + 0x005);
    public static final int IMCMD_LINK_NODE_ROOT_COMFIRM = (IMCMD_LINK + 0x006);
    
    public static final int IMCMD_STYLE = (0x00200); // 512
    /**
     * Style codes are declared out of numeric order: GET_NACK is 0x209 yet sits between PROGRAM
     * (0x204) and ACTION (0x205). The list fills every value from 0x201 to 0x213.
     */
    public static final int IMCMD_STYLE_GET = (IMCMD_STYLE + 0x001);
    public static final int IMCMD_STYLE_GET_RET = (IMCMD_STYLE + 0x002);
    public static final int IMCMD_STYLE_MODE_RUN = (IMCMD_STYLE + 0x003);
    public static final int IMCMD_STYLE_PROGRAM = (IMCMD_STYLE + 0x004);
    public static final int IMCMD_STYLE_GET_NACK = (IMCMD_STYLE + 0x009);
    public static final int IMCMD_STYLE_ACTION = (IMCMD_STYLE + 0x005);
     // User define action
    public static final int IMCMD_STYLE_CLOUD_LIGHTENING = (IMCMD_STYLE + 0x006);
    public static final int IMCMD_STYLE_BEEP = (IMCMD_STYLE + 0x007);
    public static final int IMCMD_STYLE_IR = (IMCMD_STYLE + 0x008);
    public static final int IMCMD_STYLE_SET_DATE_TIME = (IMCMD_STYLE + 0x00a);
    public static final int IMCMD_STYLE_GET_DATE_TIME = (IMCMD_STYLE + 0x00b);
    public static final int IMCMD_STYLE_GET_DATE_TIME_RET = (IMCMD_STYLE + 0x00c);
    public static final int IMCMD_STYLE_GET_NODE_INFO = (IMCMD_STYLE + 0x00d);
    public static final int IMCMD_STYLE_GET_STA_STATE = (IMCMD_STYLE + 0x00e);
    public static final int IMCMD_STYLE_INSTANT_SHOW = (IMCMD_STYLE + 0x00f);
    public static final int IMCMD_STYLE_INSTANT_SHOW_DIS_ARM = (IMCMD_STYLE + 0x010);
    public static final int IMCMD_STYLE_QUICK_PLAY = (IMCMD_STYLE + 0x011);
    public static final int IMCMD_STYLE_GET_VERSION = (IMCMD_STYLE + 0x012);
    public static final int IMCMD_STYLE_GET_VERSION_RET = (IMCMD_STYLE + 0x013);
    
    public static final int IMCMD_REPORT = (0x00400); // 1024
    public static final int IMCMD_REPORT_GET_NODE = (IMCMD_REPORT + 0x001);

    public static final int IMCMD_TEST = (0x00500); // 1280
    public static final int IMCMD_TEST_1 = (IMCMD_TEST + 0x001);
    public static final int IMCMD_TEST_2 = (IMCMD_TEST + 0x002);
    public static final int IMCMD_TEST_3 = (IMCMD_TEST + 0x003);
    public static final int IMCMD_TEST_4 = (IMCMD_TEST + 0x004);
    public static final int IMCMD_TEST_DATA = (IMCMD_TEST + 0x005);

    /**
     * Notify group codes run 0x701 to 0x705.
     */
    public static final int IMCMD_NOFITY = (0x00700); // 1792
    public static final int IMCMD_NOFITY_SMARTCFG = (IMCMD_NOFITY + 0x001);
    public static final int IMCMD_NOFITY_IMLINK = (IMCMD_NOFITY + 0x002);
    public static final int IMCMD_NOFITY_TCPCLIENT = (IMCMD_NOFITY + 0x003);
    public static final int IMCMD_NOFITY_AGTREE = (IMCMD_NOFITY + 0x004);
    public static final int IMCMD_NOFITY_HEX = (IMCMD_NOFITY + 0x005);
    

    /**
     * Upgrade codes run 0x101 to 0x108, ending with ACK at 0x107 and NACK at 0x108.
     */
    public static final int IMCMD_UPG = (0x00100); // 256
    public static final int IMCMD_UPG_REQUEST = (IMCMD_UPG + 0x001);
    public static final int IMCMD_UPG_STATUS = (IMCMD_UPG + 0x002); // 0x102
    public static final int IMCMD_UPG_START = (IMCMD_UPG + 0x003); // 0x103
    public static final int IMCMD_UPG_SET_ERASE_PAGES = (IMCMD_UPG + 0x004); // 0x104
    public static final int IMCMD_UPG_CODE_WR = (IMCMD_UPG + 0x005);
    public static final int IMCMD_UPG_CODE_RD = (IMCMD_UPG + 0x006); // 0x106
    public static final int IMCMD_UPG_ACK = (IMCMD_UPG + 0x007);
    public static final int IMCMD_UPG_NACK = (IMCMD_UPG + 0x008);

    /**
     * Only offsets 0x003 and 0x004 are defined, giving 0x803 and 0x804.
     */
    public static final int IMCMD_AGT = (0x00800); // 2048
    public static final int IMCMD_AGT_LIST_CHILD = (IMCMD_AGT + 0x003);
    public static final int IMCMD_AGT_SEND_RAW_TO_ALL_CHILD = (IMCMD_AGT + 0x004);
}

/*
 * Holds the app's device and program state in static fields, and moves it between those fields and
 * files in the lorratix folder on external storage. The constructor must run first: it fills all
 * 64 device slots, seeds slot 0 from stIM_default.devC1, builds mProgram from slot 0's programs,
 * and sets mContext and mCfg, which every file method uses. LoadSetting reads default.dev, and if
 * that fails it writes the bundled defaults and retries once. The load and save methods open an
 * AgFileSel dialog and, once a file is picked, read or write through mCfg and report to a
 * listener. The time checks and sort keep a program's actions in ascending time order.
 */
package tw.com.lorratix.imosstyle;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import tw.com.lorratix.imosstyle.agtata.AgFileSel;
import tw.com.lorratix.imosstyle.agtree.stADDR_ALIAS;
import tw.com.lorratix.imosstyle.agtree.stAGTCMD_SYS_INSTANT_SHOW__param;
import tw.com.lorratix.imosstyle.agtree.stAgtCmd;
import tw.com.lorratix.imosstyle.config.cImCfgFile;
import tw.com.lorratix.imosstyle.style.stIM_DEV;
import tw.com.lorratix.imosstyle.style.stIM_PROGRAM;
import tw.com.lorratix.imosstyle.style.stIM_default;
import tw.com.lorratix.imosstyle.wifi.cWifi;

// ImOSS DATA style + OTHER
// this class also manage devs / cfgs

public class ImStyle {

    /**
     * Folder name under external storage, also used to build the relative paths handed to mCfg.
     */
    public static final String   STYLE_DIR = "lorratix";
    /**
     * Set by the constructor; the raw-resource reads and the Toasts in LoadSetting depend on it
     * being non-null.
     */
    public static       Context  mContext = null;
    private static final String TAG = ImStyle.class.getSimpleName();

    private static stIM_default mImDefault ;
    /**
     * Fixed at 64 slots; the constructor puts an object in every slot, so later code calls
     * copy_from on them instead of replacing them.
     */
    public static stIM_DEV []       mDev = new stIM_DEV[64];
    /**
     * Working programs indexed by mProgSel; the pid load and save dialogs bind to the entry at
     * mProgSel.
     */
    public static stIM_PROGRAM []   mProgram = new stIM_PROGRAM[stIM_DEV.PROGRAM_NUM] ;

    public static int               InstantDevSel = -1;

    public static cImCfgFile mCfg;

    public static int      mDevTotal ;
    /**
     * Index into mDev, reset to 0 by the constructor.
     */
    public static int      mCurDev ;
    public static String   deviceName;
    public static String   deviceAddress;

    /**
     * Number of valid entries at the front of mDeviceNodes; instant_show_disable_arm sends nothing
     * while it is 0.
     */
    public static int               mDeviceNodesCnt ;

    public static int      mCloudNumStart = 0 ;
    public static byte[] mAdjust_time = { 0, 0, 0 };
    public static byte     mAdjust_slope = 0 ;
    /**
     * One slope per action of the program at mProgSel; sort_PROGRAM_time reorders it together with
     * that program's actions.
     */
    public static byte[] mAdjust_slopes = new byte[stIM_PROGRAM.ACTION_NUM] ;
    public static int      mProgSel = 0;

    /**
     * Every entry is allocated by the constructor, and add_dev_from_wifi copies into these
     * objects.
     */
    public static stADDR_ALIAS[] mDeviceNodes = new stADDR_ALIAS[64] ;


    public static stAGTCMD_SYS_INSTANT_SHOW__param mChValue;



    // remembered page state
    public static   int mMemo_PageInstantled_sel ;
    public static   int mMemo_PageInstant_cha ;
    public static   int mMemo_PageInstant_chb ;
    public static   int mMemo_PageInstant_chc ;
    public static   int mMemo_PageInstant_instant_show_type ;
    public static   int mMemo_PageLight_sub_page ;
    public static   int mMemo_PageProgram_sub_page ;
    public static   int mMemo_PageProgram_cha ;
    public static   int mMemo_PageProgram_chb ;
    public static   int mMemo_PageProgram_chc ;



    /**
     * Although this is an instance constructor, it resets all of the static state, so building a
     * second ImStyle discards every loaded device and program.
     */
    public ImStyle(Context context) {

        for(int i = 0 ; i < 64 ; i++) {
            mDev[i] = new stIM_DEV() ;
        }
        // Slot 0 is filled before mProgram is built, because the program loop reads
        // mDev[0].program.
        mDev[0].copy_from(stIM_default.devC1) ;
        mDev[0].mNameStr = "--------" ;

        for(int i = 0 ; i < stIM_DEV.PROGRAM_NUM ; i++) {
            mProgram[i] = new stIM_PROGRAM(mDev[0].program[i]) ;
        }

        mContext = context ;

        mCfg = new cImCfgFile() ;
        mDevTotal = 1;
        mCurDev = 0;

        // Each entry is allocated here once, so add_dev_from_wifi can copy_from into it.
        for(int i = 0 ; i < mDeviceNodes.length ; i++)
            mDeviceNodes[i] = new stADDR_ALIAS() ;
        mDeviceNodesCnt = 0;

        mChValue = new stAGTCMD_SYS_INSTANT_SHOW__param();
        mMemo_PageInstantled_sel = 0 ;
        mMemo_PageInstant_cha = 0 ;
        mMemo_PageInstant_chb = 0 ;
        mMemo_PageInstant_chc = 0 ;
        mMemo_PageInstant_instant_show_type = 0 ;
        mMemo_PageLight_sub_page = 0 ;
        mMemo_PageProgram_sub_page = 0 ;
        mMemo_PageProgram_cha = 0 ;
        mMemo_PageProgram_chb = 0 ;
        mMemo_PageProgram_chc = 0 ;

    }

    /**
     * Overwrites all 64 device slots from devC1; mProgram and the counters are left as they are.
     */
    public static  void load_default() {
        mImDefault = new stIM_default() ;
        for(int i = 0 ; i < 64 ; i++) {
            mDev[i].copy_from(stIM_default.devC1) ;
        }
    }

    public static String get_style_dir() {
        String target_fileDirPath = Environment.getExternalStorageDirectory() + "/" + STYLE_DIR;
        return target_fileDirPath ;
    }

    /**
     * DEV_PATH_FILE and PID_PATH_FILE are relative paths that start with a slash, for example
     * "/lorratix/default.dev", the same form the dialogs build for mCfg.
     */
    final static public String DEV_FILE = "default.dev";
    final static  public String PID_FILE = "default.pid";
    final static  public String DEV_PATH_FILE = "/" + STYLE_DIR + "/" + DEV_FILE ;
    final static  public String PID_PATH_FILE = "/" + STYLE_DIR + "/" + PID_FILE;

    /**
     * Copies the bundled dev_default resource to <external storage>/lorratix/default.dev,
     * creating the directory if needed. Returns false when the directory or the file cannot be
     * written. Needs mContext, so the constructor must have run first.
     */
    static public boolean CreateDefaultDevFile() {
        String target_fileDirPath = Environment.getExternalStorageDirectory() + "/" + STYLE_DIR;
        String target_filePath = target_fileDirPath + "/" + DEV_FILE;

        File target_dir = new File(target_fileDirPath);
        InputStream sourceInStream = null;
        FileOutputStream fos = null;
        File targetFile = null;
        // Copies in 8 KiB chunks; read returns -1 at end of stream, which ends the loop.
        byte buffer[] = new byte[8192];
        int count = 0;

        // When the folder is missing and cannot be created, this returns false before the resource
        // is opened.
        if (!target_dir.exists()) {
            if (!target_dir.mkdirs())
                return false;
        }

        targetFile = new File(target_filePath);
        sourceInStream = mContext.getResources().openRawResource(R.raw.dev_default);

        try {
            fos = new FileOutputStream(targetFile);

            while ((count = sourceInStream.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            sourceInStream.close();

        } catch (Exception e) {
            try {
                sourceInStream.close();
                if (fos != null) fos.close();
            } catch (Exception e2) { }
            return false;
        }

        return true;
    }

    /**
     * Same steps as CreateDefaultDevFile, but copies the bundled pid_default resource to <external
     * storage>/lorratix/default.pid.
     */
    static public boolean CreateDefaultPidFile () {
        String target_fileDirPath = Environment.getExternalStorageDirectory() + "/" + STYLE_DIR;
        String target_filePath = target_fileDirPath + "/" + PID_FILE ;

        File target_dir = new File(target_fileDirPath);
        InputStream sourceInStream = null;
        FileOutputStream fos = null;
        File targetFile = null;
        byte buffer[] = new byte[8192];
        int count = 0;

        if (!target_dir.exists()) {
            if (!target_dir.mkdirs())
                return false;
        }

        targetFile = new File(target_filePath);
        sourceInStream = mContext.getResources().openRawResource(R.raw.pid_default);

        try {
            fos = new FileOutputStream(targetFile);

            while ((count = sourceInStream.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            sourceInStream.close();

        } catch (Exception e) {
            try {
                sourceInStream.close();
                if (fos != null) fos.close();
            } catch (Exception e2) { }
            return false;
        }

        return true;
    }

    public static boolean SaveDev(int dev_cnt) {
        return true ;
    }

     /**
      * Returns 1 once default.dev loads into mDev[0], otherwise -1. Trace: on pass 1 the load
      * fails, both default files are written, then step++ < 1 compares 0 < 1 and a second pass
      * runs. If the load succeeds there, the result is 1. If it fails again, the files are
      * rewritten and 1 < 1 ends the loop with -1. A failed file write shows a Toast and stops at
      * once.
      */
     public static int LoadSetting() {
         int ans_stage = -1 ;
         int step = 0 ;
         do {
             if(mCfg.load_from_dev_file(DEV_PATH_FILE, mDev[0])) { ans_stage = 1 ; break ;}
             if(CreateDefaultDevFile() == false) {
                 Toast.makeText(mContext, "default dev file failure !", Toast.LENGTH_SHORT).show();
                 break ;
             }
             if(CreateDefaultPidFile() == false) {
                 Toast.makeText(mContext, "default pid file failure !", Toast.LENGTH_SHORT).show();
                 break ;
             }
         } while(step++ < 1) ;
         return ans_stage ;
    }


    /**
     * The name depends only on pid; for example pid 0 gives "P1.pid".
     */
    public static String get_default_pid_full_file_name(int did , int pid) {
        String str = "P" + (pid + 1)  + ".pid" ;
        return str ;
    }
    public static String get_default_pid_file_name(int did , int pid) {
        String str = "P" + (pid + 1) ;
        return str ;
    }
    /**
     * Uses the slot's name, so slot 0 right after the constructor gives "--------.dev".
     */
    public static String get_default_dev_full_file_name(int did) {
        String str = mDev[did].mNameStr + ".dev" ;
        return str ;
    }
    public static String get_default_dev_file_name(int did) {
        String str = mDev[did].mNameStr  ;
        return str ;
    }

    /**
     * Target of the dialog that is open right now. Each open call overwrites these, so a second
     * dialog opened before the first completes redirects the first dialog's result.
     */
    private static stIM_DEV dev_file_temp ;
    private static stIM_PROGRAM program_file_temp ;
    public interface load_dev_File_listener {
        public void load_finish(boolean success) ;
    }
    public interface save_dev_File_listener {
        public void save_finish(boolean success) ;
    }
    public interface load_pid_File_listener {
        public void load_finish(boolean success) ;
    }
    public interface save_pid_File_listener {
        public void save_finish(boolean success) ;
    }

    /**
     * The callbacks read these fields when a file is picked, not the Listener argument they were
     * given, so the most recently registered listener receives the result. A null listener means
     * the file is never read or written.
     */
    private static load_dev_File_listener _file_load_dev_File_listener ;
    private static save_dev_File_listener _file_save_dev_File_listener ;
    private static load_pid_File_listener _file_load_pid_File_listener ;
    private static save_pid_File_listener _file_save_pid_File_listener ;


    /**
     * Returns true as soon as the dialog is shown; the real outcome arrives later through
     * load_finish. The suggested name includes the .dev extension.
     */
    static public boolean load_dev_File(int did , Activity activity , load_dev_File_listener Listener) {
        File dir_path = new File(get_style_dir());
        AgFileSel fc = new AgFileSel(activity, dir_path, "dev",
                "Device Load" , get_default_dev_full_file_name(did) , false);
        _file_load_dev_File_listener = Listener ;
        dev_file_temp = mDev[did] ;
        fc.setFileListener(new AgFileSel.FileSelectedListener() {
            @Override
            public void fileSelected(String fstr) {
                if (_file_load_dev_File_listener != null) {
                    String path_file ;
                    // Removes everything from the last dot on and then appends .dev. For example,
                    // "Tank.dev" becomes "/lorratix/Tank.dev", "a.b.dev" becomes
                    // "/lorratix/a.b.dev", "x.txt" becomes "/lorratix/x.dev", and a name with no
                    // dot is kept whole.
                    int dot = fstr.lastIndexOf(".") ;
                    dot = (dot < 0 ? fstr.length() : dot );
                    fstr = fstr.substring(0 , dot) ;
                    path_file = "/" + STYLE_DIR + "/" + fstr + ".dev" ;
                    // Loads into the device slot captured when the dialog opened, not into
                    // whatever slot mCurDev points to now.
                    boolean success = mCfg.load_from_dev_file(path_file, dev_file_temp);
                    _file_load_dev_File_listener.load_finish(success);
                }
            }});
        fc.showDialog();
        return true ;
    }

    /**
     * Same flow as load_dev_File, but writes dev_file_temp through save_to_dev_file. The suggested
     * name is the device name without an extension.
     */
    static public boolean save_dev_File(int did , Activity activity , save_dev_File_listener Listener) {
        File dir_path = new File(get_style_dir());
        AgFileSel fc = new AgFileSel(activity, dir_path, "dev",
                "Device Save" , get_default_dev_file_name(did) , true);
        _file_save_dev_File_listener = Listener ;
        dev_file_temp = mDev[did] ;
        fc.setFileListener(new AgFileSel.FileSelectedListener() {
            @Override
            public void fileSelected(String fstr) {
                if (_file_save_dev_File_listener != null) {
                    String path_file ;
                    int dot = fstr.lastIndexOf(".") ;
                    dot = (dot < 0 ? fstr.length() : dot );
                    fstr = fstr.substring(0 , dot) ;
                    path_file = "/" + STYLE_DIR + "/" + fstr + ".dev" ;
                    boolean success = mCfg.save_to_dev_file(path_file , dev_file_temp) ;
                    _file_save_dev_File_listener.save_finish(success);
                }
            }});
        fc.showDialog();
        return true ;
    }

    /**
     * The suggested file name comes from pid, but the data goes into mProgram[mProgSel] as it
     * stood when the dialog opened.
     */
    static public boolean load_pid_File(int did , int pid , Activity activity , load_pid_File_listener Listener) {
        File dir_path = new File(get_style_dir());
        AgFileSel fc = new AgFileSel(activity, dir_path, "pid",
                "Program Load" , get_default_pid_full_file_name(did,pid) , false);
        _file_load_pid_File_listener = Listener ;
        program_file_temp = mProgram[mProgSel] ;
        fc.setFileListener(new AgFileSel.FileSelectedListener() {
            @Override
            public void fileSelected(String fstr) {
                if (_file_load_pid_File_listener != null) {
                    String path_file ;
                    int dot = fstr.lastIndexOf(".") ;
                    dot = (dot < 0 ? fstr.length() : dot );
                    fstr = fstr.substring(0 , dot) ;
                    // Same extension stripping as for devices; any picked name ends up with .pid.
                    path_file = "/" + STYLE_DIR + "/" + fstr + ".pid" ;
                    boolean success = mCfg.load_from_pid_file(path_file, program_file_temp);
                    _file_load_pid_File_listener.load_finish(success);
                }
            }});
        fc.showDialog();
        return true ;
    }

    /**
     * Writes mProgram[mProgSel] as it stood when the dialog opened; the suggested name is
     * "P<pid+1>" without an extension.
     */
    static public boolean save_pid_File(int did , int pid , Activity activity , save_pid_File_listener Listener) {
        File dir_path = new File(get_style_dir());
        AgFileSel fc = new AgFileSel(activity, dir_path, "pid",
                "Program Save" , get_default_pid_file_name(did, pid) , true);
        _file_save_pid_File_listener = Listener ;
        program_file_temp = mProgram[mProgSel] ;
        fc.setFileListener(new AgFileSel.FileSelectedListener() {
            @Override
            public void fileSelected(String fstr) {
                if (_file_save_pid_File_listener != null) {
                    String path_file ;
                    int dot = fstr.lastIndexOf(".") ;
                    dot = (dot < 0 ? fstr.length() : dot );
                    fstr  = fstr.substring(0 , dot) ;
                    path_file = "/" + STYLE_DIR + "/" + fstr + ".pid" ;
                    boolean success = mCfg.save_to_pid_file(path_file, program_file_temp);
                    _file_save_pid_File_listener.save_finish(success);
                }
            }});
        fc.showDialog();
        return true ;
    }


    /**
     * cnt must not exceed 64 or nodes.length. Entries past cnt keep their old contents but fall
     * outside mDeviceNodesCnt.
     */
    public static void add_dev_from_wifi(stADDR_ALIAS[] nodes , int cnt) {
        for(int i  = 0 ; i < cnt ; i++) {
            mDeviceNodes[i].copy_from(nodes[i]) ;
        }
        mDeviceNodesCnt = cnt;
    }


    /**
     * Sets the request flag on the TCP client and returns true when it was clear. When the flag is
     * already set, it is left alone and false is returned.
     */
    public static boolean update_Setting()
    {
        boolean ret = true;

        if (cWifi.mTcpClient.run_wr_setting == false) {
            cWifi.mTcpClient.run_wr_setting = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Sends the disable command to ROOT_ADDR32 with no payload, and only once at least one node
     * has been recorded.
     */
    public static void instant_show_disable_arm() {
        if(mDeviceNodesCnt > 0) {
            int Sel = stAgtCmd.ROOT_ADDR32 ;
            // disable instant show arm
            cWifi.send(Sel, (byte) 0,
                    0 ,
                    stAgtCmd.AGTCMD_SYS_INSTANT_SHOW_DIS_ARM,
                    null,
                    0);
        }
    }


    /**
     * Returns false when any two actions of program pid share the same hour, minute and second;
     * the && ans conditions stop both loops at the first match.
     */
    public static boolean check_PROGRAM_time(int pid ) {
        boolean ans = true ;
        for(int i = 0 ; i < stIM_PROGRAM.ACTION_NUM - 1 && ans ; i++){
            for(int j = i + 1;  j < stIM_PROGRAM.ACTION_NUM  && ans ; j++) {
                if(mProgram[pid].action[i].time.hour == mProgram[pid].action[j].time.hour &&
                        mProgram[pid].action[i].time.min  == mProgram[pid].action[j].time.min &&
                        mProgram[pid].action[i].time.sec  == mProgram[pid].action[j].time.sec) {
                    ans = false ;
                }
            }
        }
        return  (ans) ;
    }
    public static boolean check_current_sel_PROGRAM_time() {
        return(check_PROGRAM_time(mProgSel));
    }
    /**
     * Checks the programs in index order and stops at the first one that has a clash.
     */
    public static boolean check_all_PROGRAM_time() {
        boolean ans = true ;
        for(int i = 0 ; i < stIM_DEV.PROGRAM_NUM && ans  ; i++) {
            ans = check_PROGRAM_time(i) ;
        }
        return ans ;
    }

    /**
     * Sorts program pid's actions by time of day and returns the new index of the action that was
     * at ball_sel. It returns -1, changing nothing, when two actions have equal times.
     */
    public static int sort_PROGRAM_time(int pid , int ball_sel) {
        int ans = -1 ;
        do {
            if (check_PROGRAM_time(pid) == false) {
                break ;
            }
            int sec[] = new int[stIM_PROGRAM.ACTION_NUM];
            int seq[] = new int[stIM_PROGRAM.ACTION_NUM];
            int now[] = new int[stIM_PROGRAM.ACTION_NUM];
            for (int i = 0; i < stIM_PROGRAM.ACTION_NUM; i++) {
                seq[i] = i;
                // Seconds since midnight; for example, 1:30:05 gives 3600 + 1800 + 5 = 5405.
                sec[i] = mProgram[pid].action[i].time.hour * 3600 + mProgram[pid].action[i].time.min * 60 + mProgram[pid].action[i].time.sec;
            }
            // A second duplicate check on the totals catches times that differ field by field but
            // add up to the same value, such as 0:60:00 and 1:00:00, both 3600.
            boolean dup = false ;
            for(int i = 0 ; i < stIM_PROGRAM.ACTION_NUM - 1  ; i++){
                for(int j = i + 1;  j < stIM_PROGRAM.ACTION_NUM  ; j++) {
                    if(sec[i] == sec[j]) {
                        dup = true  ;
                    }
                }
            }
            if(dup) {
                break ;
            }

            // Selection sort: each pass takes the smallest time not yet used (seq = -1 marks used
            // ones), so now[j] is the old index that belongs at position j. For example, times
            // [300, 100, 200] give now = [1, 2, 0]. min starts at 25 hours, above any time of day.
            for (int j = 0; j < stIM_PROGRAM.ACTION_NUM; j++) {
                int ball = j;
                int min = 25 * 3600;
                for (int i = 0; i < stIM_PROGRAM.ACTION_NUM; i++) {
                    if (seq[i] == -1) continue;
                    if (sec[i] < min) {
                        ball = i;
                        min = sec[i];
                    }
                }
                now[j] = ball;
                seq[ball] = -1;
            }
            // When the order is already ascending, nothing is rewritten and ball_sel is returned
            // unchanged.
            boolean changed = false ;
            for (int j = 0; j < stIM_PROGRAM.ACTION_NUM; j++) {
                if (j != now[j]) changed = true ;
            }
            if(changed)
            {
                // Saves the slopes before the loop, because the loop overwrites mAdjust_slopes in
                // place.
                byte slope[] = new byte[stIM_PROGRAM.ACTION_NUM];
                for (int j = 0; j < stIM_PROGRAM.ACTION_NUM; j++) {
                    slope[j] = mAdjust_slopes[j];
                }
                int jump_to = -1;
                // Copies are taken from program, which is built before the loop, rather than from
                // mProgram[pid], whose actions the loop overwrites.
                stIM_PROGRAM program = new stIM_PROGRAM(mProgram[pid]);
                for (int j = 0; j < stIM_PROGRAM.ACTION_NUM; j++) {
                    mProgram[pid].action[j].copy_from(program.action[now[j]]);
                    // mAdjust_slopes caches the selected program's slopes, so it moves only with
                    // that program's actions.
                    if (pid == mProgSel) mAdjust_slopes[j] = slope[now[j]];

                    // Follows the selected action to its new place; with now = [1, 2, 0] and
                    // ball_sel 0, it lands at j = 2. A ball_sel that matches no index gives -1.
                    if (now[j] == ball_sel) {
                        jump_to = j;
                    }
                }
                ball_sel = jump_to;
            }
            ans = ball_sel ;
        } while(false) ;
        return ans ;
    }


    public static int sort_current_PROGRAM_time(int ball_sel) {
        return (sort_PROGRAM_time(mProgSel, ball_sel)) ;
    }
    /**
     * Passes the same ball_sel to every program and returns -1 at the first program that fails.
     * Otherwise it returns 0, not a position.
     */
    public static int sort_all_PROGRAM_time(int ball_sel) {
        int ans = -1 ;
        for(int i = 0 ; i < stIM_DEV.PROGRAM_NUM ; i++) {
            ans = sort_PROGRAM_time(i, ball_sel) ;
            if(ans == -1)
                return(ans)  ;
        }
        return(0)  ;
    }
}

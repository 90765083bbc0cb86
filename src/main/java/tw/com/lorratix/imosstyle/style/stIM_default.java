/*
 * Builds one shared default device record, devC1, in a static initializer that runs once, when the
 * class is first initialized. Fixed-width byte fields come from two helpers: s2b zero-pads text
 * into an array of a set length, and dumyb returns an all-zero array of a set length. The same
 * pass fills the nested records: run info, date/time, and an array of twelve program slots. Each
 * filled program gets twelve actions that carry channel values and a time of day. Because devC1 is
 * a static final reference to a mutable object, every user of the class shares the same instance
 * and sees any change made to it.
 */
package tw.com.lorratix.imosstyle.style;

import java.util.Arrays;

public class stIM_default {

    /**
     * Being final, this must be assigned exactly once, in the static block below. If that block
     * throws, class initialization fails, and later uses of the class throw NoClassDefFoundError.
     */
    public static final stIM_DEV devC1;

    /**
     * Returns a zero-filled array of exactly length bytes with the encoded text copied to the
     * front. text.length() must not exceed length, or the copy runs past the end and throws
     * ArrayIndexOutOfBoundsException. For example, length 16 with a 15-character text leaves one
     * trailing zero byte.
     */
    public static byte[] s2b(int length, String text) {
        final byte[] dat = new byte[length];
        Arrays.fill(dat, (byte) 0);
        // getBytes uses the platform default charset, and the loop counts characters, not bytes.
        // For non-ASCII text only the first text.length() bytes of the encoding are copied, so a
        // multi-byte character may be cut.
        final byte[] textBytes = text.getBytes();
        for (int i = 0; i < text.length(); i++)
            dat[i] = textBytes[i];
        return dat;
    }

    /**
     * Used for the padding and dummy fields. Each call returns a fresh array, so no two devC1
     * fields share one.
     */
    public static byte[] dumyb(int length) {
        final byte[] dat = new byte[length];
        Arrays.fill(dat, (byte) 0);
        return dat;
    }

    static {

        {
            devC1 = new stIM_DEV();
            // Fifteen digit characters go into sixteen bytes, so the last byte stays zero.
            devC1.signature = s2b(16, "012345678901234");
            devC1.addr = 0x10;
            devC1.dummy0 = dumyb(7);
            // The eight dashes fill bytes 0 to 7, and bytes 8 to 31 stay zero.
            devC1.name = s2b(32, "--------");    // 暫存名稱

            {
                devC1.run = new stIM_RUN_INFO();
                devC1.run.mode = 0x01;
                // info and dummy take literal byte sequences of four and eight bytes instead of
                // zero padding, so their lengths are set by these literals.
                devC1.run.info = new byte[]{0x02, 0x03, 0x04, 0x05};
                devC1.run.dummy = new byte[]{0x06, 0x07, 0x08, 0x09, 0x00, 0x01, 0x02, 0x03};
            }

            // led_program holds the six byte values 0 through 5 in order.
            devC1.led_program = new byte[]{0x0, 0x1, 0x2, 0x3, 0x4, 0x5};
            devC1.led_dummy = dumyb(10);
            devC1.cloud_seq = 0;
            devC1.cloud_dir = 0;
            devC1.lighten_freq = 0;
            devC1.cloud_group = 0;

            {
                // No field of date_time is set here, so it keeps whatever the stIM_DATE_TIME
                // constructor gives it.
                devC1.date_time = new stIM_DATE_TIME();
            }

            devC1.dummy1 = dumyb(26);

            {
                // Twelve slots are allocated, but the loop creates objects only below
                // stIM_DEV.PROGRAM_NUM. Code that walks all twelve entries must allow for null
                // ones.
                devC1.program = new stIM_PROGRAM[12];
                // Only the first six program slots get default actions; the rest stay null
                for (byte program = 0; program < stIM_DEV.PROGRAM_NUM; program++) {
                    // Each program is a new object, so filled slots share no actions or padding
                    // arrays. The action array itself comes from the stIM_PROGRAM constructor and
                    // must have room for indices 0 to 11, since the block below writes all of
                    // them.
                    devC1.program[program] = new stIM_PROGRAM();
                    devC1.program[program].dummy = dumyb(32);

                    {
                        {
                            // This first k lives in its own nested block, which closes before the
                            // next declaration of k, so declaring int k again below is legal.
                            final int k = 0;
                            // Each action uses double-brace initialization: an anonymous subclass
                            // of stIM_ACTION whose instance initializer sets the inherited fields.
                            // getClass() on it therefore returns that anonymous class, not
                            // stIM_ACTION.
                            devC1.program[program].action[k] = new stIM_ACTION() {
                                {
                                    cha = -1;
                                    chb = 0;
                                    chc = 0;
                                    variation = 0;
                                    // The time is likewise an anonymous stHTIME subclass. Every
                                    // action in this table uses sec 10 and xx 0, and only hour and
                                    // min vary.
                                    time = new stHTIME() {
                                        {
                                            sec = 10;
                                            min = 0;
                                            hour = 6;
                                            xx = 0;
                                        }
                                    };

                                }
                            };

                        }

                        // From here on a single mutable k is reassigned before each action, so
                        // each index from 1 to 11 is written exactly once per program.
                        int k = 1;
                        devC1.program[program].action[k] = new stIM_ACTION() {
                            {
                                cha = 0;
                                chb = -1;
                                chc = 0;
                                variation = 0;
                                time = new stHTIME() {
                                    {
                                        sec = 10;
                                        min = 4;
                                        hour = 6;
                                        xx = 0;
                                    }
                                };

                            }
                        };

                        k = 2;
                        devC1.program[program].action[k] = new stIM_ACTION() {
                            {
                                cha = 0;
                                chb = 0;
                                chc = -1;
                                variation = 0;
                                time = new stHTIME() {
                                    {
                                        sec = 10;
                                        min = 8;
                                        hour = 6;
                                        xx = 0;
                                    }
                                };

                            }
                        };

                        k = 3;
                        devC1.program[program].action[k] = new stIM_ACTION() {
                            {
                                cha = -1;
                                chb = -1;
                                chc = 0;
                                variation = 0;
                                time = new stHTIME() {
                                    {
                                        sec = 10;
                                        min = 12;
                                        hour = 6;
                                        xx = 0;
                                    }
                                };

                            }
                        };

                        // The times so far are 6:00, 6:04, 6:08 and 6:12. This one restarts the
                        // four-minute steps at 7:00.
                        k = 4;
                        devC1.program[program].action[k] = new stIM_ACTION() {
                            {
                                cha = 0;
                                chb = -1;
                                chc = -1;
                                variation = 0;
                                time = new stHTIME() {
                                    {
                                        sec = 10;
                                        min = 0;
                                        hour = 7;
                                        xx = 0;
                                    }
                                };

                            }
                        };

                        k = 5;
                        devC1.program[program].action[k] = new stIM_ACTION() {
                            {
                                cha = -1;
                                chb = -1;
                                chc = -1;
                                variation = 0;
                                time = new stHTIME() {
                                    {
                                        sec = 10;
                                        min = 4;
                                        hour = 7;
                                        xx = 0;
                                    }
                                };

                            }
                        };

                        k = 6;
                        devC1.program[program].action[k] = new stIM_ACTION() {
                            {
                                cha = 0;
                                chb = -1;
                                chc = -1;
                                variation = 0;
                                time = new stHTIME() {
                                    {
                                        sec = 10;
                                        min = 8;
                                        hour = 7;
                                        xx = 0;
                                    }
                                };
                            }
                        };

                        // Here the hour jumps to 8 at minute 12, so after 7:08 the next action
                        // comes at 8:12, not 7:12.
                        k = 7;
                        devC1.program[program].action[k] = new stIM_ACTION() {
                            {
                                cha = -1;
                                chb = 0;
                                chc = -1;
                                variation = 0;
                                time = new stHTIME() {
                                    {
                                        sec = 10;
                                        min = 12;
                                        hour = 8;
                                        xx = 0;
                                    }
                                };
                            }
                        };

                        // Actions 8 to 11 move from the -1 and 0 values used so far to levels such
                        // as 100, 50 and 10.
                        k = 8;
                        devC1.program[program].action[k] = new stIM_ACTION() {
                            {
                                cha = 100;
                                chb = 0;
                                chc = 0;
                                variation = 0;
                                time = new stHTIME() {
                                    {
                                        sec = 10;
                                        min = 16;
                                        hour = 8;
                                        xx = 0;
                                    }
                                };
                            }
                        };

                        k = 9;
                        devC1.program[program].action[k] = new stIM_ACTION() {
                            {
                                cha = 0;
                                chb = 100;
                                chc = 50;
                                variation = 0;
                                time = new stHTIME() {
                                    {
                                        sec = 10;
                                        min = 20;
                                        hour = 8;
                                        xx = 0;
                                    }
                                };
                            }
                        };

                        // The time 10:10 follows 8:20, so the action times still rise strictly
                        // from index 0 to index 11.
                        k = 10;
                        devC1.program[program].action[k] = new stIM_ACTION() {
                            {
                                cha = 0;
                                chb = 0;
                                chc = 100;
                                variation = 0;
                                time = new stHTIME() {
                                    {
                                        sec = 10;
                                        min = 10;
                                        hour = 10;
                                        xx = 0;
                                    }
                                };
                            }
                        };

                        // This is the last index written, so every filled program has actions 0
                        // through 11 set, all with variation 0.
                        k = 11;
                        devC1.program[program].action[k] = new stIM_ACTION() {
                            {
                                cha = 10;
                                chb = 50;
                                chc = 0;
                                variation = 0;
                                time = new stHTIME() {
                                    {
                                        sec = 10;
                                        min = 50;
                                        hour = 10;
                                        xx = 0;
                                    }
                                };
                            }
                        };
                    }
                }
            }
        }
    }
}

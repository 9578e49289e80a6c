// Stand-in for the Alibaba IM kit's system helpers (no registry serves it): which process runs.
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {

    /** The process checks below read the process name from Application itself; nothing is kept. */
    public static void setApplication(Application app) {
    }

    /** The IM's background service process ("<package>:TcmsService"); the stand-in never starts one. */
    public static boolean isTCMSServiceProcess(Context context) {
        String name = Application.getProcessName();
        return name != null && name.equals(context.getPackageName() + ":TcmsService");
    }

    /** The app's main process (named after the package; an unnamed process counts as main). */
    public static boolean isMainProcess(Context context) {
        String name = Application.getProcessName();
        return name == null || name.equals(context.getPackageName());
    }
}

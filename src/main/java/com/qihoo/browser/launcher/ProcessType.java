/*
 * Classifies the current process by splitting its name on ":". A name with no suffix that equals
 * the package name is main (0), and "com.qihoo360.accounts" gives 7. A suffix after the package
 * name maps to one of the codes 1 to 6 or 8 to 10. Anything else gives -1. initFromContext must be
 * called before the predicates or the label are used.
 */
package com.qihoo.browser.launcher;

import android.annotation.SuppressLint;

public class ProcessType {
    private String processName;

    /**
     * Stays -1 until initFromContext runs, so every is* check returns false and getProcessLabel
     * returns "unknown" before that.
     */
    private int processType = -1;
    @SuppressLint("Assert")
	public void initFromContext(AppProcessInfo appProcessInfo) {
        processName = readProcessName(appProcessInfo);
        processType = resolveProcessType(appProcessInfo.getPackageName(), processName);
    }

    private String readProcessName(AppProcessInfo appProcessInfo) {
        String processNameLocal = appProcessInfo.getCurrentProcessName();
        // A null name becomes "", and "".split(":") yields one empty piece. matchMainProcess then
        // compares "" with the package name, so the result is -1 for any non-empty package name.
        if (null == processNameLocal) {
            processNameLocal = "";
        }
        return processNameLocal;
    }

    private int resolveProcessType(String packageName, String processNameLocal) {
        // Example: "pkg:loader1" gives two pieces, so matchProcessSuffix returns 2 for it. A name
        // with two or more colons gives -1.
        String[] peices = processNameLocal.split(":");
        switch(peices.length) {
        case 1:
            return matchMainProcess(packageName, peices[0]);
        case 2:
            return matchProcessSuffix(packageName, peices[0], peices[1]);
        default:
            return -1;
        }
    }

    private int matchProcessSuffix(String packageName, String packageNamePart, String suffix) {
        if (packageNamePart.equals(packageName)) {
            // "loader" and "renderer_process" are matched as prefixes, so numbered variants also
            // match. The other suffixes must match exactly, including case, as with "PushClient".
            if (suffix.startsWith("loader")) {
                return 2;
            }
			if (suffix.startsWith("renderer_process")) {
                return 9;
			}
            if ("pushbrowser".equals(suffix)) {
                return 1;
            }

            if ("daemon".equals(suffix)) {
                return 3;
            }


            if ("update".equals(suffix)) {
                return 5;
            }
            if ("permmgr".equals(suffix)) {
                return 6;
            }

            if ("pfutility".equals(suffix)) {
                return 4;
            }

            if ("PushClient".equals(suffix)) {
                return 8;
            }
            if ("qos".equals(suffix)) {
                return 10;
            }

        }

        return -1;
    }

    private int matchMainProcess(String packageName, String packageNamePart) {
        if (packageNamePart.equals(packageName)) {
            return 0;
        } else if ("com.qihoo360.accounts".equals(packageNamePart)) {
            return 7;
        }

        return -1;
    }

    public String getProcessName() {
        return processName;
    }

    boolean isMainProcess() {
        return 0 == processType;
    }

    boolean isUpdateProcess() {
        return 5 == processType;
    }

    boolean isPushProcess() {
        return 1 == processType;
    }

    boolean isPluginProcess() {
        return 2 == processType;
    }

    boolean isRendererProcess() {
        return 9 == processType;
    }

    boolean isPfUtilityProcess() {
        return 4 == processType;
    }

    boolean isQosProcess() {
        return 10 == processType;
    }

	/**
	 * Code 10 (qos) has no case here, so it is labelled "unknown", the same as -1.
	 */
	public String getProcessLabel() {
		String processLabel;
        switch(processType) {
        case 0:
            processLabel = "main";
            break;
        case 1:
            processLabel = "push";
            break;
        case 6:
            processLabel = "permmgr";
            break;
        case 2:
            processLabel = "plugin";
            break;
        case 4:
            processLabel = "pfutility";
            break;
        case 9:
            processLabel = "renderer";
            break;
        case 3:
            processLabel = "daemon";
            break;
        case 7:
            processLabel = "account";
            break;
		case 8:
			processLabel = "PushClient";
			break;

        case 5:
            processLabel = "update";
            break;
        default:
        	processLabel = "unknown";
        }

        return processLabel;
    }
	
}

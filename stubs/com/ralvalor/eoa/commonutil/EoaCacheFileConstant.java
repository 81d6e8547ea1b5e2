// Stand-in for the maker's utility library com.ralvalor.eoa.commonutil: the OA download folder.
// Downloads land here and the picker's OA tab (FileSelectorFileUtil.getLocalFilesOA) lists it.
package com.ralvalor.eoa.commonutil;

import android.os.Environment;

public class EoaCacheFileConstant {
    public static String getOACacheFileDownLoadPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/eoa/download";
    }
}

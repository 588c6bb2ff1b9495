package cn.evvetia.starlib.braillebook.download;

import java.io.File;

/**
 * 解压辅助类 对rar压缩包进行解压
 * 
 */
public class UnrarUtils {
    /** rar压缩包解压命令 */
    private static final String UNRAR_CMD = "unrar x ";
    /**
     * 解压rar文件
     * 
     * @param rarPath
     *            压缩包的绝对路径
     * 
     * @return 解压后，将生成的文件夹路径
     */

    public static String unRARFile(String rarPath) {
        // 确定解压出的文件夹路径
        String folderPath = rarPath.substring(0, rarPath.lastIndexOf('.'));
        // The folder is the archive path minus its extension, e.g. "/sdcard/a.rar" gives
        // "/sdcard/a"; a path without '.' makes substring throw.
        File folder = new File(folderPath);

        if (!folder.exists())  {
            folder.mkdirs();
        }
        // 解压命令
        String unrarCmd = UNRAR_CMD + rarPath + " " + folderPath;
        try  {
            // The command is split on whitespace, and failures are ignored, so the folder path
            // returns either way.
            Process p = Runtime.getRuntime().exec(unrarCmd);
            p.waitFor();
        }  catch (Exception e) {
        }

        return folderPath;
    }

   

  }

package cn.evvetia.starlib.braillebook.download;

import java.io.File;

/**
 * 解压辅助类 对rar压缩包进行解压
 * 
 */
public class UnrarUtils {
    /** rar压缩包解压命令 */
    private static final String[] UNRAR_CMD = { "unrar", "x" };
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
        // 解压命令，每个路径是一个参数
        String[] unrarCmd = { UNRAR_CMD[0], UNRAR_CMD[1], rarPath, folderPath };
        try  {
            // Failures are ignored, so the folder path returns either way. The output is read to
            // its end, so a full pipe can't stall unrar.
            Process p = new ProcessBuilder(unrarCmd).redirectErrorStream(true).start();
            while (p.getInputStream().read() != -1) {
            }
            p.waitFor();
        }  catch (Exception e) {
        }

        return folderPath;
    }

   

  }

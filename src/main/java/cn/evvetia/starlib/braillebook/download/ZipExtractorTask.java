package cn.evvetia.starlib.braillebook.download;

/**
 * 压缩包解压任务（解压由 UnzipFile 完成）
 */
public class ZipExtractorTask {
}
